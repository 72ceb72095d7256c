/*
 * Static diagnostics logger that appends CSV lines to daily text files in the app's private files
 * directory and can upload recent ones as a zip. initialize must run first: it stores the context
 * and profile data that writing, start/stop and sending all rely on. Logging happens only while
 * the persisted "in progress" flag is on. Each write goes to log_yyyyMMdd.txt, or to a numbered
 * overflow file once that passes 10 MB. Creating a new file prunes files outside the last three
 * days. sendLogs runs GetLogUrlTask for an upload URL, zips the recent files in memory and hands
 * the bytes to SendLogFileTask, passing the outcome to the caller's callbacks.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;

public class Logger {

    /**
     * Suffix that LogFilter appends after the revealed prefix of a masked value.
     */
    public static final String ANONYMIZED_VALUE = "********";
    private static final String DEVICE_TYPE = "Android";
    private static final String ZIP_LOG = "Logs";
    private static final String ZIP_EXT = ".zip";
    private static final String FILE_LOG = "log";
    private static final String FILE_EXT = ".txt";
    /**
     * isRecentLog checks offsets 0, 1 and 2, so "recent" means today and the two days before.
     */
    private static final int DAYS_TO_SEND = 3;
    /**
     * Compared with the file length in bytes in getCurrentFileName, but with the character count
     * in truncateLog.
     */
    private static final int FILE_SIZE_LIMIT = 10 * 1024 * 1024;    // 10MB
    private static final int CHARS_TO_INDENT = 4;
    private static final int BUFFER_SIZE = 1024;             // buffer size

    public enum Level {
        Debug,
        Info,
        Warn,
        Error
    }

    private static boolean isLogging;
    private static ProfileData profileData;
    private static SharedPreferences sharedPreferences;
    private static Context context;

    /**
     * Keeps the application context instead of the caller's. It restores isLogging from the saved
     * profile, so logging stays on across restarts, then writes the flag back.
     */
    public static void initialize(Context context) {
        Logger.context = context.getApplicationContext();
        sharedPreferences = Logger.context.getSharedPreferences( "MarvelMobile", Context.MODE_PRIVATE );
        profileData = ProfileData.getInstance(sharedPreferences);
        isLogging = profileData.getLogInProgress();
        profileData.setLogInProgress(isLogging);
        profileData.setProfileData(sharedPreferences);
    }

    private static Date getDateBefore(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, -days);
        return c.getTime();
    }

    /**
     * Before initialize, profileData is null, so start and stop do nothing.
     */
    public static void start() {
        if (profileData != null) {
            isLogging = true;
            profileData.setLogInProgress(true);
            profileData.setProfileData(sharedPreferences);
        }
    }

    public static void stop() {
        if (profileData != null) {
            isLogging = false;
            profileData.setLogInProgress(false);
            profileData.setProfileData(sharedPreferences);
        }
    }

    public static boolean isLogging() {
        return isLogging;
    }

    public static void log(String message, String method) {
        log(Level.Info, message, method);
    }

    /**
     * Only the object's simple class name is logged, never its contents.
     */
    public static void log(Level level, Object message, String method) {
        log(level, message.getClass().getSimpleName(), method);
    }

    /**
     * A line looks like "<utc time>","INFO","[message]method". The message and method share the
     * third CSV column.
     */
    public static void log(Level level, String message,  String method) {
        if (isLogging) {
            // Format for CSV usage
            String output = String.format("\"%s\",\"%s\",\"[%s]%s\"", Utils.getUtcTime(), level.name().toUpperCase(), message, method);
            // writeToFile returns true only when it created a file, so old logs are pruned once
            // per new day or overflow file rather than on every line.
            if (writeToFile(output))
            {
                clearOldLogs();
            }
        }
    }

    /**
     * The call below has an Object second argument, so it resolves to log(Level, Object, String).
     * The logger's class name goes inside the brackets and the built text fills the method slot.
     */
    public static void log(Level level, Object logger, String message, String httpMethod, String requestUri, Object requestBody, List<String> hiddenFields) {
        // The body is logged as a masked copy, pretty-printed with a four-space indent.
        message += " call with request, method " + httpMethod + " url " + requestUri + " body " + LogFilter.format(LogFilter.anonymizeBody(requestBody, hiddenFields), CHARS_TO_INDENT);
        log(Level.Debug, logger, message);
    }

    public static void log(Level level, Object logger, String message, Object response, List<String> hiddenFields) {
        message += " call response, " + LogFilter.format(LogFilter.anonymizeBody(response, hiddenFields), CHARS_TO_INDENT);
        log(Level.Debug, logger, message);
    }

    /**
     * Without an error or network response, the code is logged as 0 and the text as "n/a".
     * Otherwise the response bytes are decoded as UTF-8.
     */
    public static void log(Level level, Object logger, String message, VolleyError e) {
        int responseCode = 0;
        String responseText = "n/a";
        if (e != null && e.networkResponse != null && e.networkResponse != null) {
            responseCode = e.networkResponse.statusCode;
            responseText = new String(e.networkResponse.data, StandardCharsets.UTF_8);
        }
        log(level, logger, message + ", error code " + responseCode + " message " + responseText);
    }

    public static void sendLogs(Context context, MobileApiCallbacks callbacks) {
        getUrlAndSendLogs(context, callbacks);
    }

    // ログの送信を行う
    private static void getUrlAndSendLogs(Context context, MobileApiCallbacks callbacks) {
        if (profileData != null) {
            String authToken = profileData.getAuth0Token();
            String deviceId = profileData.getPushDeviceId();
            String fileName = getSendFileName();
            GetLogUrlTask task = new GetLogUrlTask(context, authToken, deviceId, fileName);
            task.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object object, Context context) {
                    // The success object is the LogUrlData built by GetLogUrlTask.parseResponse;
                    // only its uri is used as the upload target.
                    sendLogFiles(context, ((LogUrlData) object).getUri(), callbacks);
                }

                @Override
                public void onFailed(Object object, Context context) {
                    callbacks.onFailed(object, context);
                }

                @Override
                public void onFailed(Object object, String message, String full_response_text, Context context) {
                    callbacks.onFailed(object, message, full_response_text, context);
                }
            });
            task.execute();
        }
    }

    /**
     * Files are chosen and zipped only after the URL arrives, so lines written while the URL
     * request is running are included. A zip failure passes null bytes to the upload.
     */
    private static void sendLogFiles(Context context, String uri, MobileApiCallbacks callbacks) {
        List<File> files = getRecentFiles();
        byte[] zipData = zipLogFiles(files);
        uploadLog(context, uri, zipData, callbacks);
    }

    // 送信するログファイルの名前を返す
    private static String getSendFileName() {
        Date date = new Date();
        String dateString = new SimpleDateFormat("yyyy_MM_dd").format(date);
        String connectMethod = profileData.getMarvelConnection();
        String userMail = profileData.getEmail();
        String fileName = dateString + "_" + connectMethod + "_" + userMail + "_" + DEVICE_TYPE + "_" + profileData.getPushDeviceId() + "_" + ZIP_LOG + ZIP_EXT;
        return fileName;
    }

    // 指定のバイト数になるようにログを切り出す
    private static String truncateLog(String logText) {
        int allBytesCount = logText.length();
        if (allBytesCount > FILE_SIZE_LIMIT) {
            logText = logText.substring(allBytesCount - FILE_SIZE_LIMIT);  // 上限値より大きいバイト数の場合、後ろから上限値の長さ分を切り取る
            int enterIndex = logText.indexOf('\n');  // 改行を検索
            if (enterIndex > 0) {
                logText = logText.substring(enterIndex + 1);  // 改行の次からログとして残す
            }
        }
        return logText;
    }

    // ログを送信する
    private static void uploadLog(Context context, String uri, byte[] zipData, MobileApiCallbacks callbacks) {
        SendLogFileTask task = new SendLogFileTask(context, uri, zipData);
        task.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object object, Context context) {
                callbacks.onSuccessFully(object, context);
            }

            @Override
            public void onFailed(Object object, Context context) {
                callbacks.onFailed(object, context);
            }

            @Override
            public void onFailed(Object object, String message, String full_response_text, Context context) {
                callbacks.onFailed(object, message, full_response_text, context);
            }
        });
        task.execute();
    }

    private static void clearAllLogs() {
        // 過去のログを全て削除
        File[] files = getAllLogFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * The same date test as getRecentFiles, so whatever survives pruning is exactly what
     * sendLogFiles would upload.
     */
    private static void clearOldLogs() {
        // Delete files older than DAYS_TO_SEND (as we only send the last DAYS_TO_SEND days of logs)
        File[] files = getAllLogFiles();
        for (File file : files) {
            String fileName = file.getName();
            if (!isRecentLog(fileName)) {
                file.delete();
            }
        }
    }

    private static File[] getAllLogFiles() {
        // フォルダのパスを取得
        String folderPath = getFolderPath();
        File logFolder = new File(folderPath);
        // フォルダからログファイルの情報を取得
        File[] files = logFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String fileName) {
                if (fileName.regionMatches(true, 0, FILE_LOG, 0, FILE_LOG.length())) {
                    return true;
                }
                return false;
            }
        });
        return files;
    }

    private static List<File> getRecentFiles() {
        List<File> recentFiles = new ArrayList<File>();
        File[] files = getAllLogFiles();
        for (File file : files) {
            String fileName = file.getName();
            if (isRecentLog(fileName)) {
                recentFiles.add(file);
            }
        }
        return recentFiles;
    }

    /**
     * The match is a case-insensitive prefix check on the name without ".txt". For example,
     * "log_yyyyMMdd(1).txt" matches today's "log_yyyyMMdd" as well.
     */
    private static boolean isRecentLog(String fileName) {
        // DAYS_TO_SEND日以内のログだけ送信
        for (int i = 0; i < DAYS_TO_SEND; i++) {
            String sendFileName = getFileName(i);
            String truncatedName = getFileNameWithoutExt(sendFileName);
            if (fileName.regionMatches(true, 0, truncatedName, 0, truncatedName.length())) {
                return true;
            }
        }
        return false;
    }

    private static String getFolderPath() {
        return context.getFilesDir().getPath();
    }

    private static String getFileName() {
        return getFileName(0);
    }

    /**
     * The date is today in local time minus daysBefore days. For example, 1 gives yesterday's
     * log_yyyyMMdd.txt.
     */
    private static String getFileName(int daysBefore) {
        Date date = new Date();
        date = getDateBefore(date, daysBefore);
        String dateString = new SimpleDateFormat("yyyyMMdd").format(date);
        String fileName = FILE_LOG + "_" + dateString + FILE_EXT;
        return fileName;
    }

    private static boolean writeToFile(String data)
    {
        if (context == null)
        {
            return false;
        }
        boolean newFile = false;
        try {
            File path = context.getFilesDir();
            String fileName = getCurrentFileName();
            File file = new File(path, fileName);
            if (!file.exists())
            {
                newFile = true;
                // The CSV header is written only into a file being created, so each daily or
                // overflow file starts with it once.
                data = "DateTime,Level,Message" + "\n" + data;
            }
            // openFileOutput resolves the bare name in getFilesDir, the same folder that
            // getCurrentFileName and getAllLogFiles use.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_APPEND));
            outputStreamWriter.append(data + "\n");
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Logger", "File write failed: " + e.toString());
        }
        return newFile;
    }

    /**
     * A file that does not exist has length 0, so the loop stops at the first file at or under the
     * limit. For example, a 12 MB log_D.txt moves writing to log_D(1).txt. Because the check runs
     * before appending, a file can end slightly over 10 MB.
     */
    private static String getCurrentFileName()
    {
        File path = context.getFilesDir();
        String fileName = getFileName();
        String fileNameNoExt = getFileNameWithoutExt(fileName);
        File file = new File(path, fileName);
        int i = 0;
        while(file.length() > FILE_SIZE_LIMIT)
        {
            i++;
            fileName = fileNameNoExt + "(" + i + ")" + FILE_EXT;
            file = new File(path, fileName);
        }
        return fileName;
    }

    private static String getFileNameWithoutExt(String fileName)
    {
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    /**
     * Line endings come back as "\n". The result is "" when the file is missing or unreadable, and
     * null before initialize.
     */
    private static String readFromFile(String fileName)
    {
        if (context == null)
        {
            return null;
        }
        String ret = "";
        try {
            InputStream inputStream = context.openFileInput(fileName);
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString).append("\n");
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        }
        catch (FileNotFoundException e) {
            Log.e("LogController", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("LogController", "Can not read file: " + e.toString());
        }

        return ret;
    }

    // 複数ファイルを圧縮
    public static byte[] zipLogFiles(List<File> files) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(outputStream));
            byte[] data = new byte[BUFFER_SIZE];
            for (File file : files) {
                String fileName = file.getName();
                long lastModified = file.lastModified();
                FileInputStream inputStream = context.openFileInput(fileName);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
                ZipEntry entry = new ZipEntry(fileName.substring(fileName.lastIndexOf("/") + 1));
                entry.setLastModifiedTime(FileTime.fromMillis(lastModified));
                out.putNextEntry(entry);
                int count;
                while ((count = bufferedInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
                bufferedInputStream.close();
            }
            // Closing finishes the last entry, writes the zip directory and flushes the buffered
            // stream; reading the bytes before this would give an incomplete archive.
            out.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
