/*
 * Shows the meetings for the current day and lets the user start, join, open or end one on a room
 * device found by an NFC tap or a QR scan. Loading runs in two requests: initView builds a UTC
 * window for today, getMeetingList fetches the device list, and doGetMeetingList fetches meetings,
 * marks the ones a device reports as running, prunes and sorts them, and hands them to
 * MeetingListAdapter, whose filtered result comes back through filteredResults. Starting goes
 * through getMeetingTime and doStartOrJoinMeeting (an sm-smcinfo query) before MeetActivity opens;
 * ending goes through checkEndMeetCondition, startOrEndMeeting, startMeetingSequence and
 * doEndMeeting. State is shared through instance fields, through static fields that outlive a
 * single fragment instance, and through ProfileData and Utils stores that hold the started meeting
 * id, the stored device, its NFC id and the tap time. When no device is known, promptChooserPage
 * asks for a tap and nfcSuccess picks the flow up again.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingAttachmentFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingListCallbackListener;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetMeetingTimeTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.MeetingListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.DefaultInputSwitchTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetDeviceListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetSpaceListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.MeetingControlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MeetActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet.MeetingListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.AdminTagAssociateFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.PortraitFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SettingsMainFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingListFragment extends PortraitFragment implements View.OnClickListener, NfcApiCallback, MeetingListCallbackListener {

    /**
     * Header views below come from the hosting activity, not from this fragment's layout, so
     * visibility changes made here stay in place after the fragment leaves unless undone, as
     * onDestroyView does for the refresh button.
     */
    private ImageView buttonBack;
    private TextView tittle;
    private ImageView buttonMenu;
    private ImageView printSettings;
    private TextView tvLocation;
    private TextView tvSelectWorkspace;
    private ImageView buttonRefresh;
    private RecyclerView locationListView;
    /**
     * Workspace id, name and email of the tapped device, copied from deviceDataItem in
     * onCreateView and nfcSuccess and used as the default location filter and as
     * MeetingControlTask arguments.
     */
    private String workspaceId;
    private String workspaceEmail;
    private String workspaceName;
    private TextView tvDate;
    private ImageView previousMeetingList;
    private ImageView nextMeetingList;
    private RecyclerView meetingListView;
    private MeetingListAdapter meetingListAdapter;
    /**
     * The list that selection, button state and duplicate-name checks work on;
     * applyLocationfilter, getFilteredMeetList and filteredResults replace it with a copy of the
     * adapter's filtered data, so it can hold fewer items than were fetched.
     */
    private ArrayList<MeetItem> meetingList = new ArrayList<MeetItem>();
    private TextView tvNoMeetings;
    private Button btnStartMeeting;
    private Button btnEndMeeting;
    /**
     * Meeting id the device reports as running; compared against each item's iCal uid to decide
     * join, busy-room and End-button cases.
     */
    private String meetingId;
    /**
     * The meeting the buttons act on; checkButtonStateCondition sets it to the first selected,
     * non-cancelled item, and end and error paths reset it to null.
     */
    private MeetItem selectedMeetItem = null;
    /**
     * Kept as the strings "true" or "false" taken from the device item and compared with equals or
     * equalsIgnoreCase, not as a Boolean.
     */
    private String meetingInProgress = "false";
    /**
     * "sm-smcstart", "sm-smcend" or empty; startMeetingSequence, canStartMeeting,
     * promptChooserPage and doEndMeeting's response all branch on it, so it must be set before
     * those run and is cleared to "" once a start or end finishes.
     */
    private String currentMeetingAction = "";
    /**
     * When set to "MeetingControlIfOrganizer" by canReJoinMeeting, startMeetingSequence skips
     * every other check and opens the running meeting; goToStartedMeeting clears it again.
     */
    private String nfcAction= "";
    /**
     * Scratch values that canJoinMeeting resets to "" at the start of every call before filling
     * them from the stored start id and the device's meeting id.
     */
    private String savedMeetId;
    private String getNfcMeetId;
    private String deviceId;
    /**
     * Device's meeting-client status; the code distinguishes "Installed", "NotInstalled",
     * "NotSupported" and "NoUserLoggedIn", and only "Installed" lets a start go ahead.
     */
    private String serviceStatus;
    /**
     * Midnight of the displayed day in local time, set by updateDateTime.
     */
    private Date currentStartMeetingListDate;
    private Date currentEndMeetingListDate;
    /**
     * Static, so a tap recorded by one instance is still seen after the fragment is re-created;
     * every instance reads and writes the same value.
     */
    private static NfcData nfcData;
    /**
     * Time of the tap in epoch milliseconds, also persisted with Utils.saveMeetNfcTime;
     * startOrEndMeeting measures the minutes since it to decide whether the tap is still usable.
     */
    private static long nfcTime;
    /**
     * Passed as the duration argument when a background tap finds no meeting and goToMeetNow runs.
     */
    private static final int MAX_INTERVAL = 60;
    /**
     * Static tap flags: a background tap is a tap that opened this screen, and a manual back means
     * the user already came back to the list, which stops automatic dispatching on later loads.
     */
    private static Boolean isBackgroundNfcTap = false;
    private static Boolean isManualBack = false;
    private Context context;
    private Activity activity;
    /**
     * Debounce gate for refreshMeetingList; getDelay sets it to false and restores it to true 500
     * ms later.
     */
    private static Boolean isFirstTime = true;

    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private ProgressDialogUtils progressDialogUtils;
    private NfcDeviceViewModel nfcDeviceViewModel;
    private LinearLayout meetNowll;
    private NfcDeviceData nfcDeviceData;
    /**
     * True while refreshMeetingList reloads quietly; doGetMeetingList then passes a null dialog
     * helper and an empty message, and its callbacks rebuild progressDialogUtils before hiding it.
     */
    private static Boolean secondTimeMeetingListCalled = false;
    /**
     * Tab argument received with an external share and forwarded once to MeetActivity as "Control"
     * in goToStartedMeeting, which then resets it to "".
     */
    private String externalShareUrlNavTab;
    /**
     * Licence state of the tapped workspace; when the info is not yet available,
     * displayLocationList(…, true) fetches the space list and sets both flags.
     */
    private Boolean isLicensedWorkspace = false;
    private Boolean isLicenceInfoAvailable = false;
    private Boolean noDoubleTap= true;
    private ArrayList<WorkSpaceItem> locationList = new ArrayList<WorkSpaceItem>();
    private WorkSpaceItem currentLocation = null;
    private DeviceDataItem deviceDataItem = null;
    /**
     * Set by a single tap in nfcSuccess; from then on every filteredResults call runs
     * dispatchOneTapToMeeting, because the filter result is the first point at which the list
     * matches the device's workspace.
     */
    private Boolean isOneTapForBackgroundNfc = false;
    private Boolean isExternalShareUrl = false;
    private RemoteFileItem remoteFileItem = null;
    private Date meetingStartDate;
    /**
     * Set in doRefreshMeetingList to whether an Intent came back from MeetActivity; onCreateView
     * and doGetMeetingList only hide the view or dispatch a tap while it is true.
     */
    private Boolean orientationNotChanged = true;
    /**
     * Read by persistMeetingSelectionOnError to decide which items stay selected after a failed
     * start or end.
     */
    Boolean isStartOrEndMeetingError = false;
    /**
     * Set after a result from MeetActivity; while true the list stays visible during a reload, and
     * nfcSuccess skips the button refresh unless the action is an end.
     */
    private Boolean isScanQRCode= false;
    /**
     * Set by the back button and back key; onDestroy clears the tap state only when it is true.
     */
    private Boolean isBackButtonClicked = false;

    /**
     * Last device list fetched; when the device request fails, doGetMeetingList reuses this
     * previous list, which may be empty.
     */
    private ArrayList<DeviceDataItem> devicesList = new ArrayList<DeviceDataItem>();
    private Boolean canJoinMeeting = false;
    /**
     * Action handed to MeetActivity: "sm-smcstart" for a new start, "sm-smcjoin" to join a running
     * meeting the user is not in, "sm-smcgoto" to reopen one the user already joined.
     */
    private String startOrJoin = "sm-smcstart";
    /**
     * Web conference URL of the selected meeting, captured when Start is pressed and passed on to
     * MeetActivity.
     */
    private String webConfUrl = "";

    /**
     * Holds the result of getFilteredMeetList, which updateMeetingList walks to resync the
     * selection with the recorded start id.
     */
    ArrayList<MeetItem> filteredMeetList = new ArrayList<MeetItem>();

    // Getting onCreateView to create Meeting List
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: arguments are read first, then the stored device can replace
        // missing tap data, then the location filter is derived, and only then does initView start
        // loading.
        View v = inflater.inflate(R.layout.fragment_meetng_list, container, false);

        Logger.log(Logger.Level.Info, this, "Opening Meeting List screen");

        // Setting context
        context = getContext();

        activity = getActivity();
        // Mode 0 is Context.MODE_PRIVATE; ProfileData reads from these preferences and
        // setProfileData writes changes back to them.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", 0);
        profileData = ProfileData.getInstance(sharedPreferences);
        progressDialogUtils = new ProgressDialogUtils(getActivity());

        // Initiating View Models
        nfcDeviceViewModel = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);

        // Setting header
        tittle = activity.findViewById(R.id.tvTitleScreen);
        // Sets the shared activity header for this screen: menu and print settings hidden, back
        // and refresh shown and routed to onClick.
        tittle.setText(R.string.meetings);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        buttonRefresh.setVisibility(View.VISIBLE);
        buttonRefresh.setOnClickListener(this);
        printSettings = activity.findViewById(R.id.btn_PrintSettings);
        printSettings.setVisibility(View.GONE);

        // Setting view
        tvLocation = v.findViewById(R.id.workspaceName);

        String filteringWorkspaceName = null;
        String filteringWorkspaceId = null;
        String filteringWorkspaceEmail = null;

        // Static flags such as isBackgroundNfcTap and isManualBack are overwritten only when
        // arguments exist; without a bundle they keep the values left by the previous instance.
        Bundle bundle = getArguments();
        if (bundle != null) {
            nfcData = bundle.getParcelable("NfcData");
            remoteFileItem = bundle.getParcelable("REMOTE_FILE_ITEM");
            deviceDataItem = bundle.getParcelable("DeviceDataItem");
            isBackgroundNfcTap = bundle.getBoolean("isBackgroundTap", false);
            isManualBack = bundle.getBoolean("IsManualBack", false);
            filteringWorkspaceName = bundle.getString("FilteringWorkspaceName", null);
            filteringWorkspaceId = bundle.getString("FilteringWorkspaceId", null);
            filteringWorkspaceEmail = bundle.getString("FilteringWorkspaceEmail", null);
            isExternalShareUrl = bundle.getBoolean("IsExternalShareUrlToMeet", false);
            externalShareUrlNavTab = bundle.getString("Control", "");
        }

        // Restore the stored meeting device, if any
        getMeetingDeviceDataItem();

        // Copies every device detail into fields so later steps do not have to re-read
        // deviceDataItem.
        if (deviceDataItem != null) {
            deviceId = deviceDataItem.getDeviceId();
            workspaceName = deviceDataItem.getWorkSpaceName();
            workspaceId = deviceDataItem.getWorkSpaceID();
            workspaceEmail = deviceDataItem.getWorkspaceEmail();
            meetingId = deviceDataItem.getMeetingId();
            meetingInProgress = deviceDataItem.getMeetingInProgress();
            serviceStatus = deviceDataItem.getServiceStatus();
            isLicensedWorkspace = deviceDataItem.getIsLicensedWorkspace();
            isLicenceInfoAvailable = deviceDataItem.getIsLicenceInfoAvailable();
        }
        // A background tap that brought no device item and none stored cannot be used, so its NFC
        // data is dropped.
        if (deviceDataItem == null && nfcData != null && isBackgroundNfcTap == true) {
            nfcData = null;
        }

        // With a known device but no licence information, the space list is fetched to decide
        // whether this device's workspace is licensed; isNfc true means no dialog is shown.
        if (!isLicenceInfoAvailable && (deviceId != null && !deviceId.isEmpty())) {
            this.displayLocationList(isBackgroundNfcTap,true);
        }

        // Location precedence: an explicit filter argument wins, where an empty
        // FilteringWorkspaceId means All; otherwise the device's workspace; otherwise All.
        // Example: FilteringWorkspaceId "" with a device in workspace W still gives All.
        if (currentLocation == null) {
            if (filteringWorkspaceId != null) {
                if (!filteringWorkspaceId.isEmpty()) {
                    currentLocation = new WorkSpaceItem();
                    currentLocation.setSpaceName(filteringWorkspaceName);
                    currentLocation.setSpaceId(filteringWorkspaceId);
                    currentLocation.setSpaceEmail(filteringWorkspaceEmail);
                } else {
                    currentLocation = new WorkSpaceItem();
                    currentLocation.setSpaceName(getString(R.string.tv_All));
                    currentLocation.setSpaceId("");
                    currentLocation.setSpaceEmail("");
                }
            } else if (workspaceId != null && !workspaceId.isEmpty()) {
                currentLocation = new WorkSpaceItem();
                currentLocation.setSpaceName(workspaceName);
                currentLocation.setSpaceId(workspaceId);
                currentLocation.setSpaceEmail(workspaceEmail);
            } else {
                currentLocation = new WorkSpaceItem();
                currentLocation.setSpaceName(getString(R.string.tv_All));
                currentLocation.setSpaceId("");
                currentLocation.setSpaceEmail("");
            }
        }

        // Keeps the time of the first tap across re-creations: a stored non-zero value is reused,
        // otherwise the current time is stored; without NFC data the stored value is reset to 0.
        if (nfcData != null) {
            if (Utils.getMeetNfcTime(context) != 0) {
                nfcTime = Utils.getMeetNfcTime(context);
            } else {
                nfcTime = new Date().getTime();
                Utils.saveMeetNfcTime(context, nfcTime);
            }
        } else {
            Utils.saveMeetNfcTime(context, 0);
        }

        tvDate = v.findViewById(R.id.tvDate);
        previousMeetingList = v.findViewById(R.id.previousMeetingListBtn);
        nextMeetingList = v.findViewById(R.id.nextMeetingListBtn);
        btnStartMeeting = v.findViewById(R.id.btn_start_meeting);
        btnEndMeeting = v.findViewById(R.id.btn_end_meeting);
        tvNoMeetings = v.findViewById(R.id.tv_no_meetings);
        tvSelectWorkspace = v.findViewById(R.id.selectWorkspace);
        tvSelectWorkspace.setText(getString(R.string.select));

        meetingListView = v.findViewById(R.id.meeting_list);
        // Rows have a fixed-size container and predictive item animations are turned off for this
        // list.
        meetingListView.setHasFixedSize(true);
        meetingListView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });

        previousMeetingList.setOnClickListener(this);
        nextMeetingList.setOnClickListener(this);
        btnStartMeeting.setOnClickListener(this);
        btnEndMeeting.setOnClickListener(this);
        tvSelectWorkspace.setOnClickListener(this);

        // Starts the asynchronous load for today; on a fresh instance meetingList is still empty
        // here, so the filter below is skipped until the load finishes.
        initView();

        if (currentLocation != null) {
            if (currentLocation.getSpaceName() != null && currentLocation.getSpaceName().length() > 0) {
                tvLocation.setText(currentLocation.getSpaceName());
            } else {
                tvLocation.setText(getString(R.string.tv_All));
            }
            // Reapplies the filter only when this instance already holds meetings, as when the
            // view is rebuilt on the same fragment instance.
            if(meetingList != null && meetingList.size() > 0) {
                //update the meeting list
                applyLocationfilter();
            }
        }

        // Previous/next day navigation is hidden
        previousMeetingList.setVisibility(View.INVISIBLE);
        // Both day arrows stay invisible, so the screen only ever shows today's window set by
        // initView.
        nextMeetingList.setVisibility(View.INVISIBLE);

        // Adapter to display meeting data
        meetingListAdapter = new MeetingListAdapter(context, meetingList, this);
        // The adapter is created with this fragment as its callback listener, so item clicks and
        // filtered results come back to onItemClick, onMeetingInfoClick, onMeetingControl and
        // filteredResults.
        meetingListView.setAdapter(meetingListAdapter);
        meetingListAdapter.updateList(meetingList);

        meetNowll = v.findViewById(R.id.meet_now_ll);
        meetNowll.setOnClickListener(this);
        // During an automatic tap the whole view stays invisible; getMeetingListView makes it
        // visible again when the flow stops or needs the user.
        if (isBackgroundNfcTap == true && isManualBack == false && orientationNotChanged == true) {
            // Hide the view and let nfcOneTap handle the rendering
            v.setVisibility(View.INVISIBLE);
        }
        // Cleared so a view-model value is only kept while promptChooserPage's observer handles
        // it.
        nfcDeviceData = null;
        return v;
    }

    @Override
    public void onDestroyView() {
        // The refresh button belongs to the activity header, so it is hidden here or it would stay
        // visible on the next screen.
        buttonRefresh.setVisibility(View.GONE);
        super.onDestroyView();

    }

    /**
     * Restores device and tap data from storage when none came in the arguments, after first
     * dropping a stored device that no recorded start id backs.
     */
    private void getMeetingDeviceDataItem() {

        // An empty, non-null start id with a stored device means no meeting is recorded as
        // started, so the stored device and joined status are cleared; a null start id does not
        // trigger this.
        if(profileData.getMeetStartId() != null && profileData.getMeetStartId().isEmpty() && Utils.getMeetingDeviceDataItem(context) != null) {
            //  Remove deviceData & meetName
            Utils.saveMeetingDeviceDataItem(context, null, "");
            Utils.setJoinedStatus(context, false);
        }

        if (deviceDataItem == null) {
            // Tap data is rebuilt only when both the stored device and its NFC id exist; a stored
            // device without an NFC id is left unused.
            if (Utils.getMeetingDeviceDataItem(context) != null && Utils.getMeetingNfcId(context) != null) {
                deviceDataItem = Utils.getMeetingDeviceDataItem(context);
                nfcData = new NfcData();
                nfcData.setNfcId(Utils.getMeetingNfcId(context));
                nfcData.setBackgroundTap(isBackgroundNfcTap);
            }
        }
    }

    //Initiating date when meeting list loaded
    private void initView() {

        // Builds today's window from 00:00:01 to 23:59:59 local time and sends it as UTC. Example
        // at UTC+9: local 00:00:01 becomes 15:00:01Z of the previous day and 23:59:59 becomes
        // 14:59:59Z of the same day.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        cal.set(year, month, day, 0, 0, 1);
        Date startDate = cal.getTime();

        cal.set(year, month, day, 23, 59, 59);
        Date endDate = cal.getTime();

        String startDateMeeting = getDateTime(startDate);
        String endDateMeeting = getDateTime(endDate);
        setDateText((String) context.getResources().getText(R.string.today));
        // Stores the local dates before the request starts, so the remembered day matches the
        // window just sent.
        updateDateTime(startDate, endDate);
        getMeetingList(startDateMeeting, endDateMeeting);

    }

    // Setting date text "today"
    private void setDateText(String text) {
        CharSequence cs1 = context.getResources().getText(R.string.today);
        tvDate.setText(cs1);
    }

    /**
     * The key listener is attached on resume to the focused root view so the hardware back key
     * runs the same cleanup as the header back button.
     */
    @Override
    public void onResume() {
        super.onResume();

        //  Set the focus
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {

                // Non-down events are consumed, so an up event of the back key is not passed on
                // and the navigation runs once per press.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                //  If returning to own activity
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //  Ensure nfcTime is cleared
                    Utils.saveMeetNfcTime(context, 0);

                    // Same stale-device cleanup as onCreateView: an empty recorded start id with a
                    // stored device clears the device and joined status before going home.
                    if(profileData.getMeetStartId() != null && profileData.getMeetStartId().isEmpty() && Utils.getMeetingDeviceDataItem(context) != null) {
                        //  Remove deviceData & meetName
                        Utils.saveMeetingDeviceDataItem(context, null, "");
                        Utils.setJoinedStatus(context, false);
                    }
                    //  Return focus to MainActivity
                    isBackButtonClicked = true;

                    // Marks the exit as user-driven so onDestroy can drop tap state for an idle
                    // device.
                    NavManager.getInstance().navigateToView(R.id.action_meetingListFragment_to_homeFragment);

                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Routes header and screen buttons; Start and End only ever act on selectedMeetItem as set by
     * checkButtonStateCondition.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.meet_now_ll:
                Logger.log(Logger.Level.Info, this, "Going to Meet Now screen");

                // Meet Now is gated on token scopes for MS365 logins only; other logins go
                // straight to the ad hoc meeting screen.
                hasUserReadScope(profileData);
                break;

            case R.id.btn_start_meeting:
                // Start is made unclickable until a later path re-enables it, such as
                // promptChooserPage, an error handler, or ENABLE_START in updateButtonState, so
                // repeated taps do not start parallel requests.
                if (btnStartMeeting.isClickable()) {
                    btnStartMeeting.setClickable(false);
                }

                Logger.log(Logger.Level.Info, this, "Starting meeting");

                currentMeetingAction = "sm-smcstart";
                // Start is only enabled by ENABLE_START, which checkButtonStateCondition issues
                // right after assigning selectedMeetItem, so it is set on this path.
                webConfUrl = selectedMeetItem.getWebConfURL();
                startMeeting();
                break;

            case R.id.btn_end_meeting:
                Utils.preventDoubleClick(v);
                Logger.log(Logger.Level.Info, this, "Ending meeting");

                currentMeetingAction = "sm-smcend";
                // Clearing nfcAction keeps startMeetingSequence from taking the
                // open-running-meeting shortcut during an end.
                nfcAction = "";
                checkEndMeetCondition();
                break;

            case R.id.btnback:
                //  Ensure nfcTime is cleared
                Utils.saveMeetNfcTime(context, 0);

                // Same cleanup as the back key: NFC time reset, stale stored device removed, then
                // home.
                if (profileData.getMeetStartId() != null && profileData.getMeetStartId().isEmpty() && Utils.getMeetingDeviceDataItem(context) != null) {
                    //  Remove deviceData & meetName
                    Utils.saveMeetingDeviceDataItem(context, null, "");
                    Utils.setJoinedStatus(context, false);
                }

                //  Return focus to MainActivity
                isBackButtonClicked = true;
                NavManager.getInstance().navigateToView(R.id.action_meetingListFragment_to_homeFragment);
                break;

            case R.id.btn_refresh:
                initView();
                break;

            case R.id.selectWorkspace:
                Utils.preventDoubleClick(v);
                // false, false asks displayLocationList for the workspace chooser dialog instead
                // of the licence check.
                displayLocationList(false, false);
                break;

            default:
                break;
        }
    }

    /**
     * Decides whether the Meet Now screen may open for the current login.
     */
    private void hasUserReadScope(ProfileData profileData) {
        if (Utils.isMS365Login(context)) {
            String token = Utils.decodeJWT(profileData.getIdpToken());
            // The decoded token is only searched as text; both scope names must appear in it,
            // otherwise the scope error dialog is shown.
            if (token != null && token.contains("User.ReadBasic.All") && token.contains("People.Read")) {
                doGoToMeetNow();
            } else {
                Utils.showDialog(context, getString(R.string.user_read_scope_error));
            }
        } else {
            doGoToMeetNow();
        }
    }

    /**
     * Decides whether an end can go ahead with the device already known or whether the user must
     * tap first.
     */
    private void checkEndMeetCondition() {
        // The device's running meeting counts only for a background tap; on other paths webConID
        // stays "" and never matches.
        String webConID = "";
        if (isBackgroundNfcTap && deviceDataItem != null && !deviceDataItem.getMeetingId().isEmpty())
            webConID = deviceDataItem.getMeetingId();

        // When this meeting is the one recorded as started but no tap data is held, the stored NFC
        // id is loaded so the end can proceed without a new tap.
        if(profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty() && nfcData == null) {
            if(selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(profileData.getMeetStartId())) {
                getStoredNfcData();
            }
        }

        // If singleTap / no previous nfc scan was done
        if (!selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(profileData.getMeetStartId()) && !selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(webConID)) {
            // Example: selected uid A, recorded start id B and background device meeting C gives
            // no match, so the user is prompted to tap; a match on A goes to startOrEndMeeting.
            if (!Utils.isDialogShowing())
                promptChooserPage(currentMeetingAction);
        } else {
            startOrEndMeeting();
        }
    }

    /**
     * Rebuilds tap data from the stored NFC id; without a stored id nfcData is left as it was.
     */
    private void getStoredNfcData() {
        if ( Utils.getMeetingNfcId(context) != null) {
            nfcData = new NfcData();
            nfcData.setNfcId(Utils.getMeetingNfcId(context));
            nfcData.setBackgroundTap(isBackgroundNfcTap);
        }
    }

    // Start meeting functionality
    private void startMeeting() {
        // A running meeting takes the join path; any other meeting is re-checked with
        // getMeetingTime before starting.
        if (selectedMeetItem != null) {
            if (selectedMeetItem.getInProgress()) {
                joinMeeting();
            } else {
                // Tap data survives only for a background tap whose device reports "false" for in
                // progress; every other tap or QR result is discarded so the start asks for a
                // fresh tap.
                if(nfcData != null || isScanQRCode) {
                    if (isBackgroundNfcTap) {
                        // If background single tap is triggered
                        if (deviceDataItem == null || !deviceDataItem.getMeetingInProgress().equalsIgnoreCase("false")) {
                            nfcData = null;
                            isScanQRCode = false;
                        }
                    } else {
                        // If nfctap is done (not onetap)
                        nfcData = null;
                        isScanQRCode = false;
                    }
                }
                getMeetingTime();
            }
        }
    }

    /**
     * Builds a Meet Now name that does not clash with a meeting in the current list, in the form
     * FirstLastMeeting_MMddyy_n.
     */
    private String getUniqueMeetingName() {

        SimpleDateFormat formatter = new SimpleDateFormat("MMddyy");
        Date date = new Date();
        String currentDay = formatter.format(date);
        int i = 1;
        while (true) {
            // Example: user "Last, First" gives "FirstLastMeeting_<MMddyy>_1"; if that name is
            // already in meetingList, ignoring case, _2 is tried, and so on. The list is finite,
            // so the loop ends.
            String meetingName = getFirstAndLastName() + "Meeting_" + currentDay + "_" + i;
            Boolean isDuplicate = isDuplicateMeetingName(meetingName);
            if (!isDuplicate) {
                return meetingName;
            }
            i++;
        }
    }

    /**
     * Only meetingList is checked, which may be a filtered subset of today's meetings.
     */
    private boolean isDuplicateMeetingName(String meetingName) {
        for (MeetItem meetItem : meetingList) {
            if (meetItem.getMeetName().equalsIgnoreCase(meetingName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A comma splits the name as "Last, First" and the parts are swapped; parts after the second
     * are dropped. Without a comma only spaces are removed, e.g. "Ann Lee" becomes "AnnLee".
     */
    private String getFirstAndLastName() {
        String fullName = profileData.getUserName();
        String[] nameParts = fullName.split(",");
        if (nameParts.length >= 2) {
            String lastName = nameParts[0].trim();
            String firstName = nameParts[1].trim();
            // Concatenate first name and last name
            fullName = firstName + lastName;
        }
        // Remove any spaces
        fullName = fullName.replace(" ", "");
        return fullName;
    }

    /**
     * Fetches all workspaces and either decides the tapped device's licence (isNfc true) or shows
     * the chooser dialog (isNfc false).
     */
    private void displayLocationList(Boolean isBackgroundNfcTap, Boolean isNfc) {
        String token = profileData.getAuth0Token();
        GetSpaceListTask task;
        task = new GetSpaceListTask(context, token, null, Boolean.TRUE);
        task.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {

            @Override
            public void onResponse(Object e, Context context) {
                // The response list is sorted by name before either branch uses it, so the dialog
                // shows workspaces alphabetically.
                locationList = (ArrayList<WorkSpaceItem>) e;
                Collections.sort(locationList, WorkSpaceItem.NameComparator);

                // The isBackgroundNfcTap read in this callback is the method parameter captured
                // when the request was made, not the static field.
                if (isNfc) {
                    Boolean isDefaultLocation = false;

                    // A workspace counts as licensed exactly when its id appears in the returned
                    // list, ignoring case.
                    for (WorkSpaceItem workSpaceItem: locationList) {
                        if (workSpaceItem.getSpaceId().equalsIgnoreCase(workspaceId)) {
                            isDefaultLocation = true;
                            break;
                        }
                    }

                    if (isDefaultLocation) {
                        isLicensedWorkspace = true;
                    } else {
                        isLicensedWorkspace = false;
                    }
                    isLicenceInfoAvailable = true;

                    // A foreground tap continues straight into the start sequence once licence
                    // info exists; a background tap leaves that to dispatchOneTapToMeeting.
                    if(!isBackgroundNfcTap) {
                        startMeetingSequence();
                    }

                } else {
                    // "All" is prepended at index 0 with an empty id, so dialog positions line up
                    // with locationList and choosing it clears the filter in applyLocationfilter.
                    WorkSpaceItem item = new WorkSpaceItem();
                    item.setSpaceName(getString(R.string.tv_All));
                    item.setSpaceId("");
                    item.setSpaceEmail("all");
                    locationList.add(0, item);

                    // On OK the chosen workspace becomes the location, the label is updated and
                    // the filter is reapplied; cancel changes nothing.
                    Utils.showWorkSpacesDialog(getActivity(), getString(R.string.tv_share_workspace), locationList, currentLocation, 70, new Utils.DialogCallbacks() {

                        @Override
                        public void onOkClick(DialogInterface dialog, int which) {
                            currentLocation = locationList.get(which);
                            tvLocation.setText(locationList.get(which).getSpaceName());
                            applyLocationfilter();
                        }

                        @Override
                        public void onCancelClick(DialogInterface dialog, int which) {
                        }

                    });
                }
            }
        });
        task.execute();
    }

    /**
     * Filters the adapter by the current location and trims meetingList to the adapter's filtered
     * data.
     */
    private void applyLocationfilter() {
        meetingListAdapter.notifyDataSetChanged();
        // A location with a non-empty id filters by its space name; one with an empty id, such as
        // All, clears the filter with "".
        if ((currentLocation != null) && (currentLocation == null || !currentLocation.getSpaceId().isEmpty())) {
            // Use selected location to filter
            meetingListAdapter.getFilter().filter(currentLocation.getSpaceName());
        } else { // currentLocation.getSpaceId().isEmpty()
            // The workspaceName fallback further down is reached only when currentLocation is
            // null.
            if ((currentLocation != null) && currentLocation.getSpaceId().isEmpty()) {
                // clear filter
                meetingListAdapter.getFilter().filter("");
            } else {
                //Use workspace shared from nfc tap to filter
                if (workspaceName != null && !workspaceName.isEmpty()) {
                    meetingListAdapter.getFilter().filter(workspaceName);
                } else {
                    //clear filter
                    meetingListAdapter.getFilter().filter("");
                }
            }
        }

        // When the filtered data differs in size, meetingList becomes a copy of it; a selected
        // meeting that is not the recorded started one is then deselected so a hidden selection
        // cannot drive the buttons.
        ArrayList<MeetItem> filteredList = meetingListAdapter.getFilteredListData();
        if (filteredList.size() != meetingList.size()) {
            meetingList = new ArrayList<MeetItem>();
            meetingList.addAll(filteredList);
            if(selectedMeetItem != null && profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
                if(selectedMeetItem.getSelected() && (!selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(profileData.getMeetStartId()))) {
                    selectedMeetItem.setSelected(false);
                }
            }
        }
        checkButtonStateCondition();
    }

    /**
     * Formats a date as yyyy-MM-dd'T'HH:mm:ss with a literal Z after converting to UTC, the form
     * sent to MeetingListTask.
     */
    private String getDateTime(Date startDay) {
        String sDate;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        sDate = formatter.format(startDay);

        return sDate;
    }

    /**
     * Loads devices first so that doGetMeetingList can tell which meetings are running on a
     * device.
     */
    private void getMeetingList(String startDate, String endDate) {
        // get the auth0Token
        String token = profileData.getAuth0Token();
        // Hide the current list while loading
        if (meetingList.size() > 0 && !isScanQRCode) {
            // The old rows are hidden and both buttons disabled so a stale selection cannot be
            // acted on while loading; a QR reload keeps them visible.
            meetingListView.setVisibility(View.GONE);
            updateButtonState("DISABLE_START_END");
        }

        GetDeviceListTask task;
        // On error the previously held devicesList is used instead, so meetings still load but
        // in-progress marks may be stale or missing.
        task = new GetDeviceListTask(context, token, true);
        task.registerOnFinishCallBackListener(new MarvelApiCallbacks(){
            @Override
            public void onResponse(Object data, Context context) {
                WorkSpaceItem data_locationList = (WorkSpaceItem) data;
                devicesList = data_locationList.getDeviceDataItem();
                doGetMeetingList(startDate, endDate, devicesList);
            }

            @Override
            public void onError(Object data, String errorCode, String errorMsg, Context context) {
                super.onError(data, errorCode, errorMsg, context);
                doGetMeetingList(startDate, endDate, devicesList);
            }
        });
        task.setHandleErrors(false);
        task.execute();
    }

    /**
     * Runs the meeting request for the given window and rebuilds list, selection and buttons, then
     * may continue an automatic tap, an external share or Meet Now.
     */
    private void doGetMeetingList(String startDate, String endDate, List<DeviceDataItem> devices) {
        // The list is emptied before the request, so until the response arrives the screen works
        // with no meetings.
        meetingList.clear();
        String token = profileData.getIdpToken();
        String message = activity.getString(R.string.alert_loading_message);

        // A quiet refresh passes a null dialog helper and an empty message, so no loading dialog
        // appears.
        if (secondTimeMeetingListCalled) {
            progressDialogUtils = null;
            message = "";
        }

        MeetingListTask task;
        task = new MeetingListTask(context, token, startDate, endDate);
        task.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils, message) {

            @Override
            public void onResponse(Object data, Context context) {
                // After a quiet refresh the helper was nulled above, so a new one is built before
                // hideProgressDialog is called on it.
                if (secondTimeMeetingListCalled) {
                    progressDialogUtils = new ProgressDialogUtils(activity);
                }

                int offset = 0;
                progressDialogUtils.hideProgressDialog();
                secondTimeMeetingListCalled = false;
                ArrayList<MeetItem> list = (ArrayList<MeetItem>) data;
                // Order matters: in-progress marks are set first because removePastMeetings keeps
                // ended meetings that are still running on a device.
                setMeetingInProgress(list, devices);
                removePastMeetings(list);
                hidePrivateMeetings(list);
                ArrayList<MeetItem> allDayRemoved = Utils.removeAllDayMeetings(list, context);
                // Sorts the whole list, indices 0 to size-1; an empty list passes 0 and 0.
                ArrayList<MeetItem> processedList = Utils.sortMeetingListByTimeAsc(allDayRemoved, offset, allDayRemoved.size() > 0 ? allDayRemoved.size() - 1 : offset);
                meetingList.addAll(processedList);
                meetingListAdapter.updateList(processedList);
                applyLocationfilter();

                // While the device reports a running meeting, only that meeting stays enabled in
                // the list.
                if(meetingInProgress.equals("true")){
                    updateMeetingList(meetingId, meetingInProgress);
                }
                checkButtonStateCondition();
                setSelectedMeetInProgress(list);
                if (selectedMeetItem != null) {
                    // The meeting recorded as started is no longer running, so the view is
                    // revealed and the recorded start, stored device and joined status are
                    // cleared.
                    if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty() && selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(profileData.getMeetStartId()) && !selectedMeetItem.getInProgress()) {
                        getMeetingListView();
                        clearMeetingSelection();
                    }
                }

                if (meetingList.size() == 0) {
                    // An empty list during an automatic tap on an idle device goes straight to
                    // dispatchOneTapToMeeting and skips the remaining steps.
                    if (isBackgroundNfcTap == true && isManualBack == false && meetingInProgress.equalsIgnoreCase("false")) {
                        dispatchOneTapToMeeting();
                        return;
                    } else {
                        meetingListView.setVisibility(View.GONE);
                        tvNoMeetings.setVisibility(View.VISIBLE);
                        tvNoMeetings.setText(context.getString(R.string.no_meetings));
                    }
                } else {
                    tvNoMeetings.setVisibility(View.GONE);
                    meetingListView.setVisibility(View.VISIBLE);
                }

                // Once the user has come back manually, none of the automatic follow-ups below
                // run.
                if (!isManualBack) {
                    if (isExternalShareUrl) {
                        isExternalShareUrl = false;
                        if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
                            // An external share is consumed once: if the recorded meeting is still
                            // in today's list, it is reopened with sm-smcgoto; otherwise the
                            // recorded start is cleared and the meeting-not-found dialog is shown.
                            if (isMeetingStarted(profileData.getMeetStartId(), list)) {
                                if(startOrJoin.equalsIgnoreCase("sm-smcstart")) {
                                    startOrJoin = "sm-smcgoto";
                                }
                                goToStartedMeeting();
                            } else {
                                // After meeting end
                                profileData.setMeetStartId("");
                                Utils.saveMeetingDeviceDataItem(context, null, "");
                                profileData.setProfileData(sharedPreferences);
                                Utils.setJoinedStatus(context, false);
                                String message = context.getString(R.string.meeting_not_exist);
                                Utils.showDialog(context, message);
                            }
                        }
                    } else if (isBackgroundNfcTap && currentLocation != null && currentLocation.getSpaceId() != null && !currentLocation.getSpaceId().isEmpty() && orientationNotChanged) {
                        // An automatic tap with a specific workspace is dispatched here when the
                        // list is loaded and the screen came back without a lost result.
                        dispatchOneTapToMeeting();
                    }

                    // An automatic tap whose location is All has no workspace to match, so it goes
                    // to Meet Now.
                    if (isBackgroundNfcTap && currentLocation.getSpaceId().isEmpty()) {
                        doGoToMeetNow();
                    }
                }
            }

            @Override
            public void onError(Object data, String errorCode, String errorMsg, Context context) {
                // Errors reveal the view, reset the quiet-refresh state and show the empty-list
                // message before any dialog.
                getMeetingListView();
                if (secondTimeMeetingListCalled) {
                    progressDialogUtils = new ProgressDialogUtils(activity);
                }

                progressDialogUtils.hideProgressDialog();
                secondTimeMeetingListCalled = false;
                meetingListView.setVisibility(View.GONE);
                tvNoMeetings.setVisibility(View.VISIBLE);
                tvNoMeetings.setText(context.getString(R.string.no_meetings));
                checkButtonStateCondition();

                // On 401/403 just log out
                if ("401".equals(errorCode) || "403".equals(errorCode)) {
                    // 401 and 403 log the user out; every other code except "999" shows the
                    // generic retrieval error.
                    String errorMessage = context.getString(R.string.error_no_permission_to_retrieve_meetings);
                    Utils.showDialogAndLogout(context, errorMessage);
                } else if (!"999".equals(errorCode)) {
                    String message;
                    message = context.getString(R.string.error_failed_to_retrieve_meetings);
                    Utils.showDialog(context, message);
                }
            }
        });
        task.execute();
    }


    /**
     * Example: meeting uid X and a device with meetingId X and in progress "true" marks X as
     * running; every other meeting is first reset to not running. The uid comparison is
     * case-sensitive.
     */
    private void setMeetingInProgress(List<MeetItem> meetingList, List<DeviceDataItem> deviceList) {
        for (MeetItem meetItem : meetingList) {
            meetItem.setInProgress(false);
            String uid = meetItem.getMeetiCalUid();

            for (DeviceDataItem device : deviceList) {
                String meetingId = device.getMeetingId();
                if (meetingId != null && meetingId.equals(uid)) {
                    String meetingInProgress = device.getMeetingInProgress();
                    if (meetingInProgress.equals("true")) {
                        meetItem.setInProgress(true);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Copies the fresh running flag onto the held selectedMeetItem object when it matches the
     * recorded start id, since that object may not be the instance in the new list.
     */
    private void setSelectedMeetInProgress(ArrayList<MeetItem> meetingList) {
        if (selectedMeetItem != null && !selectedMeetItem.getInProgress()) {
            for (MeetItem meetItem : meetingList) {
                String meetingUid = meetItem.getMeetiCalUid();
                if (selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(meetingUid) && !profileData.getMeetStartId().isEmpty() && profileData.getMeetStartId().equalsIgnoreCase(selectedMeetItem.getMeetiCalUid())) {
                    selectedMeetItem.setInProgress(meetItem.getInProgress());
                }
            }
        }
    }

    /**
     * Removes ended meetings through the iterator to avoid a ConcurrentModificationException;
     * ended meetings still running on a device stay.
     */
    private void removePastMeetings(List<MeetItem> meetingList) {
        Iterator<MeetItem> iterator = meetingList.iterator();
        while (iterator.hasNext()) {
            MeetItem item = iterator.next();
            if(isOldMeeting(item) && !item.getInProgress()){
                iterator.remove();
            }
        }
    }

    /**
     * Private meetings are removed only when the profile setting to show private events is off.
     */
    private void hidePrivateMeetings(List<MeetItem> meetingList) {
        Iterator<MeetItem> iterator = meetingList.iterator();
        while (iterator.hasNext()) {
            MeetItem item = iterator.next();
            if (!profileData.getShowPrivateEvent() && (item.isPrivate())) {
                iterator.remove();
            }
        }
    }

    /**
     * Finds the recorded meeting in the given list and makes the first match the selection; a
     * match is skipped when isOldMeeting() is true for the current selection and selectedMeetItem
     * is null or not running.
     */
    private boolean isMeetingStarted(String meetingId, ArrayList<MeetItem> meetList) {
        Boolean isMeetingStarted = false;
        for (MeetItem item : meetList) {
            if (item.getMeetiCalUid().equalsIgnoreCase(meetingId)) {
                if(isOldMeeting() && (selectedMeetItem == null || !selectedMeetItem.getInProgress())) {
                    continue;
                }
                isMeetingStarted = true;
                selectedMeetItem = item;
                break;
            }
        }
        return isMeetingStarted;
    }

    /**
     * getView() is null once the view is destroyed, so the call is then a no-op.
     */
    private void getMeetingListView() {

        // Showing meetinglistview
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses what an automatic tap does: join a meeting the device is running, start the meeting
     * due at this workspace, or go to Meet Now.
     */
    private void dispatchOneTapToMeeting() {
        if (isBackgroundNfcTap == true && isManualBack == false) {
            // Nothing can start without an installed meeting client, so other statuses only show
            // the status message.
            if ("Installed".equalsIgnoreCase(serviceStatus)) {
                ArrayList<MeetItem> sortedList = Utils.sortMeetingListByLastUpdatedTimedDesc(meetingList, 0, meetingList.size() - 1);
                // A device that names a meeting is joined only if that meeting passes
                // isMeetingStarted(); otherwise a running device only gets the status message.
                if (meetingId != null && !meetingId.isEmpty()) {
                    Boolean isMeetingStarted = isMeetingStarted();
                    if (isMeetingStarted == true) {
                        doStartOrJoinMeeting();
                    } else if (meetingInProgress.equalsIgnoreCase("true")) {
                        showMeetingClientStatusMessage();
                    }
                } else {
                    // Without a device meeting, the newest-updated meeting for this workspace is
                    // looked for and started if canStartMeeting allows; an idle device with no
                    // match goes to Meet Now.
                    Boolean meetingFound = foundMeetingToStart(sortedList);
                    if (meetingFound == true) {
                        if (canStartMeeting()) {
                            startMeetingSequence();
                        }
                    } else if (meetingInProgress.equalsIgnoreCase("false")) {
                        goToMeetNow(new Date(), MAX_INTERVAL);
                    } else if (meetingInProgress.equalsIgnoreCase("true")) {
                        showMeetingClientStatusMessage();
                    }
                }
            } else {
                showMeetingClientStatusMessage();
            }
        }
    }

    /**
     * Reveals the list, marks a manual back so dispatch does not repeat, and explains why the tap
     * could not start anything.
     */
    private void showMeetingClientStatusMessage(){
        getMeetingListView();
        isManualBack = true;

        // A not-installed or unsupported client also gets the display switched back to its default
        // input.
        if ("Installed".equalsIgnoreCase(serviceStatus) && meetingInProgress.equalsIgnoreCase("true")) {
            Utils.showDialog(context, context.getString(R.string.error_not_meeting_participant));
        } else if ("NotInstalled".equalsIgnoreCase(serviceStatus) || "NotSupported".equalsIgnoreCase(serviceStatus)) {
            // Switch the display back to its default input
            restoreInput(deviceId);
            Utils.showDialog(context, context.getString(R.string.error_meeting_client_not_installed));
        } else if ("NoUserLoggedIn".equalsIgnoreCase(serviceStatus)) {
            Utils.showDialog(context, context.getString(R.string.error_meeting_client_NoUserLoggedIn));
        }
    }

    /**
     * Meet Now only opens with an active network; otherwise the network error dialog is shown.
     */
    private void goToMeetNow(Date currentDate, int duration) {
        if (NetworkUtils.isActiveNetwork(activity)) {
            doGoToMeetNow();
        } else {
            String message = getString(R.string.msg_network_failure);
            Utils.showNetworkErrorDialog(context, message);
        }
    }

    /**
     * Example: start 10:00 and end 11:30 gives 5,400,000 ms, 5400 seconds, and 90 minutes after
     * the division by 60; with no selection the result is 0.
     */
    private int getSelectedMeetingDuration() {
        int duration = 0;

        if (selectedMeetItem != null) {
            Date startDate = Utils.getDateFromDateString(selectedMeetItem.getMeetStartDate());
            Date endDate = Utils.getDateFromDateString(selectedMeetItem.getMeetEndDate());

            long timeDiff = endDate.getTime() - startDate.getTime();
            duration = (int) TimeUnit.MILLISECONDS.toSeconds(timeDiff) / 60;
        }

        return duration;
    }

    /**
     * A meeting counts as started only if its uid equals the device's meeting id, it is not
     * cancelled, its location text contains the device's workspace name and the device reports in
     * progress "true".
     */
    private boolean isMeetingStarted() {
        Boolean isMeetingStarted = false;

        for (MeetItem item : meetingList) {
            if (item.getMeetiCalUid().equalsIgnoreCase(meetingId) && !item.getCancelled() && !item.getMeetLocationName().isEmpty() && item.getMeetLocationName().contains(deviceDataItem.getWorkSpaceName()) && meetingInProgress.equalsIgnoreCase("true")) {
                isMeetingStarted = true;
                selectedMeetItem = item;
                break;
            }
        }
        return isMeetingStarted;
    }

    /**
     * Scans meetings for one booked at the current location; the first meeting for which
     * foundMeetingToStart(item, date) returns true ends the scan.
     */
    private boolean foundMeetingToStart(List<MeetItem> meetList) {
        Boolean meetingFound = false;
        Date currentDate = new Date();

        for (MeetItem item : meetList) {
            if (Utils.isGSuiteLogin(context)) {
                for (String meetLocationUri : item.getMeetLocationUriList()) {
                    // Operator precedence makes this (name equals location) OR (email equals a
                    // location URI AND location name not empty), followed by the old-selection,
                    // cancellation and idle-device checks.
                    if ((currentLocation.getSpaceName().equalsIgnoreCase(item.getMeetLocationName()) || currentLocation.getSpaceEmail().equalsIgnoreCase(meetLocationUri) && !item.getMeetLocationName().isEmpty()) && !isOldMeeting() && !item.getCancelled() && meetingInProgress.equalsIgnoreCase("false")) {
                        meetingFound = foundMeetingToStart(item, currentDate);
                        if(meetingFound) {
                            return meetingFound;
                        }
                    }
                }
            }

            if (Utils.isMS365Login(context)) {
                for (String meetLocation : item.getMeetLocationsList()) {
                    // For MS365 a meeting matches when its location id equals the space email or
                    // any of its location names equals the space name; it must not be cancelled
                    // and the device must be idle.
                    if ((currentLocation.getSpaceEmail().equalsIgnoreCase(item.getMeetLocationId()) || currentLocation.getSpaceName().equalsIgnoreCase(meetLocation)) && !item.getCancelled() && meetingInProgress.equalsIgnoreCase("false")) {
                        meetingFound = foundMeetingToStart(item, currentDate);
                        if(meetingFound) {
                            return meetingFound;
                        }
                    }
                }
            }
        }

        return meetingFound;
    }

    /**
     * Returns true both when a meeting may start and when the room is reserved soon, so in either
     * case the caller's scan stops.
     */
    private boolean foundMeetingToStart(MeetItem meetItem, Date currentDate) {
        Boolean meetingFound = false;

        if (!Utils.isGSuiteAllDay(meetItem.getMeetStartDate(), meetItem.getMeetEndDate(), this.context) && !meetItem.isAllDay()) {
            Date startDate = Utils.getDateFromDateString(meetItem.getMeetStartDate());
            Date endDate = Utils.getDateFromDateString(meetItem.getMeetEndDate());

            long startingDifference = startDate.getTime() - currentDate.getTime();
            long differenceInMin = TimeUnit.MILLISECONDS.toMinutes(startingDifference);

            // Minutes are truncated: a start 10 min 59 s away gives 10 and is startable, as is any
            // meeting running now. Example: a start 12 minutes away falls in the 11 to 15 minute
            // band below.
            if ((differenceInMin <= 10 && startingDifference > 0) || (currentDate.getTime() <= endDate.getTime() && startDate.getTime() <= currentDate.getTime())) {
                // Found meeting to start
                selectedMeetItem = meetItem;
                meetingFound = true;
                currentMeetingAction = "sm-smcstart";
            } else if (differenceInMin > 10 && differenceInMin <= 15) {

                // Show input switch back
                getMeetingListView();
                // A meeting 11 to 15 minutes away blocks the room: the list is revealed, the
                // display input restored and the room-not-available dialog shown.
                isManualBack = true;
                restoreInput(deviceId);
                Utils.showDialog(context, context.getString(R.string.error_room_not_available));
                meetingFound = true;
            }
        } else {
            // all day meeting
            selectedMeetItem = meetItem;
            // For all-day meetings the selection and start action are set before the date check,
            // so they are also set when the dates differ.
            currentMeetingAction = "sm-smcstart";
            meetingFound = foundAllDayMeetingToStart(meetItem.getMeetStartDate(), currentDate);
        }
        return meetingFound;
    }

    /**
     * True when the current date and the meeting's start date format to the same string through
     * Utils.formatDate.
     */
    private boolean foundAllDayMeetingToStart(String meetingStartDate, Date currentDate) {
        String currentTime = Utils.formatDate(Utils.getDateStringFromDate(currentDate), context);
        String meetingDate = Utils.formatDate(meetingStartDate, context);
        if (meetingDate.equalsIgnoreCase(currentTime)) {
            return true;
        }

        return false;
    }

    /**
     * A non-empty id leaves only that meeting enabled; an empty id enables and deselects every
     * meeting. Either way the filtered list's selection is then synced with the recorded start id.
     */
    private void updateMeetingList(String selectedMeetId, String meetingInProgress) {
        if (selectedMeetId != null && !selectedMeetId.isEmpty()) {
            for (MeetItem item : meetingList) {
                if (item.getMeetiCalUid().equalsIgnoreCase(selectedMeetId)) {
                    item.setEnabled(true);
                } else {
                    item.setEnabled(false);
                }
            }
        } else {
            for (MeetItem item : meetingList) {
                item.setEnabled(true);
                item.setSelected(false);
            }
            checkButtonStateCondition();
        }

        filteredMeetList = getFilteredMeetList();
        for (MeetItem item : filteredMeetList) {
            if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
                if (item.getMeetiCalUid().equalsIgnoreCase(profileData.getMeetStartId())) {
                    item.setSelected(true);
                }
            } else {
                item.setSelected(false);
            }
        }
    }

    /**
     * When sizes match, the returned list is meetingList itself, so selection changes made on it
     * also reach meetingList.
     */
    private ArrayList<MeetItem> getFilteredMeetList() {
        filteredMeetList = meetingListAdapter.getFilteredListData();
        if (filteredMeetList.size() != meetingList.size()) {
            meetingList = new ArrayList<MeetItem>();
            meetingList.addAll(filteredMeetList);
        } else {
            filteredMeetList = meetingList;
        }

        return filteredMeetList;
    }

    /**
     * Formatting and reparsing with yyyy-MM-dd drops the time, leaving local midnight of each day.
     */
    private void updateDateTime(Date startDate, Date endDate) {
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
        try {

            currentStartMeetingListDate = parser.parse(parser.format(startDate));
            currentEndMeetingListDate = parser.parse(parser.format(endDate));

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Takes the stored device again so the check below sees its latest in-progress flag.
        if (Utils.getMeetingDeviceDataItem(context) != null && Utils.getMeetingNfcId(context) != null) {
            deviceDataItem = Utils.getMeetingDeviceDataItem(context);
        }

        // Tap state is dropped only when the device is idle and the user left with back; otherwise
        // the static fields carry it to the next instance.
        if (deviceDataItem != null) {
            if (deviceDataItem.getMeetingInProgress().equalsIgnoreCase("false") && isBackButtonClicked == true) {
                nfcData = null;
                deviceId = null;
                isBackgroundNfcTap = false;
            }
        }
    }

    // Initializing NFC data
    void nfcSuccess(NfcDeviceData nfcDeviceData) {
        // Results from the view-model observer are always treated as explicit taps, never as a
        // single background tap.
        nfcSuccess(nfcDeviceData.getDeviceDataItem(), nfcDeviceData.getNfcData(), true);
    }

    /**
     * Entry point for tap results: copies the device state, reconciles the recorded start, then
     * continues a single tap or the pending start, end or rejoin.
     */
    @Override
    public void nfcSuccess(DeviceDataItem deviceDataItem, NfcData nfcData, Boolean isNfcTap) {
        if (deviceDataItem != null) {
            this.deviceDataItem = deviceDataItem;
            meetingId = deviceDataItem.getMeetingId();
            meetingInProgress = deviceDataItem.getMeetingInProgress();
            isLicensedWorkspace = deviceDataItem.getIsLicensedWorkspace();
            isLicenceInfoAvailable = deviceDataItem.getIsLicenceInfoAvailable();
            deviceId = deviceDataItem.getDeviceId();
            serviceStatus = deviceDataItem.getServiceStatus();
            workspaceId = deviceDataItem.getWorkSpaceID();
            workspaceName = deviceDataItem.getWorkSpaceName();
            workspaceEmail = deviceDataItem.getWorkspaceEmail();

            // A recorded start is dropped when the device names no meeting or a different one.
            // Example: recorded X, device reports Y, so the start id, stored device and joined
            // status are all cleared.
            if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
                if (meetingId == null || meetingId.isEmpty() || (meetingId != null && !meetingId.equals(profileData.getMeetStartId()))) {
                    profileData.setMeetStartId("");
                    Utils.saveMeetingDeviceDataItem(this.context, null, "");
                    Utils.setJoinedStatus(this.context, false);
                    profileData.setProfileData(sharedPreferences);
                }
            }

            if (selectedMeetItem != null && selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(meetingId)) {
                updateMeetingList(meetingId, meetingInProgress);
            }

            // The button refresh is skipped for a QR result unless an end is in progress.
            if(!isScanQRCode || currentMeetingAction.equalsIgnoreCase("sm-smcend")) {
                checkButtonStateCondition();
            }
        }
        // Stored in the static field even when the device item is null.
        MeetingListFragment.nfcData = nfcData;

        // The device is stored only when a tap reports the selected meeting as in progress.
        if (isNfcTap && meetingInProgress.equalsIgnoreCase("true")) {
            // The device is stored only for the meeting currently selected, so a tap on another
            // room does not replace it.
            if (selectedMeetItem != null && selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(meetingId)) {
                Utils.saveMeetingDeviceDataItem(this.context, deviceDataItem, "");
            }
        }

        // Single Tap
        if (!isNfcTap) {
            // Single tap: time stamped and saved, arguments cleared so a re-created view does not
            // reuse them, location set to the device workspace, and the one-tap flag set so
            // filteredResults dispatches.
            isManualBack = false;
            nfcTime = new Date().getTime(); //  Save current date/time
            Utils.saveMeetNfcTime(this.context, nfcTime);

            this.setArguments(null);
            isBackgroundNfcTap = true;

            if(!isLicenceInfoAvailable) {
                this.displayLocationList(isBackgroundNfcTap,true);
            }

            if (workspaceId != null && !workspaceId.isEmpty()) {
                currentLocation = new WorkSpaceItem();
                currentLocation.setSpaceName(workspaceName);
                currentLocation.setSpaceId(workspaceId);
                currentLocation.setSpaceEmail(workspaceEmail);
            }

            if (currentLocation != null) {

                if (currentLocation.getSpaceName() != null && currentLocation.getSpaceName().length() > 0) {
                    tvLocation.setText(currentLocation.getSpaceName());
                } else {
                    tvLocation.setText(getString(R.string.tv_All));
                }
                applyLocationfilter();
                isOneTapForBackgroundNfc = true;
            }

            progressDialogUtils.hideProgressDialog();
            return;
        }
        // From here on the device parameter is used without a null check.
        String deviceType = deviceDataItem.getDeviceType();

        // Only "iwbagent" devices can control meetings; other types get the error text from
        // Utils.getDeviceTypeError.
        if ("iwbagent".equalsIgnoreCase(deviceType)){
            if(!isLicenceInfoAvailable) {
                this.displayLocationList(isBackgroundNfcTap,true);
            } else if (currentMeetingAction.equals("sm-smcstart") || currentMeetingAction.equals("sm-smcend")) {
                // With licence info known and a start or end pending, the sequence continues; with
                // no action pending, the tap is treated as a rejoin.
                if (canStartMeeting()) {
                    startMeetingSequence();
                }
            } else {
                // Call getMeetingDetailsApi and compare meeting id with nfcId
                canReJoinMeeting();
            }
        } else {
            Utils.showDialog(context, Utils.getDeviceTypeError(deviceType, context));
        }
    }

    /**
     * Returns true for any non-empty action other than start, for example "sm-smcend"; a start
     * needs status "Installed". Every other case resets the selection and returns false.
     */
    private boolean canStartMeeting() {
        try {
            // Any exception in this block, such as from a null serviceStatus, is only logged and
            // the result is false.
            if (!currentMeetingAction.equals("sm-smcstart")) {
                // Action should have some value
                return !currentMeetingAction.isEmpty();
            }

            if (serviceStatus.equalsIgnoreCase("Installed"))
                return true;

            progressDialogUtils.hideProgressDialog();

            // Showing meeting list if meet client activity is canceled
            getMeetingListView();
            isManualBack = true;
            selectedMeetItem.setSelected(false);
            meetingListAdapter.notifyDataSetChanged();
            checkButtonStateCondition();

            if (serviceStatus.equalsIgnoreCase("NotInstalled") || serviceStatus.equalsIgnoreCase("NotSupported")) {
                // Switch the display back to its default input
                restoreInput(deviceId);
                Utils.showDialog(context, context.getString(R.string.error_meeting_client_not_installed));
            }

            // The not-logged-in dialog is shown only for background taps.
            if (serviceStatus.equalsIgnoreCase("NoUserLoggedIn") && isBackgroundNfcTap) {
                Utils.showDialog(context, context.getString(R.string.error_meeting_client_NoUserLoggedIn));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Single Meet Ui and Meet client condition handling
    private void startMeetingSequence() {
        // The organizer shortcut set by canReJoinMeeting opens the running meeting without licence
        // or busy checks.
        if (nfcAction.equals("MeetingControlIfOrganizer")) {
            goToStartedMeeting();
            return;
        }

        if (currentMeetingAction.equals("sm-smcstart")) {
            // A start needs a licensed workspace; an unlicensed one reveals the list, shows the
            // licence error and re-enables Start.
            if (isLicensedWorkspace) {
                if (meetingInProgress.equalsIgnoreCase("true")) {
                    // When the device names a running meeting, only that meeting may be started
                    // again; a different selection gets the room-busy message. A device running
                    // with no id is treated like an idle one.
                    if (meetingId != null && !meetingId.isEmpty()) {
                        if(selectedMeetItem != null) {
                            if (selectedMeetItem.getMeetiCalUid().equals(meetingId)) {
                                doStartMeetingSequence(selectedMeetItem);
                            } else {
                                showRoomBusyMessage();
                            }
                        }
                    } else {
                        doStartMeetingSequence(selectedMeetItem);
                    }
                } else {
                    doStartMeetingSequence(selectedMeetItem);
                }
            } else {
                progressDialogUtils.hideProgressDialog();

                // Showing MeetingList view back from meetclient
                getMeetingListView();
                isManualBack = true;

                Utils.showDialog(context, getString(R.string.error_no_workspace_license));
                btnStartMeeting.setClickable(true);
                meetingListAdapter.notifyDataSetChanged();
            }
        } else {
            // Every action other than start reaches this line and ends the meeting without
            // attachments.
            doEndMeeting(null);
        }
    }

    /**
     * All-day meetings skip the end-time check in getMeetingTime and go straight to the sm-smcinfo
     * query.
     */
    private void doStartMeetingSequence(MeetItem selectedMeetItem) {
        if (selectedMeetItem.isAllDay()) {
            doStartOrJoinMeeting();
        } else {
            getMeetingTime();
        }
    }

    /**
     * Public; only acts for a background tap, where it drops tap data, the device id and the
     * arguments.
     */
    public void clearNfcData() {
        if (isBackgroundNfcTap == true) {
            nfcData = null;
            deviceId = "";
            this.setArguments(null);
            isBackgroundNfcTap = false;
        }
    }

    // Return true if selected meeting have endDate less than current date
    public boolean isOldMeeting() {
        // Looks only at the first selected, non-cancelled meeting; with no such meeting the answer
        // is false.
        for (MeetItem item : meetingList) {
            if (item.getSelected() && !item.getCancelled()) {
                return isOldMeeting(item);
            }
        }
        return false;
    }

    /**
     * Parses the end as UTC except for all-day MS365 meetings, which use the device's zone.
     * Example: an end of 10:00:00 UTC checked at 10:00:01 UTC is old. An unparseable end is logged
     * and counts as not old.
     */
    private boolean isOldMeeting(MeetItem item) {
        String endDate = item.getMeetEndDate();
        Date date;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            //if the is365 and it has all day the time zone is system default
            if (Utils.isMS365Login(context) && item.isAllDay()) {
                formatter.setTimeZone(TimeZone.getDefault());
            } else {
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            date = formatter.parse(endDate);
            Date currentDate = new Date();
            if (currentDate.getTime() > date.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Items before the selected one each issue DISABLE_START_END; the first selected,
     * non-cancelled item then enables Start, picks the End state and stops the loop, so with no
     * selection both stay disabled.
     */
    private void checkButtonStateCondition() {

        for (MeetItem item : meetingList) {
            if (item.getSelected() && !item.getCancelled()) {
                selectedMeetItem = item;
                updateButtonState("ENABLE_START");
                if (enableEndButton(item) || item.getInProgress()) {
                    updateButtonState("ENABLE_END");
                } else {

                    updateButtonState("DISABLE_END");
                }
                break;
            } else {
                updateButtonState("DISABLE_START_END");
            }
        }

        if (meetingList.size() == 0) {
            updateButtonState("DISABLE_START_END");
            meetingListView.setVisibility(View.GONE);
            tvNoMeetings.setVisibility(View.VISIBLE);
            tvNoMeetings.setText(context.getString(R.string.no_meetings));
        } else {
            tvNoMeetings.setVisibility(View.GONE);
            meetingListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * End is allowed when the device reports this meeting as running or when it is the meeting
     * recorded as started on this phone.
     */
    private Boolean enableEndButton(MeetItem item) {
        if (meetingId != null && !meetingId.isEmpty() && item.getMeetiCalUid().equalsIgnoreCase(meetingId) && meetingInProgress.equalsIgnoreCase("true")) {
            return true;
        } else if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty() && profileData.getMeetStartId().equalsIgnoreCase(item.getMeetiCalUid())) {
            return true;
        }

        return false;
    }

    /**
     * Unknown state strings fall through to the disable-both default; ENABLE_END changes only the
     * End button, not its clickability.
     */
    private void updateButtonState(String buttonState) {

        switch (buttonState) {
            case "ENABLE_START":
                btnStartMeeting.setClickable(true);
                btnStartMeeting.setEnabled(true);
                btnStartMeeting.setTextColor(activity.getColor(R.color.white));
                btnStartMeeting.setBackground(activity.getDrawable(R.drawable.button_enable));
                break;

            case "ENABLE_END":
                btnEndMeeting.setEnabled(true);
                btnEndMeeting.setTextColor(activity.getColor(R.color.white));
                btnEndMeeting.setBackground(activity.getDrawable(R.drawable.end_button_enable));
                break;

            case "DISABLE_END":
                btnEndMeeting.setEnabled(false);
                btnEndMeeting.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                btnEndMeeting.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
                break;

            case "DISABLE_START_END":
            default:
                btnStartMeeting.setClickable(false);
                btnStartMeeting.setEnabled(false);
                btnStartMeeting.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                btnStartMeeting.setBackground(activity.getDrawable(R.drawable.decline_button_enable));

                btnEndMeeting.setEnabled(false);
                btnEndMeeting.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                btnEndMeeting.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
                break;
        }
    }

    /**
     * With no tap data the user is asked to tap, and the static background flag is cleared first.
     */
    private void startOrEndMeeting() {
        if (nfcData == null && !Boolean.TRUE.equals(meetingInProgress)) {
            isBackgroundNfcTap = false;
            if (!Utils.isDialogShowing())
                promptChooserPage(currentMeetingAction);
        } else {
            // Consider one tap time for ending meeting otherwise ask for tap
            long diff = new Date().getTime() - nfcTime;
            // Minutes since the tap, truncated: 5 min 59 s gives 5 and still counts. More than 5
            // minutes with an idle device discards the tap and prompts again; otherwise the start
            // or end continues.
            long max = diff / 1000 / 60;

            if (max > 5 && meetingInProgress.equalsIgnoreCase("false")) {
                nfcData = null;
                deviceId = "";
                isBackgroundNfcTap = false;
                if (!Utils.isDialogShowing())
                    promptChooserPage(currentMeetingAction);
            } else {
                if (canStartMeeting()) {
                    startMeetingSequence();
                }
            }
        }
    }

    private void getMeetingTime() {
        // Offline, the selection and recorded meeting are cleared and the empty-list message shown
        // instead of starting.
        if (!NetworkUtils.isActiveNetwork(activity)) {
            String message = getString(R.string.msg_network_failure);
            Utils.showNetworkErrorDialog(context, message);
            clearMeetingSelection();
            meetingListView.setVisibility(View.GONE);
            tvNoMeetings.setVisibility(View.VISIBLE);
            tvNoMeetings.setText(context.getString(R.string.no_meetings));
            return;
        }

        String token = profileData.getIdpToken();
        // Captures nfcData now, since the static field can change before the asynchronous response
        // arrives.
        NfcData checknfctap = nfcData;

        GetMeetingTimeTask task = new GetMeetingTimeTask(context, token, selectedMeetItem.getMeetId());
        task.registerOnFinishCallBackListener(new MarvelApiCallbacks() {

            @Override
            public void onResponse(Object data, Context context) {
                MeetItem item = (MeetItem) data;
                String endDate = item.getMeetEndDate();
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    //if the is365 and it has all day the time zone is system default
                    if (Utils.isMS365Login(context) && item.isAllDay()) {
                        formatter.setTimeZone(TimeZone.getDefault());
                    } else {
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    Date endDateTime = new Date();

                    boolean isAllDay = false;
                    boolean isEndTimeAvailable = false;
                    // GSuite all-day detection also considers the location, through
                    // Utils.isGSuiteAllDay.
                    if (Utils.isGSuiteLogin(context) && Utils.isGSuiteAllDay(item.getMeetStartDate(), item.getMeetEndDate(), item.getMeetLocationName(), context)) {
                        isAllDay = true;
                    }

                    // All-day meetings keep endDateTime at the current time and isEndTimeAvailable
                    // false, so they are never treated as ended here.
                    if (!(item.isAllDay() || isAllDay)) {
                        // all day meeting has no end time
                        endDateTime = formatter.parse(endDate);
                        isEndTimeAvailable = true;
                    }

                    long currentTime = new Date().getTime();
                    long endTime = endDateTime.getTime();
                    // After a quiet refresh the helper can be null, so it is created before being
                    // used below.
                    if (null == progressDialogUtils) {
                        progressDialogUtils = new ProgressDialogUtils(activity);
                    }
                    // && binds first: the meeting is rejected if it has a known end that has
                    // passed, or if it is cancelled, regardless of the end time.
                    if (isEndTimeAvailable && currentTime > endTime || item.getCancelled()) {
                        selectedMeetItem.setSelected(false);
                        meetingListAdapter.notifyDataSetChanged();
                        progressDialogUtils.hideProgressDialog();

                        isManualBack = true;
                        requireView().setVisibility(View.VISIBLE);

                        String message = context.getString(R.string.meeting_not_exist);
                        Utils.showDialog(context, message);

                        checkButtonStateCondition();
                    } else {
                        progressDialogUtils.hideProgressDialog();
                        // Single tap interaction
                        if (checknfctap == null && !isScanQRCode && !Boolean.TRUE.equals(meetingInProgress)) {
                            // Without a captured tap or QR result, startOrEndMeeting decides the
                            // next step, which prompts for a tap while nfcData is still null.
                            startOrEndMeeting();
                        } else {
                            // The freshly fetched item replaces the selection, so the start uses
                            // the server's current data.
                            selectedMeetItem = item;
                            if (deviceDataItem != null) {
                                // The start goes ahead when the device is idle or is running this
                                // same meeting; a device running another meeting gets the
                                // room-busy message.
                                if (deviceDataItem.getMeetingInProgress().equalsIgnoreCase("false") || (deviceDataItem.getMeetingInProgress().equalsIgnoreCase("true") && selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(deviceDataItem.getMeetingId()))) {
                                    doStartOrJoinMeeting();
                                } else {
                                    showRoomBusyMessage();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while handling the response resets the screen so the user can
                    // try again.
                    progressDialogUtils.hideProgressDialog();
                    isManualBack = true;
                    getMeetingListView();
                    btnStartMeeting.setClickable(true);
                    meetingListAdapter.notifyDataSetChanged();
                    Log.d("GetMeetingTime", e.getMessage());
                }
            }

            @Override
            public void onError(Object data, String errorCode, String errorMsg, Context context) {
                progressDialogUtils.hideProgressDialog();
                isManualBack = true;
                getMeetingListView();
                btnStartMeeting.setClickable(true);
                meetingListAdapter.notifyDataSetChanged();
                // On 401/403 just log out
                if (errorCode.equalsIgnoreCase("401") || errorCode.equalsIgnoreCase("403")) {
                    // 401 and 403 log out; a 404 with ErrorItemNotFound deselects the deleted
                    // meeting and shows meeting-not-found; other errors only reset the screen.
                    String message = context.getString(R.string.error_Unauthorized);
                    Utils.showDialogAndLogout(context, message);
                } else if (errorCode.equalsIgnoreCase("404") && errorMsg.equals("ErrorItemNotFound")) {
                    selectedMeetItem.setSelected(false);
                    meetingListAdapter.notifyDataSetChanged();
                    String message = context.getString(R.string.meeting_not_exist);
                    Utils.showDialog(context, message);
                    checkButtonStateCondition();
                }
            }
        });
        task.setHandleErrors(false);
        task.execute();

    }

    /**
     * Queries the device for the selected meeting with sm-smcinfo and turns the answer into
     * startOrJoin before opening the meeting.
     */
    private void doStartOrJoinMeeting() {
        String token = profileData.getAuth0Token();

        MeetingControlTask task = new MeetingControlTask(context, token, deviceId, "sm-smcinfo", selectedMeetItem.getMeetId(), selectedMeetItem.getMeetiCalUid(), false, "", null, null, null, null, workspaceId, workspaceName);
        task.registerOnFinishCallBackListener(new MarvelApiCallbacks() {

            @Override
            public void onResponse(Object data, Context context) {
                // Starts from "sm-smcstart" on each response so a value from an earlier query is
                // not reused.
                startOrJoin = "sm-smcstart";

                boolean meetingInProgress = false;
                // The local meetingInProgress shadows the string field; if the JSON cannot be read
                // it stays false and startOrJoin stays start.
                try {
                    JSONObject jsonObjectForSmcInfo = ((JSONObject) data).getJSONObject("smcinfo");
                    meetingInProgress = jsonObjectForSmcInfo.getBoolean("meetingInProgress");
                    selectedMeetItem.setInProgress(meetingInProgress);
                    JSONArray joinedMembers = jsonObjectForSmcInfo.getJSONArray("joinedMembers");
                    String emailForUser = profileData.getEmail();
                    boolean isSelfUserExist = false;
                    for (int i = 0; i < joinedMembers.length(); i++) {
                        String joinedEmail = (String) joinedMembers.get(i);
                        if (joinedEmail.equals(emailForUser)) {
                            isSelfUserExist = true;
                            break;
                        }
                    }
                    // Running with the user's email among joinedMembers gives "sm-smcgoto",
                    // running without it gives "sm-smcjoin"; not running keeps "sm-smcstart".
                    if (meetingInProgress) {
                        if (isSelfUserExist) {
                            startOrJoin = "sm-smcgoto";
                        } else {
                            startOrJoin = "sm-smcjoin";
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                switch (startOrJoin) {
                    case "sm-smcjoin":
                    case "sm-smcstart":
                        // A meeting the device reports as not running leaves no stored device or
                        // joined status behind before the start or join.
                        if(!meetingInProgress) {
                            // Meeting is not running; forget the stored meeting device
                            deviceDataItem.setMeetingInProgress("false");
                            Utils.saveMeetingDeviceDataItem(context, null, "");
                            Utils.setJoinedStatus(context, false);
                        }
                        doStartOrJoinMeetingImpl();
                        break;
                    case "sm-smcgoto":
                        goToStartedMeeting();
                        break;

                    default:
                        break;
                }
            }
        });
        task.execute();
    }

    private void doStartOrJoinMeetingImpl() {
        // An empty NfcData is created when none is held, so MeetActivity always receives one
        // carrying the background-tap flag.
        if (startOrJoin.equalsIgnoreCase("sm-smcjoin") || startOrJoin.equalsIgnoreCase("sm-smcstart")) {
            if (nfcData == null) {
                nfcData = new NfcData();
            }
            nfcData.setBackgroundTap(isBackgroundNfcTap);

            Bundle bundle = new Bundle();
            bundle.putParcelable("MeetItem", selectedMeetItem);
            bundle.putParcelable("DeviceDataItem", deviceDataItem);
            bundle.putParcelable("NfcData", nfcData);
            bundle.putString("MeetAction", startOrJoin);
            bundle.putString("webConfUrl", webConfUrl);

            Intent intent = new Intent(getActivity(), MeetActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    // Stop meeting functionality
    private void doEndMeeting(ArrayList<MeetingAttachmentFileItem> listAttachmentFiles) {

        // A fresh dialog helper is built for the meeting progress dialog with the end action.
        progressDialogUtils = new ProgressDialogUtils(getActivity());
        progressDialogUtils.showMeetingProgressDialog("sm-smcend");

        String token = profileData.getAuth0Token();
        // The organizer email is sent only for MS365 logins; other logins send "".
        String organizerEmail = Utils.isMS365Login(context) ? selectedMeetItem.getOrganizer().getUserEmail() : "";

        MeetingControlTask task = new MeetingControlTask(context, token, deviceId, "sm-smcend", selectedMeetItem.getMeetId(), selectedMeetItem.getMeetiCalUid(), false, organizerEmail, null, null, null, null, workspaceId, workspaceName);
        task.registerOnFinishCallBackListener(new MarvelApiCallbacks() {

            @Override
            public void onResponse(Object data, Context context) {
                progressDialogUtils.hideMeetProgressDialog();

                // Saving meet starting details when response
                if (currentMeetingAction.equals("sm-smcstart")) {
                    // Which branch runs depends on currentMeetingAction at response time; the
                    // start branch records the meeting, its date, device and NFC id before opening
                    // MeetActivity.
                    profileData.setMeetStartId(selectedMeetItem.getMeetiCalUid());
                    Utils.saveMeetingStartedDate(context);
                    Utils.saveMeetingDeviceDataItem(context, deviceDataItem, nfcData.getNfcId());

                    // Setting data and values from api calls and Nfc and saved in shared Preferences
                    profileData.setProfileData(sharedPreferences);
                    nfcData.setBackgroundTap(isBackgroundNfcTap);

                    // Open the meeting screen
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("MeetItem", selectedMeetItem);
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    bundle.putParcelable("NfcData", nfcData);
                    Intent intent = new Intent(getActivity(), MeetActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);

                } else if (currentMeetingAction.equals("sm-smcend")) {

                    // After an end the recorded start is cleared, the client marked installed, the
                    // device marked idle, remote file records deleted, the list reset, and
                    // location and tap data dropped before reloading.
                    profileData.setMeetStartId("");
                    profileData.setVCInstalled(true);
                    meetingInProgress = "false";
                    deviceDataItem.setMeetingInProgress(meetingInProgress);
                    Utils.saveMeetingDeviceDataItem(context, null, "");
                    selectedMeetItem.setInProgress(false);

                    profileData.setProfileData(sharedPreferences);
                    RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
                    remoteCloseFiles.deleteAll();

                    updateMeetingList("", "");

                    Utils.setJoinedStatus(context, false);
                    isScanQRCode = false;

                    clearMeetingLocation();
                    clearMeetingRelatedData();

                    if (selectedMeetItem != null) {
                        initView();
                    } else {
                        clearMeetingSelection();
                    }
                }

                // Deselects the handled meeting by raw meeting id, then clears action and
                // selection so the buttons return to the disabled state.
                for (MeetItem item : meetingList) {
                    if (selectedMeetItem != null && selectedMeetItem.getMeetId() != null && !selectedMeetItem.getMeetId().isEmpty()) {
                        if (item.getMeetId().equalsIgnoreCase(selectedMeetItem.getMeetId())) {
                            item.setSelected(false);
                        }
                    }
                }
                meetingListAdapter.notifyDataSetChanged();

                currentMeetingAction = "";
                selectedMeetItem = null;
                checkButtonStateCondition();

                // A background tap keeps its tap data and device id; a foreground tap drops them.
                if(!isBackgroundNfcTap) {
                    nfcData = null;
                    deviceId = "";
                }
            }

            @Override
            public void onError(Object data, String errorCode, String errorMsg, Context context) {
                progressDialogUtils.hideMeetProgressDialog();
                String extraInfo = Utils.showCode(errorCode, profileData);

                // Known codes map to specific dialogs with extra code text from Utils.showCode;
                // code 135 marks the selection as not running and clears the recorded meeting.
                switch (errorCode) {
                    case "145":
                        // App/Firmware version mismatch error.
                        Utils.showDialog(context, context.getString(R.string.error_smc_version) + extraInfo);
                        break;
                    case "160":
                    case "158":
                        Utils.showDialog(context, context.getString(R.string.error_end_meeting) + extraInfo);
                        break;
                    case "162":
                        Utils.showDialog(context, context.getString(R.string.error_end_meeting_request_rejected) + extraInfo);
                        break;
                    case "143":
                        // MC is not responding
                        Utils.showDialog(context, context.getString(R.string.error_end_meeting_pc_not_responding) + extraInfo);
                        break;
                    case "135":
                        if (selectedMeetItem != null) {
                             if(selectedMeetItem.getInProgress()) {
                                 selectedMeetItem.setInProgress(false);
                             }
                        }
                        clearMeetingSelection();
                        break;
                }

                getMeetingListView();

                isManualBack = true;

                // For a foreground tap on a running device, when the selected meeting id equals
                // the recorded start id, tap data is dropped and the device marked idle.
                if (!isBackgroundNfcTap && deviceDataItem.getMeetingInProgress().equalsIgnoreCase("true") && selectedMeetItem != null) {
                    if (selectedMeetItem.getMeetId().equalsIgnoreCase(profileData.getMeetStartId())) {
                        nfcData = null;
                        deviceId = "";
                        meetingInProgress = "false";
                        deviceDataItem.setMeetingInProgress(meetingInProgress);
                    }
                }

                persistMeetingSelectionOnError();

                if (data != null) {
                    Log.d("Start Meeting \n", errorCode + "::" + errorMsg + ":::" + data.toString());
                } else {
                    Log.d("Start Meeting \n", errorCode + "::" + errorMsg + ":::");
                }
                meetingListAdapter.notifyDataSetChanged();
                currentMeetingAction = "";
                selectedMeetItem = null;
                checkButtonStateCondition();
            }
        });
        task.execute();
    }

    /**
     * With the flag false, items other than the selected one that match the recorded start id end
     * up selected and every other item deselected. A null selection throws inside the try and is
     * only logged.
     */
    private void persistMeetingSelectionOnError(){
        try {

            for (MeetItem item : meetingList) {
                if (selectedMeetItem.getMeetId() != null && !selectedMeetItem.getMeetId().isEmpty()) {
                    if (!item.getMeetId().equalsIgnoreCase(selectedMeetItem.getMeetId()) && item.getMeetiCalUid().equalsIgnoreCase(profileData.getMeetStartId())) {
                        item.setSelected(!isStartOrEndMeetingError);
                    } else {
                        item.setSelected(isStartOrEndMeetingError);
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // Clicking one item in meeting view
    @Override
    public void onItemClick(ArrayList<MeetItem> meetItemList, int position) {
        // The adapter's list becomes meetingList, then the click toggles: tapping the selected row
        // deselects all, tapping another row selects only that one.
        meetingList.clear();
        meetingList.addAll(meetItemList);
        // Positions outside the list are ignored, but the adapter and buttons are still refreshed.
        if (meetingList.size() > 0 && meetingList.size() > position) {
            MeetItem meetItem = meetingList.get(position);
            boolean isSelectedMeeting = meetItem.getSelected();
            for (MeetItem item : meetingList) {
                item.setSelected(false);
            }
            meetItem.setSelected(!isSelectedMeeting);
        }
        meetingListAdapter.notifyDataSetChanged();
        checkButtonStateCondition();
    }

    // Moving to MeetingInfo fragment
    @Override
    public void onMeetingInfoClick(MeetItem item, int position) {
        // The date shown on the info screen is today, not the meeting's own date.
        Date calendarDate = Utils.getDateFromDateStringWithDefaultZone(Utils.getDateStringFromDateWithDefaultZone(new Date()));
        meetingStartDate = calendarDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, YYYY");
        String meetingDate = dateFormat.format(calendarDate);

        Bundle bundle = new Bundle();
        bundle.putString("MeetingLocation", item.getMeetLocationName());
        bundle.putString("MeetingDescription", item.getMeetDescription());
        bundle.putString("MeetingDescriptionBody", item.getMeetDescriptionBody());
        bundle.putBoolean("isAllDayEvent", item.isAllDay());
        bundle.putString("MeetStartTime", item.getMeetStartDate());
        bundle.putString("MeetingName", item.getMeetName());
        bundle.putString("MeetEndTime", item.getMeetEndDate());
        bundle.putParcelableArrayList("AttendeeList", item.getAttendeeList());
        bundle.putBoolean("IsMeetingAttachments", item.getIsAttachments());
        bundle.putString("MeetingID", item.getMeetiCalUid());
        bundle.putString("MeetingRawID", item.getMeetId());
        bundle.putString("MeetingDate", meetingDate);
        bundle.putParcelable("MeetItem", selectedMeetItem);
        bundle.putParcelable("DeviceDataItem", deviceDataItem);
        bundle.putParcelable("NfcData", nfcData);
        // The workspace filter is passed on only for a specific workspace, so returning restores
        // it; All is not passed.
        if (currentLocation != null && currentLocation.getSpaceId() != null && !currentLocation.getSpaceId().isEmpty()) {
            bundle.putString("FilteringWorkspaceName",  currentLocation.getSpaceName());
            bundle.putString("FilteringWorkspaceId", currentLocation.getSpaceId());
            bundle.putString("FilteringWorkspaceEmail",  currentLocation.getSpaceEmail());
        }

        NavManager.getInstance().navigateToView(R.id.action_meetingListFragment_to_meetingInfoFragment, bundle);
    }

    /**
     * Cancelled meetings ignore the control action; others go through joinMeeting.
     */
    @Override
    public void onMeetingControl(MeetItem item, int position) {
        if (!item.getCancelled()) {
            joinMeeting();
        }
    }

    /**
     * Decides whether the selected running meeting can be rejoined now or whether a tap is needed.
     */
    private void joinMeeting() {
        canJoinMeeting = canJoinMeeting("Rejoin");

        if (canJoinMeeting) {
            canReJoinMeeting();
        } else {
            // When rejoining is not allowed, any pending action is cleared, a stale stored device
            // dropped, and the user prompted with the join text.
            if (!currentMeetingAction.isEmpty()) {
                currentMeetingAction = "";
            }
            if (profileData.getMeetStartId() != null && profileData.getMeetStartId().isEmpty() && Utils.getMeetingDeviceDataItem(context) != null) {
                Utils.saveMeetingDeviceDataItem(context, null, "");
                Utils.setJoinedStatus(context, false);
                deviceDataItem = null;
            }
            if (!Utils.isDialogShowing()) {
                promptChooserPage("");
            }
        }
    }

    /**
     * Uses the device's meeting id in every case, unlike the Rejoin check, which only uses it for
     * background taps.
     */
    private void canReJoinMeeting() {
        canJoinMeeting = canJoinMeeting("StartOrJoin");

        if (canJoinMeeting) {
            // Without a device id, the stored device is tried; if that gives none either, the
            // organizer shortcut is armed and startOrEndMeeting is called.
            if (deviceId == null || deviceId.isEmpty()) {
                deviceDataItem = Utils.getMeetingDeviceDataItem(context);
                if (deviceDataItem != null) {
                    deviceId = deviceDataItem.getDeviceId();
                }

                if (deviceId == null || deviceId.isEmpty()) {
                    nfcAction = "MeetingControlIfOrganizer";
                    currentMeetingAction = "sm-smcstart";
                    startOrEndMeeting();
                } else {
                    doStartOrJoinMeeting();
                }
            } else {
                doStartOrJoinMeeting();
            }
        } else if (deviceDataItem != null && deviceDataItem.getMeetingId().isEmpty() && deviceDataItem.getMeetingInProgress().equalsIgnoreCase("false")) {
            // When joining is not allowed but the device is idle with no meeting, the selected
            // meeting is started instead.
            currentMeetingAction = "sm-smcstart";
            if (canStartMeeting()) {
                startMeetingSequence();
            }
        } else {
            // Every other case means another meeting occupies the room.
            showRoomBusyMessage();
        }
    }

    /**
     * True only when the selected meeting is running and its uid equals the device's meeting id or
     * the recorded start id. Example: selected running uid "abc" with recorded start "abc" gives
     * true.
     */
    private Boolean canJoinMeeting(String currentMeetingContext) {
        savedMeetId = "";
        getNfcMeetId = "";
        Boolean canJoinMeeting = false;

        switch (currentMeetingContext) {
            case "StartOrJoin":
                // StartOrJoin always reads the device's meeting id; Rejoin reads it only for a
                // background tap.
                if (deviceDataItem != null && !deviceDataItem.getMeetingId().isEmpty()) {
                    getNfcMeetId = deviceDataItem.getMeetingId();
                }
                break;
            case "Rejoin":
                if (isBackgroundNfcTap == true) {
                    if (deviceDataItem != null && !deviceDataItem.getMeetingId().isEmpty()) {
                        getNfcMeetId = deviceDataItem.getMeetingId();
                    }
                }
                break;
        }
        if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
            savedMeetId = profileData.getMeetStartId();
        }

        if (selectedMeetItem != null && selectedMeetItem.getInProgress()) {
            if (selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(getNfcMeetId) || selectedMeetItem.getMeetiCalUid().equalsIgnoreCase(savedMeetId)) {
                canJoinMeeting = true;
            }
        }
        return canJoinMeeting;
    }

    /**
     * Opens the ad hoc meeting screen with a unique name and the device; tap details are added
     * only for background taps.
     */
    private void doGoToMeetNow() {
        String meetingName = getUniqueMeetingName();

        Bundle bundle = new Bundle();
        bundle.putParcelable("DeviceDataItem", deviceDataItem);
        bundle.putString("MeetingName", meetingName);

        // Only a background tap passes its tap and device state, so the next screen can continue
        // the automatic flow.
        if (isBackgroundNfcTap == true) {
            bundle.putParcelable("NfcData", nfcData);
            bundle.putString("MeetingInProgress", meetingInProgress);
            bundle.putString("MeetingId", meetingId);
            bundle.putString("ServiceStatus", serviceStatus);
            bundle.putBoolean("IsBackgroundTap", isBackgroundNfcTap);
        }
        // The location filter is passed only for a specific workspace.
        if (currentLocation != null && currentLocation.getSpaceId() != null && !currentLocation.getSpaceId().isEmpty()) {
            bundle.putString("FilteringWorkspaceName",  currentLocation.getSpaceName());
            bundle.putString("FilteringWorkspaceId", currentLocation.getSpaceId());
            bundle.putString("FilteringWorkspaceEmail",  currentLocation.getSpaceEmail());
        }

        NavManager.getInstance().navigateToView(R.id.action_meetingListFragment_to_adhocMeetingFragment, bundle);
    }

    /**
     * Receives the adapter's filtered meetings and makes them the working list.
     */
    @Override
    public void filteredResults(ArrayList<MeetItem> meetItems) {
        // A new list is built, so later changes to meetItems do not affect meetingList.
        meetingList = new ArrayList<MeetItem>();
        meetingList.addAll(meetItems);
        meetingListAdapter.notifyDataSetChanged();
        if(isOneTapForBackgroundNfc) {
            //Call dispatchOneTapToMeeting only after filtering list by selected location
            dispatchOneTapToMeeting();
        }
        if(meetingList != null) {
            if (meetingList.size() == 0) {
                meetingListView.setVisibility(View.GONE);
                tvNoMeetings.setVisibility(View.VISIBLE);
                tvNoMeetings.setText(context.getString(R.string.no_meetings));
            } else {
                tvNoMeetings.setVisibility(View.GONE);
                meetingListView.setVisibility(View.VISIBLE);
            }
        }

        // Resets enabled and selected flags, then reselects the recorded started meeting, before
        // the buttons are recomputed.
        updateMeetingList("", "");
        checkButtonStateCondition();
    }

    // Open the meeting that is already running
    private void goToStartedMeeting() {
        // Clears the organizer shortcut so it runs only once, and records this meeting as started.
        nfcAction = "";
        profileData.setMeetStartId(selectedMeetItem.getMeetiCalUid());
        String nfcId;
        // The NFC id comes from the tap when available, otherwise from the device's stored tag id.
        if (nfcData != null) {
            nfcId = nfcData.getNfcId();
            nfcData.setBackgroundTap(isBackgroundNfcTap);
        } else {
            nfcId = deviceDataItem.getNfcTagId();
        }

        Utils.saveMeetingStartedDate(context);
        Utils.saveMeetingDeviceDataItem(context, deviceDataItem, nfcId);

        profileData.setProfileData(sharedPreferences);

        // Navigate to the meeting screen
        Bundle bundle = new Bundle();
        bundle.putParcelable("MeetItem", selectedMeetItem);
        bundle.putParcelable("DeviceDataItem", deviceDataItem);
        bundle.putParcelable("NfcData", nfcData);
        bundle.putString("MeetAction", startOrJoin);

        bundle.putString("Control", externalShareUrlNavTab);
        bundle.putString("RequestType", "joinMeeting");
        bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);

        Intent intent = new Intent(getActivity(), MeetActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
        // The shared file and tab are one-shot: cleared after the launch so a later open does not
        // reuse them.
        remoteFileItem = null;
        externalShareUrlNavTab = "";
    }

    /**
     * Public helper that reloads profile data from the given activity and drops the recorded start
     * when the given meeting id is empty or differs from it.
     */
    public void removeMeetingIdFromDBIfNotProgress(String meetingId, Activity activity) {
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", 0);
        profileData = ProfileData.getInstance(sharedPreferences);
        if(profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty()) {
            if (meetingId == null || meetingId.isEmpty() || (meetingId != null && !meetingId.equals(profileData.getMeetStartId()))) {
                profileData.setMeetStartId("");
                Utils.saveMeetingDeviceDataItem(activity, null, "");
                profileData.setProfileData(sharedPreferences);
            }
        }
    }

    /**
     * Handles every return from MeetActivity: reveals the list, resyncs device state from storage,
     * then either resets after an end or refreshes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with request code 9998 are ignored entirely.
        if (requestCode == 9998) {
            return;
        }
        // Marks a manual back so an automatic tap is not dispatched again after returning.
        isManualBack = true;
        getMeetingListView();
        // A foreground tap is forgotten when no meeting is recorded as started.
        if (!isBackgroundNfcTap) {
            if (profileData.getMeetStartId().isEmpty()) {
                nfcData = null;
            }
        }

        // A stored device means a meeting may still be active, so tap data is rebuilt from its tag
        // id and its in-progress flag taken; without one the state is idle.
        if (Utils.getMeetingDeviceDataItem(context) != null) {
            deviceDataItem = Utils.getMeetingDeviceDataItem(context);
            nfcData = new NfcData();
            nfcData.setNfcId(deviceDataItem.getNfcTagId());
            meetingInProgress = deviceDataItem.getMeetingInProgress();
        } else {
            meetingInProgress = "false";
            meetingId = "";
            // After Meeting End
            if (deviceDataItem != null) {
                deviceDataItem.setMeetingInProgress("false");
            }
        }

        // The location switches to the device's workspace except for the codes excluded in
        // updateWorkspaceName.
        if ((deviceDataItem != null) && (selectedMeetItem != null) && updateWorkspaceName(requestCode, resultCode)) {
            currentLocation = new WorkSpaceItem();
            currentLocation.setSpaceName(deviceDataItem.getWorkSpaceName());
            currentLocation.setSpaceId(deviceDataItem.getWorkSpaceID());
            currentLocation.setSpaceEmail(deviceDataItem.getWorkspaceEmail());
            tvLocation.setText(currentLocation.getSpaceName());
        }
        // An ended meeting resets QR, location and tap state, then reloads when a selection exists
        // or clears the recorded meeting otherwise.
        if (MeetItem.isEnded(data, requestCode, resultCode)) {
            isScanQRCode = false;
            clearMeetingLocation();
            clearMeetingRelatedData();
            if (selectedMeetItem != null) {
                initView();
            } else {
                clearMeetingSelection();
            }
        } else {
            doRefreshMeetingList(data);
        }
    }

    /**
     * Returns false for request codes 9996 or 9999 and result codes 9996 or 9997; every other pair
     * returns true.
     */
    private Boolean updateWorkspaceName(int requestCode, int resultCode) {
        if (requestCode == 9996 || requestCode == 9999 || resultCode == 9996 || resultCode == 9997) {
            return false;
        }
        return true;
    }

    //after meeting end
    private void doRefreshMeetingList(Intent data) {
        // Both values stay MeetItem.UNKNOWN when no result Intent came back.
        int action = MeetItem.UNKNOWN;
        int result = MeetItem.UNKNOWN;
        if (data != null) {
            action = data.getIntExtra(MeetItem.ACTION, MeetItem.UNKNOWN);
            result = data.getIntExtra(MeetItem.STATUS, MeetItem.UNKNOWN);
        }

        Boolean retainMeetingSelection = retainMeetingSelection(data, action, result);
        if (!retainMeetingSelection) {
            // Leaving with an unknown status clears the QR flag; any other returned Intent sets
            // it, and no Intent clears it.
            if (data != null && action == MeetItem.LEAVE && result == MeetItem.UNKNOWN) {
                isScanQRCode = false;
            } else {
                isScanQRCode = data != null;
            }
            // A missing Intent sets orientationNotChanged to false, which stops the automatic tap
            // handling on the reload.
            orientationNotChanged = (data == null ? false : true);
            refreshMeetingList();
        } else {
            isScanQRCode = false;
        }
    }

    /**
     * Reloads at most once per 500 ms window: a call while the gate is closed is skipped but still
     * calls getDelay, which restarts the window.
     */
    private void refreshMeetingList() {
        if (isFirstTime) {
            secondTimeMeetingListCalled = true;

            //don't refresh meetingList incase of end meeting
            if (currentMeetingAction == null || currentMeetingAction.isEmpty() || !currentMeetingAction.equalsIgnoreCase("sm-smcend")) {
                // A reload is skipped while an end is in progress, since doEndMeeting reloads on
                // its own.
                initView();
            }
        }
        getDelay();
    }

    //Clearing nfcData, deviceId
    private void goToHomeFragment() {
        // Drops tap data and replaces the content with a new HomeFragment after trimming the back
        // stack; commitAllowingStateLoss lets the commit run even after state was saved.
        nfcData = null;
        deviceId = null;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        HomeFragment homeFragment = new HomeFragment();
        String fragmentTag = homeFragment.getClass().getName();
        clearBackStack();
        ft.replace(R.id.homefragment, homeFragment, fragmentTag);
        ft.commitAllowingStateLoss();
    }

    // Pops back stack entries except the settings and tag association screens
    private void clearBackStack() {
        // Walks entries from the top; entries named after the settings or tag-association screens
        // are only logged, other named entries each queue a popBackStack, which removes the top
        // entry. Unnamed entries are skipped.
        if (getActivity() != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            for (int i = getActivity().getSupportFragmentManager().getBackStackEntryCount() - 1; i >= 0; i--) {

                String stackName = getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName();
                if (stackName != null && (stackName.equalsIgnoreCase(SettingsMainFragment.class.getName())
                        || stackName.equalsIgnoreCase(AdminTagAssociateFragment.class.getName()))) {
                    Log.d("Tag", stackName);
                } else if (stackName != null) {
                    manager.popBackStack();
                }
            }
        }
    }

    /**
     * The selection is kept only when an Intent came back whose action is not LEAVE, whose status
     * is not ACTIVE, and whose SCAN_RESULT is absent or lacks the literal checked here.
     */
    private Boolean retainMeetingSelection(Intent data, int action, int result) {

        Boolean retainMeetingSelection = false;
        if (data != null && action != MeetItem.LEAVE && result != MeetItem.ACTIVE) {
            String scanResult = data.getStringExtra("SCAN_RESULT");
            if (scanResult == null || !scanResult.contains("synappxgo")) {
                retainMeetingSelection = true;
            }
        }
        return retainMeetingSelection;
    }

    /**
     * Resets the location filter to All with an empty id and email and updates the label.
     */
    private void clearMeetingLocation() {
        currentLocation = new WorkSpaceItem();
        currentLocation.setSpaceName(getString(R.string.tv_All));
        currentLocation.setSpaceId("");
        currentLocation.setSpaceEmail("");

        tvLocation.setText(currentLocation.getSpaceName());
    }

    // Clearing meeting related data from variables
    private void clearMeetingRelatedData() {
        // Clears the static background flag and tap data too, which also affects any later
        // instance.
        isBackgroundNfcTap = false;
        nfcData = null;
        deviceDataItem = null;
    }

    /**
     * Forgets the meeting recorded as started everywhere: profile, stored device, joined status,
     * remote file records, list flags, action and selection. It does not recompute the buttons.
     */
    private void clearMeetingSelection() {
        profileData.setMeetStartId("");
        Utils.saveMeetingDeviceDataItem(context, null, "");
        Utils.setJoinedStatus(context, false);
        profileData.setProfileData(sharedPreferences);

        RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
        remoteCloseFiles.deleteAll();

        //updating meetingList
        updateMeetingList("", "");

        meetingInProgress = "false";
        for (MeetItem item : meetingList) {
            if (selectedMeetItem != null && selectedMeetItem.getMeetId() != null && !selectedMeetItem.getMeetId().isEmpty()) {
                if (item.getMeetId().equalsIgnoreCase(selectedMeetItem.getMeetId())) {
                    item.setSelected(false);
                }
            }
        }
        meetingListAdapter.notifyDataSetChanged();
        currentMeetingAction = "";
        selectedMeetItem = null;
    }

    // Blocks another refresh for 0.5 second
    private void getDelay() {

        // The Handler binds to the calling thread's Looper, so the reset runs on that thread 500
        // ms later.
        Handler mhandler = new Handler();
        isFirstTime = false;
        // Code to run after 0.5s
        mhandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isFirstTime = true;
            }
        }, 500);
    }

    /**
     * Asks the server to switch the display to its default input; success hides the progress
     * dialog, errors go only to the base handler.
     */
    private void restoreInput(String deviceId) {
        String token = profileData.getAuth0Token();
        DefaultInputSwitchTask task = new DefaultInputSwitchTask(context, token, deviceId, true);
        task.registerOnFinishCallBackListener(new MarvelApiCallbacks() {

            @Override
            public void onResponse(Object data, Context context) {
                Log.d("Default Input Switching Success ", "After Meeting start failure");
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onError(Object data, String errorCode, String errorMsg, Context context) {
                super.onError(data, errorCode, errorMsg, context);
                // Default input switching failed
            }
        });
        task.setHandleErrors(false);
        task.execute();
    }

    private void promptChooserPage(String currentMeetingAction) {
        int dialogText;
        // The prompt text follows the pending action: start, end, or join for any other value.
        switch (currentMeetingAction) {
            case "sm-smcstart":
                dialogText = R.string.tv_tap_nfc_for_meet;
                break;

            case "sm-smcend":
                dialogText = R.string.tv_tap_nfc_for_end_meet;
                break;

            default:
                dialogText = R.string.tv_tap_nfc_for_join_meet;
                break;
        }

        // Start is re-enabled before prompting so the user can retry if the prompt is dismissed.
        btnStartMeeting.setClickable(true);
        meetingListAdapter.notifyDataSetChanged();

        DataReader.promptForData(activity, profileData, dialogText);

        // The tap result arrives through the activity-scoped view model and goes to nfcSuccess;
        // afterwards both the held view-model value and the static nfcData are cleared.
        this.nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
            @Override
            public void onChanged(NfcDeviceData nfcdevice) {
                nfcSuccess(nfcdevice);
                nfcDeviceData = null;
                nfcData = null;
            }
        });
    }

    /**
     * Shows the busy dialog, restores the selection flags and re-enables Start.
     */
    private void showRoomBusyMessage(){
        Utils.showDialog(context, context.getString(R.string.error_meeting_room_busy));
        persistMeetingSelectionOnError();
        btnStartMeeting.setClickable(true);
        meetingListAdapter.notifyDataSetChanged();
        checkButtonStateCondition();
    }
}
