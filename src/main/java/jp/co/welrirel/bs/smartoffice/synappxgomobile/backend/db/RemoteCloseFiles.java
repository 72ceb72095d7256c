/*
 * Keeps a short-lived record of files shared from remote devices in the remote_files table of the
 * DbHelper database. Each data method opens the database itself, runs its statement and closes it
 * again, so callers need not open it first. Insertion stamps every row with the current local
 * time, and getAllHistory and getAgentId first purge rows stamped outside the last two hours,
 * which makes that stamp the expiry clock. Rows are read back by column position, fixed by the
 * PROJECTION_* indices.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;

public class RemoteCloseFiles {

    // database fields
    private SQLiteDatabase db;
    /**
     * Created once per instance; open fetches a writable database from it each time, and the db
     * field is only usable between an open and the following close.
     */
    private final DbHelper dbHelper;

    /**
     * Positions within PROJECTION_REMOTE_CLOSE; cursorToHistoryModel reads columns by these
     * numbers, so reordering the array means renumbering these constants.
     */
    private static final int PROJECTION_SESSION_ID = 0;
    private static final int PROJECTION_DEVICE_ID = 1;
    private static final int PROJECTION_FILE_NAME = 2;
    private static final int PROJECTION_REPO_NAME = 3;
    private static final int PROJECTION_SHARED_TIME = 4;
    private static final int PROJECTION_MODIFIED_DATE = 5;
    private static final int PROJECTION_MIME_TYPE = 6;
    public static final int PROJECTION_AGENT_VERSION = 7;
    public static final int PROJECTION_FILE_ID = 8;
    public static final int PROJECTION_READ_ONLY = 9;

    public static final String[] PROJECTION_REMOTE_CLOSE = {
            RemoteFilesTable.COLUMN_SESSION_ID,
            RemoteFilesTable.COLUMN_DEVICE_ID,
            RemoteFilesTable.COLUMN_FILE_NAME,
            RemoteFilesTable.COLUMN_REPO_NAME,
            RemoteFilesTable.COLUMN_SHARED_TIME,
            RemoteFilesTable.COLUMN_MODIFIED_DATE,
            RemoteFilesTable.COLUMN_MIME_TYPE,
            RemoteFilesTable.COLUMN_AGENT_VERSION,
            RemoteFilesTable.COLUMN_FILE_ID,
            RemoteFilesTable.COLUMN_IS_READ_ONLY
    };


    public RemoteCloseFiles(Context context){
        dbHelper = new DbHelper(context);
    }

    /**
     * db starts as null, so calling close before the first open throws NullPointerException.
     */
    public void open() {
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        db.close();
    }

    /**
     * This method is used to insert new remote files in database.
     * @param remoteFilesList  List of RemoteFileItem to be insert in database.
     */
    public void insertRemoteFilesList(ArrayList<RemoteFileItem> remoteFilesList){
        // One row per list item, each inserted on its own without a transaction, so a failure part
        // way keeps the rows already written; an empty list inserts nothing.
        open();
        try {
            for (RemoteFileItem remoteFileItem : remoteFilesList) {
                ContentValues values = new ContentValues();
                values.put(RemoteFilesTable.COLUMN_SESSION_ID, remoteFileItem.getSessionId());
                values.put(RemoteFilesTable.COLUMN_DEVICE_ID, remoteFileItem.getDeviceId());
                values.put(RemoteFilesTable.COLUMN_FILE_NAME, remoteFileItem.getFileName());
                values.put(RemoteFilesTable.COLUMN_REPO_NAME, remoteFileItem.getRepoName());
                // The shared time comes from the clock here rather than from the item, so expiry
                // counts from the moment of insertion.
                values.put(RemoteFilesTable.COLUMN_SHARED_TIME, createdTimeStamp());
                values.put(RemoteFilesTable.COLUMN_MODIFIED_DATE, remoteFileItem.getModifiedDate());
                values.put(RemoteFilesTable.COLUMN_MIME_TYPE, remoteFileItem.getMimeType());
                values.put(RemoteFilesTable.COLUMN_AGENT_VERSION, remoteFileItem.getAgentVersion());
                values.put(RemoteFilesTable.COLUMN_FILE_ID,remoteFileItem.getFileId());
                values.put(RemoteFilesTable.COLUMN_IS_READ_ONLY,remoteFileItem.getIsReadOnly());

                // SQLiteDatabase.insert reports a rejected row by returning -1 instead of
                // throwing, so such a row does not reach the catch below.
                db.insert(RemoteFilesTable.TABLE_NAME, null, values);
            }
        }catch (Exception e){
            e.printStackTrace();
            close();
        }

        close();
    }

    /**
     * This method is used to convert the database table data to RemoteFileItem.
     * @param cursor data in table.
     * @return RemoteFileItem
     */
    private RemoteFileItem cursorToHistoryModel(Cursor cursor) {
        // Reads the row the cursor currently points at, so the caller must have moved it to a
        // valid row; every column, including the read-only flag, is read as a string.
        RemoteFileItem tableModel = new RemoteFileItem();
        tableModel.setSessionId(cursor.getString(PROJECTION_SESSION_ID));
        tableModel.setDeviceId(cursor.getString(PROJECTION_DEVICE_ID));
        tableModel.setFileName(cursor.getString(PROJECTION_FILE_NAME));
        tableModel.setRepoName(cursor.getString(PROJECTION_REPO_NAME));
        tableModel.setSharedTime(cursor.getString(PROJECTION_SHARED_TIME));
        tableModel.setModifiedDate(cursor.getString(PROJECTION_MODIFIED_DATE));
        tableModel.setMimeType(cursor.getString(PROJECTION_MIME_TYPE));
        tableModel.setAgentVersion(cursor.getString(PROJECTION_AGENT_VERSION));
        tableModel.setFileId(cursor.getString(PROJECTION_FILE_ID));
        tableModel.setIsReadOnly(cursor.getString(PROJECTION_READ_ONLY));
        return tableModel;
    }

    /**
     * This method is used to get all items from db after deleting expired files.
     * @return ArrayList<RemoteFileItem>.
     */
    public ArrayList<RemoteFileItem> getAllHistory(){
        //delete expired files.
        deleteExpiredFiles();
        // Reopens the database because deleteExpiredFiles closed it before returning.
        open();
        ArrayList<RemoteFileItem> remoteFileItems = new ArrayList<RemoteFileItem>();
        Cursor cursor = null;
        try {
            // No selection, grouping or ordering, so all remaining rows come back in the table's
            // natural order.
            cursor = db.query(RemoteFilesTable.TABLE_NAME,
                    PROJECTION_REMOTE_CLOSE, null, null, null,
                    null, null);

            // An empty table leaves the list empty; the method never returns null.
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    remoteFileItems.add(cursorToHistoryModel(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        close();
        return remoteFileItems;
    }

    /**
     * This method delete expired files.
     */
    public void deleteExpiredFiles() {
        open();
        // Keeps rows whose sharedTime text lies from two hours ago up to now, both ends included;
        // text comparison works because both bounds and the stored values use the same fixed-width
        // pattern with the largest unit first. At 12:30:00 a row stamped 10:30:00 stays, one
        // stamped 10:29:59 is deleted, and so is any row stamped later than now.
        String where = RemoteFilesTable.COLUMN_SHARED_TIME + " " + "NOT" + " " + "BETWEEN" + " " + "'" + getMaxTime() + "'" + " " + "AND" + " " + "'" + createdTimeStamp() + "'";
        try {
            db.delete(RemoteFilesTable.TABLE_NAME, where, null);
        }catch (Exception e){
            e.printStackTrace();
            close();
        }
        close();
    }

    /**
     * This method is used to delete selected remote files.
     * @param sessionIds ArrayList.
     */
    public void deleteCloseFiles(ArrayList<String> sessionIds){
        // One placeholder per session id, for example three ids give "?, ?, ?"; the ids themselves
        // are bound as arguments in the delete below.
        String result = TextUtils.join(", ", Collections.nCopies(sessionIds.size(), "?"));
        open();
        String where = RemoteFilesTable.COLUMN_SESSION_ID + " " + "IN" + " (" + result + ")";
        try {
            db.delete(RemoteFilesTable.TABLE_NAME, where, sessionIds.toArray(new String[0]));
        }catch (Exception e){
            e.printStackTrace();
            close();
        }
        close();
    }

    /**
     * This method is used to delete files related to device which have been input switched.
     * @param deviceId String.
     */
    public void deleteInputSwitchedFiles(String deviceId){
        open();
        // Deletes every row carrying this device id, whatever its session.
        String where = RemoteFilesTable.COLUMN_DEVICE_ID + " " + "IN" + " (?)";
        try {
            db.delete(RemoteFilesTable.TABLE_NAME, where, new String[]{deviceId});
        }catch (Exception e){
            e.printStackTrace();
            close();
        }
        close();
    }

    /**
     * This method is used to get distinct agentId from remote file list.
     * @return ArrayList<String>.
     */
    public ArrayList<String> getAgentId(){
        // Purges expired rows first, so only devices with a file shared in the last two hours are
        // listed; the values returned are the distinct DeviceId column.
        deleteExpiredFiles();
        ArrayList<String> agentList = new ArrayList<String>();
        Cursor cursor = null;
        String Query = "SELECT DISTINCT " + RemoteFilesTable.COLUMN_DEVICE_ID + " FROM " + RemoteFilesTable.TABLE_NAME;
        open();
        try {
            cursor = db.rawQuery(Query, null);

            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0 because the query selects that single column.
                    agentList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }catch (Exception e){
            e.printStackTrace();
            close();
        }
        close();
        return agentList;
    }

    /**
     * This method is used to generate current timestamp.
     *
     * @return shared time.
     */
    private String createdTimeStamp() {
        // Must match the pattern in getMaxTime, since deleteExpiredFiles compares the two results
        // and the stored values as plain text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date date = new Date();
        String string = sdf.format(date);
        return string;
    }

    /**
     * This method is used to get the oldest shared time still kept (two hours ago).
     *
     * @return lastTime.
     */
    private String getMaxTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String maxTime;
        Date maxDate = new Date();
        maxDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(maxDate);
        // Subtracting two hours rolls the date back when needed: at 01:15 the bound becomes 23:15
        // of the previous day.
        cal.add(Calendar.HOUR, -2);
        maxDate = cal.getTime();
        maxTime = sdf.format(maxDate);
        return maxTime;
    }

    /**
     * This method is used to get remote file information from db by fileId.
     *
     * @param fileId file id.
     * @return cursorToHistoryModel()
     */
    public RemoteFileItem getRemoteFileItem(String fileId) {
        // Starts as an empty item, which is what comes back when no row matches or the query
        // fails, so the result is never null.
        RemoteFileItem remoteFileItem = new RemoteFileItem();
        Cursor cursor = null;
        open();
        try {
            String Query = "SELECT * FROM " + RemoteFilesTable.TABLE_NAME + " WHERE " + RemoteFilesTable.COLUMN_FILE_ID + " = ?";

            cursor = db.rawQuery(Query, new String[]{fileId});

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // If several rows share the file id, each overwrites the previous result and the
                // last one is returned.
                while (!cursor.isAfterLast()) {
                    remoteFileItem = cursorToHistoryModel(cursor);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }

        close();

        return remoteFileItem;
    }

    /**
     * This method deletes all remote file records.
     */
    public void deleteAll() {
        // Unlike the read methods, this clears every row at once with no expiry check.
        open();
        try {
            db.delete(RemoteFilesTable.TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close();
    }


    /**
     * Column names for remote_files; BaseColumns adds the _ID and _COUNT name constants, which
     * this class does not use.
     */
    public static abstract class RemoteFilesTable implements BaseColumns {
        public static final String TABLE_NAME = "remote_files";
        public static final String COLUMN_SESSION_ID = "SessionId";
        public static final String COLUMN_DEVICE_ID = "DeviceId";
        public static final String COLUMN_FILE_NAME = "FileName";
        public static final String COLUMN_REPO_NAME = "repoName";
        public static final String COLUMN_SHARED_TIME = "sharedTime";
        public static final String COLUMN_MODIFIED_DATE = "ModifiedDateTime";
        public static final String COLUMN_MIME_TYPE = "MimeType";
        public static final String COLUMN_AGENT_VERSION = "AgentVersion";
        public static final String COLUMN_FILE_ID = "FileId";
        public static final String COLUMN_IS_READ_ONLY = "IsReadOnly";
    }
}
