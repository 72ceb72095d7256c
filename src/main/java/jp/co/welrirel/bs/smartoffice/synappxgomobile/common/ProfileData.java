/*
 * Keeps the signed-in user's profile, tokens, setup flags and app options in memory and mirrors
 * them to Android SharedPreferences under fixed string keys. The constructor reads each field once
 * from the given settings and falls back to a per-key default. setProfileData writes them all back
 * through one editor and apply(). Callers normally go through getInstance, which builds one shared
 * object on first use and hands it out afterwards; setters change only that in-memory object, so
 * nothing reaches storage until setProfileData or clearUserData runs. updateDataType turns a
 * token-expiry value stored as a long into the string form the rest of the class uses.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.content.SharedPreferences;

import java.util.Date;

/**
 * The class keeps no reference to a SharedPreferences; loading and saving each take one as a
 * parameter, so callers must pass the same preferences file to both or values are read from one
 * file and written to another.
 */
public class ProfileData {

	/**
	 * Shared instance that getInstance hands out. It is created from whichever settings the first
	 * call passes, and it is also the object clearUserData mutates.
	 */
	private static ProfileData profileData = null;

	/**
	 * String fields load with "" as their default unless the constructor names another, so a key
	 * that was never saved reads back as an empty string, not null.
	 */
	private String email;
	private String userName;
	private String pictureURL;
	private String role;
	private String userId;
	private String auth0Token;
	private String idToken;
	private String refreshToken;
	private String marvelConnection;
	private String spaceList;
	private String sendMessage;
	private String deviceList;
	private String deviceInformation;
	private String updateNFCInfo;
	private String marvelDomain;
	/**
	 * Each Part2 field sits beside its first-part field under its own key. The class stores and
	 * returns each half separately, and nothing here joins, splits or checks them against each
	 * other.
	 */
	private String spaceListPart2;
	private String sendMessagePart2;
	private String deviceListPart2;
	private String deviceInformationPart2;
	private String updateNFCInfoPart2;
	/**
	 * Boolean fields are boxed, and setProfileData unboxes each one for putBoolean. Passing null
	 * to a Boolean setter therefore makes the next save throw NullPointerException. The
	 * constructor only stores non-null values, because getBoolean returns a primitive.
	 */
	private Boolean isEULA;
	private Boolean isMarvelIntro;
	private Boolean isScanSetup;
	private Boolean isMeetShareSetup;
	private Boolean isDataEntrySetup;
	private Boolean isCloudSetup;
	private Boolean isAdminSetup;
	private Boolean isCopySetup;
	private Boolean isSetupActivated;
	private Boolean isRoleModified;
	private Boolean isShareSetup;
	private Boolean isCardSetup;
	/**
	 * The four m-prefixed fields hold the maintenance start date, end date, slot and mode under
	 * the MAINTENANCE_* keys, all as plain strings with no date parsing here.
	 */
	private String mStartDate;
	private String mEndtDate;
	private String mSlot;
	private String mMode;
	private String agentErrors;
	private String agentUpdateCompleted;
	private String agentUpdateReady;
	/**
	 * Held as text. The stored entry may instead be a long under the same key, which the
	 * constructor converts through updateDataType; a nonzero converted value then holds
	 * Date.toString() output.
	 */
	private String tokenExpiryDate;
	private String clientID;
	private String clientDomain;
	private String pushDeviceId;
	private Boolean isManualEdit;
	private Boolean isDebugMode;
	private String poolPrintFiles;
	private String poolPrintFilesPart2;
	private String clientVersion;
	private String idpToken;
	private String idpTokenExpireAt;
	private String auth0Provider;
	private String nfcForMfp;
	private String nfcForDisplay;
	private String nfcForCheckin;
	private Boolean isEulaDebug;
	private String shareToDisplaySetup;
	private Boolean isAlwaysSelected;
	private String shareGDocOption;
	private String nfcTapFlow;
	private Boolean isGoogleDriveUpdated;
	private String previousLoginAuthProvider;
	private String previousLoignName;
	private Boolean isAgentAction;
	private Boolean isAgentUpdated;
	private Boolean isAgentUpdateAvail;
	private String azureInstallationId;
	private Boolean isAzureMigration;
	private Boolean isFreshInstall;
	private String appVersion;
	private String idCardNumber;
	/**
	 * Integer rather than String: it is read with getInt and written with putInt, and defaults to
	 * CARD_READER_THRESHOLD_DEFAULT when absent. Setting it to null makes the next save throw on
	 * unboxing.
	 */
	private Integer cardReaderThreshold;
	private String mfaBarcodeUri;
	private String mfaToken;
	private Boolean isFreeVersion;
	private Boolean isLiteIntro;
	private Boolean qrPromptDialogScan;
	private Boolean qrPromptDialogCopy;
	private String serialNumber;
	private String liteDeviceInfo;
	private String meetShareSetup;
	private String meetStartId;
	private Boolean isMeetUploadFilesRequired;
	private Boolean isMeetControlSleep;
	private Boolean isZoomConfigured;
	private Boolean isZoomLinked;
	private String zoomRedirectFlag;
	private String zoomToken;
	private String zoomId;
	private String auth0SubAccountID;
	private Boolean isMeetingLicense;
	private String userType;
	private String homeDomain;
	private String webConference;
	private Boolean logInProgress;
	private String dataEntryMode;
	private Boolean isMfpConfigured;
	private Boolean writeEmail;
	private String setupOption;
	private Boolean hintRemoteFileControl;
	private String meetingStartType;
	private Boolean isVCInstalled;
	private String serviceType;
	private String userAliases;
	private Boolean nfcAction;
	private String fcmToken;
	private Boolean isAutoScreenShare;
	private Boolean showPrivateEvent;
	private Boolean isDownloadTimeOut;
	/**
	 * Public default for cardReaderThreshold, used by the constructor when CARD_READER_THRESHOLD
	 * has never been saved.
	 */
	public static final Integer CARD_READER_THRESHOLD_DEFAULT = -65;

	/**
	 * Each key string below is the name a value lives under in the preferences file. Changing a
	 * literal leaves the old entry unread, so the field quietly falls back to its default on the
	 * next load.
	 */
	private static final String EMAIL_KEY = "profile_email";
	private static final String NAME_KEY = "profile_name";
	private static final String PROFILE_PICTURE_KEY = "profile_picture";
	private static final String USER_ROLE_KEY = "profile_user_role";
	private static final String USER_ID_KEY = "profile_user_id";
	private static final String AUTH0_TOKEN_KEY = "profile_auth0_token";
	private static final String ID_TOKEN_KEY = "profile_id_token";
	private static final String REFRESH_TOKEN_KEY = "profile_refresh_token";
	private static final String MARVEL_CONNECTION_KEY = "profile_marvel_connection";
	/**
	 * WORKSPACE_KEY and WORKSPACE_PART2_KEY back spaceList and spaceListPart2, so here the key
	 * names and field names do not match.
	 */
	private static final String WORKSPACE_KEY = "profile_workspace";
	private static final String SENDMESSAGE_KEY = "profile_sendmessage";
	private static final String DEVICE_LIST_KEY = "profile_devicelist";
	private static final String DEVICE_INFO_KEY = "profile_deviceinformation";
	private static final String UPDATE_NFC_INFO_KEY = "profile_updateNFCinfo";
	private static final String MARVEL_DOMAIN_KEY = "profile_marveldomain";
	private static final String WORKSPACE_PART2_KEY = "profile_workspace_part2";
	private static final String SENDMESSAGE_PART2_KEY = "profile_sendmessage_part2";
	private static final String DEVICE_LIST_PART2_KEY = "profile_devicelist_part2";
	private static final String DEVICE_INFO_PART2_KEY = "profile_deviceinformation_part2";
	private static final String UPDATE_NFC_INFO_PART2_KEY = "profile_updateNFCinfo_part2";
	private static final String EULA_AGREE_KEY = "profile_eulaAgree";
	private static final String MARVELINTRO_KEY = "profile_marvelintro";
	private static final String SCAN_SETUP_KEY = "profile_scansetup";
	/**
	 * Boolean key for isMeetShareSetup. It is distinct from MEET_SHARE_SETUP below, which holds
	 * the String meetShareSetup. The two must not be swapped, because reading a stored String with
	 * getBoolean throws ClassCastException.
	 */
	private static final String MEET_SHARE_SETUP_KEY = "profile_meet_share_setup";
	private static final String DATA_ENTRY_SETUP_KEY = "profile_data_entry_setup";
	private static final String CLOUD_SETUP_KEY = "profile_cloudsetup";
	private static final String ADMIN_SETUP_KEY = "profile_adminsetup";
	private static final String COPY_SETUP_KEY = "profile_copysetup";
	/**
	 * Backs isSetupActivated, which is read through getSetupActivated.
	 */
	private static final String LOCAL_SETUP_KEY = "profile_localsetup";
	private static final String ROLE_MODIFIED_KEY = "profile_is_role_modified";
	private static final String SHARE_SETUP_KEY = "profile_is_share_setup";
	private static final String CARD_SETUP_KEY = "profile_is_card_setup";
	/**
	 * Some keys, such as this one, PUSH_DEVICE_ID and DEBUG_MODE, lack the _KEY suffix but are
	 * used the same way as the others.
	 */
	private static final String MAINTENANCE_MODE = "profile_maintenance_mode";
	private static final String MAINTENANCE_SLOT_KEY = "profile_maintenance_slot";
	private static final String MAINTENANCE_START_DATE_KEY = "profile_maintenance_start_date";
	/**
	 * The literal mixes upper and lower case. Preference keys are case-sensitive, so it must stay
	 * exactly as written to keep reading saved end dates.
	 */
	private static final String MAINTENANCE_END_DATE_KEY = "profile_maintenance_END_date";
	private static final String AGENT_ERRORS_KEY = "profile_agent_errors";
	private static final String AGENT_UPDATE_COMPLETED_KEY = "profile_agent_update_completed";
	private static final String AGENT_UPDATE_READY_KEY = "profile_agent_update_ready";
	/**
	 * This is the only key whose stored type the constructor guards against: a long stored here
	 * sends loading through updateDataType.
	 */
	private static final String TOKEN_EXPIRE_AT_KEY = "profile_token_expire_at";
	private static final String CLIENT_ID_KEY = "profile_client_id";
	private static final String CLIENT_DOMAIN_KEY = "profile_client_domain";
	private static final String PUSH_DEVICE_ID = "profile_push_device_id";
	private static final String NFC_MANUAL_EDIT = "profile_nfc_manual_edit";
	private static final String DEBUG_MODE = "profile_debug_mode";
	private static final String POOL_PRINT_FILES_PART2_KEY = "profile_pool_print_files_part2";
	private static final String POOL_PRINT_FILES = "profile_pool_print_files";
	private static final String CLIENT_VERSION_KEY = "profile_client_version";
	private static final String IDP_TOKEN_KEY = "profile_idp_token";
	private static final String IDP_TOKEN_EXPIRE_AT_KEY = "profile_idp_token_expire_at";
	private static final String AUTH0_PROVIDER = "profile_auth0_provider";
	private static final String NFC_FOR_MFP_KEY = "profile_nfc_for_mfp";
	private static final String NFC_FOR_DISPLAY_KEY = "profile_nfc_for_display";
	private static final String NFC_FOR_CHECKIIN_KEY = "profile_nfc_for_checkin";
	private static final String EULA_DEBUG_KEY = "profile_eula_debug";
	private static final String SHARE_TO_DISPLAY_KEY = "profile_share_to_display";
	private static final String SHARE_SELECTION_KEY = "profile_share_selection";
	private static final String SHARE_G_DOC_OPTION_KEY = "profile_share_g_doc_option";
	private static final String NFC_TAP_FLOW_KEY = "profile_nfc_tap_flow";
	/**
	 * This key and several below have no profile_ prefix. The prefix means nothing to the code;
	 * only the exact text is matched.
	 */
	private static final String GOOGLE_DRIVE_UPDATED_KEY = "google_drive_updated";
	private static final String PREVIOUS_LOGIN_AUTH_PROVIDER = "profile_previous_login_auth_provider";
	private static final String PREVIOUS_LOGIN_NAME = "profile_previous_login_name";
	/**
	 * These three keys back isAgentAction, isAgentUpdated and isAgentUpdateAvail, which
	 * clearUserData sets back to false.
	 */
	private static final String AGENT_ACTION_MIGRATION_KEY = "profile_agent_action_notification_migration";
	private static final String AGENT_UPDATED_MIGRATION_KEY = "profile_agent_updated_notification_migration";
	private static final String AGENT_UPDATE_AVAIL_MIGRATION_KEY = "profile_agent_update_avail_notification_migration";
	private static final String AZURE_INSTALLATION_ID_KEY = "profile_azure_installation_id";
	private static final String AZURE_MIGRATION_KEY = "profile_azure_migration";
	private static final String IS_FRESH_INSTALL_KEY = "profile_fresh_install";
	private static final String APP_VERSION_KEY = "profile_app_version";
	private static final String ID_CARD_NUMBER = "id_card_number";
	private static final String CARD_READER_THRESHOLD = "card_reader_threshold";
	private static final String MFA_BARCODE_URI = "mfa_barcode_uri";
	private static final String MFA_TOKEN = "mfa_token";
	private static final String IS_VC_INSTALLED_KEY = "profile_is_vc_installed";
	private static final String IS_FREE_VERSION = "is_free_version";
	private static final String IS_LITE_INTRO = "is_lite_intro";
	private static final String QR_PROMPT_DIALOG_SCAN = "qr_prompt_dialog_scan";
	private static final String QR_PROMPT_DIALOG_COPY = "qr_prompt_dialog_copy";
	/**
	 * GO_LITE_SERIAL_NUM and GO_LITE_DEVICE_INFO back serialNumber and liteDeviceInfo.
	 */
	private static final String GO_LITE_SERIAL_NUM = "profile_go_lite_serial_num";
	private static final String GO_LITE_DEVICE_INFO = "profile_go_lite_device_info";
	private static final String MEET_SHARE_SETUP = "meet_share_setup";
	private static final String MEET_START_ID = "meet_started_id";
	/**
	 * The literal mixes a hyphen with underscores. Keep it as it is, since the stored entry is
	 * found by exact match.
	 */
	private static final String IS_MEET_UPLOAD_FILES_REQUIRED = "is_meet_upload-files_required";
	private static final String IS_MEET_CONTROL_SLEEP = "is_meet_control_sleep";
	private static final String IS_ZOOM_CONFIGURED_KEY = "is_zoom_configured";
	private static final String IS_ZOOM_LINKED_KEY = "is_zoom_linked";
	private static final String ZOOM_REDIRECT_FLAG = "zoom_redirect_flag";
	private static final String ZOOM_TOKEN_KEY = "zoom_token";
	private static final String ZOOM_ID_KEY = "zoom_id";
	/**
	 * Stored name for auth0SubAccountID. Its text must stay as written for saved values to keep
	 * loading.
	 */
	private static final String AUTH_SUB_ACCOUNT_ID = "atuh0_sub_account_id";
	private static final String IS_MEETING_LICENSE = "is_meeting_license";
	private static final String USER_TYPE = "user_type";
	private static final String HOME_DOMAIN = "home_domain";
	private static final String WEB_CONFERENCE_SELECTED = "web_conference";
	private static final String LOG_IN_PROGRESS = "log_in_progress";
	private static final String DATA_ENTRY_MODE = "data_entry_mode";
	private static final String IS_MFP_CONFIGURED = "is_mfp_configured";
	private static final String WRITE_EMAIL = "write_email";
	private static final String SETUP_OPTION = "setup_option";
	/**
	 * Stores hintRemoteFileControl, which is exposed through isHintMessage and setHintMessage and
	 * defaults to true.
	 */
	private static final String HINT_FILE_CONTROL_KEY = "profile_hint";
	private static final String MEETING_START_TYPE = "profile_meeting_start_type";
	/**
	 * Upper-case key for serviceType, which clearUserData empties.
	 */
	private static final String CLOUD_SERVICE_TYPE = "SERVICE_TYPE";
	private static final String USER_ALIASES = "profile_user_aliases";
	/**
	 * Backs nfcAction, the value that isCheckinAction returns.
	 */
	private static final String NFC_ACTION_KEY = "profile_nfc_action";
	private static final String FCM_TOKEN_KEY = "profile_fcm_token";
	private static final String AUTO_SCREEN_SHARE_EVENT_KEY = "profile_auto_screen_share_event";
	private static final String SHOW_PRIVATE_EVENT_KEY = "profile_private_event";
	/**
	 * Backs isDownloadTimeOut; the key text and the field name differ.
	 */
	private static final String DOWNLOAD_EVENT_KEY = "profile_download_event";


	/**
	 * Lazily creates the shared object. The settings argument matters only on the first call;
	 * later calls ignore it and return the cached object, even when given a different preferences
	 * file, and they do not reload its fields from storage.
	 */
	public static ProfileData getInstance(SharedPreferences settings) {
		if (profileData == null) {
			profileData = new ProfileData(settings);
		}
		return profileData;

	}


	/**
	 * Public, so code can also build separate instances. Such an instance loads its own copy, does
	 * not share state with the one from getInstance, and when saved overwrites whatever the shared
	 * one wrote under the same keys.
	 */
	public ProfileData(SharedPreferences settings) {
		// The reads use only the settings passed in, and the object keeps no reference to it
		// afterwards.
		email = settings.getString(EMAIL_KEY, "");
		userName = settings.getString(NAME_KEY, "");
		pictureURL = settings.getString(PROFILE_PICTURE_KEY, "");
		role = settings.getString(USER_ROLE_KEY, "");
		userId = settings.getString(USER_ID_KEY, "");
		auth0Token = settings.getString(AUTH0_TOKEN_KEY, "");
		idToken = settings.getString(ID_TOKEN_KEY, "");
		refreshToken = settings.getString(REFRESH_TOKEN_KEY, "");
		marvelConnection = settings.getString(MARVEL_CONNECTION_KEY, "");
		spaceList = settings.getString(WORKSPACE_KEY, "");
		sendMessage = settings.getString(SENDMESSAGE_KEY, "");
		deviceList = settings.getString(DEVICE_LIST_KEY, "");
		deviceInformation = settings.getString(DEVICE_INFO_KEY, "");
		updateNFCInfo = settings.getString(UPDATE_NFC_INFO_KEY, "");
		marvelDomain = settings.getString(MARVEL_DOMAIN_KEY, "");
		spaceListPart2 = settings.getString(WORKSPACE_PART2_KEY, "");
		sendMessagePart2 = settings.getString(SENDMESSAGE_PART2_KEY, "");
		deviceListPart2 = settings.getString(DEVICE_LIST_PART2_KEY, "");
		deviceInformationPart2 = settings.getString(DEVICE_INFO_PART2_KEY, "");
		updateNFCInfoPart2 = settings.getString(UPDATE_NFC_INFO_PART2_KEY, "");
		// Boolean defaults are false unless stated otherwise. Those that start true when absent
		// are isFreeVersion, isMeetUploadFilesRequired, isMeetControlSleep, logInProgress,
		// isMfpConfigured, writeEmail, hintRemoteFileControl and isVCInstalled.
		isEULA = settings.getBoolean(EULA_AGREE_KEY, false);
		isMarvelIntro = settings.getBoolean(MARVELINTRO_KEY, false);
		isScanSetup = settings.getBoolean(SCAN_SETUP_KEY, false);
		isMeetShareSetup = settings.getBoolean(MEET_SHARE_SETUP_KEY, false);
		isDataEntrySetup = settings.getBoolean(DATA_ENTRY_SETUP_KEY, false);
		isCloudSetup = settings.getBoolean(CLOUD_SETUP_KEY, false);
		isAdminSetup = settings.getBoolean(ADMIN_SETUP_KEY, false);
		isCopySetup = settings.getBoolean(COPY_SETUP_KEY, false);
		isSetupActivated = settings.getBoolean(LOCAL_SETUP_KEY,false);
		isRoleModified = settings.getBoolean(ROLE_MODIFIED_KEY,false);
		isShareSetup = settings.getBoolean(SHARE_SETUP_KEY, false);
		isCardSetup = settings.getBoolean(CARD_SETUP_KEY, false);
		// Each get call here throws ClassCastException if the stored entry has another type. Only
		// the tokenExpiryDate read below catches that exception.
		mStartDate = settings.getString(MAINTENANCE_START_DATE_KEY, "");
		mEndtDate = settings.getString(MAINTENANCE_END_DATE_KEY, "");
		mSlot = settings.getString(MAINTENANCE_SLOT_KEY, "");
		mMode = settings.getString(MAINTENANCE_MODE, "");
		agentErrors = settings.getString(AGENT_ERRORS_KEY, "");
		agentUpdateCompleted = settings.getString(AGENT_UPDATE_COMPLETED_KEY, "");
		agentUpdateReady = settings.getString(AGENT_UPDATE_READY_KEY, "");

		// Example: if TOKEN_EXPIRE_AT_KEY holds the long 0, getString throws, and updateDataType
		// rewrites the entry as "" and sets tokenExpiryDate to "". Loading then carries on with
		// clientID.
		try {
			tokenExpiryDate = settings.getString(TOKEN_EXPIRE_AT_KEY, "");
		} catch (ClassCastException e) {
			e.printStackTrace();
			// updateDataType assigns tokenExpiryDate itself. If it fails as well, the field stays
			// null, and the next setProfileData passes null to putString, which removes the key.
			updateDataType(settings);
		}
		clientID = settings.getString(CLIENT_ID_KEY, "");
		clientDomain = settings.getString(CLIENT_DOMAIN_KEY, "");
		pushDeviceId =settings.getString(PUSH_DEVICE_ID, "");
		isManualEdit = settings.getBoolean(NFC_MANUAL_EDIT, false);
		isDebugMode = settings.getBoolean(DEBUG_MODE, false);
		poolPrintFiles = settings.getString(POOL_PRINT_FILES, "");
		poolPrintFilesPart2 = settings.getString(POOL_PRINT_FILES_PART2_KEY, "");
		clientVersion = settings.getString(CLIENT_VERSION_KEY, "");
		idpToken = settings.getString(IDP_TOKEN_KEY, "");
		idpTokenExpireAt = settings.getString(IDP_TOKEN_EXPIRE_AT_KEY, "");
		auth0Provider = settings.getString(AUTH0_PROVIDER, "");
		nfcForMfp = settings.getString(NFC_FOR_MFP_KEY, "");
		nfcForDisplay = settings.getString(NFC_FOR_DISPLAY_KEY, "");
		nfcForCheckin = settings.getString(NFC_FOR_CHECKIIN_KEY, "");
		isEulaDebug = settings.getBoolean(EULA_DEBUG_KEY, false);
		// shareToDisplaySetup and shareGDocOption both start as "viewonly" when absent, not "".
		shareToDisplaySetup = settings.getString(SHARE_TO_DISPLAY_KEY, "viewonly");
		isAlwaysSelected = settings.getBoolean(SHARE_SELECTION_KEY, false);
		shareGDocOption = settings.getString(SHARE_G_DOC_OPTION_KEY, "viewonly");
		nfcTapFlow = settings.getString(NFC_TAP_FLOW_KEY, "");
		isGoogleDriveUpdated = settings.getBoolean(GOOGLE_DRIVE_UPDATED_KEY, false);
		previousLoginAuthProvider = settings.getString(PREVIOUS_LOGIN_AUTH_PROVIDER, "");
		previousLoignName = settings.getString(PREVIOUS_LOGIN_NAME, "");
		isAgentAction = settings.getBoolean(AGENT_ACTION_MIGRATION_KEY, false);
		isAgentUpdated = settings.getBoolean(AGENT_UPDATED_MIGRATION_KEY, false);
		isAgentUpdateAvail = settings.getBoolean(AGENT_UPDATE_AVAIL_MIGRATION_KEY, false);

		azureInstallationId = settings.getString(AZURE_INSTALLATION_ID_KEY, "");
		isAzureMigration = settings.getBoolean(AZURE_MIGRATION_KEY, false);
		isFreshInstall = settings.getBoolean(IS_FRESH_INSTALL_KEY, false);
		// When APP_VERSION_KEY is absent, the fixed text given in this call is used, so
		// getAppVersion returns that text rather than "".
		appVersion = settings.getString(APP_VERSION_KEY, "3.10.10");
		idCardNumber = settings.getString(ID_CARD_NUMBER, "");
		// getInt returns a primitive int that is boxed into the Integer field, so the field is
		// non-null after loading.
		cardReaderThreshold = settings.getInt(CARD_READER_THRESHOLD, CARD_READER_THRESHOLD_DEFAULT);
		mfaBarcodeUri = settings.getString(MFA_BARCODE_URI, "");
		mfaToken = settings.getString(MFA_TOKEN, "");
		isFreeVersion = settings.getBoolean(IS_FREE_VERSION, true);
		isLiteIntro = settings.getBoolean(IS_LITE_INTRO, false);
		qrPromptDialogScan = settings.getBoolean(QR_PROMPT_DIALOG_SCAN, false);
		qrPromptDialogCopy = settings.getBoolean(QR_PROMPT_DIALOG_COPY, false);
		serialNumber = settings.getString(GO_LITE_SERIAL_NUM, "");
		liteDeviceInfo = settings.getString(GO_LITE_DEVICE_INFO, "");
		// Non-empty String defaults here and below are meetShareSetup "AlwaysMeet", dataEntryMode
		// "prompt", setupOption "All" and meetingStartType "nfc". Callers testing these for ""
		// will not see an empty value on first run.
		meetShareSetup = settings.getString(MEET_SHARE_SETUP,"AlwaysMeet");
		meetStartId = settings.getString(MEET_START_ID,"");
		isMeetUploadFilesRequired = settings.getBoolean(IS_MEET_UPLOAD_FILES_REQUIRED,true);
		isMeetControlSleep = settings.getBoolean(IS_MEET_CONTROL_SLEEP,true);
		isZoomConfigured = settings.getBoolean(IS_ZOOM_CONFIGURED_KEY, false);
		isZoomLinked = settings.getBoolean(IS_ZOOM_LINKED_KEY, false);
		zoomRedirectFlag = settings.getString(ZOOM_REDIRECT_FLAG,"");
		zoomToken = settings.getString(ZOOM_TOKEN_KEY, "");
		zoomId = settings.getString(ZOOM_ID_KEY, "");
		auth0SubAccountID = settings.getString(AUTH_SUB_ACCOUNT_ID, "");
		isMeetingLicense = settings.getBoolean(IS_MEETING_LICENSE, false);
		userType = settings.getString(USER_TYPE,"");
		homeDomain = settings.getString(HOME_DOMAIN,"");
		webConference = settings.getString(WEB_CONFERENCE_SELECTED, "");
		// Starts true when never saved, so a fresh store reports a login in progress until a
		// caller sets false and saves.
		logInProgress = settings.getBoolean(LOG_IN_PROGRESS, true);
		dataEntryMode = settings.getString(DATA_ENTRY_MODE, "prompt");
		isMfpConfigured = settings.getBoolean(IS_MFP_CONFIGURED,true);
		writeEmail = settings.getBoolean(WRITE_EMAIL,true);
		setupOption = settings.getString(SETUP_OPTION, "All");
		hintRemoteFileControl = settings.getBoolean(HINT_FILE_CONTROL_KEY,true);
		meetingStartType = settings.getString(MEETING_START_TYPE, "nfc");
		isVCInstalled = settings.getBoolean(IS_VC_INSTALLED_KEY, true);
		serviceType = settings.getString(CLOUD_SERVICE_TYPE, "");
		userAliases = settings.getString(USER_ALIASES, "");
		// Boolean.FALSE is unboxed to the primitive default that getBoolean takes, so it behaves
		// the same as false.
		nfcAction = settings.getBoolean(NFC_ACTION_KEY, Boolean.FALSE);
		fcmToken = settings.getString(FCM_TOKEN_KEY, "");
		isAutoScreenShare = settings.getBoolean(AUTO_SCREEN_SHARE_EVENT_KEY, Boolean.FALSE);
		showPrivateEvent = settings.getBoolean(SHOW_PRIVATE_EVENT_KEY, Boolean.FALSE);
		isDownloadTimeOut = settings.getBoolean(DOWNLOAD_EVENT_KEY, Boolean.FALSE);
	}

	/**
	 * Writes each field the constructor loads, under the same keys, through a single editor. The
	 * order of the put calls does not matter; nothing is committed until apply() at the end.
	 * apply() returns nothing, so a failed disk write is not reported here.
	 */
	public void setProfileData(SharedPreferences settings) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(EMAIL_KEY,email);
		editor.putString(NAME_KEY,userName);
		editor.putString(PROFILE_PICTURE_KEY,pictureURL);
		editor.putString(USER_ROLE_KEY,role);
		editor.putString(USER_ID_KEY,userId);
		editor.putString(AUTH0_TOKEN_KEY,auth0Token);
		editor.putString(ID_TOKEN_KEY,idToken);
		editor.putString(REFRESH_TOKEN_KEY,refreshToken);
		editor.putString(MARVEL_CONNECTION_KEY,marvelConnection);
		editor.putString(WORKSPACE_KEY,spaceList);
		editor.putString(SENDMESSAGE_KEY,sendMessage);
		editor.putString(DEVICE_LIST_KEY,deviceList);
		editor.putString(DEVICE_INFO_KEY,deviceInformation);
		editor.putString(UPDATE_NFC_INFO_KEY, updateNFCInfo);
		editor.putString(MARVEL_DOMAIN_KEY, marvelDomain);
		editor.putString(WORKSPACE_PART2_KEY, spaceListPart2);
		editor.putString(SENDMESSAGE_PART2_KEY, sendMessagePart2);
		editor.putString(DEVICE_LIST_PART2_KEY, deviceListPart2);
		editor.putString(DEVICE_INFO_PART2_KEY,deviceInformationPart2);
		editor.putString(UPDATE_NFC_INFO_PART2_KEY,updateNFCInfoPart2);
		// A null Boolean throws here or at a later putBoolean during unboxing, before apply() is
		// reached. The whole save is then abandoned and storage keeps its earlier values.
		editor.putBoolean(EULA_AGREE_KEY,isEULA);
		editor.putBoolean(MARVELINTRO_KEY,isMarvelIntro);
		editor.putBoolean(SCAN_SETUP_KEY,isScanSetup);
		editor.putBoolean(MEET_SHARE_SETUP_KEY,isMeetShareSetup);
		editor.putBoolean(DATA_ENTRY_SETUP_KEY,isDataEntrySetup);
		editor.putBoolean(CLOUD_SETUP_KEY, isCloudSetup);
		editor.putBoolean(ADMIN_SETUP_KEY, isAdminSetup);
		editor.putBoolean(COPY_SETUP_KEY, isCopySetup);
		editor.putBoolean(LOCAL_SETUP_KEY, isSetupActivated);
		editor.putBoolean(ROLE_MODIFIED_KEY, isRoleModified);
		editor.putBoolean(SHARE_SETUP_KEY, isShareSetup);
		editor.putBoolean(CARD_SETUP_KEY, isCardSetup);
		editor.putBoolean(EULA_DEBUG_KEY, isEulaDebug);
		// Written as a String, so after any save this entry is no longer the long form that
		// updateDataType handles.
		editor.putString(TOKEN_EXPIRE_AT_KEY,tokenExpiryDate);
		editor.putString(CLIENT_ID_KEY,clientID);
		editor.putString(CLIENT_DOMAIN_KEY,clientDomain);
		editor.putString(PUSH_DEVICE_ID,pushDeviceId);
		editor.putBoolean(NFC_MANUAL_EDIT,isManualEdit);
		editor.putBoolean(DEBUG_MODE, isDebugMode);
		editor.putString(POOL_PRINT_FILES, poolPrintFiles);
		editor.putString(POOL_PRINT_FILES_PART2_KEY, poolPrintFilesPart2);
		editor.putString(CLIENT_VERSION_KEY, clientVersion);
		editor.putString(AUTH0_PROVIDER, auth0Provider);
		editor.putString(NFC_FOR_MFP_KEY, nfcForMfp);
		editor.putString(NFC_FOR_DISPLAY_KEY, nfcForDisplay);
		editor.putString(NFC_FOR_CHECKIIN_KEY, nfcForCheckin);
		editor.putString(MAINTENANCE_MODE, mMode);
		editor.putString(MAINTENANCE_SLOT_KEY, mSlot);
		editor.putString(MAINTENANCE_START_DATE_KEY, mStartDate);
		editor.putString(MAINTENANCE_END_DATE_KEY, mEndtDate);
		editor.putString(IDP_TOKEN_KEY, idpToken);
		editor.putString(IDP_TOKEN_EXPIRE_AT_KEY, idpTokenExpireAt);
		editor.putString(AGENT_ERRORS_KEY, agentErrors);
		editor.putString(AGENT_UPDATE_COMPLETED_KEY, agentUpdateCompleted);
		editor.putString(AGENT_UPDATE_READY_KEY, agentUpdateReady);
		editor.putString(SHARE_TO_DISPLAY_KEY, shareToDisplaySetup);
		editor.putBoolean(SHARE_SELECTION_KEY, isAlwaysSelected);
		editor.putString(SHARE_G_DOC_OPTION_KEY, shareGDocOption);
		editor.putString(NFC_TAP_FLOW_KEY,nfcTapFlow);
		editor.putBoolean(GOOGLE_DRIVE_UPDATED_KEY, isGoogleDriveUpdated);
		editor.putString(PREVIOUS_LOGIN_AUTH_PROVIDER,previousLoginAuthProvider);
		editor.putString(PREVIOUS_LOGIN_NAME,previousLoignName);
		editor.putBoolean(AGENT_ACTION_MIGRATION_KEY, isAgentAction);
		editor.putBoolean(AGENT_UPDATED_MIGRATION_KEY, isAgentUpdated);
		editor.putBoolean(AGENT_UPDATE_AVAIL_MIGRATION_KEY, isAgentUpdateAvail);
		editor.putString(AZURE_INSTALLATION_ID_KEY, azureInstallationId);
		editor.putBoolean(AZURE_MIGRATION_KEY, isAzureMigration);
		editor.putBoolean(IS_FRESH_INSTALL_KEY, isFreshInstall);
		editor.putString(APP_VERSION_KEY, appVersion);
		editor.putString(ID_CARD_NUMBER, idCardNumber);
		// putInt unboxes cardReaderThreshold, so a null value aborts the save here in the same way
		// as a null Boolean.
		editor.putInt(CARD_READER_THRESHOLD, cardReaderThreshold);
		editor.putString(MFA_BARCODE_URI, mfaBarcodeUri);
		editor.putString(MFA_TOKEN, mfaToken);
		editor.putBoolean(IS_FREE_VERSION, isFreeVersion);
		editor.putBoolean(IS_LITE_INTRO, isLiteIntro);
		editor.putBoolean(QR_PROMPT_DIALOG_SCAN, qrPromptDialogScan);
		editor.putBoolean(QR_PROMPT_DIALOG_COPY, qrPromptDialogCopy);
		editor.putString(GO_LITE_SERIAL_NUM, serialNumber);
		editor.putString(GO_LITE_DEVICE_INFO, liteDeviceInfo);
		// The String meetShareSetup goes under MEET_SHARE_SETUP, while the Boolean
		// isMeetShareSetup was written under MEET_SHARE_SETUP_KEY above.
		editor.putString(MEET_SHARE_SETUP,meetShareSetup);
		editor.putString(MEET_START_ID,meetStartId);
		editor.putBoolean(IS_MEET_UPLOAD_FILES_REQUIRED,isMeetUploadFilesRequired);
		editor.putBoolean(IS_MEET_CONTROL_SLEEP,isMeetControlSleep);
		editor.putBoolean(IS_ZOOM_CONFIGURED_KEY, isZoomConfigured);
		editor.putBoolean(IS_ZOOM_LINKED_KEY, isZoomLinked);
		editor.putString(ZOOM_REDIRECT_FLAG, zoomRedirectFlag);
		editor.putString(ZOOM_TOKEN_KEY, zoomToken);
		editor.putString(ZOOM_ID_KEY, zoomId);
		editor.putString(AUTH_SUB_ACCOUNT_ID, auth0SubAccountID);
		editor.putBoolean(IS_MEETING_LICENSE, isMeetingLicense);
		editor.putString(USER_TYPE, userType);
		editor.putString(HOME_DOMAIN, homeDomain);
		editor.putString(WEB_CONFERENCE_SELECTED, webConference);
		editor.putBoolean(LOG_IN_PROGRESS, logInProgress);
		editor.putString(DATA_ENTRY_MODE, dataEntryMode);
		editor.putBoolean(IS_MFP_CONFIGURED,isMfpConfigured);
		editor.putBoolean(WRITE_EMAIL,writeEmail);
		editor.putString(SETUP_OPTION, setupOption);
		editor.putBoolean(HINT_FILE_CONTROL_KEY,hintRemoteFileControl);
		editor.putString(MEETING_START_TYPE, meetingStartType);
		editor.putBoolean(IS_VC_INSTALLED_KEY, isVCInstalled);
		editor.putString(CLOUD_SERVICE_TYPE, serviceType);
		editor.putString(USER_ALIASES, userAliases);
		editor.putBoolean(NFC_ACTION_KEY, nfcAction);
		editor.putString(FCM_TOKEN_KEY, fcmToken);
		editor.putBoolean(AUTO_SCREEN_SHARE_EVENT_KEY, isAutoScreenShare);
		editor.putBoolean(SHOW_PRIVATE_EVENT_KEY, showPrivateEvent);
		editor.putBoolean(DOWNLOAD_EVENT_KEY, isDownloadTimeOut);
		// apply() updates the in-memory preferences with all the puts together and writes them to
		// disk in the background.
		editor.apply();
	}

	/**
	 * Setters in this class only change the field. Nothing is stored until setProfileData runs, so
	 * a process that ends before then loses the change.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPictureURL() {
		return pictureURL;
	}

	public void setPictureURL(String pictureURL) {
		this.pictureURL = pictureURL;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAuth0Token() {
		return auth0Token;
	}

	public void setAuth0Token(String auth0Token) {
		this.auth0Token = auth0Token;
	}

	public String getIdToken(){ return idToken;}

	public void setIdToken(String token) { this.idToken = token;}

	public String getRefreshToken() { return refreshToken;}

	public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken;}

	/**
	 * Returns the boxed field. After loading it is non-null, but if a caller set null it comes
	 * back as null, and unboxing it in a condition throws.
	 */
	public Boolean isEULA() {
		return isEULA;
	}

	public void setEULA(Boolean EULA) {
		isEULA = EULA;
	}

	public Boolean isMarvelIntro() {
		return isMarvelIntro;
	}

	public void setMarvelIntro(Boolean marvelIntro) {
		isMarvelIntro = marvelIntro;
	}

	public Boolean isScanSetup() {
		return isScanSetup;
	}

	public void setScanSetup(Boolean scanSetup) {
		isScanSetup = scanSetup;
	}

	/**
	 * Boolean flag kept under MEET_SHARE_SETUP_KEY. getMeetShareSetup returns a different String
	 * field that has its own key.
	 */
	public Boolean isMeetShareSetup() {
		return isMeetShareSetup;
	}

	public void setIsMeetShareSetup(Boolean meetSetup) {
		isMeetShareSetup = meetSetup;
	}

	public Boolean isDataEntrySetup() {
		return isDataEntrySetup;
	}

	public void setIsDataEntrySetup(Boolean entrySetup) {
		isDataEntrySetup = entrySetup;
	}

	public Boolean isCloudSetup() {
		return isCloudSetup;
	}

	/**
	 * Named get rather than is, unlike most Boolean getters here. It returns isRoleModified,
	 * loaded from ROLE_MODIFIED_KEY.
	 */
	public Boolean getRoleModified() {
		return isRoleModified;
	}

	public Boolean isShareSetup() {
		return isShareSetup;
	}

	public void setShareSetup(Boolean shareSetup) {
		isShareSetup = shareSetup;
	}

	public Boolean getIsCardSetup() {
		return isCardSetup;
	}

	public void setCardSetup(Boolean cardSetup) {
		isCardSetup = cardSetup;
	}

	public void setRoleModified(Boolean roleModified) {
		isRoleModified = roleModified;
	}

	public void setCloudSetup(Boolean cloudSetup) {
		isCloudSetup = cloudSetup;
	}

	public Boolean isAdminSetup() {
		return isAdminSetup;
	}

	public void setAdminSetup(Boolean isAdminSetup) {
		this.isAdminSetup = isAdminSetup;
	}

	public Boolean isCopySetup() {
		return isCopySetup;
	}

	public void setCopySetup(Boolean isCopySetup) {
		this.isCopySetup = isCopySetup;
	}

	/**
	 * Reports isSetupActivated, which is loaded from and saved to LOCAL_SETUP_KEY.
	 */
	public Boolean getSetupActivated() {
		return isSetupActivated;
	}

	public void setSetupActivated(Boolean setupActivated) {
		isSetupActivated = setupActivated;
	}

	public Boolean getEulaDebug() {
		return isEulaDebug;
	}

	public void setEulaDebug(Boolean eulaDebug) {
		isEulaDebug = eulaDebug;
	}

	public String getSpaceList() {
		return spaceList;
	}

	public void setSpaceList(String spaceList) {
		this.spaceList = spaceList;
	}

	public String getSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(String sendMessage) {
		this.sendMessage = sendMessage;
	}

	public String getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(String deviceList) {
		this.deviceList = deviceList;
	}

	public String getDeviceInformation() {
		return deviceInformation;
	}

	public void setDeviceInformation(String deviceInformation) {
		this.deviceInformation = deviceInformation;
	}

	public String getUpdateNFCInfo() {
		return updateNFCInfo;
	}

	public void setUpdateNFCInfo(String updateNFCInfo) {
		this.updateNFCInfo = updateNFCInfo;
	}

	public String getMarvelDomain() {
		return marvelDomain;
	}

	public void setMarvelDomain(String marvelDomain) {
		this.marvelDomain = marvelDomain;
	}

	public String getSpaceListPart2() {
		return spaceListPart2;
	}

	public void setSpaceListPart2(String spaceListPart2) {
		this.spaceListPart2 = spaceListPart2;
	}

	public String getSendMessagePart2() {
		return sendMessagePart2;
	}

	public void setSendMessagePart2(String sendMessagePart2) {
		this.sendMessagePart2 = sendMessagePart2;
	}

	public String getDeviceListPart2() {return deviceListPart2;}

	public void setDeviceListPart2(String deviceListPart2) {this.deviceListPart2 = deviceListPart2;	}

	public String getDeviceInformationPart2() {
		return deviceInformationPart2;
	}

	public void setDeviceInformationPart2(String deviceInformationPart2) {
		this.deviceInformationPart2 = deviceInformationPart2;
	}

	public String getUpdateNFCInfoPart2() {
		return updateNFCInfoPart2;
	}

	public void setUpdateNFCInfoPart2(String updateNFCInfoPart2) {
		this.updateNFCInfoPart2 = updateNFCInfoPart2;
	}

	public String getMarvelConnection() {
		return marvelConnection;
	}

	public void setMarvelConnection(String marvelConnection) {
		this.marvelConnection = marvelConnection;
	}

	/**
	 * Returns "" when nothing was saved, Date.toString() text after a long was converted, or
	 * whatever string a caller last set. No parsing or format check is done here.
	 */
	public String getTokenExpiryDate() {
		return tokenExpiryDate;
	}

	public void setTokenExpiryDate(String tokenExpiryDate) {
		this.tokenExpiryDate = tokenExpiryDate;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getClientDomain() {
		return clientDomain;
	}

	public void setClientDomain(String clientDomain) {
		this.clientDomain = clientDomain;
	}

	public String getNfcForMfp() {
		return nfcForMfp;
	}

	public void setNfcForMfp(String nfcForMfp) {
		this.nfcForMfp = nfcForMfp;
	}

	public String getNfcForDisplay() {
		return nfcForDisplay;
	}

	public void setNfcForDisplay(String nfcForDisplay) {
		this.nfcForDisplay = nfcForDisplay;
	}

	public String getNfcForCheckin() {
		return nfcForCheckin;
	}

	public void setNfcForCheckin(String nfcForCheckin) {
		this.nfcForCheckin = nfcForCheckin;
	}

	public String getPushDeviceId() {
		return pushDeviceId;
	}

	public void setPushDeviceId(String pushDeviceId) {
		this.pushDeviceId = pushDeviceId;
	}

	/**
	 * Reports isManualEdit, which is stored under NFC_MANUAL_EDIT.
	 */
	public Boolean getManualEdit() {
		return isManualEdit;
	}

	public void setManualEdit(Boolean manualEdit) {
		isManualEdit = manualEdit;
	}

	public Boolean getDebugMode() {
		return isDebugMode;
	}

	public void setDebugMode(Boolean debugMode) {
		isDebugMode = debugMode;
	}

	public String getPoolPrintFiles() {
		return poolPrintFiles;
	}

	public void setPoolPrintFiles(String poolPrintFiles) {
		this.poolPrintFiles = poolPrintFiles;
	}

	public String getPoolPrintFilesPart2() {
		return poolPrintFilesPart2;
	}

	public void setPoolPrintFilesPart2(String poolPrintFilesPart2) {
		this.poolPrintFilesPart2 = poolPrintFilesPart2;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	/**
	 * The lower-case m after get and set comes from the field names mStartDate, mEndtDate, mSlot
	 * and mMode. The values are the raw maintenance strings.
	 */
	public String getmStartDate() {
		return mStartDate;
	}

	public void setmStartDate(String mStartDate) {
		this.mStartDate = mStartDate;
	}

	public String getmEndtDate() {
		return mEndtDate;
	}

	public void setmEndtDate(String mEndtDate) {
		this.mEndtDate = mEndtDate;
	}

	public String getmSlot() {
		return mSlot;
	}

	public void setmSlot(String mslot) {
		this.mSlot = mslot;
	}

	public String getmMode() {
		return mMode;
	}

	public void setmMode(String mMode) {
		this.mMode = mMode;
	}

	public String getIdpToken() {
		return idpToken;
	}

	public void setIdpToken(String idpToken) {
		this.idpToken = idpToken;
	}

	public String getIdpTokenExpireAt() {
		return idpTokenExpireAt;
	}

	public void setIdpTokenExpireAt(String idpTokenExpireAt) {
		this.idpTokenExpireAt = idpTokenExpireAt;
	}

	/**
	 * clearUserData empties auth0Provider but keeps previousLoginAuthProvider and
	 * previousLoignName.
	 */
	public String getAuth0Provider() {
		return auth0Provider;
	}

	public void setAuth0Provider(String auth0Provider) {
		this.auth0Provider = auth0Provider;
	}

	public String getAgentErrors() {
		return agentErrors;
	}

	public void setAgentErrors(String agentErrors) {
		this.agentErrors = agentErrors;
	}

	public String getAgentUpdateCompleted() {
		return agentUpdateCompleted;
	}

	public void setAgentUpdateCompleted(String agentUpdateCompleted) {
		this.agentUpdateCompleted = agentUpdateCompleted;
	}

	public String getAgentUpdateReady() {
		return agentUpdateReady;
	}

	public void setAgentUpdateReady(String agentUpdateReady) {
		this.agentUpdateReady = agentUpdateReady;
	}

	public String getShareToDisplaySetup() {
		return shareToDisplaySetup;
	}

	public void setShareToDisplaySetup(String shareToDisplaySetup) {
		this.shareToDisplaySetup = shareToDisplaySetup;
	}

	public Boolean isAlwaysSelected() {
		return isAlwaysSelected;
	}

	public void setAlwaysSelected(Boolean alwaysSelected) {
		isAlwaysSelected = alwaysSelected;
	}

	public String getShareGDocOption() {
		return shareGDocOption;
	}

	public void setShareGDocOption(String shareGDocOption) {
		this.shareGDocOption = shareGDocOption;
	}

	public String getNfcTapFlow() {
		return nfcTapFlow;
	}

	public void setNfcTapFlow(String nfcTapFlow) {
		this.nfcTapFlow = nfcTapFlow;
	}

	public void setGoogleDriveUpdated(Boolean isGoogleDriveUpdated) {
		this.isGoogleDriveUpdated = isGoogleDriveUpdated;
	}

	public Boolean isGoogleDriveUpdated() {
		return isGoogleDriveUpdated;
	}

	public String getPreviousLoginAuthProvider() {
		return previousLoginAuthProvider;
	}

	public void setPreviousLoginAuthProvider(String previousLoginAuthProvider) {
		this.previousLoginAuthProvider = previousLoginAuthProvider;
	}

	public String getPreviousLoignName() {
		return previousLoignName;
	}

	public void setPreviousLoignName(String previousLoignName) {
		this.previousLoignName = previousLoignName;
	}

	public Boolean isAgentAction() {
		return isAgentAction;
	}

	public void setAgentAction(Boolean isAgentAction) {
		this.isAgentAction = isAgentAction;
	}

	public Boolean isAgentUpdated() {
		return isAgentUpdated;
	}

	public void setAgentUpdated(Boolean isAgentUpdated) {
		this.isAgentUpdated = isAgentUpdated;
	}

	public Boolean isAgentUpdateAvail() {
		return isAgentUpdateAvail;
	}

	public void setAgentUpdateAvail(Boolean isAgentUpdateAvail) {
		this.isAgentUpdateAvail = isAgentUpdateAvail;
	}

	public String getAzureInstallationId() {
		return azureInstallationId;
	}

	public void setAzureInstallationId(String azureInstallationId) {
		this.azureInstallationId = azureInstallationId;
	}

	public Boolean isAzureMigration() {
		return isAzureMigration;
	}

	public void setAzureMigration(Boolean isAzureMigration) {
		this.isAzureMigration = isAzureMigration;
	}

	public Boolean isFreshInstall() {
		return isFreshInstall;
	}

	public void setFreshInstall(Boolean isFreshInstall) {
		this.isFreshInstall = isFreshInstall;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getIdCardNumber() {
		return idCardNumber;
	}

	public void setIdCardNumber(String idCardNumber) {
		this.idCardNumber = idCardNumber;
	}

	/**
	 * Returns the loaded value or CARD_READER_THRESHOLD_DEFAULT. No range is checked on get or
	 * set.
	 */
	public Integer getCardReaderThreshold() {
		return cardReaderThreshold;
	}

	public void setCardReaderThreshold(Integer cardReaderThreshold) {
		this.cardReaderThreshold = cardReaderThreshold;
	}

	public String getMfaBarcodeUri() {
		return mfaBarcodeUri;
	}

	public void setMfaBarcodeUri(String mfaBarcodeUri) {
		this.mfaBarcodeUri = mfaBarcodeUri;
	}

	public String getMfaToken() {
		return mfaToken;
	}

	public void setMfaToken(String mfaToken) {
		this.mfaToken = mfaToken;
	}

	public Boolean isFreeVersion() {
		return isFreeVersion;
	}

	public void setFreeVersion(Boolean isFreeVersion) {
		this.isFreeVersion = isFreeVersion;
	}

	public Boolean isLiteIntro() {
		return isLiteIntro;
	}

	/**
	 * The parameter name differs from the field, but this sets isLiteIntro, which is stored under
	 * IS_LITE_INTRO.
	 */
	public void setLiteIntro(Boolean quickCheckin) {
		isLiteIntro = quickCheckin;
	}

	public Boolean isQrPromptDialogScan() {
		return qrPromptDialogScan;
	}

	public void setQrPromptDialogScan(Boolean qrPromptDialogScan) {
		this.qrPromptDialogScan = qrPromptDialogScan;
	}

	public Boolean isQrPromptDialogCopy() {
		return qrPromptDialogCopy;
	}

	public void setQrPromptDialogCopy(Boolean qrPromptDialogCopy) {
		this.qrPromptDialogCopy = qrPromptDialogCopy;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getLiteDeviceInfo() {
		return liteDeviceInfo;
	}

	public void setLiteDeviceInfo(String liteDeviceInfo) {
		this.liteDeviceInfo = liteDeviceInfo;
	}

	/**
	 * String option stored under MEET_SHARE_SETUP with default "AlwaysMeet". It is not the Boolean
	 * returned by isMeetShareSetup.
	 */
	public String getMeetShareSetup() {
		return meetShareSetup;
	}

	public void setMeetShareSetup(String meetShareSetup) {
		this.meetShareSetup = meetShareSetup;
	}

	public String getMeetStartId() {
		return meetStartId;
	}

	public void setMeetStartId(String meetStartId) {
		this.meetStartId = meetStartId;
	}

	public Boolean getMeetUploadFilesRequired() {
		return isMeetUploadFilesRequired;
	}

	public void setMeetUploadFilesRequired(Boolean meetUploadFilesRequired) {
		isMeetUploadFilesRequired = meetUploadFilesRequired;
	}

	public Boolean getMeetControlSleep() {
		return isMeetControlSleep;
	}

	public void setMeetControlSleep(Boolean meetControlSleep) {
		isMeetControlSleep = meetControlSleep;
	}

	public Boolean isZoomConfigured() {
		return isZoomConfigured;
	}

	public void setZoomConfigured(Boolean isZoomConfigured) {
		this.isZoomConfigured = isZoomConfigured;
	}
	/**
	 * Named get rather than is. It returns isZoomLinked, which clearUserData resets to false.
	 */
	public Boolean getZoomLinked() {
		return isZoomLinked;
	}

	public void setZoomLinked(Boolean isZoomLinked) {
		this.isZoomLinked = isZoomLinked;
	}

	public String getZoomRedirectFlag() {
		return zoomRedirectFlag;
	}

	public void setZoomRedirectFlag(String zoomRedirectFlag) {
		this.zoomRedirectFlag = zoomRedirectFlag;
	}

	/**
	 * clearUserData empties zoomToken, but zoomId, set below, keeps its value.
	 */
	public void setZoomToken(String zoomToken) {
		this.zoomToken = zoomToken;
	}

	public void setZoomId(String zoomId) {
		this.zoomId = zoomId;
	}

	public String getAuth0SubAccountID() {
		return auth0SubAccountID;
	}

	public void setAuth0SubAccountID(String auth0SubAccountID) {
		this.auth0SubAccountID = auth0SubAccountID;
	}

	public Boolean getIsMeetingLicense() {
		return isMeetingLicense;
	}

	public void setIsMeetingLicense(Boolean isMeetingLicense) {
		this.isMeetingLicense = isMeetingLicense;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getHomeDomain() {
		return homeDomain;
	}

	public void setHomeDomain(String homeDomain) {
		this.homeDomain = homeDomain;
	}

	public String getWebConference() {
		return webConference;
	}

	public void setWebConference(String webConference) {
		this.webConference = webConference;
	}

	/**
	 * Starts true when never saved, and clearUserData leaves it unchanged.
	 */
	public Boolean getLogInProgress() {
		return logInProgress;
	}

	public void setLogInProgress(Boolean logInProgress) {
		this.logInProgress = logInProgress;
	}

	/**
	 * Returns "prompt" when never saved. setDataEntryMode accepts any string without checking it.
	 */
	public String getDataEntryMode() {
		return dataEntryMode;
	}

	public void setDataEntryMode(String data_entry_mode) {
		this.dataEntryMode = data_entry_mode;
	}

	public Boolean getIsMfpConfigured() {
		return isMfpConfigured;
	}

	public void setIsMfpConfigured(Boolean isMfpConfigured) {
		this.isMfpConfigured = isMfpConfigured;
	}

	public Boolean getWriteEmail() {
		return writeEmail;
	}

	public void setWriteEmail(Boolean writeEmail) {
		this.writeEmail = writeEmail;
	}

	public String getSetupOption() {
		return setupOption;
	}

	public void setSetupOption(String setupOption) {
		this.setupOption = setupOption;
	}

	/**
	 * Returns hintRemoteFileControl. The method name and the field name differ but refer to the
	 * same value, stored under HINT_FILE_CONTROL_KEY.
	 */
	public Boolean isHintMessage() { return hintRemoteFileControl; }

	public void setHintMessage(Boolean hintMessage) {
		this.hintRemoteFileControl = hintMessage;
	}

	public String getMeetingStartType() {
		return meetingStartType;
	}

	public void setMeetingStartType(String meetingStartType) {
		this.meetingStartType = meetingStartType;
	}

	public Boolean getVCInstalled() {
		return isVCInstalled;
	}

	public void setVCInstalled(Boolean isVCInstalled) {
		this.isVCInstalled = isVCInstalled;
	}
	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * userAliases is kept as one string with no parsing here.
	 */
	public String getUserAliases() {
		return userAliases;
	}

	public void setUserAliases(String userAliases) {
		this.userAliases = userAliases;
	}

	/**
	 * Returns nfcAction. setNfcAction below writes the same field, so this getter and its setter
	 * do not pair by name.
	 */
	public Boolean isCheckinAction() {
		return nfcAction;
	}

	public void setNfcAction(Boolean nfcAction) {
		this.nfcAction = nfcAction;
	}

	public String getFcmToken() { return fcmToken; }

	public void setFcmToken(String token) { this.fcmToken = token;}

	public Boolean getAutoScreenShare() { return isAutoScreenShare; }

	public void setAutoScreenShare(Boolean shareHint) { this.isAutoScreenShare = shareHint;}

	public Boolean getShowPrivateEvent() { return showPrivateEvent; }

	public void setShowPrivateEvent(Boolean showPrivateEvent) { this.showPrivateEvent = showPrivateEvent; }

	public Boolean isDownloadTimeOut() { return isDownloadTimeOut; }

	public void setDownloadTimeOut(Boolean downloadTimeOutEvent) {
		this.isDownloadTimeOut = downloadTimeOutEvent;
	}

	/**
	 * Resets account-related fields on the shared instance that getInstance holds, not necessarily
	 * on this object, and then saves that instance to settings. It relies on getInstance having
	 * been called first. The agent flags are reset to the text "disabled" rather than "".
	 * isFreeVersion is set to false, which differs from its load default of true. isVCInstalled is
	 * set back to true, which matches its load default. The session's tokens are emptied too.
	 * Fields not listed keep their values and are saved again unchanged, including the device and
	 * workspace lists.
	 */
	public void clearUserData(SharedPreferences settings) {
		// The order of these setters does not matter; nothing reaches storage until the final
		// setProfileData call.
		profileData.setRole("");
		profileData.setUserId("");
		profileData.setEmail("");
		profileData.setUserName("");
		profileData.setPictureURL("");
		profileData.setAuth0Token("");
		profileData.setIdToken("");
		profileData.setRefreshToken("");
		profileData.setMfaToken("");
		// zoomToken is emptied, but zoomId and zoomRedirectFlag keep their values.
		profileData.setZoomToken("");
		// Set to "" so that the next save stores an empty String under TOKEN_EXPIRE_AT_KEY.
		profileData.setTokenExpiryDate("");
		profileData.setAuth0Provider("");
		profileData.setAgentErrors("disabled");
		profileData.setAgentUpdateCompleted("disabled");
		profileData.setAgentUpdateReady("disabled");
		profileData.setAgentUpdateAvail(false);
		profileData.setAgentUpdated(false);
		profileData.setAgentAction(false);
		profileData.setFreeVersion(false);
		profileData.setZoomConfigured(false);
		profileData.setZoomLinked(false);
		// idpToken is emptied, but idpTokenExpireAt keeps its value.
		profileData.setIdpToken("");
		profileData.setIsMeetingLicense(false);
		profileData.setUserType("");
		profileData.setHomeDomain("");
		profileData.setVCInstalled(true);
		profileData.setServiceType("");
		profileData.setUserAliases("");
		// Saves every field of the shared object, not only those reset above, so any unsaved
		// setter changes made earlier are written too.
		profileData.setProfileData(settings);
	}

	/**
	 * Converts a token-expiry entry stored as a long into String form and then reloads
	 * tokenExpiryDate. Example: a stored 0 becomes "". A stored millisecond count becomes the text
	 * of new Date(value).toString(), which is formatted in the default time zone and begins with
	 * the weekday and month.
	 */
	private void updateDataType(SharedPreferences settings) {
		try {
			// getLong matches the stored type. If the entry holds some other non-String type, this
			// throws ClassCastException; the catch below prints it and tokenExpiryDate stays null.
			long tokenExpiryTime = settings.getLong(TOKEN_EXPIRE_AT_KEY, 0);
			SharedPreferences.Editor editor = settings.edit();
			// remove and the first apply clear the long entry. The same editor is then reused for
			// the put.
			editor.remove(TOKEN_EXPIRE_AT_KEY);
			editor.apply();
			// Zero is both the getLong default and a stored zero, so either case maps to an empty
			// string.
			if (tokenExpiryTime == 0) {
				editor.putString(TOKEN_EXPIRE_AT_KEY, "");
			} else {
				// Date takes milliseconds since the epoch, so the stored long is read in that
				// unit.
				Date tokenExpiryDate = new Date(tokenExpiryTime);
				editor.putString(TOKEN_EXPIRE_AT_KEY, tokenExpiryDate.toString());
			}
			editor.apply();
			// Reading back right after apply sees the new String, because apply updates the
			// in-memory map before writing to disk.
			tokenExpiryDate = settings.getString(TOKEN_EXPIRE_AT_KEY, "");

		} catch (Exception e) {
			// The failure is only printed. The constructor then goes on loading the remaining
			// keys.
			e.printStackTrace();
		}
	}
}
