/*
 * Holds the fixed string key names and values used to read and write scan, print and print-release
 * settings and requests. These include keys for the target device, user and settings, scan options
 * and destinations, cloud OAuth fields, and print choices. Every member is a compile-time string
 * constant, so it is inlined where it is used. Matching is by exact text and case, as with
 * "MfpIpAddress" beside "mobileOs".
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
 * Several names share one value, so they address the same entry and cannot be told apart:
 * PRINT_SETIINGS and SCAN_SETTINGS are both "settings", and SCAN_DESTINATION and SCAN_DEST are
 * both "destination".
 */
public class ScanPrintReleaseConst {
    //Handle Action, MFP IP, User ID, User Name and Print Setting
    public static final String ACTION = "action";
    public static final String MFP_IP = "MfpIpAddress";
    public static final String USER_ID = "UserID";
    public static final String IOT_DEVICE_ID = "IoTDeviceID";
    public static final String USER_NAME = "username";
    public static final String TARGET_DEVICE = "TargetDevice";
    public static final String DEVICE_IP = "deviceIp";
    public static final String TARGET_APPLICATION = "TargetApplication";
    public static final String PRINT_SETIINGS = "settings";
    public static final String SCAN_SETTINGS = "settings";
    public static final String MOBILE_OS = "mobileOs";
    /**
     * This is a value rather than a key name: the fixed OS name sent with push notification data.
     */
    public static final String OS_NAME_FOR_PUSH_NOTIFICATION = "Android";

    //Handle Scan Action
    public static final String SCAN_ACTION = "scan";
    public static final String SCAN_DESTINATION = "destination";
    public static final String SCAN_DEST = "destination";
    public static final String SCAN_DEST_SELECT_AT_SCAN_TIME = "selectatscantime";
    public static final String SCAN_ORIGINAL_SOURCE = "originalsource";
    public static final String SCAN_DUPLEX_MODE = "duplexmode";
    public static final String SCAN_DUPLEX_VALUE = "duplex";
    public static final String SCAN_DUPLEX_DIR = "duplexdir";
    public static final String SCAN_DUPLEX_DIR_BOOK = "book";
    public static final String SCAN_DUPLEX_DIR_TABLET = "tablet";
    public static final String PAPER_SIZE = "sendsize";
    public static final String COLOR = "colormode";
    public static final String RESOLUTION = "resolution";
    public static final String USE_OCR = "useocr";
    public static final String FILE_FORMAT = "fileformat";
    public static final String COMPRESSION = "compression";
    public static final String COMPRESSION_RATIO = "compressionratio";
    public static final String BLANK_PAGE_SKIP = "blankpageskip";
    public static final String ENCRYPT_PDF_PASSWORD = "pdfpassword";
    public static final String SCAN_SIMPLEX_VALUE = "simplex";
    public static final String PDF_FORMAT = "pdf";
    /**
     * Contains a space and is lower case, so an exact match against "Searchable PDF" (the file
     * format text that ScanProperties stores) fails unless the caller folds case.
     */
    public static final String OCR_PDF = "searchable pdf";

    //Handle Scan Destination
    public static final String SCAN_DEST_FOLDER = "folder";
    public static final String SCAN_DEST_CLOUD = "cloud";
    public static final String SCAN_DEST_CLOUD_FOLDER = "cloudfolder";
    public static final String SCAN_CLOUD_FOLDER_ACCOUNT = "accountId";
    /**
     * Same text as DEST_PROVD_REFRESH_TOKEN, so both names read and write one "refreshToken" key.
     */
    public static final String SCAN_CLOUD_FOLDER_TOKEN = "refreshToken";
    /**
     * Capital M matches the "Me" that ScanProperties falls back to when no scan destination is
     * stored.
     */
    public static final String SCAN_DEST_ME = "Me";
    public static final String SCAN_DEST_EMAIL = "email";
    public static final String EMAIL_TO = "emailTo";
    public static final String SCAN_DEST_GROUP = "emailgroup";

    //Handle Content Info
    public static final String SCAN_DEST_DRIVE = "drive";
    public static final String WORKSPACE_ID = "id";
    public static final String WORKSPACE_NAME = "name";
    public static final String WORKSPACE_INFO = "workspaceInfo";
    public static final String CONTENT_INFO = "contentInfo";

    public static final String NOTIFY_TO = "notifyTo";
    public static final String JOB_ID = "jobId";

    //Handle OAuth
    public static final String DEST_PROVD_ACCESS_TOKEN = "accessToken";
    public static final String DEST_PROVD_REFRESH_TOKEN = "refreshToken";
    public static final String DEST_CLOUD_PROVD = "cloudProvider";
    public static final String DEST_PROVD_EXPIRE = "expireIn";
    public static final String DEST_CLOUD_PATH = "cloudPath";
    public static final String DEST_PROVD_AUTH = "providerAuth";
    public static final String DEST_PROVD_ROOT_ID = "rootID";

    //Handle Print Settings
    public static final String PRINT_COLOR = "color";
    /**
     * Same text as PRINT_PAPER_AUTO; only the key it is paired with tells color from paper size.
     */
    public static final String PRINT_COLOR_AUTO = "auto";
    public static final String PRINT_PAPER_SIZE = "papersize";
    public static final String PRINT_PAPER_LETTER = "letter";
    public static final String PRINT_PAPER_LEGAL = "legal";
    public static final String PRINT_PAPER_LEDGER = "ledger";
    public static final String PRINT_PAPER_AUTO = "auto";
    public static final String PRINT_COLOR_grayscale = "grayscale";
    /**
     * Contains spaces, unlike the other print values, so it must be compared with the spaces
     * intact.
     */
    public static final String PRINT_COLOR_black_and_white = "black and white";
    public static final String PRINT_TWO_SIDED = "twosided";
    public static final String PRINT_TWO_SIDED_LONG_EDGE = "longedge";
    public static final String PRINT_TWO_SIDED_SHORT_EDGE = "shortedge";
    public static final String PRINT_ONE_SIDED = "onesided";
    public static final String PRINT_STAPLE = "staple";
    public static final String PRINT_STAPLE_ON = "on";
    public static final String PRINT_STAPLE_OFF = "off";

    //Handle Print Release
    public static final String PRINT_RELEASE_ACTION = "printRelease";
    public static final String PRINT_ALL_FILES = "printAllFiles";
    public static final String PRINT_SELECTED_FILES = "printSelectedFiles";
    public static final String PRINT_SELECTED_FILE_ACTION = "printJobList";
    public static final String DELETE_AFTER_PRINT_RELEASE = "deleteAfterPrint";
    public static final String PRINT_ALL = "printAll";
}
