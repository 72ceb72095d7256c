/*
 * Stores and restores the debug table that pairs each API task's simple class name with a status
 * code to inject. The whole table is one Gson JSON string in the default shared preferences, so
 * every read and write moves the complete list. initialize builds a fresh table from TASK_CLASSES
 * and saves it. The singleton holds no data of its own: each call goes straight to preferences. A
 * caller that gets null from the getter either has nothing saved or has unreadable data, and can
 * call initialize to start over.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.errorServices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.AdhocMeetingCreationTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.ExtendMeetingTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetMeetingAttachmentsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetMeetingScheduleTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetMeetingTimeTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetRecentPeopleTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetUserStatusTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetUsersListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.MeetingListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.AssociateMfaTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.bleServices.GetCardNumberTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.goLiteServices.GetDeviceInfoTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.goLiteServices.GoLiteScanTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.GetLogUrlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.CheckVersionTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.CheckinNfcTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.CopyTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.CreateZoomMeeting;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.DefaultInputSwitchTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.EnrollMfaTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.ExplicitCheckinTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.FCMv1RegistrationTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetAndStoreIdpToken;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetDeviceDetailsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetDeviceListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetMaintenanceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetMfpConfigTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetNotificationSettingsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetProfilePic;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetRoomDataTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetSessionID;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetShareFilesTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetShareUrlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetSpaceListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetUserIdpToken;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetUsersTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetZoomLinkStatus;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetZoomUrlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.MeetingControlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.PrintFilesPoolingTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteCloseTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteOperationTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteTrackpadTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.ScanAndPrintTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.SetCardNumberTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.UnlockNotifyTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.UpdateNfcTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.UpdateNotificationsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.UploadFileTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.ZoomRevokeTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.GetIdpToken;

/**
 * Keeps the debug error-injection table in the default shared preferences, as Gson JSON under
 * one key.
 */
public class ErrorDebugManager {

    /**
     * Changing this key leaves any earlier table unread: the getter returns null until a table is
     * saved under the new key.
     */
    private static final String ERROR_DEBUG_INFO_LIST_KEY = "ErrorDebugInfoList";

    /**
     * Every task whose requests go through MarvelCommonTask.addErrorHeaders, which matches the
     * entries by simple class name.
     */
    private static final Class<?>[] TASK_CLASSES = {
            AdhocMeetingCreationTask.class,
            AssociateMfaTask.class,
            CheckVersionTask.class,
            CheckinNfcTask.class,
            CopyTask.class,
            CreateZoomMeeting.class,
            DefaultInputSwitchTask.class,
            EnrollMfaTask.class,
            ExplicitCheckinTask.class,
            ExtendMeetingTask.class,
            FCMv1RegistrationTask.class,
            GetAndStoreIdpToken.class,
            GetCardNumberTask.class,
            GetDeviceDetailsTask.class,
            GetDeviceInfoTask.class,
            GetDeviceListTask.class,
            GetIdpToken.class,
            GetLogUrlTask.class,
            GetMaintenanceInfo.class,
            GetMeetingAttachmentsTask.class,
            GetMeetingScheduleTask.class,
            GetMeetingTimeTask.class,
            GetMfpConfigTask.class,
            GetNotificationSettingsTask.class,
            GetProfilePic.class,
            GetRecentPeopleTask.class,
            GetRoomDataTask.class,
            GetSessionID.class,
            GetShareFilesTask.class,
            GetShareUrlTask.class,
            GetSpaceListTask.class,
            GetUserIdpToken.class,
            GetUserStatusTask.class,
            GetUsersListTask.class,
            GetUsersTask.class,
            GetZoomLinkStatus.class,
            GetZoomUrlTask.class,
            GoLiteScanTask.class,
            MeetingControlTask.class,
            MeetingListTask.class,
            PrintFilesPoolingTask.class,
            RemoteCloseTask.class,
            RemoteOperationTask.class,
            RemoteTrackpadTask.class,
            ScanAndPrintTask.class,
            SetCardNumberTask.class,
            UnlockNotifyTask.class,
            UpdateNfcTask.class,
            UpdateNotificationsTask.class,
            UploadFileTask.class,
            ZoomRevokeTask.class
    };

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static ErrorDebugManager instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private ErrorDebugManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ErrorDebugManager getInstance() {
        if (instance == null) {
            instance = new ErrorDebugManager();
        }
        return instance;
    }

    /**
     * Returns the saved table, or null when none is saved or it cannot be read.
     */
    public ErrorDebugInfoList getErrorDebugInfoList(Context context) {
        // Going through the application context means every caller reaches the same default
        // preferences, whichever context it passes. An absent key reads as the empty string.
        String json = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getString(ERROR_DEBUG_INFO_LIST_KEY, "");
        // Empty means nothing was ever saved, and that is reported as the same null as a parse
        // failure.
        if (json.isEmpty()) {
            return null;
        }
        try {
            // Passing the concrete ErrorDebugInfoList class lets Gson see the
            // ArrayList<ErrorDebugInfo> type argument, so each row comes back as an ErrorDebugInfo
            // rather than a generic map.
            return new Gson().fromJson(json, ErrorDebugInfoList.class);
        } catch (Exception e) {
            // Malformed or mismatched JSON is only printed, and the caller sees the same null as
            // when nothing is saved.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overwrites the whole saved table: rows missing from the given list are gone afterwards. The
     * list may hold any subset of tasks, in any order.
     */
    public void setErrorDebugInfoList(Context context, ErrorDebugInfoList errorDebugInfoList) {
        // Gson writes a null list as the text null, and the getter parses that back to null.
        String json = new Gson().toJson(errorDebugInfoList);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                context.getApplicationContext()).edit();
        editor.putString(ERROR_DEBUG_INFO_LIST_KEY, json);
        // commit writes synchronously, so a getErrorDebugInfoList call right afterwards sees the
        // new table. The calling thread waits until the write finishes.
        editor.commit();
    }

    /**
     * Saves a fresh table with one entry per task and no status codes.
     */
    public void initialize(Context context) {
        // Any status codes saved before are discarded, because this new list replaces the stored
        // one.
        ErrorDebugInfoList errorDebugInfoList = new ErrorDebugInfoList();
        // Rows follow the array order, which lists the classes sorted by simple name.
        for (Class<?> taskClass : TASK_CLASSES) {
            // getSimpleName drops the package, e.g. CopyTask. The table stores these as plain
            // strings, so renaming a class does not rename rows that were already saved.
            errorDebugInfoList.add(new ErrorDebugInfo(taskClass.getSimpleName()));
        }
        // Saved at once, so a later getErrorDebugInfoList returns this table instead of null.
        setErrorDebugInfoList(context, errorDebugInfoList);
    }
}
