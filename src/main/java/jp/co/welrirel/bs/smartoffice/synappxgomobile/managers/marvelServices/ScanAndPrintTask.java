/*
 * Sends print release, print job and scan commands to a device as one POST message, choosing the
 * body layout from the action string. One constructor serves print actions and takes a job id. The
 * other serves scans: it converts ScanProperties display values into the lower-case setting words
 * the body uses, and stores optional cloud folder details. getRequestJson assembles the body from
 * those fields and the profile, getHeaders builds the full header set itself, and getErrors turns
 * a failed response into a message.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.MarvelMobileConst;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.ErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanAndPrintTask extends MarvelCommonTask {
    private String userEmail;
    private NfcData nfcData;
    private String action;
    private String jobName;
    private Boolean isPrintandDelete;
    private String deviceIp;
    private String deviceId;
    private String userId;
    private String marvelConnection;
    private String workspaceName;
    private String workspaceId;
    private String jobId;
    private String printAll = "true";
    /**
     * Sent as the string "true" in printRelease settings, not as a JSON boolean.
     */
    private String deleteAfterPrint = "true";

    private ScanProperties scanProperties;
    private String color;
    private String resolution;
    private String papersize;
    private String fileformat;
    private String duplexMode;
    private String duplexDir;
    private String blankPageSkip;
    private String compression;
    private String compressioRatio;
    private String encryptPdfPwd;
    private String originalSource;
    private String scanDestination;
    private String scanEmail;
    private String cloudFolderAccount;
    private String cloudFolderId;
    private String cloudDriveId;
    private String cloudFolderToken;
    private String serviceName;

    //Print Job, Print Release
    public ScanAndPrintTask(Context context, String userEmail, String action, String deviceId, String authToken, Boolean isPrintandDelete, String jobId, String workspaceName, String workspaceId, String deviceIp) {
        super(context, authToken);

        this.userEmail = userEmail;
        this.nfcData = nfcData;
        this.action = action;
        this.jobName = action;
        this.authToken = authToken;
        this.isPrintandDelete = isPrintandDelete;
        this.deviceId = deviceId;
        this.deviceIp = deviceIp;
        // A null job id becomes "all", which is then sent as the printRelease jobId.
        this.jobId = jobId == null ? "all" : jobId;
        this.workspaceName = workspaceName;
        this.workspaceId = workspaceId;
        // userEmail must be non-null. The user id is the text before the first "@", so "user@host"
        // gives "user".
        this.userId = userEmail.split("@")[0];
    }

    //Scan Job
    public ScanAndPrintTask(Context context, String scanEmail, String scanDestination, String action, String deviceId, String authToken, ScanProperties scanProperties, String workspaceName, String workspaceId, String deviceIp,
                            String cloudFolderAccount, String cloudFolderId, String cloudDriveId, String cloudFolderToken, String serviceName) {
        super(context, authToken);
        this.scanProperties = scanProperties;
        this.scanDestination = scanDestination;
        this.scanEmail = scanEmail;
        this.nfcData = nfcData;
        this.action = action;
        this.jobName = action;
        this.authToken = authToken;
        this.isPrintandDelete = isPrintandDelete;

        // "Full Color" maps to "fullcolor", and any other value is only lower-cased, so
        // "Monochrome" becomes "monochrome". getColor, getPaperSize, getFileFormat and
        // getTwoSidedScan must not return null, because each result is dereferenced in this
        // constructor.
        if (scanProperties.getColor().equalsIgnoreCase("Full Color")) {
            color = "fullcolor";
        } else {
            color = scanProperties.getColor().toLowerCase();
        }

        resolution = scanProperties.getResolution();
        papersize = scanProperties.getPaperSize().toLowerCase();
        fileformat = scanProperties.getFileFormat().toLowerCase();

        this.deviceId = deviceId;
        this.deviceIp = deviceIp;
        // Only the two "2-Sided" labels, compared ignoring case, select duplex. Anything else is
        // simplex and leaves duplexDir null; getRequestJson then omits it.
        if (scanProperties.getTwoSidedScan().equalsIgnoreCase("2-Sided (Book)")) {
            duplexMode = "duplex";
            duplexDir = "book";
        } else if (scanProperties.getTwoSidedScan().equalsIgnoreCase("2-Sided (Tablet)")) {
            duplexMode = "duplex";
            duplexDir = "tablet";
        } else {
            duplexMode = "simplex";
        }

        blankPageSkip = scanProperties.getBlankPageSkip();

        // Compression is always copied. The ratio is copied only when the color is not Monochrome,
        // matching the check in getRequestJson.
        if (scanProperties.getColor().equalsIgnoreCase("Monochrome")) {
            compression = scanProperties.getCompression();
        } else {
            compression = scanProperties.getCompression();
            compressioRatio = scanProperties.getCompressionRatio();
        }

        // The password is kept only for the encrypt_pdf format, the one case where the body sends
        // it.
        if (scanProperties.getFileFormat().equalsIgnoreCase("encrypt_pdf")) {
            encryptPdfPwd = scanProperties.getEncryptPdfPwd();
        }

        originalSource = "auto";
        this.workspaceName = workspaceName;
        this.workspaceId = workspaceId;
        // For scans, the header email comes from the profile, not from the scanEmail argument,
        // which is only the delivery address.
        this.userEmail = profileData.getEmail();
        this.userId = userEmail.split("@")[0];

        // These cloud values are sent only when scanDestination is "cloudfolder".
        this.cloudFolderAccount = cloudFolderAccount;
        this.cloudFolderId = cloudFolderId;
        this.cloudDriveId = cloudDriveId;
        this.cloudFolderToken = cloudFolderToken;
        this.serviceName = serviceName;
    }

    // Maps the app's cloud service name to the source id sent to the device
    private String cloudServiceName(String serName) {
        // A null name throws NullPointerException in this String switch. An unknown name yields an
        // empty source id; for example, "ONEDRIVE" becomes "skydrive".
        switch (serName) {
            case "DROPBOX":
                return "dropbox";
            case "GOOGLE_DRIVE":
                return "gdrive";
            case "ONEDRIVE":
                return "skydrive";
            case "ONEDRIVE_FOR_BUSINESS":
                return "onedrivebiz";
            case "SHAREPOINT":
                return "sharepoint";
            case "TEAMS":
                return "teams";
            case "BOX":
                return "box";
            default:
                return "";
        }
    }
    @Override
    protected String getRequestUrl() {
        if (!profileData.getSetupActivated()) {
            return String.format("https://api.vendor.example/marvel/v1/devices/%s/message", deviceId);
        } else {
            return String.format(profileData.getSendMessage(), deviceId);
        }
    }

    @Override
    protected JSONObject getRequestJson() {
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody = new JSONObject();
            jsonBody.put("action", action);
            jsonBody.put("deviceIp", deviceIp);
            jsonBody.put("mReqAt", Utils.getUtcTime());

            // This is the default destination, holding the push notification id and client
            // details. For scans it is replaced below, because putting the same key again
            // overwrites it.
            JSONObject destinationObj = new JSONObject();
            destinationObj.put("notifyTo", profileData.getPushDeviceId());
            destinationObj.put("mobileOs", "Android");
            destinationObj.put("hubType", "AzureHub");
            destinationObj.put("appversion", "3.10.10");

            jsonBody.put("destination", destinationObj);

            JSONObject jWspace = new JSONObject();
            jWspace.put("name", workspaceName);
            jWspace.put("id", workspaceId);

            jsonBody.put("workspaceInfo", jWspace);

            // Action names are compared ignoring case. Any action other than printRelease or scan
            // gets no settings object at all.
            if (action.equalsIgnoreCase("printRelease")) {
                JSONObject settingsObj = new JSONObject();
                settingsObj.put("jobId", jobId);
                settingsObj.put("deleteAfterPrint", deleteAfterPrint);

                jsonBody.put("settings", settingsObj);

            } else if (action.equalsIgnoreCase("scan")) {
                JSONObject settingsObj = new JSONObject();
                settingsObj.put("colormode", color);
                settingsObj.put("resolution", resolution);
                settingsObj.put("sendsize", papersize);

                settingsObj.put("fileformat", fileformat);
                // The password and the duplex direction are added only when they apply, so a
                // simplex scan has no duplexdir key.
                if (fileformat.equalsIgnoreCase("encrypt_pdf")) {
                    settingsObj.put("pdfpassword", encryptPdfPwd);
                }
                settingsObj.put("duplexmode", duplexMode);
                if (!duplexMode.equalsIgnoreCase("simplex"))
                    settingsObj.put("duplexdir", duplexDir);
                settingsObj.put("blankpageskip", blankPageSkip);

                settingsObj.put("compression", compression);
                // color is already lower-cased, so this case-insensitive test still matches a
                // Monochrome setting and skips the ratio.
                if (!color.equalsIgnoreCase("Monochrome")) {
                    settingsObj.put("compressionratio", compressioRatio);
                }

                settingsObj.put("originalsource", originalSource);

                JSONObject destObj = new JSONObject();
                // A cloud folder destination sends the folder, drive, account id and refresh
                // token. Every other destination value is treated as email delivery to scanEmail.
                if (scanDestination.equalsIgnoreCase("cloudfolder")) {
                    destObj.put("type", "cloud");
                    destObj.put("folder", cloudFolderId);
                    destObj.put("drive", cloudDriveId);
                    destObj.put("accountId", profileData.getAuth0SubAccountID());
                    destObj.put("refreshToken", cloudFolderToken);

                } else {
                    destObj.put("type", "email");
                    destObj.put("emailTo", scanEmail);
                }
                destObj.put("notifyTo", profileData.getPushDeviceId());
                destObj.put("mobileOs", "Android");
                destObj.put("hubType", "AzureHub");
                destObj.put("appversion", "3.10.10");

                // This overwrites the destination set earlier, which is why the scan destination
                // repeats the notification fields.
                jsonBody.put("destination", destObj);

                jsonBody.put("settings", settingsObj);

                // contentInfo names the cloud service only for cloud folder scans, using
                // cloudServiceName to map the app's service name.
                if (scanDestination.equalsIgnoreCase("cloudfolder")) {
                    JSONObject content = new JSONObject();
                    content.put("sourcetype", "native");
                    content.put("sourceid", cloudServiceName(serviceName));

                    jsonBody.put("contentInfo", content);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody;
    }

    @Override
    protected Map<String, String> getHeaders() {
        // This overrides getHeaders itself rather than addHeaders, so the bearer token and content
        // type must be set here.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + authToken);
        headers.put("Content-Type", "application/json; charset=utf-8");

        String sharpConnection = profileData.getMarvelConnection();
        // An empty connection in the profile falls back to a fixed default. getMarvelConnection
        // must not return null, because isEmpty is called on it. The chosen value is also kept in
        // marvelConnection.
        marvelConnection = sharpConnection.isEmpty() ? "sharpsoftwaredev-waad" : profileData.getMarvelConnection();

        headers.put("sharp-connection", marvelConnection);
        // For print actions this is the caller's email; for scans it is the profile email.
        headers.put("sharp-useremail", userEmail);
        headers.put("sharp-name", profileData.getUserName());
        headers.put("x-device-category", "mobile");
        // The language code of the default locale, for example "ja" for Japanese.
        headers.put("x-mobile-lang", Locale.getDefault().getLanguage());
        headers.put("x-app-version",  "3.10.10");
        headers.put("x-os-name", "Android");
        headers.put("x-os-version", MarvelMobileConst.deviceOSVersion);

        return headers;
    }

    @Override
    protected ErrorInfo getErrors(VolleyError error) {
        ErrorInfo errObj = super.getErrors(error);
        String message = errObj.getMessage();
        boolean logout = errObj.getForceLogout();

        // This follows the same rule as the trackpad task: a base-class message keeps its logout
        // flag. Otherwise a message is built only for codes 36, 37 or 60 with an agentName, and
        // logout is false.
        if (message != null) {
            return new ErrorInfo(message, logout);
        }

        if (error.networkResponse != null) {
            if (error.networkResponse.data != null) {
               try {
                   String responseBody = new String(error.networkResponse.data, "utf-8");
                   JSONObject data = new JSONObject(responseBody);

                   // The code is taken from errorCode first, then statusCode, then the HTTP status
                   // as text.
                   String errorCode;
                   if (data.has("errorCode")) {
                       errorCode = data.getString("errorCode");
                   } else if (data.has("statusCode")) {
                       errorCode = data.getString("statusCode");
                   } else {
                       errorCode = String.valueOf(error.networkResponse.statusCode);
                   }

                   if (errorCode.equalsIgnoreCase("36") || errorCode.equalsIgnoreCase("37") || errorCode.equalsIgnoreCase("60")) {
                       if (data.has("agentName")) {
                           String agentName = data.getString("agentName");
                           message = String.format(context.getString(R.string.error_agent_not_connected), agentName);
                       }
                   }
               } catch (Exception ex) {
                   ex.printStackTrace();
               }
            }
        }

        return new ErrorInfo(message, false);
    }

    /**
     * Every action of this task, print or scan, is sent as POST.
     */
    protected int getRequestMethod() {
        return Request.Method.POST;
    }
}
