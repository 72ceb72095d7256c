/*
 * Drives an ongoing room meeting from the phone. It reads the meeting, device and NFC data passed
 * in its arguments, and may start or join the meeting on the room device. It lists attachments the
 * user can share or close, and sends control actions such as camera, mic, screen share, volume,
 * leave, end and extend through MeetingControlTask. A countdown ring is fed by two java.util.Timer
 * schedules created in initTimer: one counts the remaining-seconds field down each second and
 * repaints on the UI thread, and the other polls the meeting's end time each minute. Meeting state
 * outlives the screen through ProfileData and the device item stored by Utils; the start/join
 * success path writes that state and the leave and end paths clear it.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileDeviceList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteOpItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.WorkSpaceItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetAttachmentFileControlCallbackListener;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingAttachmentFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetingSchedule;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.UserItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.ExtendMeetingTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetMeetingAttachmentsTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetMeetingScheduleTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.MeetingServices.GetMeetingTimeTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.MeetingControlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteCloseTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.trackpadServices.TrackpadManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavConsts;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.Navigator;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.PensoftControlActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet.MeetingAttachmentListSimpleAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.MeetingAttachmentListViewModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for every control view and handed to the attachment adapter as
 * its callback target, so share, close, detail and remote-control taps on list rows come back into
 * the onAttachment* methods below.
 */
public class MeetingFragment extends TabFragment implements View.OnClickListener, MeetAttachmentFileControlCallbackListener {
    //Variables
    private Context context;
    /**
     * Preferences file "MarvelMobile" in private mode; every ProfileData change here is persisted
     * by calling profileData.setProfileData with this instance.
     */
    private SharedPreferences sharedPreferences;
    private Activity activity;
    /**
     * Reassigned with a new ProgressDialogUtils in startOrJoinMeeting, meetingControl and
     * autoScreenShareTask, so each hide call acts on whichever instance was assigned last.
     */
    ProgressDialogUtils progressDialogUtils;
    private CircularProgressIndicator circularProgress;
    private ImageView showAttendees;
    private TextView noOfAttendees, meetingTime, tvNoAttachments, tvNoShareAttachments;
    private Button leaveMeeting;
    private Button endMeeting;
    private ImageView extendMeeting;
    private String deviceName, workspaceName, meetStartDate;
    /**
     * meetId holds the meeting's iCal UID and meetRawId holds the meeting id; MeetingControlTask
     * receives both, while the attachment, schedule and extend tasks use meetRawId only.
     */
    private String deviceId, deviceIp, meetId, meetRawId, meetingName, meetEndDate, meetingOrganizer, meetingOrganizerEmailID, meetLocation, meetLocationId;
    private ArrayList<UserItem> attendeesList;
    private RecyclerView attachmentListView;
    private MeetingAttachmentListViewModel attachmentListViewModel;
    /**
     * Device control state; isVolumeMute picks the volume icon in onCreateView and onClick, and
     * doMeetControlAction updates these flags after a successful action.
     */
    private Boolean isAttachments = false, isShareScreen = true, isCameraOn = true, isMicOn = false, isVolumeMute = false;

    private View open_trackpad, volumeDecrease, volumeIncrease, volumeMute;
    private LinearLayout shareFiles, llPensoft;

    private Bundle bundle;
    private MeetItem meetItem;
    private ProfileData profileData;
    private TextView tittle;
    private ImageView buttonBack, buttonMenu;
    private DeviceDataItem deviceDataItem;
    private MeetingAttachmentListSimpleAdapter meetingAttachmentListSimpleAdapter;

    /**
     * Starts as an empty list so loadMeetingAttachments can iterate it before any fetch has
     * finished; it is later replaced by fetched lists or the ViewModel's list.
     */
    private ArrayList<MeetingAttachmentFileItem> attachmentFileItems = new ArrayList<>();
    /**
     * isFirstTimeCreate turns false after a configuration change or when leaving for another
     * screen, which makes onCreateView reuse the timer values and the cached list instead of
     * fetching and starting over.
     */
    private Boolean isFirstTimeCreate = true, isBackgroundNfcTap = false, isAllDay = false, isWebConference = false;
    /**
     * Polls the end time each minute; both timers are cancelled in onDestroy, and a cancelled
     * Timer can't take new tasks.
     */
    Timer getMeetEndTimeTimer = new Timer();
    /**
     * Ticks once a second to count timer down and repaint the ring.
     */
    Timer updateTimerUi = new Timer();
    /**
     * Current time in UTC as yyyy-MM-dd'T'HH:mm:ss'Z', set in onCreateView and used as the start
     * argument of the all-day check in initTimer.
     */
    private String currentMeetStartDate;
    private String currentOnGoingMeetingStatus;
    private String currentOnGoingMeetingId;

    /**
     * Static, so it is shared by every instance; each onCreate with arguments overwrites it, with
     * null when the NfcData key is missing.
     */
    private static NfcData nfcData;
    private Boolean isLicensedWorkspace = false;
    private Boolean isLicenceInfoAvailable = false;
    private String webConference = null,webConfUrl =null;

    private String workspaceId;
    private String workspaceEmail;
    private String meetingTimeText = "";

    private String requestType = "";
    private RemoteFileItem remoteFileItem = null;
    /**
     * Defaults to the start action, but onCreate replaces it with "" when arguments exist without
     * a MeetAction key.
     */
    private String  startOrJoin = "sm-smcstart";
    private String serviceStatus;
    /**
     * Milliseconds an auto-dismiss dialog stays up (5000 ms = 5 s).
     */
    private  static  final int SHOW_DIALOG_DURATION = 5000;
    private static int GO_BACK_DELAY = 3000;
    /**
     * Taken from the leave response's meetingEnded flag; decides whether leaving clears the stored
     * meeting or keeps it marked in progress.
     */
    private Boolean isMeetingEnded = false;
    private View rlCamera, rlMic, rlScreenShare;
    private ImageView screenShare, videoCamera, mic, volumeMuteIcon;
    private Vibrator vibrator;
    /**
     * Empty public constructor, which the Android framework needs to recreate a fragment; callers
     * use newInstance to attach arguments.
     */
    public MeetingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only parses the arguments into fields; the views and the start/join decision come later
        // in onCreateView. String extras fall back to "" when their key is missing.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            meetItem = bundle.getParcelable("MeetItem");
            deviceDataItem = bundle.getParcelable("DeviceDataItem");
            nfcData = bundle.getParcelable("NfcData");
            startOrJoin  =bundle.getString("MeetAction", "");
            remoteFileItem = bundle.getParcelable("REMOTE_FILE_ITEM");
            requestType = bundle.getString("RequestType", "");
            webConference = bundle.getString("webConference","");
            webConfUrl = bundle.getString("webConfUrl","");
        }
    }

    /**
     * Stores the given bundle as the fragment's arguments, so onCreate and onCreateView read it
     * and it survives recreation by the framework.
     */
    public static MeetingFragment newInstance(Bundle savedInstanceState) {
        MeetingFragment fragment = new MeetingFragment();
        fragment.setArguments(savedInstanceState);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Builds the screen in several steps: copy meeting and device fields, bind views, decide
        // whether to start, join or fetch attachments, set the time text and start or resume the
        // countdown.
        View view = inflater.inflate(R.layout.fragment_meeting_control, container, false);
        Logger.log(Logger.Level.Info, this, "Opening Meet screen");
        context = getContext();
        activity = getActivity();
        // The ViewModel is scoped to the activity, so the attachment list stored by
        // loadMeetingAttachments is still there when this fragment's view is rebuilt;
        // doGetMeetingAttachments reads it back.
        attachmentListViewModel = new ViewModelProvider(getActivity()).get(MeetingAttachmentListViewModel.class);
        sharedPreferences = context.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        progressDialogUtils = new ProgressDialogUtils(getActivity());

        // set meeting and device data
        bundle = getArguments();
        // Relies on onCreate having parsed meetItem and deviceDataItem from the same arguments;
        // meetItem's organizer email fills both meetingOrganizerEmailID and meetingOrganizer.
        if (bundle != null) {
            meetLocation = meetItem.getMeetLocationName();
            meetLocationId = meetItem.getMeetLocationId();
            meetingOrganizerEmailID = meetItem.getOrganizer().getUserEmail();
            if (deviceDataItem != null) {
                deviceId = deviceDataItem.getDeviceId();
                // For a device of type "mfp" (any case) the device name is shown; for any other
                // type, or no type, the IoT agent name is shown.
                if (deviceDataItem.getDeviceType() != null && deviceDataItem.getDeviceType().equalsIgnoreCase("mfp")) {
                    deviceName = deviceDataItem.getDeviceName();
                } else {
                    deviceName = deviceDataItem.getIotAgentName();
                }
            }
            workspaceName = deviceDataItem.getWorkSpaceName();
            isWebConference = meetItem.getConference();
            deviceIp = deviceDataItem.getNetworkAddress();
            meetingOrganizer = meetItem.getOrganizer().getUserEmail();
            meetId = meetItem.getMeetiCalUid();
            meetRawId = meetItem.getMeetId();
            meetingName = meetItem.getMeetName();
            meetEndDate = meetItem.getMeetEndDate();
            isAllDay = meetItem.isAllDay();
            meetStartDate = meetItem.getMeetStartDate();
            isAttachments = meetItem.getIsAttachments();
            attendeesList = meetItem.getAttendeeList();
            workspaceId = deviceDataItem.getWorkSpaceID();
            workspaceEmail = deviceDataItem.getWorkspaceEmail();
            isLicensedWorkspace = deviceDataItem.getIsLicensedWorkspace();
            isLicenceInfoAvailable = deviceDataItem.getIsLicenceInfoAvailable();
            // With no NfcData the tap counts as a foreground one (false); PensoftControlActivity
            // receives this flag.
            isBackgroundNfcTap = nfcData != null ? nfcData.getBackgroundTap(): false;
            currentOnGoingMeetingStatus = deviceDataItem.getMeetingInProgress();
            // The in-progress meeting id is taken from meetItem's raw id, not from the device
            // item.
            currentOnGoingMeetingId = meetItem.getMeetId();
            serviceStatus = deviceDataItem.getServiceStatus();
        }

        leaveMeeting = view.findViewById(R.id.btn_leave_meeting);
        endMeeting = view.findViewById(R.id.btn_end_meeting);
        meetingTime = view.findViewById(R.id.meetingTime);
        showAttendees = view.findViewById(R.id.meetAttendeeIcon);
        noOfAttendees = view.findViewById(R.id.noOfAttendees);
        open_trackpad = view.findViewById(R.id.open_trackpad);
        llPensoft = view.findViewById(R.id.llpensoftware);
        rlScreenShare = view.findViewById(R.id.rlscreenShare);
        rlCamera = view.findViewById(R.id.rlCamera);
        rlMic = view.findViewById(R.id.rlMic);
        screenShare = view.findViewById(R.id.screenShare);
        videoCamera = view.findViewById(R.id.videoCamera);
        mic = view.findViewById(R.id.mike);
        volumeMuteIcon = view.findViewById(R.id.volumeMuteIcon);
        volumeDecrease = view.findViewById(R.id.volumeDecrease);
        volumeIncrease = view.findViewById(R.id.volumeIncrease);
        volumeMute = view.findViewById(R.id.volumeMute);
        extendMeeting = view.findViewById(R.id.extendMeeting);
        tvNoAttachments = view.findViewById(R.id.noAttachments);
        tvNoShareAttachments = view.findViewById(R.id.noShareAttachments);
        attachmentListView = view.findViewById(R.id.attachment_list);
        // The list size does not depend on its contents, letting RecyclerView skip relayout of the
        // list itself when items change.
        attachmentListView.setHasFixedSize(true);

        attachmentListView.setLayoutManager(new LinearLayoutManager(context));

        showAttendees.setOnClickListener(this);
        noOfAttendees.setOnClickListener(this);
        leaveMeeting.setOnClickListener(this);
        endMeeting.setOnClickListener(this);
        open_trackpad.setOnClickListener(this);
        llPensoft.setOnClickListener(this);
        rlScreenShare.setOnClickListener(this);
        rlCamera.setOnClickListener(this);
        rlMic.setOnClickListener(this);
        volumeMute.setOnClickListener(this);
        volumeIncrease.setOnClickListener(this);
        volumeDecrease.setOnClickListener(this);
        extendMeeting.setOnClickListener(this);

        circularProgress = view.findViewById(R.id.circular_progress);

        // Start/join decision when the device reports no meeting in progress. The stored device
        // item from an earlier start of this same meeting is tried first. If it still says
        // "false": MeetNow starts at once with no attachments, joinMeeting does nothing here, and
        // any other request type first fetches attachments and starts from that fetch's success.
        // For example, requestType "" with an idle device leads to getMeetingAttachments and then
        // startOrJoinMeeting.
        if (deviceDataItem != null) {
            if(deviceDataItem.getMeetingInProgress().equalsIgnoreCase("false")){
                deviceDataItem = getStoredDeviceDataItem();
            }
            if (deviceDataItem.getMeetingInProgress().equalsIgnoreCase("false")){
                if(requestType.equalsIgnoreCase("joinMeeting")||requestType.equalsIgnoreCase("MeetNow")){
                    if(requestType.equalsIgnoreCase("MeetNow")){
                        startOrJoinMeeting(startOrJoin,null);
                    }

                }else {
                    getMeetingAttachments();
                }
            }
        }

        // Records "now" in GMT, e.g. 2024-01-01T01:02:03Z style, for the GSuite all-day check in
        // initTimer.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        currentMeetStartDate = dateFormat.format(new Date());

        String meetingTimeString;
        // GSuite logins are all-day either when Utils.isGSuiteAllDay says so or when the item is
        // flagged; other logins use the flag alone. All-day meetings show the all_day_event text
        // and hide the extend button; others show "start - end" and show it.
        if (Utils.isGSuiteLogin(context)) {
            if (Utils.isGSuiteAllDay(meetStartDate, meetEndDate, context) ||  isAllDay) {
                meetingTimeString = getString(R.string.all_day_event);
                extendMeeting.setVisibility(View.GONE);
            } else {
                meetingTimeString = Utils.formatGsuiteTime(meetStartDate, context) + " - " + Utils.formatGsuiteTime(meetEndDate, context);
                extendMeeting.setVisibility(View.VISIBLE);
            }
        } else {
            if (isAllDay) {
                extendMeeting.setVisibility(View.GONE);
                meetingTimeString = getString(R.string.all_day_event);
            } else {
                extendMeeting.setVisibility(View.VISIBLE);
                meetingTimeString = Utils.formatTime(meetStartDate, context) + " - " + Utils.formatTime(meetEndDate, context);
            }
        }

        // Overrides the choice above: only the organizer, compared to the profile email ignoring
        // case, sees the extend button.
        if (!meetingOrganizer.equalsIgnoreCase(profileData.getEmail())) {
            extendMeeting.setVisibility(View.GONE);
        }


        // MS365 branch. On first creation, expired remote-close records are purged. If the device
        // says a meeting is in progress, a join by a user not yet marked as joined fetches
        // attachments and then joins; any other case reuses the ViewModel list, fetching only if
        // it is empty.
        if (Utils.isMS365Login(context)) {
            attachmentListView.setVisibility(View.VISIBLE);
            tvNoAttachments.setVisibility(View.GONE);
            tvNoShareAttachments.setVisibility(View.GONE);
            if (isFirstTimeCreate) {
                RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
                remoteCloseFiles.deleteExpiredFiles();
                if (deviceDataItem != null && (deviceDataItem.getMeetingInProgress()).equalsIgnoreCase("true")) {
                    if(startOrJoin.equalsIgnoreCase("sm-smcjoin") && !Utils.isJoined(context)) {
                        getMeetingAttachments();
                    } else {
                        doGetMeetingAttachments();
                    }
                }
            } else {
                // View rebuilt after a configuration change or navigation: only the visibility is
                // chosen here, from the list kept in the field, and loadMeetingAttachments below
                // redraws the rows.
                if (attachmentFileItems != null && attachmentFileItems.size() > 0) {
                    attachmentListView.setVisibility(View.VISIBLE);
                    tvNoAttachments.setVisibility(View.GONE);
                    tvNoShareAttachments.setVisibility(View.GONE);
                } else {
                    attachmentListView.setVisibility(View.GONE);
                    tvNoAttachments.setVisibility(View.VISIBLE);
                    tvNoShareAttachments.setVisibility(View.GONE);
                }
            }
        } else if (Utils.isGSuiteLogin(context)) {
            // GSuite attachments are not listed; only the noShareAttachments message is shown. A
            // join request against a device already running a meeting is sent at once, without
            // attachments.
            attachmentListView.setVisibility(View.GONE);
            tvNoAttachments.setVisibility(View.GONE);
            tvNoShareAttachments.setVisibility(View.VISIBLE);

            if(deviceDataItem != null){
                if((deviceDataItem.getMeetingInProgress()).equalsIgnoreCase("true") && startOrJoin.equalsIgnoreCase("sm-smcjoin")) {
                    startOrJoinMeeting(startOrJoin,null);
                }
            }


        }
        // Renders whatever list is held now; fetches started above render again in their success
        // callbacks.
        loadMeetingAttachments();
        // Counts only attendees with a non-null name, or a non-null email for GSuite, so the
        // number can be lower than the size of attendeesList.
        int attendeesCount = getAttendees().size();
        if (attendeesCount > 0)
            noOfAttendees.setText(String.valueOf(attendeesCount));
        else
            noOfAttendees.setText("0");

        // Conference controls depend on the meeting being a web conference and on the VC-installed
        // flag in the profile.
        getWebControls(profileData.getVCInstalled());
        if (isVolumeMute)
            volumeMuteIcon.setImageResource(R.drawable.icon_volume_faded_1x);
        else
            volumeMuteIcon.setImageResource(R.drawable.icon_volume_1x);


        // First creation computes the countdown from the dates and starts the schedules.
        // Afterwards the instance still holds timer and timePeriod, so only the ring's maximum,
        // text adapter, time text and colour are restored. The schedules keep running because
        // timerThread is already set.
        if (isFirstTimeCreate) {
            initTimer();
            meetingTimeText = meetingTimeString;
            meetingTime.setText(meetingTimeString);
        } else {
            circularProgress.setMaxProgress(timePeriod);
            circularProgress.setProgressTextAdapter(TIME_TEXT_ADAPTER);
            meetingTime.setText(meetingTimeText);
            updateTimer();
        }
        // Used by the conference and volume buttons for haptic feedback before each control
        // request.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return view;
    }

    /**
     * Returns the device item saved by Utils when the meeting started, but only if the profile's
     * meet-start id matches this meetId ignoring case; otherwise it returns the current field. If
     * meeting "abc" was started earlier from this phone and the room device now reports "false",
     * the saved item with meetingInProgress "true" wins.
     */
    private DeviceDataItem getStoredDeviceDataItem(){
        DeviceDataItem deviceDataItem = this.deviceDataItem;
        if (Utils.getMeetingDeviceDataItem(context) != null && profileData.getMeetStartId() != null && !profileData.getMeetStartId().isEmpty() && meetId.equalsIgnoreCase(profileData.getMeetStartId())) {
            deviceDataItem = Utils.getMeetingDeviceDataItem(context);
        }
        return deviceDataItem;
    }

    /**
     * Screen share, camera and mic become tappable with selector icons only when the meeting is a
     * web conference and the VC flag is true; otherwise all three are disabled and show faded
     * icons.
     */
    public void getWebControls(Boolean isVCInstalled) {
        if (isWebConference && isVCInstalled) {
            rlScreenShare.setEnabled(true);
            rlCamera.setEnabled(true);
            rlMic.setEnabled(true);
            screenShare.setImageResource(R.drawable.sharescreen_selector);
            videoCamera.setImageResource(R.drawable.video_selector);
            mic.setImageResource(R.drawable.mic_selector);
        } else {
            rlScreenShare.setEnabled(false);
            rlCamera.setEnabled(false);
            rlMic.setEnabled(false);
            screenShare.setImageResource(R.drawable.icon_screen_share_faded_1x);
            videoCamera.setImageResource(R.drawable.icon_video_faded_1x);
            mic.setImageResource(R.drawable.icon_mic_faded_1x);
        }
    }

    /**
     * Fetches attachments with the IdP token, then starts or joins with that list and renders it.
     * The start action gets its own progress dialog variant, and any other action gets the default
     * one. On failure the dialog is hidden and the error dialog's OK leaves the screen through
     * BackToListCallback. Without a network, only the network error dialog appears and nothing is
     * started.
     */
    private void getMeetingAttachments() {
        if (NetworkUtils.isActiveNetwork(context)) {
            if(startOrJoin.equalsIgnoreCase("sm-smcstart")){
                progressDialogUtils.showMeetingProgressDialog("sm-smcstart");
            }else {
                progressDialogUtils.showMeetingProgressDialog("");
            }

            String auth0AccessToken = profileData.getIdpToken();

            GetMeetingAttachmentsTask getMeetingAttachmentsTask = new GetMeetingAttachmentsTask(context, auth0AccessToken, meetRawId);

            getMeetingAttachmentsTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object result, Context context) {
                    attachmentFileItems = (ArrayList<MeetingAttachmentFileItem>) result;
                    startOrJoinMeeting(startOrJoin, attachmentFileItems);
                    loadMeetingAttachments();
                }

                @Override
                public void onFailed(Object errObj, Context context) {
                    progressDialogUtils.hideMeetProgressDialog();
                    Utils.showDialog(context, context.getString(R.string.error_start_meeting), new BackToListCallback());
                }

                @Override
                public void onFailed(Object errObj, String errorCode, String errorMessage, Context context) {
                    progressDialogUtils.hideMeetProgressDialog();
                    Utils.showDialog(context, context.getString(R.string.error_start_meeting), new BackToListCallback());
                }

            });
            getMeetingAttachmentsTask.execute();
        } else {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        }
    }

    /**
     * Sends the start or join request to the room device with the Auth0 token. The organizer email
     * is sent only for MS365 logins. For MeetNow, the isMeetNow flag is set and the web conference
     * URL is taken from meetItem instead of from the arguments.
     */
    private void startOrJoinMeeting(final String meetAction,ArrayList<MeetingAttachmentFileItem> attachmentFileItems) {
        progressDialogUtils = new ProgressDialogUtils(activity);
        if(startOrJoin.equalsIgnoreCase("sm-smcstart")){
            progressDialogUtils.showMeetingProgressDialog("sm-smcstart");
        }else {
            progressDialogUtils.showMeetingProgressDialog("");
        }

        String accessToken = profileData.getAuth0Token();
        // These locals read the current deviceDataItem, which may be the stored item chosen in
        // onCreateView, and hide the fields with the same names inside this method.
        String deviceId = deviceDataItem.getDeviceId();
        String workspaceId = deviceDataItem.getWorkSpaceID();
        String workspaceName = deviceDataItem.getWorkSpaceName();
        String organizerEmail = (Utils.isMS365Login(context)) ? meetingOrganizerEmailID : "";
        Boolean isMeetNow = false;
        if(requestType.equalsIgnoreCase("MeetNow")){
            isMeetNow = true;
            webConfUrl = meetItem.getWebConfURL();
        }
        String start = meetAction;
        // The check is an exact, case-sensitive match: only "sm-smcjoin" stays a join, and
        // anything else, including "" when MeetAction was absent, becomes "sm-smcstart".
        if(!meetAction.equals("sm-smcjoin")){
            start = "sm-smcstart";
        }
        // The attachment list goes to the device with the start or join request; MeetNow passes
        // null, and a join from the GSuite branch also passes null.
        MeetingControlTask startTask = new MeetingControlTask(context, accessToken, deviceId, start, meetRawId, meetId, isMeetNow, organizerEmail, webConference, null, attachmentFileItems,webConfUrl, workspaceId, workspaceName);
        startTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onSuccessFully(Object result, Context context) {
                // Success hides the dialog and persists that the meeting is running, so later
                // screens and getStoredDeviceDataItem can find it.
                progressDialogUtils.hideMeetProgressDialog();
                storeMeetingData(context);
            }

            @Override
            public void onError(Object errObj, String errorCode, String errorMessage, Context context) {
                progressDialogUtils.hideMeetProgressDialog();
                String errorCodeStr = Utils.showCode(errorCode, profileData) ;
                if (errObj != null) {
                    Log.d("Start Meeting \n", errorCode + "::" + errorMessage + ":::" + errObj.toString());
                } else {
                    Log.d("Start Meeting \n", errorCode + "::" + errorMessage + ":::" );
                }
                switch (errorCode) {
                    case "136":
                        Utils.showDialog(context, context.getString(R.string.error_meeting_client_NoUserLoggedIn)+errorCodeStr, new BackToListCallback());
                        break;
                    case "130":
                        Utils.showDialog(context, context.getString(R.string.error_meeting_id_not_matched)+errorCodeStr, new BackToListCallback());
                        break;
                    case "131":
                        Utils.showDialog(context, context.getString(R.string.error_unable_to_extract_meeting_id)+errorCodeStr, new BackToListCallback());
                        break;
                    case "132":
                        Utils.showDialog(context, context.getString(R.string.error_meeting_client_not_installed)+errorCodeStr, new BackToListCallback());
                        break;
                    case "133":
                        Log.d("MeetActivity", "133");
                        break;
                    case "134":
                        Utils.showDialog(context, context.getString(R.string.error_meeting_room_busy)+errorCodeStr, new BackToListCallback());
                        break;
                    case "135":
                        Utils.showDialog(context, context.getString(R.string.error_no_meeting_started)+errorCodeStr, new BackToListCallback());
                        break;
                    case "54":
                        Utils.showDialog(context, context.getString(R.string.error_unkown_meeting_status)+errorCodeStr, new BackToListCallback());
                        break;
                    case "32":
                    case "34":
                    case "40":
                    case "42":
                    case "44":
                    case "46":
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub) + errorCodeStr, new BackToListCallback());
                        break;
                    case "114":
                        Utils.showDialog(context, context.getString(R.string.error_display_info_not_configured) + errorCodeStr, new BackToListCallback());
                        break;
                    case "101":
                        Utils.showDialog(context, errorMessage);
                        break;
                    case "401":
                        Utils.showDialog(context, context.getString(R.string.error_Unauthorized)+errorCodeStr, new BackToListCallback());
                        break;
                    case "503":
                        // Maintenance mode, matched as "MAINTENANCE" ignoring case, shows the
                        // maintenance notice without leaving; any other 503 is treated like the
                        // connection errors above.
                        if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                            Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info)+errorCodeStr);
                        } else {
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub) + errorCodeStr, new BackToListCallback());
                        }

                        break;
                    case "145":
                        Utils.showDialog(context, context.getString(R.string.error_smc_version)+errorCodeStr, new BackToListCallback());
                        break;
                    case "157":
                        // After the 5-second dialog the screen stays and the meeting is recorded
                        // as started, the same as on success.
                        Utils.showAutoDismissDialog(activity, R.layout.conference_timeout_dialog, SHOW_DIALOG_DURATION);
                        storeMeetingData(context);
                        break;
                    case "request_timeout":
                        Utils.showDialog(context, context.getString(R.string.error_start_meeting_timeout)+errorCodeStr, new BackToListCallback());
                        break;
                    case "161":
                        Utils.showDialog(context, context.getString(R.string.error_start_meeting_request_rejected)+errorCodeStr, new BackToListCallback());
                        break;

                    default:
                        Utils.showDialog(context, context.getString(R.string.error_start_meeting)+errorCodeStr, new BackToListCallback());
                        break;
                }
            }

            // Marks the meeting as running everywhere it is looked up. Web controls are refreshed,
            // the profile keeps meetId as the started meeting, and the start date is saved. The
            // device item is saved as in progress with this meeting id, keyed by the NFC id when
            // the screen came from a tap and by "" otherwise. Joins also set the joined flag that
            // the MS365 branch checks.
            private void storeMeetingData(Context context) {
                getWebControls(profileData.getVCInstalled());
                profileData.setMeetStartId(meetId);
                // Save the meeting start date for later retrieval
                Utils.saveMeetingStartedDate(context);
                // Without NFC data, the in-progress flag and meeting id are written only when a
                // device id is present, but the item is saved either way.
                if (nfcData == null) {
                    if (deviceId != null) {
                        deviceDataItem.setMeetingInProgress("true");
                        deviceDataItem.setMeetingId(meetId);
                    }
                    Utils.saveMeetingDeviceDataItem(context, deviceDataItem, "");
                } else {
                    deviceDataItem.setMeetingInProgress("true");
                    deviceDataItem.setMeetingId(meetId);
                    Utils.saveMeetingDeviceDataItem(context, deviceDataItem, nfcData.getNfcId());
                }
                // The meet-start id set above is held in memory until this call writes the profile
                // to preferences.
                profileData.setProfileData(sharedPreferences);
                if(startOrJoin.equalsIgnoreCase("sm-smcjoin")){
                    Utils.setJoinedStatus(context, true);
                }
            }
        });
        startTask.setHandleErrors(false);
        startTask.execute();
    }

    /**
     * Computes timePeriod, the ring's maximum in seconds, and timer, the seconds left until the
     * end, then starts both schedules once. GSuite dates are parsed as UTC. Other logins parse
     * all-day dates in the device zone and timed ones in UTC. onResume and the end-time poll also
     * call this method, and each call recomputes from the clock.
     */
    private void initTimer() {

        Date d1 = null, currentDate = null, d3 = null, d4;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (Utils.isGSuiteLogin(context)) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            if (isAllDay) {
                format.setTimeZone(TimeZone.getDefault());
            } else {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
        }


        // Formatting now in the device zone and parsing it back with the same pattern keeps the
        // same instant but drops the milliseconds, so the differences below are whole seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getDefault());
        String currentDateString = dateFormat.format(new Date());
        try {
            currentDate = dateFormat.parse(currentDateString);
            d1 = format.parse(meetStartDate);
            d4 = format.parse(meetEndDate);
            d3 = d4;
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // GSuite all-day meetings are counted from local midnight of the start date to local
        // midnight of the end date. Date-only parsing with yyyy-MM-dd reads just the leading date,
        // because DateFormat.parse(String) ignores trailing text.
        if (Utils.isGSuiteLogin(context)) {
            if (Utils.isGSuiteAllDay(currentMeetStartDate, meetEndDate, context) || isAllDay) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                if (Utils.isGSuiteAllDay(meetStartDate, meetEndDate, context)) {
                    d3 = Utils.getDateFromDateString(meetEndDate);
                    d1 = Utils.getDateFromDateString(meetStartDate);
                } else {
                    try {
                        d3 = formatter.parse(meetEndDate);
                        d1 = formatter.parse(meetStartDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // Calendar.set(year, month, date, 0, 0, 0) clears hours, minutes and seconds in
                // the device zone; milliseconds keep whatever the parsed date had.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(d3);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int date = calendar.get(Calendar.DATE);
                calendar.set(year, month, date, 0, 0, 0);
                d3 = calendar.getTime();

                calendar.setTime(d1);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                date = calendar.get(Calendar.DATE);
                calendar.set(year, month, date, 0, 0, 0);
                d1 = calendar.getTime();
            }

        } else if (isAllDay) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d3);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int date = calendar.get(Calendar.DATE);
            calendar.set(year, month, date, 0, 0, 0);
            d3 = calendar.getTime();
        }
        long diff;
        //Scenario if user comes in the middle of an ongoing meeting
        if (d1.getTime() < currentDate.getTime()) {
            diff = d3.getTime() - currentDate.getTime();
            long timerProgress;
            if (Utils.isGSuiteLogin(context)) {
                timerProgress = d3.getTime() - d1.getTime();
            } else {
                timerProgress = d3.getTime() - d1.getTime();
            }
            timePeriod = TimeUnit.MILLISECONDS.toSeconds(timerProgress);
        } else {
            diff = d3.getTime() - currentDate.getTime();
            timePeriod = TimeUnit.MILLISECONDS.toSeconds(diff);
        }
        // Goes negative once the end has passed; TIME_TEXT_ADAPTER shows such values with a "+"
        // prefix and updateTimer colours them with the caution colour.
        timer = TimeUnit.MILLISECONDS.toSeconds(diff);
        circularProgress.setMaxProgress(timePeriod);
        circularProgress.setCurrentProgress(timer);
        circularProgress.setProgressTextAdapter(TIME_TEXT_ADAPTER);

        // timerThread stays set for the life of the instance, so only the first call schedules.
        // The thread only registers the two tasks and returns; the tasks themselves run on each
        // Timer's own background thread.
        if (timerThread == null) {
            timerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    TimerTask getMeetEndTimeTask = new TimerTask() {
                        @Override
                        public void run() {
                            getEndMeetingTime();
                        }
                    };
                    // The first end-time check runs at once, then every 60 × 1000 = 60000 ms.
                    getMeetEndTimeTimer.schedule(getMeetEndTimeTask, 0, 60*1000);

                    TimerTask updateTimerUiTask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.d("timer", String.valueOf(timer));
                            Log.d("Timer in Minutes", String.valueOf(timer / 60));
                            Log.d("time period", String.valueOf(timePeriod));
                            Log.d("Time in millils", String.valueOf((new Date().getTime()) / 1000));
                            // Views may only be touched on the main thread, so the repaint is
                            // posted there. The decrement below runs on the Timer thread right
                            // after posting, once per 1000 ms tick.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTimer();
                                }
                            });
                            timer--;
                        }
                    };
                    updateTimerUi.schedule(updateTimerUiTask, 0, 1000);
                }
            });
            timerThread.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initTimer();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every non-DOWN event, such as the key release, is consumed, so the back action
                // below runs once per press.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Back returns LEAVE with status 0 to the activity without sending a leave
                // request, so the meeting keeps running on the device.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Intent intent = new Intent();
                    intent.putExtra(MeetItem.ACTION, MeetItem.LEAVE);
                    intent.putExtra(MeetItem.STATUS, 0);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.onBackPressed();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Marks that the next onCreateView on this instance should restore state rather than fetch
        // and start again.
        super.onConfigurationChanged(newConfig);
        isFirstTimeCreate = false;
    }

    /**
     * Builds the display list: user names for non-GSuite logins and emails for GSuite, skipping
     * null entries. Both the count label and the attendee dialog use it.
     */
    public ArrayList<String> getAttendees() {
        ArrayList<String> attendees = new ArrayList<>();
        if (!Utils.isGSuiteLogin(context)) {
            for (UserItem userItem : attendeesList) {
                if (userItem.getUserName() != null) {
                    attendees.add(userItem.getUserName());
                }
            }
        } else {
            for (UserItem userItem : attendeesList) {
                if (userItem.getUserEmail() != null) {
                    attendees.add(userItem.getUserEmail());
                }
            }
        }
        return attendees;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Asks for confirmation first; only OK sends the end action, and Cancel just closes
            // the dialog.
            case R.id.btn_end_meeting:
                String title = (String) context.getResources().getText(R.string.alert_end_meeting_alert);
                String message = null;
                Utils.showOkCancelDialog(context, message, title, new Utils.DialogCallbacks() {
                    @Override
                    public void onOkClick(DialogInterface dialog, int which) {
                        Logger.log(Logger.Level.Info, this, "Ending meeting");
                        doMeetingControl("sm-smcend", null, 0);
                    }

                    @Override
                    public void onCancelClick(DialogInterface dialog, int which) {
                        // dismiss dialog
                    }
                });

                break;

            // Leave is sent at once without confirmation; the response's meetingEnded flag decides
            // what doMeetControlAction clears.
            case R.id.btn_leave_meeting:
                doMeetingControl("sm-smcleave", null, 0);
                break;

            // On OK, the current end is parsed as UTC and moved forward. For an end of 10:00:00,
            // startTime is 10:01:00Z, endTime is 10:31:00Z and checkTime is 10:30:00Z. checkTime,
            // the old end plus 30 minutes, is sent to extendMeeting as the new end.
            case R.id.extendMeeting:
                // prevent repeated clicks
                Utils.preventDoubleClick(view);

                String alertTitle = (String) context.getResources().getText(R.string.extend_meeting);
                String alertMessage = (String) context.getResources().getText(R.string.alert_extend_meeting_alert);
                Utils.showOkCancelDialog(context, alertTitle, alertMessage, new Utils.DialogCallbacks() {
                    @Override
                    public void onOkClick(DialogInterface dialog, int which) {
                        Date date = null;
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        if (Utils.isGSuiteLogin(context)) {
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        } else {
                            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }
                        try {
                            date = format.parse(meetEndDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.add(Calendar.MINUTE, 1);
                        Date startTimeDate = calendar.getTime();

                        calendar.add(Calendar.MINUTE, 30);
                        String startTime = getDateTime(startTimeDate);
                        String endTime = getDateTime(calendar.getTime());

                        calendar.add(Calendar.MINUTE, -1);
                        String checkTime = getDateTime(calendar.getTime());

                        extendMeeting(checkTime);
                    }

                    @Override
                    public void onCancelClick(DialogInterface dialog, int which) {
                        // dismiss dialog
                    }
                });
                break;

            // Clearing isFirstTimeCreate before opening the pen software screen makes a rebuilt
            // view here resume the timer instead of starting or fetching again.
            case R.id.llpensoftware:
                if(getActivity() != null){
                    isFirstTimeCreate = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("DeviceId", deviceId);
                    bundle.putString("MeetingID", meetId);
                    bundle.putString("WorkspaceId", workspaceId);
                    bundle.putString("WorkspaceName", workspaceName);
                    bundle.putParcelable("NfcData", nfcData);
                    bundle.putBoolean("IsBackgroundTap", isBackgroundNfcTap);
                    bundle.putString("MeetingOrganizer", meetingOrganizerEmailID);
                    Intent intent = new Intent(getActivity(), PensoftControlActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;

            // Both the icon and the count open the attendee dialog; an empty list shows the
            // no-attendees message instead.
            case R.id.meetAttendeeIcon:
            case R.id.noOfAttendees:
                Utils.preventDoubleClick(view);
                if (attendeesList.size() == 0) {
                    Utils.showDialog(context, null, getString(R.string.error_no_attendees));
                } else if (attendeesList.size() > 0) {
                    StringBuffer buffer = new StringBuffer(context.getResources().getString(R.string.attendees));
                    // Removes the last character of the attendees string resource before it is
                    // used as the dialog title.
                    buffer.deleteCharAt(buffer.length() - 1);
                    ArrayList<String> attendees = getAttendees();
                    Utils.showAttendeesDialog(getActivity(), String.valueOf(buffer), attendees, 0, new Utils.DialogCallbacks() {
                        @Override
                        public void onOkClick(DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onCancelClick(DialogInterface dialog, int which) {

                        }
                    });
                }

                break;

            // The trackpad receives this fragment's own arguments bundle, so it sees the same
            // meeting and device data.
            case R.id.open_trackpad:
                if(getActivity() != null){
                    if (NetworkUtils.isActiveNetwork(context)) {
                        String accessToken = profileData.getAuth0Token();
                        Bundle navigationBundle = getArguments();
                        TrackpadManager.startTrackpad(getActivity(), accessToken, navigationBundle);
                    }else {
                        Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                    }

                }
                break;

            // Each press sends the same start-camera action; isCameraOn is not consulted here and
            // is only set after a successful response.
            case R.id.rlCamera:
                Utils.vibrate(context, vibrator);
                doMeetingControl("sm-smcstartcamera", null, 0);
                break;

            // Each press sends the mute action; doMeetControlAction then sets isMicOn to true.
            case R.id.rlMic:
                Utils.vibrate(context, vibrator);
                doMeetingControl("sm-smcmute", null, 0);
                break;

            case R.id.rlscreenShare:
                Utils.vibrate(context, vibrator);
                doMeetingControl("sm-smcstartpresenting", null, 0);
                break;

            case R.id.volumeDecrease:
                Utils.vibrate(context, vibrator);
                doMeetingControl("sm-sysvolumedecrease", null, 0);
                break;

            case R.id.volumeIncrease:
                Utils.vibrate(context, vibrator);
                doMeetingControl("sm-sysvolumeincrease", null, 0);
                break;

            // Toggles from the current isVolumeMute: muted sends volume max, otherwise mute. The
            // selector icon is shown while the request runs, and doMeetControlAction sets the
            // final icon on success.
            case R.id.volumeMute:
                Utils.vibrate(context, vibrator);
                if (isVolumeMute) {
                    volumeMuteIcon.setImageResource(R.drawable.volume_faded_selector);
                    doMeetingControl("sm-sysvolumemax", null, 0);
                } else {
                    volumeMuteIcon.setImageResource(R.drawable.volume_selector);
                    doMeetingControl("sm-sysvolumemute", null, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gate in front of every control request. It needs a network, then either runs at once with an
     * unexpired token or refreshes first. After a refresh, a modified role switches the profile to
     * the free version and opens MainActivity instead of sending. Otherwise the request is rerun
     * on the UI thread. A refresh failure, an exception or no refresh token logs the user out.
     */
    private void doMeetingControl(String action, MeetingAttachmentFileItem item, int position) {

        if (NetworkUtils.isActiveNetwork(context)) {
            if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                meetingControl(action, item, position);
            } else {
                String refreshToken = profileData.getRefreshToken();
                if (refreshToken != null) {
                    try {
                        new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object obj, Context context) {
                                if (profileData.getRoleModified()){
                                    profileData.setFreeVersion(true);
                                    profileData.setProfileData(sharedPreferences);
                                    final Intent intent = new Intent(context, MainActivity.class);
                                    startActivity(intent);
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            meetingControl(action, item, position);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed(Object errObj, Context context) {
                                doSessionOut();
                            }

                            @Override
                            public void onFailed(Object errObj, String errorCode, String errMessage, Context context) {
                                doSessionOut();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        doSessionOut();
                    }
                } else {
                    doSessionOut();
                }
            }
        } else {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        }
    }

    /**
     * Sends one action to the room device with the Auth0 token. The progress dialog text is keyed
     * by the action string. The attachment item is non-null only for showcontent, and position is
     * its index in attachmentFileItems.
     */
    private void meetingControl(final String action, final MeetingAttachmentFileItem attachmentFileItem, final int position) {
        progressDialogUtils = new ProgressDialogUtils(getActivity());
        progressDialogUtils.showMeetingProgressDialog(action);

        String accessToken = profileData.getAuth0Token();
        String organizerEmail = (Utils.isMS365Login(context)) ? meetingOrganizer : "";

        MeetingControlTask meetingControlTask = new MeetingControlTask(context, accessToken, deviceId, action, meetRawId, meetId, false, organizerEmail, null, attachmentFileItem, null, null,workspaceId, workspaceName);
        meetingControlTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object response, Context context) {
                progressDialogUtils.hideMeetProgressDialog();
                switch (action) {
                    // Sharing a file also turns on auto screen share in the profile and sends that
                    // request. A share without a session id shows an error and stops. Otherwise
                    // the success dialog's OK opens the remote-control page. This case returns
                    // early, so doMeetControlAction is not reached for showcontent here.
                    case "showcontent":
                        profileData.setAutoScreenShare(true);
                        profileData.setProfileData(sharedPreferences);
                        autoScreenShareImpl("auto-screen-share");
                        //If no Session Id to save, then it shows error message and return from here
                        RemoteFileItem remoteFileItem = (RemoteFileItem) response;
                        if(remoteFileItem.getSessionId()==null || remoteFileItem.getSessionId().isEmpty()){
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            return;
                        }
                        //Display Dialog
                        RepositoryDataList repositoryDataList = getActiveRepositories();
                        Utils.showSharedFileSuccessDialog(getActivity(), deviceName, workspaceName, repositoryDataList,
                                remoteFileItem, true, new Utils.DialogCallbacks() {
                                    @Override
                                    public void onOkClick(DialogInterface dialog, int which) {
                                        doNavigateToControlPage(attachmentFileItem);
                                    }

                                    @Override
                                    public void onCancelClick(DialogInterface dialog, int which) {
                                    }
                                });
                        return;

                    // If meetingEnded can't be read, isMeetingEnded keeps its earlier value, false
                    // unless set by an earlier leave.
                    case "sm-smcleave":
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            isMeetingEnded = jsonObject.getBoolean("meetingEnded");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
                // Updates local flags and, for leave and end, clears state and closes the screen.
                doMeetControlAction(action, position);
            }

            @Override
            public void onError(Object errObj, String errorCode, String errorMessage, Context context) {
                if (errObj!= null) {
                    Log.d("Start Meeting \n", errorCode + "::" + errorMessage + ":::" + errObj.toString());
                } else {
                    Log.d("Start Meeting \n", errorCode + "::" + errorMessage + ":::" );
                }
                progressDialogUtils.hideMeetProgressDialog();
                String errorCodeStr = Utils.showCode(errorCode, profileData) ;
                switch (errorCode) {
                    case "136":
                        Utils.showDialog(context, context.getString(R.string.error_meeting_client_NoUserLoggedIn)+errorCodeStr,new BackToListCallback());
                        break;
                    case "130":
                        Utils.showDialog(context, context.getString(R.string.error_meeting_id_not_matched)+errorCodeStr,new BackToListCallback());
                        break;
                    case "131":
                        Utils.showDialog(context, context.getString(R.string.error_unable_to_extract_meeting_id)+errorCodeStr);
                        break;
                    case "132":
                        Utils.showDialog(context, context.getString(R.string.error_meeting_client_not_installed)+errorCodeStr,new BackToListCallback());
                        break;

                    // "135" clears every trace of a running meeting: the meet-start id, the stored
                    // device item, the joined flag and all remote-close file records. Then it
                    // leaves.
                    case "135":
                        profileData.setMeetStartId("");
                        Utils.saveMeetingDeviceDataItem(context, null, "");
                        Utils.setJoinedStatus(context, false);
                        profileData.setProfileData(sharedPreferences);
                        RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
                        remoteCloseFiles.deleteAll();
                        Utils.showDialog(context, context.getString(R.string.error_no_meeting_started)+errorCodeStr, new BackToListCallback());
                        break;

                    case "54":
                        Utils.showDialog(context, context.getString(R.string.error_unkown_meeting_status)+errorCodeStr);
                        break;
                    case "143":
                        Utils.showDialog(context, context.getString(R.string.error_end_meeting_pc_not_responding)+errorCodeStr,new BackToListCallback());
                        break;
                    case "144":
                        Utils.showDialog(context, context.getString(R.string.error_smc_not_responding)+errorCodeStr);
                        break;
                    case "145":
                        Utils.showDialog(context, context.getString(R.string.error_smc_version)+errorCodeStr,new BackToListCallback());
                        break;
                    case "146":
                        Utils.showDialog(context, context.getString(R.string.error_meeting_id_not_valid)+errorCodeStr);
                        break;
                    case "147":
                        Utils.showDialog(context, context.getString(R.string.exception_on_meeting_start)+errorCodeStr);
                        break;
                    case "38":
                    case "30":
                        Utils.showDialog(context, context.getString(R.string.error_unsupported_device_type)+errorCodeStr);
                        break;
                    case "114":
                        Utils.showDialog(context, context.getString(R.string.error_display_info_not_configured)+errorCodeStr);
                        break;
                    case "101":
                        Utils.showDialog(context, errorMessage);
                        break;
                    case "503":
                        if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                            Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info)+errorCodeStr);
                        } else {
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub)+errorCodeStr);
                        }
                        break;
                    case "request_timeout":
                        Utils.showDialog(context, context.getString(R.string.error_start_meeting_timeout)+errorCodeStr);
                        break;
                    case "160":
                    case "158":
                        Utils.showDialog(context, context.getString(R.string.error_end_meeting)+errorCodeStr,new BackToListCallback());
                        break;
                    case "162":
                        Utils.showDialog(context, context.getString(R.string.error_end_meeting_request_rejected)+errorCodeStr,new BackToListCallback());
                        break;
                    // "178" shows its message without the error code suffix.
                    case "178":
                        Utils.showDialog(context, context.getString(R.string.error_concurrent_file_share));
                        break;


                    default:
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub)+errorCodeStr);
                        break;
                }
            }
        });
        // The switch in onError above supplies the user-facing messages for this task.
        meetingControlTask.setHandleErrors(false);
        meetingControlTask.execute();
    }

    /**
     * Runs only after a successful control response. Conference and volume actions update flags
     * and the volume icon. Leave and end clean up and close the screen with a result for the
     * activity.
     */
    private void doMeetControlAction(String action, int position) {
        switch (action) {
            case "sm-smcstartpresenting":
                isShareScreen = true;
                break;

            case "sm-smcstoppresenting":
                isShareScreen = false;
                break;

            case "sm-smcmute":
                isMicOn = true;
                break;

            case "sm-smcunmute":
                isMicOn = false;
                break;

            case "sm-smcstartcamera":
                isCameraOn = true;
                break;

            case "sm-smcstopcamera":
                isCameraOn = false;
                break;

            // position must be a valid index into attachmentFileItems, and the adapter is the one
            // created by the last loadMeetingAttachments.
            case "showcontent":
                attachmentFileItems.get(position).setShared(true);
                meetingAttachmentListSimpleAdapter.notifyDataSetChanged();
                break;

            // A leave that ended the meeting, as the last participant, clears the stored device
            // item and meet-start id. Otherwise the item stays saved as in progress so the meeting
            // can be rejoined. Either way the joined flag is cleared, VC is reset to installed,
            // all remote-close records are deleted, and STATUS is ENDED or UNKNOWN.
            case "sm-smcleave":
                if (isMeetingEnded) {
                    deviceDataItem.setMeetingInProgress("false");
                    Utils.saveMeetingDeviceDataItem(context, null, "");
                    profileData.setMeetStartId("");

                }else {
                    deviceDataItem.setMeetingInProgress("true");
                    Utils.saveMeetingDeviceDataItem(context, deviceDataItem, "");
                }
                Utils.setJoinedStatus(context, false);
                profileData.setVCInstalled(true);
                profileData.setProfileData(sharedPreferences);
                RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
                remoteCloseFiles.deleteAll();
                int result = (isMeetingEnded) ? MeetItem.ENDED : MeetItem.UNKNOWN;
                Intent intent = new Intent();
                intent.putExtra(MeetItem.ACTION, MeetItem.LEAVE);
                intent.putExtra(MeetItem.STATUS, result);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.onBackPressed();
                break;

            // Ending always clears the stored meeting, the remote-close records and the joined
            // flag, then returns END with no STATUS extra.
            case "sm-smcend":
                profileData.setMeetStartId("");
                profileData.setVCInstalled(true);
                deviceDataItem.setMeetingInProgress("false");
                Utils.saveMeetingDeviceDataItem(context, null, "");
                profileData.setProfileData(sharedPreferences);
                RemoteCloseFiles remoteCloseFiles12 = new RemoteCloseFiles(context);
                remoteCloseFiles12.deleteAll();
                Utils.setJoinedStatus(context, false);
                Intent intent1 = new Intent();
                intent1.putExtra(MeetItem.ACTION, MeetItem.END);
                activity.setResult(Activity.RESULT_OK, intent1);
                activity.onBackPressed();
                break;

            case "sm-sysvolumeincrease":
                isVolumeMute = false;
                volumeMuteIcon.setImageResource(R.drawable.icon_volume_1x);
                break;

            case "sm-sysvolumemute":
                isVolumeMute = true;
                volumeMuteIcon.setImageResource(R.drawable.icon_volume_faded_1x);
                break;

            case "sm-sysvolumemax":
                isVolumeMute = false;
                volumeMuteIcon.setImageResource(R.drawable.icon_volume_1x);
                break;

            default:
                break;
        }
    }

    /**
     * Prefers the list cached in the ViewModel; the network is only used when that list is empty.
     */
    private void doGetMeetingAttachments() {
        attachmentFileItems = attachmentListViewModel.getList();
        if (attachmentFileItems.size() == 0) {
            if (NetworkUtils.isActiveNetwork(context)) {
                ListMeetingAttachments();
            } else {
                Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            }
        }
    }

    /**
     * Re-fetches attachments without starting or joining. Success renders the list, and failure
     * only hides the progress dialog, leaving the current list in place.
     */
    private void ListMeetingAttachments() {
        String idpToken = profileData.getIdpToken();
        GetMeetingAttachmentsTask getMeetingAttachmentsTask = new GetMeetingAttachmentsTask(context, idpToken, meetRawId);

        getMeetingAttachmentsTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object result, Context context) {
                progressDialogUtils.hideProgressDialog();
                attachmentFileItems = (ArrayList<MeetingAttachmentFileItem>) result;
                loadMeetingAttachments();
            }

            @Override
            public void onFailed(Object errObj, Context context) {
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailed(Object errObj, String errCode, String errMessage, Context context) {
                progressDialogUtils.hideProgressDialog();
            }
        });
        getMeetingAttachmentsTask.execute();
    }

    /**
     * Decides each row's sharable flag. The file must not be an unsupported type for the login's
     * service (SharePoint for MS365, Google Drive for GSuite), an Office temp file, or over the
     * size limit. With neither login nothing is sharable.
     */
    private boolean canShare(MeetingAttachmentFileItem item) {
        String fileType = item.getFileType();
        long fileSize = item.getFileSize();
        CloudServiceType.Service service;
        if (Utils.isMS365Login(context)) {
            service = CloudServiceType.Service.SHAREPOINT;
        } else if (Utils.isGSuiteLogin(context)) {
            service = CloudServiceType.Service.GOOGLE_DRIVE;
        } else {
            return false;
        }
        return !Utils.isUnSupportedShareFiles(service, fileType)
                && !Utils.isMsOfcTempFile(fileType, item.getFileName())
                && !Utils.isLargerThanSupportedSize(fileSize);
    }
    /**
     * Logs out through Auth0Login; any screen change after that is up to Auth0Login.
     */
    private void doSessionOut() {
        // do log out
        Auth0Login loginMgr = new Auth0Login();
        loginMgr.logout(context);

    }
    /**
     * Row share button: the same token-checked path as the control buttons, with the row's item
     * and index.
     */
    @Override
    public void onAttachmentFileShare(MeetingAttachmentFileItem item, int position) {
        doMeetingControl("showcontent", item, position);
    }

    /**
     * Looks up the saved remote-close record for the file id and asks the device to close it; the
     * row is marked unshared in remoteClose's response.
     */
    @Override
    public void onAttachmentFileClose(MeetingAttachmentFileItem item, int position) {
        if (NetworkUtils.isActiveNetwork(context)) {
            RemoteCloseFiles remoteCloseFilesDB = new RemoteCloseFiles(context);
            RemoteFileItem remoteFileItem = remoteCloseFilesDB.getRemoteFileItem(item.getFileId());
            remoteClose(remoteFileItem, position);
        } else {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        }
    }

    /**
     * The position is bounds-checked and the item re-read from the list. The message is the file
     * name, plus one reason when sharing is blocked: a type problem is reported before size, so an
     * oversized temp file shows only the type message.
     */
    @Override
    public void onAttachmentFileDetail(MeetingAttachmentFileItem item, int position) {

        if (position < 0 || position >= attachmentFileItems.size()) {
            return;
        }

        item  = attachmentFileItems.get(position);
        String detailMessage = item.getFileName();
        String fileType = item.getFileType();
        long fileSize = item.getFileSize();
        CloudServiceType.Service service;
        if (Utils.isMS365Login(context)) {
            service = CloudServiceType.Service.SHAREPOINT;
        } else if (Utils.isGSuiteLogin(context)) {
            service = CloudServiceType.Service.GOOGLE_DRIVE;
        } else {
            return;
        }

        if (Utils.isUnSupportedShareFiles(service, fileType)
                || Utils.isMsOfcTempFile(fileType, item.getFileName())) {
            detailMessage += "\n\n" + getResources().getString(R.string.error_not_supported_file_type);
        } else if (Utils.isLargerThanSupportedSize(fileSize)) {
            detailMessage += "\n\n" + getResources().getString(R.string.error_over_max_file_size);
        }
        Utils.showDialog(context, detailMessage);
    }

    /**
     * An unshared file is shared first; an already shared one opens its control page directly.
     */
    @Override
    public void onAttachmentRemoteFileControl(MeetingAttachmentFileItem item, int position) {
        if (item.getShared() == false)
            doMeetingControl("showcontent", item, position);
        else
            doNavigateToControlPage(item);
    }

    /**
     * Opens the remote-control tab for a shared file when the saved record allows it. A pending
     * download-timeout notice is shown once and its flag cleared. Navigation happens only for
     * records with a file id whose MIME type is a remote-close type and is Office, image or PDF;
     * every other case falls back to noRemoteControl.
     */
    private void doNavigateToControlPage(MeetingAttachmentFileItem item) {
        isFirstTimeCreate = false;
        RemoteCloseFiles remoteCloseFilesDB = new RemoteCloseFiles(context);
        RemoteFileItem remoteFileItem = remoteCloseFilesDB.getRemoteFileItem(item.getFileId());


        if(profileData.isDownloadTimeOut()) {
            Utils.showAutoDismissDialog(activity, R.layout.file_share_timeout_dialog, SHOW_DIALOG_DURATION);
            profileData.setDownloadTimeOut(false);
            profileData.setProfileData(sharedPreferences);
        }

        if (remoteFileItem == null || remoteFileItem.getFileId() == null) {
            noRemoteControl();

        } else if (Utils.isRemoteCloseFilesType(remoteFileItem.getMimeType())) {
            if (Utils.isMsOfficeFileType(remoteFileItem.getMimeType())
                    || Utils.isImageFileType(remoteFileItem.getMimeType())
                    || Utils.isPdfFileType(remoteFileItem.getMimeType())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);
                bundle.putParcelable("DeviceDataItem",deviceDataItem);
                Navigator.getInstance().navigate(NavConsts.Destination.CONTROL_TAB, bundle);
            } else {
                noRemoteControl();
            }
        } else {
            noRemoteControl();
        }
    }

    /**
     * Falls back to auto screen share for files without remote control, clears the auto-share flag
     * in the profile and tells the user.
     */
    private void noRemoteControl() {
        autoScreenShareImpl("auto-screen-share");
        profileData.setAutoScreenShare(false);
        profileData.setProfileData(sharedPreferences);
        Utils.showDialog(context, context.getString(R.string.error_msg_no_remote_control));
    }

    /**
     * Sends a close request for one file on this device. On any response the row is marked
     * unshared right away. Then the saved records for entries without an error and with a
     * non-empty session id are deleted. If the first entry carries error code "101", its error
     * text is shown in the agent-not-connected message.
     */
    private void remoteClose(RemoteFileItem remoteFileItem, final int position) {

        ArrayList<RemoteFileItem> remoteFileItems = new ArrayList<RemoteFileItem>();
        remoteFileItems.add(remoteFileItem);
        RemoteFileDeviceList remoteFileDeviceList = new RemoteFileDeviceList();
        remoteFileDeviceList.setDeviceId(deviceId);
        remoteFileDeviceList.setRemoteFileItems(remoteFileItems);

        String accessToken = profileData.getAuth0Token();
        RemoteCloseTask removeCloseTask = new RemoteCloseTask(context, accessToken, remoteFileDeviceList);
        removeCloseTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                Log.d("RemoteClose Success", "");

                attachmentFileItems.get(position).setShared(false);
                meetingAttachmentListSimpleAdapter.notifyDataSetChanged();

                try {
                    ArrayList<RemoteOpItem> remoteOpItems = (ArrayList<RemoteOpItem>) response;
                    ArrayList<String> successFileIds = new ArrayList<>();
                    //try to close files sent to server, if close succeeded delete from repository
                    for (RemoteOpItem item : remoteOpItems) {
                        if (!item.getError()) {
                            String sessionId = item.getSessionId();
                            if (!sessionId.isEmpty()) {
                                successFileIds.add(sessionId);
                            }
                        }
                    }
                    if (successFileIds.size() > 0) {
                        RemoteCloseFiles remoteCloseFilesDB = new RemoteCloseFiles(context);
                        remoteCloseFilesDB.deleteCloseFiles(successFileIds);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty response stops here, after the row has already been marked
                // unshared.
                if (response == null || response.toString().isEmpty())
                    return;

                // show error message when agent is not connected
                ArrayList<RemoteOpItem> remoteOpItems = (ArrayList<RemoteOpItem>) response;
                if (remoteOpItems.size() > 0 && remoteOpItems.get(0) != null) {
                    if (remoteOpItems.get(0).errorCode.equalsIgnoreCase("101")) {
                        Utils.showDialog(context, String.format(context.getString(R.string.error_agent_not_connected), remoteOpItems.get(0).errorStr));
                    }
                }
            }
        });
        removeCloseTask.execute();
    }



    /**
     * Checks the workspace's schedule for a 30-minute slot between startTime and endTime before
     * extending. If the free interval is shorter than 30 minutes, the new end is startTime plus
     * that many minutes, e.g. 20 free minutes from 10:01 gives 10:21. A full interval extends to
     * checkTime. No slot shows the not-available message.
     */
    private void getMeetingSlot(String startTime, String endTime, String checkTime) {
        WorkSpaceItem workSpaceItem = new WorkSpaceItem();
        workSpaceItem.setSpaceName(workspaceName);
        workSpaceItem.setSpaceEmail(workspaceEmail);
        int meetDuration = 30;

        if (NetworkUtils.isActiveNetwork(context)) {
            String idpToken = profileData.getIdpToken();
            String message = getString(R.string.msg_please_wait);
            progressDialogUtils.showProgressDialog(message);
            GetMeetingScheduleTask getMeetingScheduleTask = new GetMeetingScheduleTask(context,
                    idpToken, startTime, endTime, workSpaceItem, meetDuration);
            getMeetingScheduleTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object result, Context context) {
                    boolean meetingSlotFreeStatus;
                    int availableTimeSpace;
                    int interval = 30;
                    MeetingSchedule meetingSchedule = (MeetingSchedule) result;
                    meetingSlotFreeStatus = meetingSchedule.isAvailable();
                    availableTimeSpace = meetingSchedule.getAvailableInterval();
                    if (meetingSlotFreeStatus && (availableTimeSpace > 0)) {
                        if (availableTimeSpace < interval) {
                            Date meetEndTime = Utils.getDateFromDateString(startTime);
                            meetEndTime = Utils.getDateAfter(meetEndTime, availableTimeSpace, Calendar.MINUTE);
                            String convertedDate = Utils.getDateStringFromDate(meetEndTime);
                            extendMeeting(convertedDate);
                        } else {
                            extendMeeting(checkTime);
                        }

                    } else {
                        progressDialogUtils.hideProgressDialog();
                        Utils.showDialog(context, context.getString(R.string.error_meeting_slot_not_available));
                    }

                }

                @Override
                public void onFailed(Object errObj, Context context) {
                    progressDialogUtils.hideProgressDialog();
                    Utils.showDialog(context, context.getString(R.string.error_get_room_status_failed));
                }

                @Override
                public void onFailed(Object errObj, String errCode, String errMessage, Context context) {
                    progressDialogUtils.hideProgressDialog();
                    Utils.showDialog(context, context.getString(R.string.error_get_room_status_failed));
                }
            });
            getMeetingScheduleTask.execute();
        } else {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        }
    }

    /**
     * Asks the calendar to move the end to endTime. On success, extend is sent to the device and
     * the countdown and time text are updated locally, without waiting for the next end-time poll.
     * Failures only hide the progress dialog.
     */
    private void extendMeeting(String endTime) {

        if (NetworkUtils.isActiveNetwork(context)) {
            String idpToken = profileData.getIdpToken();

            ExtendMeetingTask extendMeetingTask = new ExtendMeetingTask(context, idpToken, endTime, meetRawId);

            extendMeetingTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object result, Context context) {
                    progressDialogUtils.hideProgressDialog();
                    doMeetingControl("sm-smcextend", null, 0);
                    MeetItem extendedMeetItem = (MeetItem) result;
                    // The requested endTime replaces the end date in the returned item, so the
                    // local countdown uses the time that was asked for.
                    extendedMeetItem.setMeetEndDate(endTime);

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    if (Utils.isGSuiteLogin(context)) {
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    } else {
                        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }

                    Date d1 = null;
                    Date oldEndTiming = null;

                    try {
                        oldEndTiming = format.parse(meetEndDate);
                        d1 = format.parse(extendedMeetItem.getMeetEndDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Only a later end changes anything. Both the maximum and the remaining
                    // seconds grow by the difference: moving 10:00 to 10:30 adds 1800 to
                    // timePeriod and to timer.
                    if (d1.getTime() > oldEndTiming.getTime()) {
                        long diff;
                        if (Utils.isGSuiteLogin(context)) {
                            diff = d1.getTime() - oldEndTiming.getTime();
                        } else {
                            diff = d1.getTime() - oldEndTiming.getTime();
                        }
                        timePeriod += Math.abs(diff) / 1000;
                        timer += Math.abs(diff) / 1000;
                        circularProgress.setMaxProgress(timePeriod);
                        circularProgress.setCurrentProgress(timer);
                        meetEndDate = extendedMeetItem.getMeetEndDate();
                        meetItem.setMeetEndDate(meetEndDate);
                        // Splitting the shown "start - end" text on "-" keeps "start " in
                        // timeParts[0], and appending "- " plus the new end rebuilds "start -
                        // newEnd".
                        String[] timeParts = meetingTime.getText().toString().split("-");
                        String meetingTimeString;
                        if (Utils.isGSuiteLogin(context)) {
                            if (Utils.isGSuiteAllDay(meetStartDate, meetEndDate, context) || isAllDay) {
                                meetingTimeString = getString(R.string.all_day_event);
                            } else {
                                meetingTimeString = timeParts[0] + "- " + Utils.formatGsuiteTime(meetEndDate, context);
                            }
                        } else {
                            if (isAllDay) {
                                meetingTimeString = getString(R.string.all_day_event);
                            } else {
                                meetingTimeString = timeParts[0] + "- " + Utils.formatTime(meetEndDate, context);
                            }
                        }

                        meetingTimeText = meetingTimeString;
                        meetingTime.setText(meetingTimeText);
                    }
                }

                @Override
                public void onFailed(Object errObj, Context context) {
                    progressDialogUtils.hideProgressDialog();
                }

                @Override
                public void onFailed(Object errObj, String errCode, String errMessage, Context context) {
                    progressDialogUtils.hideProgressDialog();
                }

            });
            extendMeetingTask.execute();
        } else {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        }
    }

    /**
     * Formats an instant as UTC yyyy-MM-dd'T'HH:mm:ss'Z', the form that the extend and schedule
     * tasks receive.
     */
    private String getDateTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timerThread.interrupt();
        updateTimerUi.cancel();
        getMeetEndTimeTimer.cancel();
    }

    /**
     * Parses a yyyy-MM-dd'T'HH:mm:ss string in the given zone; both branches set the same zone. It
     * returns null for a null input or a parse failure.
     */
    private Date formatTime(String time, TimeZone zone) {
        Date d = null;
        if (time == null) {
            return null;
        } else {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                boolean is24Hour = DateFormat.is24HourFormat(context);
                if (is24Hour) {
                    format.setTimeZone(zone);
                } else {
                    format.setTimeZone(zone);
                }
                d = format.parse(time);
                return d;
            } catch (ParseException e) {
                e.printStackTrace();
                return d;
            }
        }
    }

    /**
     * Set on the first initTimer call and never cleared, which keeps the schedules from being
     * registered twice.
     */
    Thread timerThread;
    /**
     * Seconds left until the meeting ends; negative after the end. The one-second task lowers it,
     * extendMeeting raises it, and initTimer recomputes it.
     */
    private long timer;
    /**
     * The ring's maximum in seconds, either the whole meeting or the time from when it was first
     * shown, as chosen in initTimer.
     */
    private long timePeriod;
    /**
     * Formats the ring's value. A magnitude over 60 seconds is shown in minutes rounded up: 125
     * gives ceil(2.08) = 3 min, while -125 gives ceil(-2.08) = -2, shown as "+2" min. Up to 60
     * (the cast truncates, so 60.9 counts as 60) it is shown in seconds, with "+" prefixed for
     * negative values such as -30.
     */
    private final CircularProgressIndicator.ProgressTextAdapter TIME_TEXT_ADAPTER = new CircularProgressIndicator.ProgressTextAdapter() {
        @Override
        public String formatText(double time) {
            StringBuilder timer = new StringBuilder();

            if (Math.abs((int) time) > 60) {
                double minutes = Math.ceil(time / 60);
                if (minutes > 0 || minutes == 0) {
                    timer.append(Math.abs((int) minutes)).append(context.getString(R.string.tv_min));
                } else {
                    timer.append("+").append(Math.abs((int) minutes)).append(context.getString(R.string.tv_min));
                }
            } else {
                if (time > 0 || time == 0) {
                    timer.append(Math.abs((int) time)).append(context.getString(R.string.tv_sec));
                } else {
                    timer.append("+").append(Math.abs((int) time)).append(context.getString(R.string.tv_sec));
                }
            }
            return timer.toString();
        }
    };

    /**
     * Runs every minute on the Timer thread. Without a network it shows the error dialog on the UI
     * thread and skips the check. Otherwise it fetches the meeting's times and, only when the end
     * has changed, adopts the new end (and the new start if that changed too), recomputes the
     * countdown and rebuilds the time text. A changed start alone is not applied, and failures are
     * ignored until the next poll.
     */
    private void getEndMeetingTime() {

        if (!(NetworkUtils.isActiveNetwork(context))) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                }
            });
            return;
        }
        String idpToken = profileData.getIdpToken();

        GetMeetingTimeTask getMeetingTimeTask = new GetMeetingTimeTask(context, idpToken, meetRawId);

        getMeetingTimeTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object result, Context context) {
                MeetItem extendedMeetItem = (MeetItem) result;
                if (extendedMeetItem != null) {
                    Date oldEndTiming = null;
                    Date d1 = null;
                    Date oldStartTiming = null;
                    Date d3 = null;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    if (Utils.isGSuiteLogin(context)) {
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    } else {
                        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    if (extendedMeetItem.getMeetEndDate() != null && extendedMeetItem.getMeetStartDate() != null) {
                        try {
                            oldEndTiming = format.parse(meetEndDate);
                            d1 = format.parse(extendedMeetItem.getMeetEndDate());
                            oldStartTiming = format.parse(meetStartDate);
                            d3 = format.parse(extendedMeetItem.getMeetStartDate());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if (d1 != null && oldEndTiming != null && d3 != null && oldStartTiming != null) {
                        if (d1.getTime() != oldEndTiming.getTime()) {
                            meetEndDate = extendedMeetItem.getMeetEndDate();
                            meetItem.setMeetEndDate(meetEndDate);
                            if (d3.getTime() != oldStartTiming.getTime()) {
                                meetStartDate = extendedMeetItem.getMeetStartDate();
                                meetItem.setMeetStartDate(meetStartDate);
                            }
                            initTimer();
                            String meetingTimeString;
                            if (Utils.isGSuiteLogin(context)) {
                                if (Utils.isGSuiteAllDay(meetStartDate, meetEndDate, context) ||  isAllDay) {
                                    meetingTimeString = getString(R.string.all_day_event);
                                } else {
                                    meetingTimeString = Utils.formatGsuiteTime(meetStartDate, context) + " - " + Utils.formatGsuiteTime(meetEndDate, context);
                                }
                            } else {
                                if (isAllDay) {
                                    meetingTimeString = getString(R.string.all_day_event);
                                } else {
                                    meetingTimeString = Utils.formatTime(meetStartDate, context) + " - " + Utils.formatTime(meetEndDate, context);
                                }
                            }
                            meetingTimeText = meetingTimeString;

                            meetingTime.setText(meetingTimeText);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object errObj, Context context) {

            }

            @Override
            public void onFailed(Object errObj, String errCode, String errMessage, Context context) {

            }
        });
        getMeetingTimeTask.execute();
    }

    /**
     * Repaints the ring from timer and picks its colour. Past the end it uses the caution colour;
     * under 10% of timePeriod it uses wrong_pwd_color; otherwise blue. With timePeriod 3600 the
     * threshold is 360, so 300 seconds left shows the warning colour.
     */
    private void updateTimer() {
        circularProgress.setCurrentProgress(timer);
        long threshold = (long) (timePeriod / 100.0 * 10.0);
        if (timer < 0) {
            circularProgress.setProgressColor(context.getColor(R.color.caution_color));
        } else if (timer < threshold) {
            circularProgress.setProgressColor(context.getColor(R.color.wrong_pwd_color));
        } else {
            circularProgress.setProgressColor(context.getColor(R.color.bg_blue));
        }
    }

    /**
     * Active repositories from the "repository_data" store, passed to the share-success dialog.
     */
    private RepositoryDataList getActiveRepositories() {
        RepositoryDataList items = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        return items.getActiveDataList();
    }

    /**
     * Marks each attachment as sharable or not, and for MS365 marks it as shared when a
     * remote-close record with a non-empty file id exists for it, so the share state survives
     * leaving and returning. The list is then cached in the ViewModel and a new adapter is
     * attached. An empty MS365 list shows the no-attachments text.
     */
    private void loadMeetingAttachments() {

        for(MeetingAttachmentFileItem item : attachmentFileItems){
            boolean supported = canShare(item);
            item.setSharable(supported);
        }

        RemoteCloseFiles files = new RemoteCloseFiles(context);
        if(attachmentFileItems != null && attachmentFileItems.size() > 0 && Utils.isMS365Login(context)){
            attachmentListView.setVisibility(View.VISIBLE);
            tvNoAttachments.setVisibility(View.GONE);
            tvNoShareAttachments.setVisibility(View.GONE);
            for(int j=0; j<attachmentFileItems.size(); j++){
                RemoteFileItem item = files.getRemoteFileItem(attachmentFileItems.get(j).getFileId());
                if(item != null && item.getFileId() != null && !item.getFileId().isEmpty()){
                    attachmentFileItems.get(j).setShared(true);
                } else {
                    attachmentFileItems.get(j).setShared(false);
                }
            }
        }
        attachmentListViewModel.setList(attachmentFileItems);
        meetingAttachmentListSimpleAdapter = new MeetingAttachmentListSimpleAdapter(context, attachmentFileItems, this);
        attachmentListView.setAdapter(meetingAttachmentListSimpleAdapter);
        meetingAttachmentListSimpleAdapter.notifyDataSetChanged();
        if(attachmentFileItems.size()==0){
            if(Utils.isMS365Login(context)){
                attachmentListView.setVisibility(View.GONE);
                tvNoAttachments.setVisibility(View.VISIBLE);
                tvNoShareAttachments.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Same network and token gate as doMeetingControl, but for the auto-screen-share request: a
     * valid token sends at once, a refresh reruns it on the UI thread, and any refresh failure
     * logs out.
     */
    public void autoScreenShareImpl(String requestAction) {
        if (!NetworkUtils.isActiveNetwork(context)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }
        if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
            autoScreenShareTask(requestAction);
        } else {
            String refreshToken = profileData.getRefreshToken();
            if (refreshToken != null) {
                try {
                    new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object obj, Context context) {
                            if (profileData.getRoleModified()){
                                profileData.setFreeVersion(true);
                                profileData.setProfileData(sharedPreferences);
                                final Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        autoScreenShareTask(requestAction);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object errObj, Context context) {
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object errObj, String errorCode, String errMessage, Context context) {
                            doSessionOut();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    doSessionOut();
                }
            } else {
                doSessionOut();
            }
        }
    }

    /**
     * Sends the request with ids read from meetItem rather than the copied fields, and for MS365
     * with the signed-in user's own email as organizer. Errors are only logged; the dialog is
     * hidden either way.
     */
    private void autoScreenShareTask(String mRequestAction) {
        progressDialogUtils = new ProgressDialogUtils(getActivity());
        progressDialogUtils.showMeetingProgressDialog(mRequestAction);

        String accessToken = profileData.getAuth0Token();
        String organizerEmail = (Utils.isMS365Login(context)) ? profileData.getEmail() : "";
        MeetingControlTask meetingControlTask = new MeetingControlTask(context, accessToken, deviceId, mRequestAction, meetItem.getMeetId(), meetItem.getMeetiCalUid(), false, organizerEmail, null, null, null, null,workspaceId, workspaceName);

        meetingControlTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object response, Context context) {
                progressDialogUtils.hideMeetProgressDialog();
            }

            @Override
            public void onError(Object errObj, String errorCode, String errorMessage, Context context) {
                if (errObj != null) {
                    Log.d("Auto Screen Share  \n", errorCode + "::" + errorMessage + ":::" + errObj.toString());
                } else {
                    Log.d("Auto Screen Share  \n", errorCode + "::" + errorMessage + ":::" );
                }
                progressDialogUtils.hideMeetProgressDialog();
            }
        });
        meetingControlTask.setHandleErrors(false);
        meetingControlTask.execute();
    }


    /**
     * OK on an error dialog returns LEAVE with status 0 and closes the screen, the same result as
     * the back key; cancel only dismisses.
     */
    private class BackToListCallback implements Utils.DialogCallbacks {
        @Override
        public void onOkClick(DialogInterface dialog, int which) {
            Intent i = new Intent();
            i.putExtra(MeetItem.ACTION, MeetItem.LEAVE);
            i.putExtra(MeetItem.STATUS, 0);
            activity.setResult(Activity.RESULT_OK, i);
            activity.onBackPressed();
        }

        @Override
        public void onCancelClick(DialogInterface dialog, int which) {
            // dismiss dialog
        }
    }
}
