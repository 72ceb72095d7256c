/*
 * Runs a screen for starting an unscheduled meeting at once. The user enters a subject, adds
 * attendees by email, picks a duration and a web conference option, then taps a device by NFC so
 * the tapped workspace is booked and MeetActivity opens. A start goes through onClick, an optional
 * token refresh, doStartMeeting (an NFC prompt, or reuse of a recent background tap),
 * checkMeetingClientStatus and checkConfiguration. From there the Zoom path runs getZoomToken and
 * then configureZoom or createZoomMeeting; other options call createAdhocMeeting directly, which
 * ends in startMeeting. Device and workspace details come from the navigation bundle, from
 * nfcSuccess, or from SharedPreferences keys that configureZoom writes before it opens the
 * browser. nfcData, nfcTime and isBackgroundNfcTap are static, so their values outlive a single
 * instance of the fragment.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NamedItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingSchedule;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserDeleteCallbackInterface;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.AdhocMeetingCreationTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetMeetingScheduleTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetRecentPeopleTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetUserStatusTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetUsersListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.CreateZoomMeeting;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.DefaultInputSwitchTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetMaintenanceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetSpaceListTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetZoomLinkStatus;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetZoomUrlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MeetActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet.UserEmailContactAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet.UserListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.PortraitFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link AdhocMeetingFragment#newInstance} factory method to create an instance
 * of this fragment.
 */
public class AdhocMeetingFragment extends PortraitFragment implements View.OnClickListener,
        UserDeleteCallbackInterface, NfcApiCallback {

    /**
     * Both argument keys are read and written only by newInstance and onCreate, which copy them
     * into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Set to true in the constructor, so the spinner listener installed by notifyTimeChanged
     * ignores the first onItemSelected it receives and clears the flag. Only later picks are
     * copied into selectedHour.
     */
    private Boolean skipHourInitial;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private TextView tittle;
    private ImageView buttonBack;
    private ImageView buttonMenu;
    private ImageView printSettings;
    private Bundle bundle;
    private EditText tvSubject;
    private TextView tvSelectWebConference;
    private Button btnStart;
    private RecyclerView userListView;
    /**
     * Shared by the network callbacks in this fragment, and handed to several MarvelApiCallbacks
     * constructors so one progress dialog is shown and hidden across a chain of requests.
     */
    ProgressDialogUtils progressDialogUtils;
    private TextView tvWebConference;
    private UserListAdapter adapter;
    /**
     * Static, and set to null inside both NFC observers in doStartMeeting after each delivered
     * result.
     */
    private static NfcDeviceData nfcDeviceData;
    private SharedPreferences sharedPreferences;
    private DeviceDataItem deviceDataItem;
    private DeviceDataItem deviceDataItemFromMeetingTab;
    /**
     * Static, so the last NFC tap is kept when a new instance of this fragment is created.
     * onDestroy sets it to null, and most failure callbacks set it to null unless the tap was a
     * background one. doStartMeeting treats null as "no usable tap" and prompts for a new one.
     */
    private static NfcData nfcData;
    private AutoCompleteTextView userEmail;
    private ImageButton addUser;
    /**
     * Recent contacts returned by GetRecentPeopleTask. They fill the email suggestion drop-down,
     * and displayDropdown restores them as the adapter's full list.
     */
    private ArrayList<UserItem> userContactList = new ArrayList<>();
    /**
     * Directory matches for the typed text, returned by GetUsersListTask when the user is signed
     * in with MS365.
     */
    private ArrayList<UserItem> searchResults = new ArrayList<>();
    private ArrayAdapter<String> hoursArrayAdapter;
    private Spinner spinnerHours;
    private ArrayList<NamedItem> webConferenceList;
    private Context context;
    private Activity activity;
    /**
     * Empty until the user picks a duration. getMeetNowInterval then falls back to the spinner's
     * current item.
     */
    private String selectedHour;
    private UserEmailContactAdapter userEmailContactAdapter;
    /**
     * Epoch milliseconds of the last background tap. It is also persisted through
     * Utils.saveMeetNfcTime, and doStartMeeting compares it with the current time to decide
     * whether the tap can still be used.
     */
    private static long nfcTime;
    /**
     * Holds a boolean as text. checkMeetingClientStatus and checkConfiguration compare it,
     * ignoring case, with String.valueOf(true) or String.valueOf(false).
     */
    private String currentOnGoingMeetingStatus;
    private String currentOnGoingMeetingId;
    /**
     * Starts as an empty string and is set only when createZoomMeeting succeeds. It is passed to
     * every AdhocMeetingCreationTask, so a meeting without Zoom is created with an empty join URL.
     */
    private String zoomJoinUrl;
    private String deviceType;
    /**
     * Static and true after a tap that came in while this screen was not waiting for one. It
     * decides whether failure paths keep nfcData and which fields the back navigation passes on.
     */
    private static Boolean isBackgroundNfcTap = false;
    private ProfileData profileData;
    private AlertDialog locationListDialog;
    private String nfcWorkspaceId;
    private String nfcWorkspaceName;
    private String nfcWorkspaceEmail;
    private String deviceId;
    private String deviceName;
    private String deviceIp;
    /**
     * Starts false. It is filled from the bundle or from nfcSuccess, or worked out in
     * doGetLocationListTask. checkConfiguration refuses to book when it is false.
     */
    private Boolean isLicensedWorkspace;
    private Boolean isLicenceInfoAvailable;
    /**
     * Compared against "Installed", "NotInstalled", "NotSupported" and "NoUserLoggedIn" in
     * checkMeetingClientStatus. The bundle default is an empty string.
     */
    private String serviceStatus;
    private MeetItem meetItem;
    private String meetingName;
    private List<String> intervals;
    /**
     * Interval in minutes passed to GetUserStatusTask with each attendee's one-hour status window.
     */
    private static final int MAX_INTERVAL = 60;
    /**
     * The chosen web conference. checkConfiguration and getMeetingSlot start the Zoom path when
     * its name equals "Zoom", ignoring case; createAdhocMeeting sends its id.
     */
    private NamedItem selectedWebConference = null;
    private TextView tvLocationSelect;
    private TextView tvLocation;
    private TextView webconferenceText;
    /**
     * Filled by doGetLocationListTask and sorted by name. In picker mode a "no workspace" entry is
     * put at index 0.
     */
    private ArrayList<WorkSpaceItem> locationList = new ArrayList<WorkSpaceItem>();
    /**
     * Attendees added so far. The RecyclerView adapter shows this list, isDuplicateEmail scans it,
     * AdhocMeetingCreationTask receives it and configureZoom stores it as JSON.
     */
    private ArrayList<UserItem> userList = new ArrayList<>();
    private ArrayList<String> hDurationList = new ArrayList<>();
    /**
     * Workspace used as the meeting list filter. It is handed back on navigation and replaced by
     * the tapped workspace when that workspace has a name.
     */
    private WorkSpaceItem currentLocation = null;

    private NfcDeviceViewModel nfcDeviceViewModel;


    /**
     * Sets the starting state that other methods depend on. An empty selectedHour means "no
     * duration picked yet", zoomJoinUrl starts empty, and both licence flags stay false until the
     * bundle, nfcSuccess or the location lookup sets them.
     */
    public AdhocMeetingFragment() {
        // Required empty public constructor
        zoomJoinUrl = "";
        selectedHour = "";
        isLicensedWorkspace = false;
        isLicenceInfoAvailable = false;
        skipHourInitial = true;
    }

    /**
     * Use this factory method to create a new instance of this fragment using the
     * provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AdhocMeetingFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static AdhocMeetingFragment newInstance(String param1, String param2) {
        // Puts the two strings under ARG_PARAM1 and ARG_PARAM2, which onCreate reads back into
        // mParam1 and mParam2.
        AdhocMeetingFragment fragment = new AdhocMeetingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_adhoc_meeting, container, false);
        // Builds the screen in three steps. It first restores state, either from navigation
        // arguments or, when there are none, from preferences after an ACTION_VIEW intent. It then
        // wires the views and listeners, and finally sets the duration spinner and the button
        // state.
        Logger.log(Logger.Level.Info, this, "Opening Meet Now screen");

        context = getContext();
        activity = getActivity();
        // The same preferences file that configureZoom writes into and that the ACTION_VIEW branch
        // below reads from.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);

        progressDialogUtils = new ProgressDialogUtils(getActivity());
        // The ViewModel is scoped to the activity, so NFC results delivered at activity level
        // reach this fragment through the observers that doStartMeeting registers.
        nfcDeviceViewModel = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);

        btnStart = view.findViewById(R.id.btn_meetNow);
        btnStart.setOnClickListener(this);

        // Kept in a field because the Meet Now branch of onClick does nothing when there were no
        // arguments.
        bundle = getArguments();
        if (bundle != null) {
            deviceDataItem = bundle.getParcelable("DeviceDataItem");
            if (deviceDataItem != null) {
                deviceIp = deviceDataItem.getNetworkAddress();
                deviceId = deviceDataItem.getDeviceId();
                deviceName = deviceDataItem.getDeviceName();
                nfcWorkspaceId = deviceDataItem.getWorkSpaceID();
                nfcWorkspaceName = deviceDataItem.getWorkSpaceName();
                nfcWorkspaceEmail = deviceDataItem.getWorkspaceEmail();
                isLicensedWorkspace = deviceDataItem.getIsLicensedWorkspace();
                isLicenceInfoAvailable = deviceDataItem.getIsLicenceInfoAvailable();
            }
            nfcData = bundle.getParcelable("NfcData");
            isBackgroundNfcTap = bundle.getBoolean("IsBackgroundTap",false);
            // When the key is missing, the default is the text "false", so
            // checkMeetingClientStatus treats the room as having no meeting in progress.
            currentOnGoingMeetingStatus = bundle.getString("MeetingInProgress", String.valueOf(false));
            currentOnGoingMeetingId = bundle.getString("MeetingId", null);
            serviceStatus = bundle.getString("ServiceStatus", "");
            meetingName = bundle.getString("MeetingName", "");
            String filterName = bundle.getString("FilteringWorkspaceName", "");
            String filterId = bundle.getString("FilteringWorkspaceId", "");
            String filterEmail = bundle.getString("FilteringWorkspaceEmail", "");
            // Any filter key that is missing becomes an empty string, so currentLocation is never
            // null on this path.
            currentLocation = new WorkSpaceItem();
            currentLocation.setSpaceId(filterId);
            currentLocation.setSpaceName(filterName);
            currentLocation.setSpaceEmail(filterEmail);

            // The profile stores the id of the last chosen option, and the same value is used as
            // both id and name here. For example, a stored "Zoom" gives NamedItem("Zoom", "Zoom"),
            // whose name then sends checkConfiguration down the Zoom path. A blank value gives an
            // item with empty id and name.
            if(profileData.getWebConference() != null && profileData.getWebConference().trim().length() > 0){
                selectedWebConference = new NamedItem(profileData.getWebConference(), profileData.getWebConference());
            }else{
                selectedWebConference = new NamedItem("", "");
            }

        } else {
            // With no arguments, only an ACTION_VIEW intent is handled. Its branch reads back the
            // keys that configureZoom stored before it opened the browser.
            Activity activity = (Activity) context;
            Intent intent = activity.getIntent();
            String action = intent.getAction();
            String dataString = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri.parse(dataString);

                // Clearing the action means a later onCreateView that sees the same activity
                // intent skips this restore branch.
                intent.setAction(null);

                // A one-hour window from now, used only for the getZoomToken call at the end of
                // this branch.
                Date startDate = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(startDate);
                c.add(Calendar.HOUR_OF_DAY, 1);
                Date endDate = c.getTime();

                String finishTime = getDateTime(endDate);
                String startTime = getDateTime(startDate);

                //Resetting zoomRedirectFlag
                profileData.setZoomRedirectFlag("");
                // Saves the cleared redirect flag that configureZoom had set to this class name.
                profileData.setProfileData(sharedPreferences);

                currentOnGoingMeetingStatus = sharedPreferences.getString("MeetingStatus", "");
                currentOnGoingMeetingId = sharedPreferences.getString("MeetingId", "");
                nfcWorkspaceId = sharedPreferences.getString("WorkspaceId", "");
                nfcWorkspaceName = sharedPreferences.getString("WorkspaceName", "");
                nfcWorkspaceEmail = sharedPreferences.getString("WorkspaceEmail", "");
                currentLocation = new WorkSpaceItem();
                currentLocation.setSpaceId(sharedPreferences.getString("currentSelectionWorkspaceId", ""));
                currentLocation.setSpaceName(sharedPreferences.getString("currentSelectionWorkspaceName", ""));
                currentLocation.setSpaceEmail(sharedPreferences.getString("currentSelectionWorkspaceEmail", ""));
                deviceId = sharedPreferences.getString("DeviceId", "");
                deviceName = sharedPreferences.getString("DeviceName", "");
                meetingName = sharedPreferences.getString("MeetingName", "");

                Gson gson = new Gson();

                Type type = new TypeToken<List<UserItem>>() {}.getType();
                // Gson turns the stored JSON back into the attendee list. configureZoom wrote it
                // from userList with the same element type.
                userList = (ArrayList<UserItem>) gson.fromJson(sharedPreferences.getString("AttendeeList", ""), type);

                // configureZoom stores only the option name, so the item is rebuilt from that
                // single value.
                selectedWebConference = new NamedItem(sharedPreferences.getString("webConference", ""));

                nfcData = gson.fromJson(sharedPreferences.getString("nfcData", ""), NfcData.class);
                isBackgroundNfcTap = sharedPreferences.getBoolean("IsBackgroundTap", false);
                deviceDataItem = gson.fromJson(sharedPreferences.getString("deviceDataItem", ""), DeviceDataItem.class);

                // Continues the Zoom path with the restored state. getZoomToken either creates the
                // Zoom meeting or starts configureZoom again.
                getZoomToken(startTime,finishTime);

            }
        }

        // A saved tap time is reused only when a tap is also present and the saved time is
        // non-zero. Otherwise the stored time is reset to 0.
        if(nfcData != null && Utils.getMeetNfcTime(context) != 0){
             nfcTime = Utils.getMeetNfcTime(context);
        }else {
            Utils.saveMeetNfcTime(context, 0L);
        }

        // The title, menu, back and print settings views belong to the activity layout, not this
        // fragment's layout, so they are looked up on the activity.
        tittle =  activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.meet_now);

        buttonMenu = (ImageView) activity.findViewById(R.id.btnmenu);
        buttonBack = (ImageView) activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        printSettings = (ImageView) activity.findViewById(R.id.btn_PrintSettings);
        printSettings.setVisibility(View.GONE);
        tvSubject = view.findViewById(R.id.edt_subject);
        tvSelectWebConference = view.findViewById(R.id.selectWebConference);
        tvWebConference = view.findViewById(R.id.tvWebConference);
        userListView = (RecyclerView) view.findViewById(R.id.user_list);
        addUser = (ImageButton) view.findViewById(R.id.attendee_add);
        webconferenceText = view.findViewById(R.id.webConference);

        userEmail = (AutoCompleteTextView) view.findViewById(R.id.edt_user_email);
        userEmail.setThreshold(0);
        // This watcher only switches the add-attendee icon. The MS365 watcher below is added on
        // top of it when that login is used.
        userEmail.addTextChangedListener(emailsTextWatcher);
        displayDropdown();

        // Choosing a suggestion adds the attendee at once, through the same duplicate check and
        // status lookup as the add button.
        userEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Moving focus to the fragment root takes it off the email field, and the focus
                // listener from displayDropdown then closes the drop-down.
                if (AdhocMeetingFragment.this.getView() != null) {
                    AdhocMeetingFragment.this.getView().setFocusableInTouchMode(true);
                    AdhocMeetingFragment.this.getView().requestFocus();
                }
                final String email = userEmailContactAdapter.getItem(position).getUserEmail();
               // Only a valid, non-empty address goes further. Anything else does nothing, and the
               // keyboard stays open.
               if (Utils.isValidEmail(email) && email != null && !email.isEmpty()) {
                    if (!isDuplicateEmail(email)) {
                        UserItem userItem = new UserItem();
                        userItem.setUserEmail(email);
                        userEmail.setText("");
                        addUser.setImageResource(R.drawable.icon_email_list_add_disable_1x);
                        // The status window runs from now to one hour later, written as UTC
                        // strings by getDateTime.
                        Date startDate = new Date();
                        Calendar c = Calendar.getInstance();
                        c.setTime(startDate);
                        c.add(Calendar.HOUR_OF_DAY, 1);
                        Date endDate = c.getTime();

                        String finishTime = getDateTime(endDate);
                        String startTime = getDateTime(startDate);

                        // The attendee is added only in getUserStatus's success callback, so no
                        // row appears when there is no network or the lookup fails.
                        getUserStatus(startTime, finishTime, userItem);
                    } else {
                        Utils.showDialog(context, context.getString(R.string.msg_duplicate_email));
                    }
                    KeyboardUtils.hideSoftKeyboard(activity, addUser);
                    userEmail.dismissDropDown();
                }
            }
        });

        // With an MS365 login, a second watcher asks the directory for matches as the user types.
        if ((Utils.isMS365Login(context))){

            userEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    String inputText = userEmail.getText().toString().trim();
                    // isPerformingCompletion is true while the field's text is being replaced by a
                    // chosen suggestion. Skipping that case avoids a search for the text just
                    // picked.
                    if(!userEmail.isPerformingCompletion()){

                        // Characters were removed and none were inserted, for example a backspace
                        // (before 1, count 0) or the setText("") after an attendee is added. The
                        // recent contacts are then loaded again.
                        if(before>0&&count==0){
                           getAttendeeList();
                            displayDropdown();
                    }
                        else if (count > 0 && !inputText.isEmpty()){
                            getUserSuggestion(inputText);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        webconferenceText.setText(context.getString(R.string.web_conference) + ":");

        tvSubject.addTextChangedListener(subjectTextWatcher);
        addUser.setOnClickListener(this);
        tvSelectWebConference.setOnClickListener(this);
        userListView.setHasFixedSize(true);
        userListView.setLayoutManager(new LinearLayoutManager(context));

        // Starts the request for recent contacts. The suggestion adapter is attached only when the
        // response arrives.
        getAttendeeList();

        // Shows whatever userList holds now: an empty list, or the attendees restored in the
        // ACTION_VIEW branch.
        adapter = new UserListAdapter(context, userList);
        adapter.seUserDeleteCallbackInterface(this);
        userListView.setAdapter(adapter);

        // Index 0 has an empty id and means no web conference. The order here must match the index
        // that the list dialog returns in displayWebConferenceList. Google sign-ins get Google
        // Meet and Zoom, other sign-ins get Teams and Zoom.
        webConferenceList = new ArrayList<>();
        webConferenceList.add(0, new NamedItem(context.getString(R.string.no_web_conference), ""));
        if(!Utils.isGSuiteLogin(context)) {
            webConferenceList.add(new NamedItem(context.getString(R.string.web_conference_teams), "Teams"));
            webConferenceList.add(new NamedItem(context.getString(R.string.web_conference_zoom), "Zoom"));
        } else {
            webConferenceList.add(new NamedItem(context.getString(R.string.web_conference_google_meet), "Google Meet"));
            webConferenceList.add(new NamedItem(context.getString(R.string.web_conference_zoom), "Zoom"));
        }

        // meetingName is never null on the paths above, because both bundle and preferences
        // default to an empty string. A restored subject also enables the button through
        // subjectTextWatcher.
        if(meetingName != null){
            tvSubject.setText(meetingName);
        }

        if(selectedWebConference != null) {
            tvWebConference.setText(selectedWebConference.getName());
        }

        spinnerHours = (Spinner) view.findViewById(R.id.spinner_duration_hours);

        String minutes = getString(R.string.minutes);

        // Five labels from 15 to 90 minutes. Each begins with its number of minutes and a space,
        // which is what getMeetNowInterval parses; "90 minutes" gives 90.
        hDurationList = new ArrayList<>();
        hDurationList.add("15" + " " + minutes);
        hDurationList.add("30" + " " + minutes);
        hDurationList.add("45" + " " + minutes);
        hDurationList.add("60" + " " + minutes);
        hDurationList.add("90" + " " + minutes);

        hoursArrayAdapter = new ArrayAdapter<String>(context,R.layout.meet_now_duratioin_spinner,hDurationList);
        hoursArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerHours.setAdapter(hoursArrayAdapter);
        hoursArrayAdapter.notifyDataSetChanged();

        // getPosition finds the label only if this string is built the same way as the list
        // entries. If they do not match, it returns -1.
        int spinnerPosition = hoursArrayAdapter.getPosition("60 " + minutes);
        spinnerHours.setSelection(spinnerPosition);
        // The listener is attached after the default selection is set. Because of skipHourInitial,
        // the first callback still leaves selectedHour empty.
        notifyTimeChanged();

        // The start button stays disabled until the subject has text other than spaces.
        updateButtonState();

        return view;
    }

    /**
     * Clears the static tap, so a later instance does not reuse it, and closes any open suggestion
     * popup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        nfcData = null;
        if(userEmail!=null){
            userEmail.dismissDropDown();
        }
    }

    /**
     * Putting focus on the root view keeps the email field unfocused when the screen returns, so
     * its focus listener does not open the drop-down.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    }

    /**
     * Checks the start button state again after every subject edit.
     */
    private final TextWatcher subjectTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    };

    /**
     * The add icon turns active only while the trimmed text is a valid address, and inactive for
     * anything else, including an empty field.
     */
    private final TextWatcher emailsTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if(Utils.isValidEmail(userEmail.getText().toString().trim())){
                addUser.setImageResource(R.drawable.icon_list_add);
            }else{
                addUser.setImageResource(R.drawable.icon_email_list_add_disable_1x);
            }
        }
    };

    /**
     * Installs a focus listener and a click listener on the email field. Both call showDropDown
     * with a 200 ms delay through postDelayed; losing focus closes the drop-down.
     */
    private void displayDropdown() {
        userEmail.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                userEmail.dismissDropDown();
            }

            if (hasFocus) {
                // With a Google sign-in, the list shown on focus is cut to the first five filtered
                // items (12 matches leave 5), and the adapter's full list is reset to the recent
                // contacts.
                if (Utils.isGSuiteLogin(context) && userEmailContactAdapter != null && userEmailContactAdapter.filteredData!=null){
                    ArrayList<UserItem>  suggestion = new ArrayList<>(userEmailContactAdapter.filteredData.subList(0, Math.min(5,userEmailContactAdapter.filteredData.size())));
                    userEmailContactAdapter.fullListData = userContactList;
                    userEmailContactAdapter.filteredData = suggestion;
                }
                userEmail.postDelayed(() -> {
                    userEmail.showDropDown();
                }, 200);
            }
        });
        // A tap on a field that already has focus does not fire the focus listener, so the click
        // listener opens the drop-down again.
        userEmail.setOnClickListener(view -> {
            userEmail.postDelayed(() -> {
                userEmail.showDropDown();
            }, 200);
        });
    }

    /**
     * Returns the chosen duration in minutes by taking the number before the first space. "45
     * minutes" splits into "45" and "minutes" and gives 45. checkConfiguration uses it for the
     * meeting end time.
     */
    private int getMeetNowInterval(){
        // The initial spinner selection is skipped, so fall back to the item currently shown
        String hour = selectedHour.isEmpty() ? (String) spinnerHours.getSelectedItem() : selectedHour;
        return Integer.parseInt(hour.split(" ")[0]);
    }

    /**
     * Records the duration the user picks. The label is stored as it is, and getMeetNowInterval
     * parses it later.
     */
    private void notifyTimeChanged(){
        spinnerHours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if(skipHourInitial){
                    skipHourInitial = false;
                    return;
                }

                try {
                    selectedHour = (String)adapterView.getItemAtPosition(pos);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }           }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Handles four views: the toolbar back button, the add-attendee button, the Meet Now button
     * and the web conference selector.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnback:
                // Goes back to the meeting list. The button is enabled again first, so the screen
                // is usable if the user returns to it.
                btnStart.setEnabled(true);
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                Bundle manualBackBundle = new Bundle();
                
                // The device, meeting and licence state is handed back, with IsManualBack set to
                // true, only after a background tap. Otherwise the bundle carries just the
                // workspace filter.
                if (isBackgroundNfcTap)
                {
                    manualBackBundle.putString("DeviceId", deviceId);
                    manualBackBundle.putParcelable("NfcData", nfcData);
                    manualBackBundle.putParcelable("DeviceDataItem", deviceDataItem);
                    manualBackBundle.putParcelable("MeetItem", meetItem);
                    manualBackBundle.putString("MeetingInProgress", currentOnGoingMeetingStatus);
                    manualBackBundle.putString("MeetingId", currentOnGoingMeetingId);
                    manualBackBundle.putString("ServiceStatus", serviceStatus);
                    manualBackBundle.putBoolean("isBackgroundTap",isBackgroundNfcTap);
                    manualBackBundle.putString("WorkspaceId", nfcWorkspaceId);
                    manualBackBundle.putString("WorkspaceName", nfcWorkspaceName);
                    manualBackBundle.putBoolean("IsLicensedWorkspace", isLicensedWorkspace);
                    manualBackBundle.putBoolean("IsLicenseInfoAvailable", isLicenceInfoAvailable);
                    manualBackBundle.putBoolean("IsManualBack", true);
                }
                if (currentLocation != null)
                {
                    manualBackBundle.putString("FilteringWorkspaceName", currentLocation.getSpaceName());
                    manualBackBundle.putString("FilteringWorkspaceId", currentLocation.getSpaceId());
                    manualBackBundle.putString("FilteringWorkspaceEmail", currentLocation.getSpaceEmail());
                }

                NavManager.getInstance().navigateToView(R.id.action_adhocMeetingFragment_to_meetingListFragment, manualBackBundle);
                break;
            case R.id.attendee_add:
                if (AdhocMeetingFragment.this.getView() != null) {
                    AdhocMeetingFragment.this.getView().setFocusableInTouchMode(true);
                    AdhocMeetingFragment.this.getView().requestFocus();
                }

                // Does the same as choosing a suggestion, but uses the typed text. An invalid
                // address does nothing at all.
                final String email = userEmail.getText().toString().trim();
                if (Utils.isValidEmail(email) && email != null && !email.isEmpty()) {
                    if (!isDuplicateEmail(email)) {
                        userEmail.dismissDropDown();
                        UserItem userItem = new UserItem();
                        userItem.setUserEmail(email);
                        userEmail.setText("");
                        addUser.setImageResource(R.drawable.icon_email_list_add_disable_1x);
                        Date startDate = new Date();
                        Calendar c = Calendar.getInstance();
                        c.setTime(startDate);
                        c.add(Calendar.HOUR_OF_DAY, 1);
                        Date endDate = c.getTime();

                        String finishTime = getDateTime(endDate);
                        getUserStatus(getDateTime(startDate), finishTime, userItem);
                    } else {
                        Utils.showDialog(context, context.getString(R.string.msg_duplicate_email));
                    }
                    KeyboardUtils.hideSoftKeyboard(activity, addUser);
                }
                break;
            case R.id.btn_meetNow:
                // Without a network only an error dialog is shown. When the screen was opened
                // without arguments, pressing the button does nothing.
                if (!NetworkUtils.isActiveNetwork(activity)) {
                    Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                } else {
                        if(bundle != null) {
                            // Disabled so a second press cannot start the flow again while it
                            // runs. The failure and prompt paths below turn it back on.
                            btnStart.setEnabled(false);
                        // An expired token is refreshed before starting. With no refresh token, or
                        // when the refresh throws, doSessionOut logs the user out.
                        if (AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                            if (profileData.getRefreshToken() != null) {
                                try {
                                    new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                                        @Override
                                        public void onSuccessFully(Object data, Context context) {
                                            /*check role modified if yes login again
                                            * else do startMeeting()
                                            * */
                                            if (profileData.getRoleModified()) {
                                                // When the role has changed, the flag is set, the
                                                // profile is saved and MainActivity is opened
                                                // instead of starting the meeting.
                                                profileData.setFreeVersion(true);
                                                profileData.setProfileData(sharedPreferences);
                                                Intent intent = new Intent(activity, MainActivity.class);
                                                startActivity(intent);
                                            } else {
                                                // doStartMeeting changes views, so it is run through
                                                // runOnUiThread.
                                                activity.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        doStartMeeting();
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onFailed(Object data, Context context) {
                                            doSessionOut();
                                        }

                                        @Override
                                        public void onFailed(Object data, String status, String msg, Context context) {
                                            // This failure variant only turns the button back on;
                                            // it does not log the user out.
                                            btnStart.setEnabled(true);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    doSessionOut();

                                }

                            } else {
                                doSessionOut();
                            }
                        } else {
                            doStartMeeting();
                        }
                    }
                }
                break;
            case R.id.selectWebConference:
                // Blocks a quick second tap from opening two dialogs, then moves focus off the
                // email field before the list is shown.
                Utils.preventDoubleClick(view);
                if (AdhocMeetingFragment.this.getView() != null)
                {
                    AdhocMeetingFragment.this.getView().setFocusableInTouchMode(true);
                    AdhocMeetingFragment.this.getView().requestFocus();
                }
                displayWebConferenceList();
                break;
            default:
                break;
        }
    }

    /**
     * Shows webConferenceList with the current choice marked. The chosen id is saved in the
     * profile, so the next onCreateView with arguments starts with the same option.
     */
    private void displayWebConferenceList()
    {
        Utils.showListDialog(getActivity(), context.getString(R.string.web_conference), webConferenceList, selectedWebConference, new Utils.DialogCallbacks() {
            @Override
            public void onOkClick(DialogInterface dialogInterface, int which) {
                // which is an index into webConferenceList, so index 0 means no web conference.
                selectedWebConference = webConferenceList.get(which);
                profileData.setWebConference(selectedWebConference.getId());
                profileData.setProfileData(sharedPreferences);
                tvWebConference.setText(selectedWebConference.getName());
            }

            @Override
            public void onCancelClick(DialogInterface dialogInterface, int which) {

            }
        });


    }

    /**
     * Loads recent contacts into the suggestion field. In MS365 mode this runs on every deletion,
     * so going offline shows the network dialog once per deletion.
     */
    private void getAttendeeList()
    {
        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            return;
        }
        String token = profileData.getAuth0Token();

        GetRecentPeopleTask peopleTask = new GetRecentPeopleTask(context, token);

        peopleTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object data, Context context) {
                // Each response replaces both the contact list and the adapter, and the field's
                // adapter is swapped for the new one.
                userContactList = (ArrayList<UserItem>) data;
                userEmailContactAdapter = new UserEmailContactAdapter(context, userContactList);
                userEmail.setAdapter(userEmailContactAdapter);

            }
        });
        peopleTask.execute();
    }

    /**
     * Starts one directory search per qualifying text change. Each response replaces the adapter
     * and opens the drop-down, so the list shown comes from whichever response arrives last.
     */
    private void getUserSuggestion(String query)
    {
        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            return;
        }
        String token = profileData.getAuth0Token();

        GetUsersListTask peopleTask = new GetUsersListTask(context, query, token);

        peopleTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object data, Context context) {
                searchResults = (ArrayList<UserItem>) data;
                userEmailContactAdapter = new UserEmailContactAdapter(context, searchResults);
                userEmail.setAdapter(userEmailContactAdapter);
                userEmail.showDropDown();
            }
        });
        peopleTask.execute();


    }

    /**
     * Shows the progress dialog, refreshes the token if needed, then runs doGetLocationListTask
     * with the same two flags. isNfc selects licence checking rather than the workspace picker.
     */
    private void displayLocationList(Boolean isBackgroundNfcTap, Boolean isNfc)
    {
        String progressMessage = context.getString(R.string.msg_please_wait);
        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            return;
        }
        progressDialogUtils.showProgressDialog(progressMessage);

        // A valid token skips the refresh. The progress dialog stays up until
        // doGetLocationListTask's callbacks hide it.
        if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate()))
        {
            doGetLocationListTask(isBackgroundNfcTap, isNfc);
            return;
        }

        if (profileData.getRefreshToken() != null)
        {
            try
            {
                new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks()
                {
                    @Override
                    public void onSuccessFully(Object data, Context context) {
                        // As in onClick, a changed role restarts MainActivity instead of going on.
                        if (profileData.getRoleModified()) {
                            profileData.setFreeVersion(true);
                            profileData.setProfileData(sharedPreferences);
                            Intent intent = new Intent(activity, MainActivity.class);
                            startActivity(intent);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    doGetLocationListTask(isBackgroundNfcTap, isNfc);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Object data, Context context)
                    {
                        progressDialogUtils.hideProgressDialog();
                        doSessionOut();
                    }

                    @Override
                    public void onFailed(Object data, String status, String msg, Context context)
                    {

                    }
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();
                progressDialogUtils.hideProgressDialog();
                doSessionOut();
            }
        }
        else
        {
            progressDialogUtils.hideProgressDialog();
            doSessionOut();
        }
    }

    /**
     * Loads the workspace list and works in one of two modes. In NFC mode it decides whether the
     * tapped workspace is licensed. Otherwise it shows a picker that sets currentLocation.
     */
    private void doGetLocationListTask(Boolean isBackgroundNfcTap, Boolean isNfc)
    {
        String token = profileData.getAuth0Token();

        GetSpaceListTask spaceListTask = new GetSpaceListTask(context, token, null, true);

        spaceListTask.registerOnFinishCallBackListener(new MobileApiCallbacks()
        {
            @Override
            public void onSuccessFully(Object data, Context context)
            {
                progressDialogUtils.hideProgressDialog();
                locationList = (ArrayList<WorkSpaceItem>) data;
                // Sorted by name before either mode uses it.
                Collections.sort(locationList, WorkSpaceItem.NameComparator);

                // The tapped workspace counts as licensed when its id is in the returned list,
                // ignoring case. For ids "A" and "B", a tapped "b" is licensed and "C" is not. A
                // foreground tap then goes on to checkMeetingClientStatus; a background tap stops
                // here.
                if(isNfc)
                {
                    Boolean editEnable = false;
                    for (WorkSpaceItem item : locationList)
                    {
                        if (item.getSpaceId().equalsIgnoreCase(nfcWorkspaceId))
                        {
                            editEnable = true;
                            break;
                        }
                    }
                    if (editEnable)
                    {
                        isLicensedWorkspace = true;
                    }
                    else
                    {
                        isLicensedWorkspace = false;
                    }
                    isLicenceInfoAvailable = true;
                    if(!isBackgroundNfcTap)
                    {
                        checkMeetingClientStatus();
                    }
                    return;
                }

                // The "no workspace" entry, with an empty id, is added after sorting, so it stays
                // first and the dialog index still maps straight onto locationList.
                WorkSpaceItem spaceItem = new WorkSpaceItem();
                spaceItem.setSpaceName(context.getString(R.string.no_workspace));
                spaceItem.setSpaceId("");
                locationList.add(0, spaceItem);

                Utils.showWorkSpacesDialog(getActivity(), context.getString(R.string.tv_location), locationList, currentLocation, 70, new Utils.DialogCallbacks() {
                    @Override
                    public void onOkClick(DialogInterface dialogInterface, int which) {
                        // which indexes locationList with the extra first entry, so 0 picks "no
                        // workspace".
                        currentLocation = locationList.get(which);
                        updateButtonState();
                    }

                    @Override
                    public void onCancelClick(DialogInterface dialogInterface, int which) {
                    }
                });
            }

            @Override
            public void onFailed(Object data, Context context)
            {
                progressDialogUtils.hideProgressDialog();
                // Volley network and no-connection errors get the network dialog. Any other error,
                // including null, gets the general failure dialog.
                if (data != null)
                {
                    if ((data instanceof NetworkError) || (data instanceof NoConnectionError))
                    {
                        Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                    }
                    else
                    {
                        Utils.showDialog(context, context.getString(R.string.alert_failure_message));
                    }
                }
                else
                {
                    Utils.showDialog(context, context.getString(R.string.alert_failure_message));
                }
            }

            @Override
            public void onFailed(Object data, String status, String msg, Context context)
            {
                progressDialogUtils.hideProgressDialog();
                // The status is compared as text. A 503 shows maintenance information only when
                // the profile mode is "MAINTENANCE". A 500 asks GetMaintenanceInfo first. Any
                // other status shows the general failure dialog.
                if (status.equals("503"))
                {
                    if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE"))
                    {
                        Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                    } else {

                        Utils.showDialog(context, context.getString(R.string.alert_failure_message));
                    }
                }
                else if (status.equals("500"))
                {
                    // After the maintenance lookup returns, the profile mode is checked again to
                    // choose between the maintenance dialog and the failure dialog.
                    GetMaintenanceInfo maintenanceInfo = new GetMaintenanceInfo(context, true);
                    maintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks()
                    {
                        @Override
                        public void onSuccessFully(Object data, Context context)
                        {
                            Log.d("GETMAINTENANCEINFO success", data.toString());
                            if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE"))
                            {
                                Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                            } else {
                                Utils.showDialog(context, context.getString(R.string.alert_failure_message));
                            }
                        }

                        @Override
                        public void onFailed(Object data, Context context)
                        {
                            if (data != null)
                            {
                                Log.d("GETMAINTENANCEINFO Failed", data.toString());
                                if ((data instanceof NetworkError) || (data instanceof NoConnectionError))
                                {
                                    Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                                }
                                else
                                {
                                    Utils.showDialog(context, context.getString(R.string.alert_failure_message));
                                }
                            }
                            else
                            {
                                Utils.showDialog(context, context.getString(R.string.alert_failure_message));
                            }

                        }

                        @Override
                        public void onFailed(Object data, String status, String msg, Context context)
                        {
                            if (data != null)
                            {
                                Log.d("GETMAINTENANCEINFO Failed", status + "::" + msg + ":::" + data.toString());
                            }
                            else
                            {
                                Log.d("GETMAINTENANCEINFO Failed", status + "::" + msg + ":::");
                            }

                            Utils.showDialog(context, context.getString(R.string.alert_failure_message));
                        }
                    });
                    maintenanceInfo.execute();
                }
                else
                {
                    Utils.showDialog(context, context.getString(R.string.alert_failure_message));
                }
            }
        });
        spaceListTask.execute();
    }

    /**
     * Turns the start button back on before logging out through Auth0Login.
     */
    private void doSessionOut()
    {
        btnStart.setEnabled(true);
        Auth0Login login = new Auth0Login();
        login.logout(context);
    }

    /**
     * The enabled state and the look both depend only on whether the trimmed subject is empty.
     * Attendees, duration and workspace do not affect it.
     */
    private void updateButtonState()
    {
        if(String.valueOf(tvSubject.getText()).trim().isEmpty())
        {
            btnStart.setEnabled(false);
            btnStart.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            btnStart.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
        }
        else
        {
            btnStart.setEnabled(true);
            btnStart.setTextColor(activity.getColor(R.color.white));
            btnStart.setBackground(activity.getDrawable(R.drawable.button_enable));
        }
    }

    /**
     * The adapter passes back its updated list. The fragment takes that list and builds a new
     * adapter, so isDuplicateEmail and meeting creation see the deletion.
     */
    @Override
    public void onClickDeleteUser(ArrayList<UserItem> userList)
    {
        if (AdhocMeetingFragment.this.getView() != null)
        {
            AdhocMeetingFragment.this.getView().setFocusableInTouchMode(true);
            AdhocMeetingFragment.this.getView().requestFocus();
        }
            this.userList = userList;
            adapter = new UserListAdapter(context, this.userList);
            adapter.seUserDeleteCallbackInterface(this);
            userListView.setAdapter(adapter);
    }

    /**
     * The comparison ignores letter case, so two spellings of an address that differ only in case
     * count as duplicates. An empty list returns false.
     */
    private Boolean isDuplicateEmail(String email) {

        for(UserItem item : userList) {
            String userEmail = item.getUserEmail();

            if(userEmail.equalsIgnoreCase(email)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps delivered through the ViewModel are always handled as foreground taps.
     */
    void nfcSuccess(NfcDeviceData data){
        nfcSuccess(data.getDeviceDataItem(), data.getNfcData(), true);
    }


    /**
     * Copies the tapped device's details into the fragment's fields. A foreground tap then checks
     * the device type and goes on to the meeting client check. A background tap only records the
     * tap time, so a later press of Meet Now can use it.
     */
    @Override
    public void nfcSuccess(DeviceDataItem deviceDataItem, NfcData data, Boolean isTapForeground)
    {
        if (deviceDataItem != null)
        {
            this.deviceDataItem = deviceDataItem;
            deviceId = deviceDataItem.getDeviceId();
            deviceIp = deviceDataItem.getNetworkAddress();
            deviceType = deviceDataItem.getDeviceType();
            // For type "mfp", ignoring case, the device name is used; for any other or null type,
            // the IoT agent name is used.
            if(deviceType!=null && deviceType.equalsIgnoreCase("mfp"))
            {
                deviceName = deviceDataItem.getDeviceName();
            }else {
                deviceName =  deviceDataItem.getIotAgentName();
            }

            currentOnGoingMeetingStatus = deviceDataItem.getMeetingInProgress();
            currentOnGoingMeetingId = deviceDataItem.getMeetingId();
            nfcWorkspaceId = deviceDataItem.getWorkSpaceID();
            nfcWorkspaceEmail = deviceDataItem.getWorkspaceEmail();
            nfcWorkspaceName = deviceDataItem.getWorkSpaceName();
            isLicensedWorkspace = deviceDataItem.getIsLicensedWorkspace();
            isLicenceInfoAvailable = deviceDataItem.getIsLicenceInfoAvailable();
            serviceStatus = deviceDataItem.getServiceStatus();
            // A saved meeting start id is dropped when the device reports no meeting, or a
            // different one. With a saved "m1", a reported "m2" or an empty id clears it together
            // with the saved meeting device item; a reported "m1" keeps it.
            if (profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty())
            {
                if (currentOnGoingMeetingId == null || currentOnGoingMeetingId.isEmpty())
                {
                    profileData.setMeetStartId("");
                    Utils.saveMeetingDeviceDataItem(context, null, "");
                    profileData.setProfileData(sharedPreferences);
                }
                else if (currentOnGoingMeetingId != null && !currentOnGoingMeetingId.equals(profileData.getMeetStartId()))
                {
                    profileData.setMeetStartId("");
                    Utils.saveMeetingDeviceDataItem(context, null, "");
                    profileData.setProfileData(sharedPreferences);
                }
            }
            // The tapped workspace replaces the location filter only when it has a name. The
            // button state is then checked again.
            if (nfcWorkspaceName != null && !nfcWorkspaceName.isEmpty())
            {
                currentLocation.setSpaceName(nfcWorkspaceName);
                currentLocation.setSpaceEmail(nfcWorkspaceEmail);
                currentLocation.setSpaceId(nfcWorkspaceId);
                updateButtonState();
            }

        }


        // The tap data is stored even when deviceDataItem was null, in which case the device
        // fields keep their earlier values.
        nfcData = data;
        if(isTapForeground)
        {
            // deviceType is set only when deviceDataItem is non-null; a null type goes to the
            // device type error below.
            if ("iwbagent".equalsIgnoreCase(deviceType))
            {
                checkMeetingClientStatus();
            }
            else
            {
                Utils.showDialog(context,Utils.getDeviceTypeError(this.deviceType , context));
                btnStart.setEnabled(true);
            }
        }
        else
        {
            // The tap time is kept both in the static field and in storage. Setting
            // isBackgroundNfcTap lets doStartMeeting use this tap without asking for another one.
            nfcTime = new Date().getTime();
            Utils.saveMeetNfcTime(context, nfcTime);
            setArguments(null);
            isBackgroundNfcTap = true;
            progressDialogUtils.hideProgressDialog();
            btnStart.setEnabled(true);

        }
    }

    /**
     * Only a background tap is discarded here. A foreground tap's data is left as it is.
     */
    public void clearNfcData(){
        if (isBackgroundNfcTap) {
            nfcData = null;
            setArguments(null);
            isBackgroundNfcTap = false;
        }
    }

    /**
     * Without a tap, the user is asked to tap and an observer handles the result. A tap is reused
     * when doStartMeeting finds it recent enough. If a dialog is already showing, the method
     * returns without asking and without observing.
     */
    private void doStartMeeting() {
        if (nfcData == null)
        {
            isBackgroundNfcTap = false;

            if (!Utils.isDialogShowing())
            {
                DataReader.promptForData(activity, profileData, R.string.tv_tap_nfc_for_meet);
            } else {
                return;
            }

            // The button is enabled while the app waits for a tap. The observer disables it again
            // as soon as a tap arrives.
            btnStart.setEnabled(true);

            // Each NFC result passes through nfcSuccess as a foreground tap, which continues to
            // checkMeetingClientStatus for a supported device.
            nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                @Override
                public void onChanged(NfcDeviceData nfcDeviceData) {
                    AdhocMeetingFragment.this.btnStart.setEnabled(false);
                    AdhocMeetingFragment.this.nfcSuccess(nfcDeviceData);
                    AdhocMeetingFragment.nfcDeviceData = null;
                }
            });
        }
        else
        {
            // Whole minutes since the tap, rounded down. A tap at 10:00:00 and a press at 10:05:50
            // give 5, so the tap is used. A press at 10:06:00 gives 6, so the tap is dropped and
            // the user is asked again.
            Date startTime = new Date(System.currentTimeMillis());
            long time = (startTime.getTime() - nfcTime)/1000/60;

            if (time <= 5)
            {
                checkMeetingClientStatus();
            } else
            {
                nfcData = null;
                isBackgroundNfcTap = false;
                if (!Utils.isDialogShowing())
                {
                    DataReader.promptForData(activity, profileData, R.string.tv_tap_nfc_for_meet);
                }else {
                    return;
                }

                btnStart.setEnabled(true);

                nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                    @Override
                    public void onChanged(NfcDeviceData nfcDeviceData) {
                        AdhocMeetingFragment.this.btnStart.setEnabled(false);
                        AdhocMeetingFragment.this.nfcSuccess(nfcDeviceData);
                        AdhocMeetingFragment.nfcDeviceData = null;

                    }
                });
            }
        }
    }

    /**
     * Goes on to checkConfiguration only when the meeting client is "Installed" (exact case for
     * the switch, any case for this test) and no meeting is in progress. Every other combination
     * ends here with the button enabled again.
     */
    private void checkMeetingClientStatus() {
        if (serviceStatus.equalsIgnoreCase("Installed")
                && currentOnGoingMeetingStatus.equalsIgnoreCase(String.valueOf(false)))
        {

            checkConfiguration();
        } else {
            progressDialogUtils.hideProgressDialog();
            switch (serviceStatus) {
                case "Installed":
                    if (currentOnGoingMeetingStatus.equalsIgnoreCase(String.valueOf(true)))
                    {
                        showMeetingRoomError();
                    }
                    break;
                case "NotInstalled":
                case "NotSupported":
                    // When the client is missing or unsupported, restoreInput asks for the
                    // device's default input to be restored, then an error dialog is shown.
                    restoreInput(deviceId);
                    Utils.showDialog(context, context.getString(R.string.error_meeting_client_not_installed));
                    break;
                case "NoUserLoggedIn":
                    // This error is shown only for a background tap. For a foreground tap the
                    // button is enabled again without a message.
                    if (isBackgroundNfcTap)
                    {
                        Utils.showDialog(context, context.getString(R.string.error_meeting_client_NoUserLoggedIn));
                    }
                    break;
                default:
                    break;
            }

            btnStart.setEnabled(true);
        }
    }

    private void checkConfiguration()
    {
        // Checks again for a meeting in progress, because nfcSuccess can reach
        // checkMeetingClientStatus from doGetLocationListTask.
        if (currentOnGoingMeetingStatus.equalsIgnoreCase(String.valueOf(true)))
        {
            progressDialogUtils.hideProgressDialog();
            showMeetingRoomError();
            btnStart.setEnabled(true);
        }
        else
        {
            if (isLicensedWorkspace)
            {
                // The end time is the start time plus the chosen duration. For example, 14:00 with
                // 45 minutes gives 14:45, and both are sent as UTC strings.
                Date startDate = new Date();
                Calendar c = Calendar.getInstance();
                c.setTime(startDate);
                c.add(Calendar.MINUTE, getMeetNowInterval());
                Date endDate = c.getTime();

                final String finishTime = getDateTime(endDate);
                final String startTime = getDateTime(startDate);

                if (nfcWorkspaceEmail != null) {
                    // An option named "Zoom" (ignoring case) goes through getZoomToken, and
                    // anything else goes straight to createAdhocMeeting. The choice is the same
                    // whether or not the workspace email is null.
                    if(selectedWebConference != null && selectedWebConference.getName().equalsIgnoreCase("Zoom")) {
                        getZoomToken(startTime, finishTime);
                    } else {
                        createAdhocMeeting(startTime, finishTime);
                    }
                } else {
                    if(selectedWebConference != null && selectedWebConference.getName().equalsIgnoreCase("Zoom")) {
                        getZoomToken(startTime, finishTime);
                    } else {
                        createAdhocMeeting(startTime, finishTime);
                    }
                }
            } else
            {
                progressDialogUtils.hideProgressDialog();
                Context context = this.context;
                Utils.showDialog(context, context.getString(R.string.error_no_workspace_license));
                btnStart.setEnabled(true);
            }
        }
    }




    /**
     * A known meeting id means the room is busy. Without one, the user is told they are not a
     * participant.
     */
    private void showMeetingRoomError()
    {
        if (currentOnGoingMeetingId != null && !currentOnGoingMeetingId.isEmpty()) {
            Utils.showDialog(context, context.getString(R.string.error_meeting_room_busy));
        }else {
            Utils.showDialog(context, context.getString(R.string.error_not_meeting_participant));
        }
    }

    /**
     * Gets a Zoom authorisation URL, saves this screen's state to preferences, and opens the URL
     * in a browser. After that, onCreateView's ACTION_VIEW branch restores the saved state and
     * calls getZoomToken again.
     */
    private void configureZoom() {

        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            btnStart.setEnabled(true);
            return;
        }

        String token = profileData.getAuth0Token();

        GetZoomUrlTask urlTask = new GetZoomUrlTask(context, token);
        urlTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {

            @Override
            public void onResponse(Object data, Context context) {
                Log.d("success", data.toString());

                // These keys must match those read in onCreateView's ACTION_VIEW branch. A key
                // written here but never read there is not restored.
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString("MeetingStatus", currentOnGoingMeetingStatus);
                editor.putString("MeetingId", currentOnGoingMeetingId);
                editor.putString("WorkspaceId", nfcWorkspaceId);
                editor.putString("WorkspaceName", nfcWorkspaceName);
                editor.putString("WorkspaceEmail", nfcWorkspaceEmail);
                editor.putString("currentSelectionWorkspaceName",currentLocation.getSpaceName());
                editor.putString("currentSelectionWorkspaceId", currentLocation.getSpaceId());
                editor.putString("currentSelectionWorkspaceEmail",currentLocation.getSpaceEmail());
                editor.putString("DeviceId", deviceId);
                editor.putString("DeviceIp", deviceIp);
                editor.putString("DeviceName", deviceName);
                editor.putString("MeetingName", tvSubject.getText().toString().trim());

                Gson gson = new Gson();
                String json = gson.toJson(userList);
                editor.putString("AttendeeList", json);

                // Only the option name is stored, and onCreateView rebuilds the item from it.
                editor.putString("webConference", selectedWebConference.getName());

                String nfcData_json = gson.toJson(nfcData);
                editor.putString("nfcData", nfcData_json);
                String deviceDataItem_json = gson.toJson(deviceDataItem);
                editor.putString("deviceDataItem", deviceDataItem_json);
                editor.putBoolean("IsBackgroundTap", isBackgroundNfcTap);
                editor.apply();

                progressDialogUtils.hideProgressDialog();
                // The returned URL gets a redirect_uri parameter appended and is opened with
                // ACTION_VIEW.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(data + "&redirect_uri=synappxgo://zoom/settings/callback/"));
                startActivity(intent);

                profileData.setZoomConfigured(true);
                // The redirect flag names this class. onCreateView clears it once the redirect has
                // been handled.
                profileData.setZoomRedirectFlag(AdhocMeetingFragment.class.getName());
                profileData.setProfileData(sharedPreferences);

            }

            @Override
            public void onError(Object data,String status, String message, Context context)
            {
                // On failure the foreground tap is dropped, Zoom is marked as not configured and
                // the button is enabled again.
                if (!isBackgroundNfcTap)
                {
                    nfcData = null;
                }

                Log.d("Failure", "Get Zoom Login URL" + status);

                profileData.setZoomConfigured(false);
                profileData.setProfileData(sharedPreferences);
                btnStart.setEnabled(true);
            }

        });
        urlTask.execute();

    }
    
    /**
     * Asks whether Zoom is linked. If it is, createZoomMeeting runs with the same start and end;
     * if not, configureZoom starts the set-up.
     */
    private void getZoomToken(String startDate, String endDate) {

        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            btnStart.setEnabled(true);
            return;
        }

        String token = profileData.getAuth0Token();

        GetZoomLinkStatus zoomLinkStatus = new GetZoomLinkStatus(context, token);
        zoomLinkStatus.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object data, Context context)
            {
                Log.d("success", "Zoom Link Status received :::" + profileData.getZoomLinked().toString());

                // Linking counts only when the response is non-empty and the profile's linked flag
                // is also true.
                if (data != null && !data.toString().isEmpty() && profileData.getZoomLinked())
                {
                    profileData.setZoomConfigured(true);
                    profileData.setProfileData(sharedPreferences);
                    createZoomMeeting(startDate, endDate);
                } else {
                    configureZoom();
                }
            }

            @Override
            public void onError(Object data,String status, String message, Context context)
            {
                Log.d("Failure", "Zoom Link Status received" + status);
                // When Zoom was configured and linked, a 401 whose message contains "session
                // expired" starts the set-up again, and any other error shows the Zoom failure
                // dialog. Otherwise the set-up always runs again.
                if (profileData.isZoomConfigured() && profileData.getZoomLinked()) {
                    if (status != null && message != null && status.equalsIgnoreCase("401") && (message.contains("session expired")))
                    {
                        configureZoom();
                    } else {

                        if (!isBackgroundNfcTap)
                            nfcData = null;
                        Utils.showDialog(context, context.getString(R.string.alert_zoom_Auth_Failure));
                        btnStart.setEnabled(true);
                    }
                } else {
                    configureZoom();
                }
            }

        });
        zoomLinkStatus.execute();
    }

    /**
     * Creates the Zoom meeting from the start time and subject only. The end time is passed on to
     * createAdhocMeeting.
     */
    private void createZoomMeeting(String startDate, String endDate)
    {
        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            btnStart.setEnabled(true);
            return;
        }

        final String meetingSubject = tvSubject.getText().toString().trim();
        CreateZoomMeeting zoomMeeting = new CreateZoomMeeting(context, profileData.getAuth0Token(), startDate, meetingSubject);

        zoomMeeting.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object data, Context context) {
                Log.d("success", "Zoom Join URL Created");
                // The join URL is kept in zoomJoinUrl so createAdhocMeeting sends it with the
                // booking.
                zoomJoinUrl = data.toString();
                createAdhocMeeting(startDate, endDate);
            }

            @Override
            public void onFailed(Object data, Context context) {
                if (!isBackgroundNfcTap)
                {
                    nfcData = null;
                }
                progressDialogUtils.hideProgressDialog();
                Log.d("Failure", "Zoom Join URL");
                Utils.showDialog(context, context.getString(R.string.alert_zoom_Auth_Failure));
                btnStart.setEnabled(true);
            }

            @Override
            public void onFailed(Object data, String status, String msg, Context context)
            {
                if (!isBackgroundNfcTap)
                {
                    nfcData = null;
                }
                progressDialogUtils.hideProgressDialog();
                Log.d("Failure", "Zoom Join URL");
                Utils.showDialog(context, context.getString(R.string.alert_zoom_Auth_Failure));
                btnStart.setEnabled(true);
            }

        });
        zoomMeeting.execute();
    }

    /**
     * Asks whether the tapped workspace is free for the requested interval. When it is, the end
     * time comes from the interval the server reports, and the Zoom or plain creation path
     * follows.
     */
    private void getMeetingSlot(Date startDate, int interval) {
        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            btnStart.setEnabled(true);
            return;
        }
        String loginToken = profileData.getIdpToken();
        WorkSpaceItem item = new WorkSpaceItem();
        item.setSpaceId(nfcWorkspaceId);
        item.setSpaceEmail(nfcWorkspaceEmail);
        item.setSpaceName(nfcWorkspaceName);

        String startTime = getDateTime(startDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // The schedule query always covers one hour from startDate, whatever the interval.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        Date d = calendar.getTime();

        String finishTime = getDateTime(d);

        GetMeetingScheduleTask meetingScheduleTask = new GetMeetingScheduleTask(context, loginToken, startTime, finishTime, item, interval);
        meetingScheduleTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {

            @Override
            public void onSuccessFully(Object data, Context context) {

                MeetingSchedule meetingSchedule = (MeetingSchedule) data;
                Boolean status = meetingSchedule.isAvailable();
                int nextInterval = meetingSchedule.getAvailableInterval();

                if (status)
                {
                    int interval = nextInterval ;
                    if (isBackgroundNfcTap)
                    {
                        // A background tap needs at least 15 free minutes. A reported 10 minutes
                        // gives the "room not available" error. A foreground tap takes any
                        // reported interval.
                        if (interval >= 15) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(startDate);
                            calendar.add(Calendar.MINUTE, interval);
                            Date endDate = calendar.getTime();

                            String finishTime = getDateTime(endDate);

                            if (selectedWebConference != null && selectedWebConference.getName().equalsIgnoreCase("Zoom")) {
                                if (profileData.isZoomConfigured()) {
                                    getZoomToken(startTime, finishTime);
                                } else {
                                    configureZoom();
                                }
                            } else {
                                createAdhocMeeting(startTime, finishTime);
                            }

                        } else {

                            // The default input is restored only when no meeting start id is
                            // saved.
                            if (profileData.getMeetStartId().isEmpty()) {
                                restoreInput(deviceId);
                            }
                            progressDialogUtils.hideProgressDialog();
                            Utils.showDialog(context, context.getString(R.string.error_room_not_available));
                            btnStart.setEnabled(true);
                        }

                    } else {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(startDate);
                        calendar.add(Calendar.MINUTE, interval);
                        Date endDate = calendar.getTime();

                        String finishTime = getDateTime(endDate);

                        if (selectedWebConference != null && selectedWebConference.getName().equalsIgnoreCase("Zoom")) {
                            if (profileData.isZoomConfigured()) {
                                getZoomToken(startTime, finishTime);
                            } else {
                                configureZoom();
                            }
                        } else {
                            createAdhocMeeting(startTime, finishTime);
                        }
                    }
                } else
                {
                    progressDialogUtils.hideProgressDialog();

                    if (profileData.getMeetStartId().isEmpty()) {
                        restoreInput(deviceId);
                    }
                    Utils.showDialog(context, context.getString(R.string.error_room_not_available));
                    if (!isBackgroundNfcTap)
                    {
                        nfcData = null;
                    }
                    btnStart.setEnabled(true);
                }

            }

            @Override
            public void onFailed(Object data, Context context) {
                if (!isBackgroundNfcTap)
                {
                    nfcData = null;
                }
                progressDialogUtils.hideProgressDialog();
                Utils.showDialog(context, context.getString(R.string.error_get_room_status_failed));
                btnStart.setEnabled(true);
            }

            @Override
            public void onFailed(Object data, String status, String msg, Context context)
            {
                if (!isBackgroundNfcTap)
                {
                    nfcData = null;
                }
                progressDialogUtils.hideProgressDialog();
                Utils.showDialog(context, context.getString(R.string.error_get_room_status_failed));
                btnStart.setEnabled(true);
            }

        });
        // Error handling inside the task is turned off, so the failure callbacks above deal with
        // errors.
        meetingScheduleTask.setHandleErrors(false);
        meetingScheduleTask.execute();
    }

    /**
     * Books the meeting in the tapped workspace with the subject, the attendees, the web
     * conference id and any Zoom join URL. On success it opens MeetActivity.
     */
    private void createAdhocMeeting(String startDate, String endDate) {

        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            btnStart.setEnabled(true);
            return;
        }

        String loginToken = profileData.getIdpToken();
        final String meetingSubject = tvSubject.getText().toString().trim();
        // The "no web conference" option sends an empty id.
        String webconferenceId = selectedWebConference != null ?  selectedWebConference.getId(): null;

        WorkSpaceItem item = new WorkSpaceItem();
        item.setSpaceId(nfcWorkspaceId);
        item.setSpaceEmail(nfcWorkspaceEmail);
        item.setSpaceName(nfcWorkspaceName);

        AdhocMeetingCreationTask meetingCreationTask = new AdhocMeetingCreationTask(context, loginToken, startDate, endDate, meetingSubject,   userList, item, webconferenceId, zoomJoinUrl);
        meetingCreationTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onSuccessFully(Object data, Context context) {
                MeetItem meetItem = (MeetItem) data;
                // The MeetItem takes the same start and end strings that were sent to the server.
                meetItem.setMeetStartDate(startDate);
                meetItem.setMeetEndDate(endDate);
                startMeeting(meetItem);

            }

            @Override
            public void onFailed(Object data, Context context) {
                if (!isBackgroundNfcTap)
                {
                    nfcData = null;
                }
                progressDialogUtils.hideProgressDialog();
                btnStart.setEnabled(true);
            }

            @Override
            public void onFailed(Object data, String status, String msg, Context context)
            {
                if (!isBackgroundNfcTap)
                {
                    nfcData = null;
                }
                progressDialogUtils.hideProgressDialog();
                btnStart.setEnabled(true);
            }

        });
        meetingCreationTask.setHandleErrors(false);
        meetingCreationTask.execute();
    }

    /**
     * Passes the tap data, the created meeting, the device and the shown web conference label to
     * MeetActivity, with request type "MeetNow".
     */
    private void startMeeting(MeetItem meetitem)
    {
        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            btnStart.setEnabled(true);
            return;
        }
        String webConference = tvWebConference.toString() != null ? tvWebConference.getText().toString() : null;

        // The background-tap flag is copied onto the tap data so MeetActivity receives it.
        if (nfcData != null)
            nfcData.setBackgroundTap(isBackgroundNfcTap);
        btnStart.setEnabled(true);
        Bundle arguments = new Bundle();
        arguments.putParcelable("NfcData", nfcData);
        arguments.putParcelable("MeetItem", meetitem);
        arguments.putParcelable("DeviceDataItem", deviceDataItem);
        arguments.putString("webConference", webConference);
        arguments.putString("RequestType", "MeetNow");
        arguments.putString("MeetAction", "sm-smcstart");
        try
        {
            Intent intent = new Intent(getActivity(), MeetActivity.class);
            intent.putExtras(arguments);
            // Request code 0 is the code onActivityResult acts on.
            startActivityForResult(intent, 0);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Formats the time in UTC with a literal Z. For example, 09:30 in a zone nine hours ahead of
     * UTC is written with hour 00 and minute 30. A new formatter is built on each call.
     */
    private String getDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Looks up the attendee's availability. Only on success is the status set and the attendee
     * added to userList and shown.
     */
    private void getUserStatus(String startDate, String endDate, UserItem userItem) {

        if (!NetworkUtils.isActiveNetwork(activity))
        {
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            return;
        }

        String loginToken = profileData.getIdpToken();

        GetUserStatusTask userStatusTask = new GetUserStatusTask(context, loginToken, startDate, endDate, userItem.getUserEmail(), MAX_INTERVAL);
        userStatusTask.registerOnFinishCallBackListener( new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object data, Context context) {

                progressDialogUtils.hideProgressDialog();
                Log.d("Success", "Success");
                String status = (String) data;
                userItem.setUserStatus(status);
                // Duplicates are checked again on the response, because the same address can be
                // submitted twice before the first lookup returns.
                if (!isDuplicateEmail(userItem.getUserEmail()))
                {
                    userList.add(userItem);
                    adapter.notifyItemInserted( userList.size() - 1);
                    adapter.notifyDataSetChanged();
                }

                if (AdhocMeetingFragment.this.getView() != null)
                {
                    AdhocMeetingFragment.this.getView().setFocusableInTouchMode(true);
                    AdhocMeetingFragment.this.getView().requestFocus();
                }

            }

            @Override
            public void onFailed(Object data, Context context) {

                progressDialogUtils.hideProgressDialog();

            }

            @Override
            public void onFailed(Object data, String status, String msg, Context context)
            {
                progressDialogUtils.hideProgressDialog();
            }

        });

        userStatusTask.execute();
    }

    /**
     * Works on the activity's fragment manager. It removes each current fragment in its own
     * transaction, then pops back stack entries by index.
     */
    public void clearBackStackAndKeepFirstFragment(FragmentManager fragmentManager)
    {
        {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            for (int i = 0; i <= fm.getFragments().size() - 1; i++)
            {
                Fragment frag = fm.getFragments().get(i);
                fm.beginTransaction().remove(frag).commit();
            }
            for (int j = 0; j <= fm.getFragments().size() - 1; j++)
            {
                fm.popBackStack(j, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

        }
    }

    /**
     * Handles the return from MeetActivity. When the meeting ended or was left, or the result came
     * back for request 0, it goes back to the meeting list, handing on the tap context only while
     * the meeting has not ended.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps only the low 16 bits of the request code before comparing it with 0.
        int reqCode = requestCode & 0xffff;
        if (data != null)
        {
            int meetAction = data.getIntExtra(MeetItem.ACTION, MeetItem.UNKNOWN);
            // An END or LEAVE action from MeetActivity sets the code to 0, so the navigation below
            // runs.
            if (meetAction == MeetItem.END || meetAction == MeetItem.LEAVE)
            {
                reqCode = 0;
            }
        }
        // RESULT_OK is -1 and RESULT_CANCELED is 0, so this test accepts both.
        if (resultCode <= 0 && reqCode == 0 )
        {
            Bundle manualBackBundle = new Bundle();
            // When the meeting has not ended, the workspace filter is set from the tapped
            // workspace, and after a background tap the tap context is kept too. When it has
            // ended, only isBackgroundTap is set, to false.
            if (!(MeetItem.isEnded(data, reqCode, resultCode)) && currentLocation!=null)
            {
                if (isBackgroundNfcTap)
                {
                    // A device item saved for the meeting takes the place of the one held by the
                    // fragment.
                    deviceDataItemFromMeetingTab = Utils.getMeetingDeviceDataItem(context);
                    if (deviceDataItemFromMeetingTab != null)
                    {
                        deviceDataItem = deviceDataItemFromMeetingTab;
                    }
                    manualBackBundle.putParcelable("NfcData", nfcData);
                    manualBackBundle.putParcelable("DeviceDataItem", deviceDataItem);
                    manualBackBundle.putBoolean("isBackgroundTap",isBackgroundNfcTap);
                    manualBackBundle.putBoolean("IsManualBack", true);
                }

                manualBackBundle.putString("FilteringWorkspaceName", nfcWorkspaceName);
                manualBackBundle.putString("FilteringWorkspaceId", nfcWorkspaceId);
                manualBackBundle.putString("FilteringWorkspaceEmail", nfcWorkspaceEmail);
            } else
            {
                manualBackBundle.putBoolean("isBackgroundTap",false);
            }
            NavManager.getInstance().navigateToView(R.id.action_adhocMeetingFragment_to_meetingListFragment, manualBackBundle);
        }

    }

    /**
     * Asks for the device's default input to be restored after a start fails. On success the
     * progress dialog is hidden; errors go to the base callback, with the task's own error
     * handling turned off.
     */
    private void restoreInput(String deviceId)
    {
        String token = profileData.getAuth0Token();
        DefaultInputSwitchTask inputSwitchTask = new DefaultInputSwitchTask(context, token, deviceId, true);
        inputSwitchTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(){

            @Override
            public void onResponse(Object data, Context context)
            {
                Log.d("Default Input Switching Success ", "After Meeting start failure");
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onError(Object data, String status, String message, Context context)
            {
                super.onError(data, status, message, context);
            }
        });
        inputSwitchTask.setHandleErrors(false);
        inputSwitchTask.execute();

    }

}
