/*
 * Sends a device a message asking it to show or print a set of cloud documents, then records the
 * sessions the device reports back. getRequestJson pairs each document with the access token,
 * refresh token and account email at the same index. It also writes a share type onto each
 * Document. parseResponse later reads that type back by id, so the request must be built on the
 * same instance before its response is parsed. preResponse folds the per-item error codes into one
 * ResponseError. parseResponse stores qualifying results through RemoteCloseFiles and returns the
 * same documents list with its shared flags updated.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFromCloudProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelCommonTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.ResponseError;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetShareFilesTask extends MarvelCommonTask {

    /**
     * The token and email lists are read by position alongside documents, so entry i of each
     * belongs to document i, and each list needs at least as many entries as documents.
     */
    private List<String> accessTokens;
    private List<String> refreshTokens;
    private List<String> repoAccountEmails;
    private List<Document> documents;
    private String workspaceName = "";
    private String workspaceId = "";
    private String deviceID;
    private String deviceIp = "";
    private String action = "";
    private ProfileData profileData;
    private Boolean isReadOnly = false;
    /**
     * Passed to Volley as the request timeout in milliseconds; the first constructor raises it to
     * 60000, while the print constructor leaves the 10000 default.
     */
    private int timeOutSec = 10000;

    /**
     * API values for the print settings, set only by the print constructor from the matching
     * localized label; with no match a field stays null, and org.json's put then leaves that key
     * out of the settings object.
     */
    private String colorMode;
    private String twoSided;
    private String staple;

    private PrintFromCloudProperties printFromCloudProperties;

    /**
     * Constructor for actions without print properties, so colorMode, twoSided and staple stay
     * null here.
     */
    public GetShareFilesTask(Context context, String marvelUrl,
                             List<String> accessTokens,
                             List<String> refreshTokens,
                             List<String> repoAccountEmails,
                             List<Document> documents,
                             String deviceId, String workspaceName,
                             String workspaceId, String deviceIp, String action) {
        super(context, marvelUrl);
        this.accessTokens = accessTokens;
        this.refreshTokens = refreshTokens;
        this.repoAccountEmails = repoAccountEmails;
        this.documents = documents;
        this.workspaceName = workspaceName;
        this.workspaceId = workspaceId;
        this.deviceIp = deviceIp;
        this.deviceID = deviceId;
        // The profile loaded from the MarvelMobile preferences is read later for the endpoint,
        // account id, share option and push id.
        this.sharedPreferences = this.context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        this.profileData = ProfileData.getInstance(sharedPreferences);
        this.action = action;
        this.enterLog = true;
        this.timeOutSec = 60000;
    }

    /**
     * Besides the common fields, this constructor translates the user's chosen labels into API
     * values; printFromCloudProperties and its three getters must be non-null, since
     * equalsIgnoreCase is called on their results.
     */
    public GetShareFilesTask(Context context, String marvelUrl,
                             List<String> accessTokens,
                             List<String> refreshTokens,
                             List<String> repoAccountEmails,
                             List<Document> documents,
                             String deviceId, String workspaceName,
                             String workspaceId, String deviceIp, String action, PrintFromCloudProperties printFromCloudProperties) {
        super(context, marvelUrl);
        this.printFromCloudProperties = printFromCloudProperties;
        this.accessTokens = accessTokens;
        this.refreshTokens = refreshTokens;
        this.repoAccountEmails = repoAccountEmails;
        this.documents = documents;
        this.workspaceName = workspaceName;
        this.workspaceId = workspaceId;
        this.deviceIp = deviceIp;
        this.deviceID = deviceId;
        this.sharedPreferences = this.context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        this.profileData = ProfileData.getInstance(sharedPreferences);
        this.action = action;
        // Each label is compared case-insensitively with localized strings and the first match
        // wins, e.g. a color label equal to R.string.print_grayscale becomes "grayscale".
        if (printFromCloudProperties.getColor().equalsIgnoreCase(context.getString(R.string.print_auto)))
            this.colorMode = "auto";
        else if (printFromCloudProperties.getColor().equalsIgnoreCase(context.getString(R.string.print_color)))
            this.colorMode = "color";
        else if (printFromCloudProperties.getColor().equalsIgnoreCase(context.getString(R.string.print_grayscale)))
            this.colorMode = "grayscale";
        else if (printFromCloudProperties.getColor().equalsIgnoreCase(context.getString(R.string.print_black_and_white)))
            this.colorMode = "black and white";

        if (printFromCloudProperties.getTwoSidedPrint().equalsIgnoreCase(context.getString(R.string.print_two_sided_long_edge)))
            this.twoSided = "longedge";
        else if (printFromCloudProperties.getTwoSidedPrint().equalsIgnoreCase(context.getString(R.string.print_two_sided_short_edge)))
            this.twoSided = "shortedge";
        else if (printFromCloudProperties.getTwoSidedPrint().equalsIgnoreCase(context.getString(R.string.print_one_sided)))
            this.twoSided = "onesided";

        if (printFromCloudProperties.getStaple().equalsIgnoreCase(context.getString(R.string.print_staple_on)))
            this.staple = "on";
        else if (printFromCloudProperties.getStaple().equalsIgnoreCase(context.getString(R.string.print_staple_off)))
            this.staple = "off";

        this.enterLog = true;
    }

    @Override
    protected String getRequestUrl() {
        // Before setup is activated a fixed endpoint is used; afterwards the profile's
        // send-message value acts as a format string whose %s receives the device id.
        if (profileData.getSetupActivated() == false)
            return String.format("https://service-api.example/marvel/v1/devices/%s/message", deviceID);
        else
            return String.format(profileData.getSendMessage(), deviceID);
    }

    @Override
    protected int getRequestMethod() {
        return Request.Method.POST;
    }

    /**
     * Builds the message from common header fields, action-specific settings, one contentInfo
     * entry per document, the workspace and, for printing, a push destination. Any exception is
     * only printed, so a partly filled object can be returned.
     */
    @Override
    protected JSONObject getRequestJson() {

        JSONObject mobileRequest = new JSONObject();
        try {
            mobileRequest.put("action", action);
            mobileRequest.put("deviceIp", deviceIp);
            mobileRequest.put("mReqAt", Utils.getUtcTime());

            // Only printcontent carries a settings object; every other action sends hub type and
            // app version at the top level instead.
            if (action.equalsIgnoreCase("printcontent")) {
                JSONObject setting = new JSONObject();
                setting.put("colormode", colorMode);
                setting.put("twosided", twoSided);
                setting.put("staple", staple);
                mobileRequest.put("settings", setting);
            } else {
                mobileRequest.put("hubType", "AzureHub");
                mobileRequest.put("appversion", "3.10.10");
            }

            JSONArray contentInfo = new JSONArray();
            for (int i = 0; i < documents.size(); i++) {
                Document document = documents.get(i);
                String accessToken = accessTokens.get(i);
                String refreshTokens = this.refreshTokens.get(i);
                String accountEmail = repoAccountEmails.get(i);

                JSONObject docInfo = new JSONObject();
                // Each entry pairs the profile's account id with that document's account, tokens
                // and file identity.
                docInfo.put("accountid", profileData.getAuth0SubAccountID());
                docInfo.put("accountname", accountEmail);
                docInfo.put("accesstoken", accessToken);
                docInfo.put("refreshtoken", refreshTokens);
                docInfo.put("docid", document.getId());
                if (document.getCanUploadFiles() != null) {
                    docInfo.put("isfilereadonly", document.getCanUploadFiles());
                    // isReadOnly is a single field overwritten per document, so after the loop it
                    // holds the value of the last document that had getCanUploadFiles set;
                    // parseResponse derives each item's value from its own document.
                    this.isReadOnly = !document.getCanUploadFiles();
                    docInfo.put("isReadOnly", String.valueOf(isReadOnly));
                }
                // downloadUrl falls back to the web URL when no download URL exists; with neither,
                // the key is omitted.
                if (document.getDownloadUrl() != null)
                    docInfo.put("downloadUrl", document.getDownloadUrl());
                else if (document.getWebUrl() != null)
                    docInfo.put("downloadUrl", document.getWebUrl());
                if (document.getWebUrl() != null)
                    docInfo.put("weburl", document.getWebUrl());
                docInfo.put("fileName", document.getName());
                docInfo.put("filesize", document.getFileSize());
                // Parent path and drive id are sent only for services that CloudServiceType treats
                // as Microsoft ones.
                if (document.getParent() != null && CloudServiceType.isMicrosoftService(document.getService()))
                    docInfo.put("parentpath", document.getParent().getId());
                docInfo.put("mimetype", document.getMimeType());
                // The graph name becomes sourceid and the remote name becomes sourcename, e.g.
                // ONEDRIVE gives sourceid "skydrive" and a sourcename from R.string.onedrive. An
                // unlisted service maps to "External" and is reported as an external app.
                String gsType = cloudServiceName(document.getService().toString(), "graph").toLowerCase();
                String remoteCloudType = cloudServiceName(document.getService().toString(), "remote");
                if (gsType.equalsIgnoreCase("External")) {
                    docInfo.put("sourcetype", "External App");
                    docInfo.put("sourceid", "File");
                    docInfo.put("sourcename", "External App");
                } else {
                    docInfo.put("sourcetype", "native");
                    docInfo.put("sourceid", gsType);
                    docInfo.put("sourcename", remoteCloudType);
                }

                if (CloudServiceType.isMicrosoftService(document.getService())) {
                    docInfo.put("drive", document.getDriveId());
                }

                // The share type is written back onto the Document so parseResponse can look it up
                // by id; "notset" remains when neither branch below applies.
                document.setFileShareType("notset");

                // Browser edit needs all five conditions: an Office-type file from a 365 service,
                // a login that is not GSuite, the showcontent action and a profile option of
                // browseredit.
                if (Utils.is365doc(document.getService(), document.getMimeType()) && !Utils.isGSuiteLogin(context) && action.equalsIgnoreCase("showcontent") && profileData.getShareGDocOption().equalsIgnoreCase("browseredit") && Utils.isMsOfficeFileType(document.getMimeType())) {
                    docInfo.put("type", "browseredit");
                    document.setFileShareType("browseredit");
                }

                // This block runs after the browser-edit one, so for a document matching both it
                // overwrites the type key and the stored share type.
                if (Utils.isGsuiteFilesSupport(document.getService(), document.getMimeType())) {
                    // GSuite login showing content uses the chosen share option, otherwise view only
                    if (Utils.isGSuiteLogin(context) && action.equalsIgnoreCase("showcontent")) {
                            docInfo.put("type", profileData.getShareGDocOption());
                            document.setFileShareType(profileData.getShareGDocOption());

                    } else {
                        docInfo.put("type", "viewonly");
                        document.setFileShareType("viewonly");
                    }
                }
                contentInfo.put(docInfo);
            }
            mobileRequest.put("contentInfo", contentInfo);

            JSONObject workspaceInfoJson = new JSONObject();
            workspaceInfoJson.put("name", workspaceName);
            workspaceInfoJson.put("id", workspaceId);
            mobileRequest.put("workspaceInfo", workspaceInfoJson);

            // Print requests also name where to notify: the profile's push device id, on Android.
            if (action.equalsIgnoreCase("printcontent")) {
                JSONObject destination = new JSONObject();
                destination.put("notifyTo", profileData.getPushDeviceId());
                destination.put("mobileOs", "Android");
                destination.put("hubType", "AzureHub");
                destination.put("appversion", "3.10.10");
                mobileRequest.put("destination", destination);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileRequest;
    }

    /**
     * Keys whose values are kept out of request logs.
     */
    @Override
    protected List<String> logExclusions() {
        List<String> exclusions = new ArrayList<>();
        exclusions.add("accesstoken");
        exclusions.add("refreshtoken");
        exclusions.add("fileName");
        return exclusions;
    }

    /**
     * Zero retries: the request is attempted once, with timeOutSec as its timeout.
     */
    @Override
    protected RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(timeOutSec,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * Folds every entry of the result array into one ResponseError; for each key present, a later
     * entry overwrites an earlier one. A null response counts as an error with an empty code and
     * message.
     */
    @Override
    protected ResponseError preResponse(JSONObject responseJson) {
        boolean isError = false;
        String errorMsg = "";
        String errorCode = "";
        if (responseJson != null) {
            try {
                JSONArray result = responseJson.getJSONArray("result");
                // get errorCode array value.
                for (int errorCodeCount = 0; errorCodeCount < result.length(); errorCodeCount++) {
                    JSONObject errorCodeObject = result.getJSONObject(errorCodeCount);
                    if (errorCodeObject.has("error"))
                        isError = errorCodeObject.getBoolean("error");

                    if (errorCodeObject.has("errorCode"))
                        errorCode = errorCodeObject.getString("errorCode");

                    if (errorCodeObject.has("errorMessage"))
                        errorMsg = errorCodeObject.getString("errorMessage");

                    // Known codes get a local message: 101 or 95 with an agentName formats the
                    // agent-not-connected text, and 140 and 178 use fixed strings. Code 144 calls
                    // setHandleErrors(false). Any other code is cleared, e.g. {error:true,
                    // errorCode:"200"} yields isError true, an empty code and the server's
                    // errorMessage.
                    if (errorCode.equalsIgnoreCase("101") || errorCode.equalsIgnoreCase("95")) {
                        if (errorCodeObject.has("agentName")) {
                            String name = errorCodeObject.getString("agentName");
                            errorMsg = String.format(context.getString(R.string.error_agent_not_connected), name);
                        }
                    } else if (errorCode.equalsIgnoreCase("140")) {
                        errorMsg = context.getString(R.string.error_mfa_share_readonly_for_google_file);
                    } else if (errorCode.equalsIgnoreCase("144")) {
                        setHandleErrors(false);
                    } else if (errorCode.equalsIgnoreCase("178")) {
                        errorMsg = context.getString(R.string.error_concurrent_file_share);
                    } else
                        errorCode = "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else isError = true;

        ResponseError error = new ResponseError(isError, errorCode, errorMsg);
        return error;
    }

    /**
     * Creates a RemoteFileItem for each result entry and fills it from the matching document.
     * Qualifying items are stored through RemoteCloseFiles in a single insert, and the documents
     * list is returned with the shared flags that setFileInfo set.
     */
    @Override
    protected Object parseResponse(JSONObject responseJson) {

        RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
        ArrayList<RemoteFileItem> remoteFileItems = new ArrayList<>();
        try {

            String agentVersion;
            // Only major and minor are kept, e.g. "2.8.1" becomes "2.8"; without the key the
            // version is empty.
            if (responseJson.has("agentVersion")) {
                String[] versionParts = responseJson.getString("agentVersion").split("\\.", 0);
                agentVersion = versionParts[0] + "." + versionParts[1];
            } else {
                agentVersion = "";
            }
            JSONArray result = responseJson.getJSONArray("result");
            for (int resultCount = 0; resultCount < result.length(); resultCount++) {
                JSONObject resultObject = result.getJSONObject(resultCount);

                String docId = Utils.getString(resultObject, "docId");
                String sessionId = Utils.getString(resultObject, "sessionId");
                String errorCode = Utils.getString(resultObject, "errorCode");
                Boolean error = Utils.getBoolean(resultObject, "error");
                String errorStr = Utils.getString(resultObject, "errorStr");
                // An id matching no document yields "Unknown", which meets neither filter below,
                // so that item is not stored.
                String shareFileType = getShareFileType(docId);

                RemoteFileItem item = new RemoteFileItem();
                item.setSessionId(sessionId);
                item.setDeviceId(deviceID);
                item.setAgentVersion(agentVersion);
                item.setIsReadOnly(String.valueOf(isDocumentReadOnly(docId)));
                setFileInfo(item, error, docId);

                // When checkAgentVersion returns 1 against "2.7", an item qualifies for viewonly,
                // or for showcontent when the type is notset. It is kept only if its entry has no
                // error and its MIME type is a remote-close type but not an image. Otherwise only
                // showcontent with notset or viewonly qualifies, and an entry with error code 144
                // is kept despite its error.
                if (Utils.checkAgentVersion(agentVersion, "2.7") == 1) {
                    if ((action.equalsIgnoreCase("showcontent") && shareFileType.equalsIgnoreCase("notset"))
                            || shareFileType.equalsIgnoreCase("viewonly")) {
                        if (Utils.isRemoteCloseFilesType(item.getMimeType()) && !error && !Utils.isImageFileType(item.getMimeType())) {
                            remoteFileItems.add(item);
                        }
                    }
                } else {
                    if (action.equalsIgnoreCase("showcontent") && (shareFileType.equalsIgnoreCase(("notset")) || shareFileType.equalsIgnoreCase("viewonly"))) {
                        if (!error || errorCode.equalsIgnoreCase("144")) {
                            remoteFileItems.add(item);
                        }
                    }
                }
            }
            // The insert runs even when the list is empty; a JSONException raised earlier skips
            // it.
            remoteCloseFiles.insertRemoteFilesList(remoteFileItems);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * Maps a service enum name to a label. With tag "graph", OneDrive, OneDrive for Business,
     * SharePoint and Google Drive give fixed lowercase ids; with other tags they give localized
     * names. Dropbox, Box and Teams give localized names for either tag, and any other name
     * becomes "External".
     */
    private String cloudServiceName(String service, String tag) {
        String name;
        switch (service) {
            case "DROPBOX":
                name = context.getString(R.string.dropbox);
                break;
            case "BOX":
                name = context.getString(R.string.box);
                break;
            case "ONEDRIVE":
                if (tag.equalsIgnoreCase("graph")) name = "skydrive";
                else name = context.getString(R.string.onedrive);
                break;
            case "ONEDRIVE_FOR_BUSINESS":
                if (tag.equalsIgnoreCase("graph")) name = "onedrivebiz";
                else name = context.getString(R.string.onedrive_bussiness);
                break;
            case "TEAMS":
                name = context.getString(R.string.teams);
                break;
            case "SHAREPOINT":
                if (tag.equalsIgnoreCase("graph")) name = "sharepoint";
                else name = context.getString(R.string.sharepoint);
                break;
            case "GOOGLE_DRIVE":
                if (tag.equalsIgnoreCase("graph")) name = "gdrive";
                else name = context.getString(R.string.google_drive);
                break;
            default:
                name = "External";
                break;
        }
        return name;
    }

    /**
     * Copies name, date, MIME type, repository name and id from the first document whose id
     * matches ignoring case, and records the result's error flag on that document through
     * setShared; with no match the item is left unchanged.
     */
    private RemoteFileItem setFileInfo(RemoteFileItem item, Boolean shared, String id) {
        for (Document item1 : documents) {
            if (item1.getId().equalsIgnoreCase(id)) {
                item.setFileName(item1.getName());
                item.setModifiedDate(item1.getModifiedDate());
                item.setMimeType(item1.getMimeType());
                item.setRepoName(cloudServiceName(item1.getService().toString(), "remote"));
                item.setFileId(item1.getId());
                item1.setShared(shared);
                break;
            }
        }
        return item;
    }

    /**
     * Returns the share type stored on the first document with a case-insensitive id match, or
     * "Unknown" when none matches.
     */
    private String getShareFileType(String id) {
        for (Document item1 : documents) {
            if (item1.getId().equalsIgnoreCase(id)) {
                return item1.getFileShareType();
            }
        }
        return "Unknown";
    }

    /**
     * True only when the matching document has getCanUploadFiles set to false; a null permission
     * or no matching document gives false.
     */
    private boolean isDocumentReadOnly(String id) {
        for (Document item1 : documents) {
            if (item1.getId().equalsIgnoreCase(id)) {
                return item1.getCanUploadFiles() != null && !item1.getCanUploadFiles();
            }
        }
        return false;
    }
}
