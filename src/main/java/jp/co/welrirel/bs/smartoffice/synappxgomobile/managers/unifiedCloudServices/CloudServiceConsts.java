/*
 * Shared constants for the cloud-storage layer: listing limits, per-provider API base addresses
 * and versions, and the string error codes that CloudTask derives from failed requests and maps to
 * user messages. CONNECTION_ISSUE is produced when a failed request has no reply and is a
 * connection or network error. Fields declared in an interface are implicitly public, static and
 * final, so the ones written without final are constants too.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices;

public interface CloudServiceConsts {
    public static int MAX_FOLDERS_FILES_DISPLAY = 300;

    // Days for which the generated files must be listed as recent
    public static int RECENT_DAYS = 30;

    public static String SHARED_FILES_ID = "999999";
    public static String SHARED_FILES_NAME = "Shared with Me";

    public static final String  GOOGLE_VERSION = "3";
    public static final String  GOOGLE_API = "https://www.googleapis.com";

    public static final String  DROPBOX_VERSION = "2";
    public static final String  DROPBOX_API = "https://api.dropboxapi.com";
    public static final String  DROPBOX_CONTENT_API = "https://content.dropboxapi.com";

    public static final String  BOX_VERSION = "2.0";
    public static final String  BOX_API = "https://api.box.com";

    public static final String GRAPH_VERSION = "1.0";
    public static final String GRAPH_API = "https://graph.microsoft.com";

    public static final int MAX_SHAREPOINT_SITES = 25;

    // No connectivity (Generated internally by application logic)
    public static final String CONNECTION_ISSUE = "NetworkIssue";

    /**
     * Codes from here through gateway_timeout, except folder_not_empty, are what
     * CloudTask.getErrorId returns for HTTP statuses 400 to 511; for example 404 gives not_found
     * and 429 gives too_many_requests.
     */
    public static final String BAD_REQUEST = "bad_request";
    public static final String UNAUTHORIZED = "unauthorized";
    public static final String AUTHENTICATION_REQUIRED = "authentication_required";
    public static final String FORBIDDEN = "forbidden";
    public static final String NOT_FOUND = "not_found";
    public static final String METHOD_NOT_ALLOWED = "method_not_allowed";
    public static final String NOT_ACCEPTABLE = "not_acceptable";
    public static final String TIMED_OUT = "timed_out";
    public static final String DATA_CONFLICT = "data_conflict";
    /**
     * No HTTP status maps to this code in getErrorId; getMessageId still gives it its own
     * folder-not-empty message.
     */
    public static final String FOLDER_NOT_EMPTY = "folder_not_empty";
    public static final String UNSUPPORTED_MEDIA_TYPE = "unsupported_media_type";
    public static final String TOO_MANY_REQUESTS = "too_many_requests";
    public static final String INSUFFICIENT_STORAGE = "insufficient_storage";

    public static final String INTERNAL_ERROR = "internal_error";
    public static final String NOT_IMPLEMENTED = "not_implemented";
    public static final String BAD_GATEWAY = "bad_gateway";
    public static final String SERVICE_NOT_AVAILABLE = "service_not_available";
    public static final String GATEWAY_TIMEOUT = "gateway_timeout";


    /**
     * This group and the one below are never returned by getErrorId, but getMessageId sorts each
     * into a message group, for example invalid_token into the token-invalid message.
     */
    public static final String INVALID_RESOURCE_TYPE = "invalid_resource_type";
    public static final String INVALID_TOKEN = "invalid_token";
    public static final String SERVICE_FORBIDDEN = "service_forbidden";
    public static final String INVALID_PARENT_FOLDER = "invalid_parent_folder";
    public static final String NAMING_CONFLICT = "naming_conflict";
    public static final String INVALID_PARAMETERS = "invalid_parameters";
    public static final String PERMISSION_DENIED = "permission_denied";

    public static final String LINK_ERROR = "link_error";
    public static final String REQUEST_FAILED = "request_failed";
    public static final String TOO_MANY_SERVICE_REQUESTS = "too_many_service_requests";
    public static final String SERVICE_UNAUTHORIZED = "service_unauthorized";
}
