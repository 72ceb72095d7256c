/*
 * Drives the in-meeting remote control screen. It reads meeting, workspace and device details from
 * its arguments, shows a countdown ring of the time left, and sends device actions such as screen
 * share, camera, mic, volume, end and extend. Each action goes through doMeetingControl, which
 * refreshes the login token if needed; meetingControl then runs the task and doMeetControlAction
 * applies a successful result. Meeting attachments are fetched, marked shared from local
 * RemoteCloseFiles records, and can be shown on or closed from the device. Two java.util.Timers
 * share timer, timePeriod and meetEndDate with the extend flow, and isFirstTimeCreate decides
 * whether onCreateView starts fresh or restores that state when the view is rebuilt.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.VibrationEffect;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;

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
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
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
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetMaintenanceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.MeetingControlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteCloseTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.meet.MeetingAttachmentListSimpleAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.PortraitFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.RemoteFileControlFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ShareFragment;

/**
 * Implements its own click listener and MeetAttachmentFileControlCallbackListener, so the
 * attachment adapter can call back into this fragment for share, close, detail and remote-control
 * actions on a row.
 */
public class MeetingControlFragment extends PortraitFragment implements View.OnClickListener , MeetAttachmentFileControlCallbackListener {
    /**
     * Argument keys used only by newInstance. The values land in mParam1 and mParam2, while
     * onCreateView reads the meeting data from other keys such as MeetingID and DeviceId.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private View rlScreenShare;
    private View rlCamera;
    private View rlMic;
    private View volumeDecrease;
    private View volumeIncrease;
    private View volumeMute;
    private View tvShareOtherFiles;
    private ImageView buttonMenu,screenShare,videoCamera,mic,volumeMuteIcon,extendMeeting,buttonBack;
    private TextView tittle,meetingTime,noOfAttendees,tvNoAttachments,tvNoShareAttachments;
    private Button endMeeting;
    private ImageView showAttendees;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private Activity activity;
    private Context context;
    ProgressDialogUtils progressDialogUtils;
    /**
     * Local mirrors of the device state. The share, camera and mic flags are only written by
     * doMeetControlAction after a successful command. isVolumeMute also picks the mute icon in
     * onCreateView and decides which command the mute button sends.
     */
    private Boolean isAttachments = false,isShareScreen = true,isCameraOn = true,isMicOn = false,isVolumeMute = false;
    private MeetingAttachmentListSimpleAdapter meetingAttachmentListAdapter;
    private RecyclerView attachmentListView;
    /**
     * Attachment rows shown by the adapter. The list starts empty, is replaced wholesale by
     * getMeetingAttachments, and is indexed by adapter position in the share and close callbacks,
     * so those positions must match this list.
     */
    private ArrayList<MeetingAttachmentFileItem> attachmentFileItems  = new ArrayList<>();
    /**
     * Meeting, device and workspace values copied from the arguments. meetEndDate is parsed by the
     * timing code as yyyy-MM-dd'T'HH:mm:ss in UTC, and it is overwritten whenever the meeting is
     * found to end later.
     */
    private String meetLocation,meetId,meetingName,meetEndDate,meetStartDate,deviceId,deviceIp,deviceName,workspaceId,workspaceName,workspaceEmail;
    private LinearLayout llPensoft;
    private String meetLocationId;
    /**
     * isFirstTimeCreate stays true until a configuration change or a navigation to a child screen.
     * While it is false, onCreateView reuses the timer state, time label and attachment list kept
     * in this instance instead of fetching and starting them again.
     */
    private Boolean isFirstTimeCreate = true,isBackgroundNfcTap = false,isAllDay = false,isWebConference = false;
    /**
     * Created once by initTimer. Its only job is to schedule the two timers below, after which the
     * thread finishes.
     */
    Thread timerThread;
    /**
     * Span in seconds that the ring represents as its maximum. initTimer sets it and every
     * detected extension grows it.
     */
    private long timePeriod;
    /**
     * Seconds left until the meeting end. It drops by one every second and goes negative after the
     * end, which the text adapter shows with a plus sign.
     */
    private long timer;
    private CircularProgressIndicator circularProgress;
    /**
     * Static, so it is shared by all instances of this fragment, and each onCreateView with
     * arguments overwrites it. It is passed on unchanged to the screens this one opens.
     */
    private static NfcData nfcData;
    private Boolean isLicensedWorkspace = false,isLicenceInfoAvailable = false;
    /**
     * The ongoing-meeting status (defaulting to the text false), meeting id and service status are
     * carried through to MeetingListFragment only when the screen was opened by a background NFC
     * tap.
     */
    private String currentOnGoingMeetingId,currentOnGoingMeetingStatus,serviceStatus;
    /**
     * Polls the meeting end time every minute; it is cancelled in onDestroy.
     */
    Timer getMeetEndTimeTimer = new Timer();
    /**
     * Fires every second to refresh the ring and decrement timer; it is cancelled in onDestroy.
     */
    Timer updateTimerUi = new Timer();
    public MeetingControlFragment() {
        // Required empty public constructor
    }
    /**
     * Factory for the two generic arguments only. The meeting data the screen needs must be put
     * into the arguments separately, under the keys read in onCreateView.
     */
    public static MeetingControlFragment newInstance(String param1, String param2) {
        MeetingControlFragment fragment = new MeetingControlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Only copies the two generic arguments. All view and meeting setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * meetingTimeText keeps the last time-range label, including any extended end time, so a
     * rebuilt view can show it again.
     */
    private String meetingOrganizer,meetRawId,meetingTimeText = "";
    /**
     * Attendees from the arguments. getAttendees and the attendee click handler iterate this list
     * directly, so the AttendeeList argument must be present.
     */
    private ArrayList<UserItem> attendeesList;
    /**
     * UTC timestamp of when the view was first built, in yyyy-MM-dd'T'HH:mm:ss'Z' form. It is
     * passed to isGSuiteAllDay as the current-time bound when deciding all-day display.
     */
    private String currentMeetStartDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_meeting_control, container, false);

        // context and activity are cached here for the callbacks that run after network tasks
        // finish.
        context = getContext();
        activity = getActivity();
        // ProfileData holds the tokens and saved meeting state read from the app's private
        // preferences. Every network call below takes its token from it.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        progressDialogUtils = new ProgressDialogUtils(getActivity());
        // Every meeting, device and workspace value comes from the arguments, and each string
        // defaults to empty text. Two keys differ only in case: MeetingID fills meetId, while
        // MeetingId fills currentOnGoingMeetingId.
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            meetLocation = bundle.getString("MeetingLocation","");
            meetLocationId = bundle.getString("MeetLocationId","");
            deviceId = bundle.getString("DeviceId","");
            isWebConference = bundle.getBoolean("WebConference", false);
            deviceIp = bundle.getString("DeviceIp", "");
            deviceName = bundle.getString("Name", "");
            meetingOrganizer = bundle.getString("MeetingOrganizer", "");
            meetId = bundle.getString("MeetingID","");
            meetRawId = bundle.getString("MeetingRawID","");
            meetingName = bundle.getString("MeetingName","");
            meetEndDate = bundle.getString("MeetEndTime","");
            isAllDay = bundle.getBoolean("isAllDayEvent", false);
            meetStartDate = bundle.getString("MeetStartDate","");
            isAttachments = bundle.getBoolean("IsMeetingAttachments",false);
            attendeesList = bundle.getParcelableArrayList("AttendeeList");
            workspaceId = bundle.getString("WorkspaceId","");
            workspaceName = bundle.getString("WorkspaceName","");
            workspaceEmail = bundle.getString("WorkspaceEmail","");
            isLicensedWorkspace = bundle.getBoolean("IsLicensedWorkspace",false);
            isLicenceInfoAvailable = bundle.getBoolean("IsLicenseInfoAvailable",false);
            nfcData = bundle.getParcelable("NfcData");
            isBackgroundNfcTap = bundle.getBoolean("IsBackgroundTap",false);
            currentOnGoingMeetingStatus = bundle.getString("MeetingInProgress","false");
            currentOnGoingMeetingId = bundle.getString("MeetingId",null);
            serviceStatus = bundle.getString("ServiceStatus","");
        }
        // The title and the menu and back buttons belong to the activity's toolbar, not to this
        // fragment's layout, so they are looked up on the activity. The title shows the trimmed
        // meeting name whether or not a location was given.
        tittle = (TextView) activity.findViewById(R.id.tvTitleScreen);
        if(meetLocation.isEmpty()){
            tittle.setText(meetingName.trim());
        }else {
            tittle.setText(meetingName.trim());
        }
        // Swaps the toolbar's menu button for a back button, which this fragment handles in
        // onClick.
        buttonMenu = (ImageView) activity.findViewById(R.id.btnmenu);
        buttonBack = (ImageView) activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);

        // Every control below routes to the single onClick dispatcher, which switches on the view
        // id.
        endMeeting = (Button) view.findViewById(R.id.btn_end_meeting);
        meetingTime = (TextView) view.findViewById(R.id.meetingTime);
         showAttendees = (ImageView) view.findViewById(R.id.meetAttendeeIcon);
         noOfAttendees = (TextView) view.findViewById(R.id.noOfAttendees);
         tvShareOtherFiles = (View)view.findViewById(R.id.share_other_files);
         llPensoft = (LinearLayout) view.findViewById(R.id.llpensoftware);
        rlScreenShare = (View) view.findViewById(R.id.rlscreenShare);
        rlCamera = (View) view.findViewById(R.id.rlCamera);
        rlMic = (View) view.findViewById(R.id.rlMic);

        screenShare = (ImageView) view.findViewById(R.id.screenShare);
        videoCamera = (ImageView) view.findViewById(R.id.videoCamera);
        mic =(ImageView) view.findViewById(R.id.mike);
        volumeMuteIcon = (ImageView) view.findViewById(R.id.volumeMuteIcon);
        volumeDecrease = (View) view.findViewById(R.id.volumeDecrease);
        volumeIncrease = (View)view.findViewById(R.id.volumeIncrease);
        volumeMute= (View) view.findViewById(R.id.volumeMute);
        extendMeeting = (ImageView)view.findViewById(R.id.extendMeeting);
        tvNoAttachments = (TextView) view.findViewById(R.id.noAttachments);
        tvNoShareAttachments = (TextView) view.findViewById(R.id.noShareAttachments);
        attachmentListView = (RecyclerView) view.findViewById(R.id.attachment_list);
        // The attachment list uses a vertical linear layout. Its adapter is attached further down,
        // after the shared flags have been set.
        attachmentListView.setHasFixedSize(true);
        attachmentListView.setLayoutManager(new LinearLayoutManager(context));
        showAttendees.setOnClickListener(this);
        noOfAttendees.setOnClickListener(this);
        endMeeting.setOnClickListener(this);
        tvShareOtherFiles.setOnClickListener(this);
        llPensoft.setOnClickListener(this);
        rlScreenShare.setOnClickListener(this);
        rlCamera.setOnClickListener(this);
        rlMic.setOnClickListener(this);
        volumeMute.setOnClickListener(this);
        volumeIncrease.setOnClickListener(this);
        volumeDecrease.setOnClickListener(this);
        extendMeeting.setOnClickListener(this);

        circularProgress = (CircularProgressIndicator) view.findViewById(R.id.circular_progress);
        // Formats the current instant as a UTC string ending in a literal Z. The value is stored
        // as currentMeetStartDate and used as the current-time bound when checking for an all-day
        // event.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        String meetingTimeStr = "";
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = new Date();
        String date = f.format(d);
        currentMeetStartDate = date;
        // Builds the time-range label and decides whether extension is offered. An all-day event
        // shows the all-day text and hides the extend button. Otherwise start and end go through
        // the formatter that matches the login type and are joined with a dash, for example 10:00
        // - 11:00.
        if(Utils.isGSuiteLogin(context)){

            if(Utils.isGSuiteAllDay(date,meetEndDate,context) || isAllDay){
                meetingTimeStr = getString(R.string.all_day_event);
                extendMeeting.setVisibility(View.GONE);
            }else{
                String userStartTime = Utils.formatGsuiteTime(meetStartDate,context);
                String userEndTime = Utils.formatGsuiteTime(meetEndDate,context);
                meetingTimeStr = userStartTime + " - " + userEndTime;
                extendMeeting.setVisibility(View.VISIBLE);
            }
        }else{
            if(isAllDay){
                extendMeeting.setVisibility(View.GONE);
                meetingTimeStr = getString(R.string.all_day_event);
            }else {
                String userStartTime = Utils.formatTime(meetStartDate,context);
                String userEndTime = Utils.formatTime(meetEndDate,context);
                meetingTimeStr = userStartTime + " - " + userEndTime;
                extendMeeting.setVisibility(View.VISIBLE);
            }
        }

        // Attachments are only fetched for isMS365Login. For isGSuiteLogin the list is hidden and
        // a no-share message is shown instead.
        if(Utils.isMS365Login(context)){
            attachmentListView.setVisibility(View.VISIBLE);
            tvNoAttachments.setVisibility(View.GONE);
            tvNoShareAttachments.setVisibility(View.GONE);
            // On the first build, records that RemoteCloseFiles treats as expired are purged
            // before the fetch, so stale shared flags are not applied to the new rows.
            if(isFirstTimeCreate) {
                new RemoteCloseFiles(context).deleteExpiredFiles();
                doGetMeetingAttachments();
            }else{
                // On a rebuild the list kept in this instance decides between showing the rows and
                // showing the no-attachments text.
                if(attachmentFileItems != null && attachmentFileItems.size() > 0){
                    attachmentListView.setVisibility(View.VISIBLE);
                    tvNoAttachments.setVisibility(View.GONE);
                    tvNoShareAttachments.setVisibility(View.GONE);
                }else{
                    attachmentListView.setVisibility(View.GONE);
                    tvNoAttachments.setVisibility(View.VISIBLE);
                    tvNoShareAttachments.setVisibility(View.GONE);
                }
            }
        }else if(Utils.isGSuiteLogin(context)){
            attachmentListView.setVisibility(View.GONE);
            tvNoAttachments.setVisibility(View.GONE);
            tvNoShareAttachments.setVisibility(View.VISIBLE);
        }

        // Marks each row as shared when a local RemoteCloseFiles record with a non-empty file id
        // exists for it. On a first build the list is still empty here, so this step only affects
        // a rebuilt view; getMeetingAttachments repeats it for fetched rows.
        RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
        if(attachmentFileItems != null && attachmentFileItems.size() > 0){
            for(int i=0;i < attachmentFileItems.size() ; i++){
                RemoteFileItem remoteFileItem = remoteCloseFiles.getRemoteFileItem(attachmentFileItems.get(i).getFileId());
                if(remoteFileItem != null && remoteFileItem.getFileId() != null && !remoteFileItem.getFileId().isEmpty()){
                    attachmentFileItems.get(i).setShared(true);
                }else{
                    attachmentFileItems.get(i).setShared(false);
                }
            }
        }

        // The adapter gets this fragment as its callback listener, so row actions come back to the
        // onAttachment methods below.
        meetingAttachmentListAdapter = new MeetingAttachmentListSimpleAdapter(context,attachmentFileItems,this);
        attachmentListView.setAdapter(meetingAttachmentListAdapter);

        // getAttendees puts a newline before every name, so splitting gives one leading empty
        // element, which is subtracted. Example: names A, B and C each preceded by a newline split
        // into four parts, the empty one first, so the count is 3. With no names the string is
        // empty, splits into one part, and the label shows 0.
        String attendees = getAttendees();
        String[] attendeeList = attendees.split("\n");
        int count = attendeeList.length - 1;
        if(count > 0)
            noOfAttendees.setText(String.valueOf(count));
        else
            noOfAttendees.setText("0");

        // Screen share, camera and mic commands only apply to a web conference. Otherwise their
        // containers are disabled so clicks never reach onClick, and faded icons are shown.
        if(isWebConference) {
            screenShare.setImageResource(R.drawable.sharescreen_selector);
            videoCamera.setImageResource(R.drawable.video_selector);
            mic.setImageResource(R.drawable.mic_selector);
        }else{
            rlScreenShare.setEnabled(false);
            rlCamera.setEnabled(false);
            rlMic.setEnabled(false);
            screenShare.setImageResource(R.drawable.icon_screen_share_faded_1x);
            videoCamera.setImageResource(R.drawable.icon_video_faded_1x);
            mic.setImageResource(R.drawable.icon_mic_faded_1x);
        }

        // Restores the mute icon from the kept flag when the view is rebuilt.
        if(isVolumeMute){
            volumeMuteIcon.setImageResource(R.drawable.icon_volume_faded_1x);
        }else{
            volumeMuteIcon.setImageResource(R.drawable.icon_volume_1x);
        }


        // On the first build, initTimer computes the times and starts the timers, and the label is
        // remembered. On a rebuild, this instance's timePeriod and timer are reused: the new ring
        // gets its maximum and text adapter, and updateTimer sets its progress and colour.
        if(isFirstTimeCreate){
            initTimer();
            meetingTimeText = meetingTimeStr;
            meetingTime.setText(meetingTimeStr);
        }else{
            circularProgress.setMaxProgress(timePeriod);
            circularProgress.setProgressTextAdapter(TIME_TEXT_ADAPTER);
            meetingTime.setText(meetingTimeText);
            updateTimer();
        }

        // The vibrator is fetched last, so vibrate must only run after the view has been created.
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        return view;
    }

    /**
     * Turns the ring's progress value, the seconds left, into a label. Beyond 60 seconds in either
     * direction it shows whole minutes rounded up: 125 gives ceil(2.08) = 3 minutes. After the end
     * the value is negative and a plus sign is added: -125 gives ceil(-2.08) = -2, shown as +2
     * minutes. Exactly 60 shows 60 seconds, and -30 shows +30 seconds.
     */
    private final CircularProgressIndicator.ProgressTextAdapter TIME_TEXT_ADAPTER = new CircularProgressIndicator.ProgressTextAdapter() {
        @Override
        public String formatText(double time) {
            StringBuilder builder = new StringBuilder();
            double minutes = Math.ceil(time/60);
            if(Math.abs((int) time) > 60) {
                if (time > 0 || time == 0) {
                    builder.append(Math.abs((int) minutes)).append(activity.getString(R.string.tv_min));
                } else {
                    builder.append("+").append(Math.abs((int) minutes)).append(activity.getString(R.string.tv_min));
                }
            }else{
                if (time > 0 || time == 0) {
                    builder.append(Math.abs((int) time)).append(activity.getString(R.string.tv_sec));
                } else {
                    builder.append("+").append(Math.abs((int) time)).append(activity.getString(R.string.tv_sec));
                }
            }
            return builder.toString();
        }
    };

    /**
     * Computes the ring's span and the seconds left, then starts the two background timers once.
     * meetStartDate and meetEndDate must parse in the pattern below, because the later steps read
     * the parsed dates directly.
     */
    private void initTimer(){

        Date meetStartTime = null;
        Date meetEndTime = null;
        // Meeting start and end are read as UTC for both login types.
        SimpleDateFormat startTime=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if(Utils.isGSuiteLogin(context))
            startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        else {
            startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        Date deviceTime = null;
        // Formats now with a literal Z but in the default zone, then parses it back with the same
        // formatter. The round trip yields the current instant truncated to whole seconds.
        SimpleDateFormat currentTime=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        currentTime.setTimeZone(TimeZone.getDefault());

        String output=currentTime.format(new Date());

        try {
            deviceTime=currentTime.parse(output);
            meetStartTime=startTime.parse(meetStartDate);

            meetEndTime=startTime.parse(meetEndDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // For an isGSuiteLogin all-day event, both dates are reparsed as yyyy-MM-dd in the default
        // zone; the parser reads only the leading date part. Each date is then set to local
        // midnight of that day.
        if(Utils.isGSuiteLogin(context)) {

            if(Utils.isGSuiteAllDay(currentMeetStartDate,meetEndDate,context) || isAllDay){

                SimpleDateFormat meetTimeFormat = new SimpleDateFormat("yyyy-MM-dd");

                try {
                    meetEndTime = meetTimeFormat.parse(meetEndDate);
                    meetStartTime = meetTimeFormat.parse(meetStartDate);
                }catch (ParseException ex){
                    ex.printStackTrace();
                }

                Calendar calEnd = Calendar.getInstance();
                calEnd.setTime(meetEndTime);
                calEnd.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH), calEnd.get(Calendar.DATE), 0, 0, 0);
                meetEndTime = calEnd.getTime();

                Calendar calStart = Calendar.getInstance();
                calStart.setTime(meetStartTime);
                calStart.set(calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH), calStart.get(Calendar.DATE), 0, 0, 0);
                meetStartTime = calStart.getTime();
            }
        }else if(isAllDay){
            Calendar calEnd = Calendar.getInstance();
            calEnd.setTime(meetEndTime);
            calEnd.set(calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH), calEnd.get(Calendar.DATE), 0, 0, 0);
            meetEndTime = calEnd.getTime();

        }

        // A meeting already under way uses its full length as the span and the remaining time as
        // progress: start 10:00, end 11:00 and now 10:15 give timePeriod 3600 and timer 2700. A
        // meeting not yet started uses end minus now for both values, so the ring starts full.
        long mills;
        if(meetStartTime.getTime()  < deviceTime.getTime()) {
            mills = meetEndTime.getTime() - deviceTime.getTime();
            long endMills,startMills;
            if(Utils.isGSuiteLogin(context)) {
                endMills = meetEndTime.getTime();
                startMills = meetStartTime.getTime();
            }else{
                endMills = meetEndTime.getTime() ;
                startMills = meetStartTime.getTime();
            }

            long diff = endMills - startMills;

            timePeriod = TimeUnit.MILLISECONDS.toSeconds(diff);
        }else{
            mills = meetEndTime.getTime() - deviceTime.getTime();

            timePeriod = TimeUnit.MILLISECONDS.toSeconds(mills);
        }
        // In both cases timer is end minus now in seconds, and it is negative if the end has
        // already passed.
        timer = TimeUnit.MILLISECONDS.toSeconds(mills);

        circularProgress.setMaxProgress(timePeriod);
        circularProgress.setCurrentProgress(timer);

        // The text adapter turns each progress value into the minutes-or-seconds label.
        circularProgress.setProgressTextAdapter(TIME_TEXT_ADAPTER);

        // Guards against scheduling the tasks twice on the same instance. A java.util.Timer also
        // rejects new tasks once it has been cancelled, so this must not run again after
        // onDestroy.
        if(timerThread == null) {

            timerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs getEndMeetingTime at once and then every 60 seconds on the end-time
                    // timer's own thread, so that method has to post its UI work to the main
                    // thread.
                    TimerTask getEndTimeTask = new TimerTask() {

                        @Override
                        public void run() {
                            getEndMeetingTime();
                        }
                    };

                    getMeetEndTimeTimer.schedule(getEndTimeTask,0,60000);
                    // Every second, posts updateTimer to the UI thread and then decrements timer
                    // on the timer thread. The count therefore keeps running independently of UI
                    // redraws.
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            Log.d("timer", String.valueOf(timer));
                            Log.d("Timer in Minutes", String.valueOf(timer / 60));
                            Log.d("time period", String.valueOf(timePeriod));
                            Log.d("Time in millils", String.valueOf(new Date().getTime() / 1000));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    updateTimer();

                                }
                            });
                            timer--;
                        }
                    };
                    updateTimerUi.schedule(timerTask, 0, 1000);
                }

            });
            timerThread.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment's root view takes focus so that the key listener below receives hardware
        // back presses.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every event that is not a key-down, including every key-up, is consumed here and
                // not passed on.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;

                // Back returns to MeetingListFragment by replacing this fragment. The handoff
                // bundle is only filled after a background NFC tap; otherwise the list screen
                // receives an empty bundle.
                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                    MeetingListFragment meetingListFragment = new MeetingListFragment();
                    Bundle bundle = new Bundle();
                    if(isBackgroundNfcTap) {
                        bundle.putString("DeviceId", deviceId);
                        bundle.putString("WorkspaceId", workspaceId);
                        bundle.putString("WorkspaceName", workspaceName);
                        bundle.putString("WorkspaceEmail", workspaceEmail);
                        bundle.putBoolean("IsLicensedWorkspace", isLicensedWorkspace);
                        bundle.putBoolean("IsLicenseInfoAvailable", isLicenceInfoAvailable);
                        bundle.putParcelable("NfcData", nfcData);
                        bundle.putString("MeetingInProgress", currentOnGoingMeetingStatus);
                        bundle.putString("MeetingId", currentOnGoingMeetingId);
                        bundle.putString("ServiceStatus", serviceStatus);
                        bundle.putBoolean("isBackgroundTap", isBackgroundNfcTap);
                    }

                    meetingListFragment.setArguments(bundle);
                    fm.replace(R.id.homefragment, meetingListFragment, meetingListFragment.getClass().getName());
                    // commitAllowingStateLoss lets this navigation run even after the activity's
                    // state has been saved.
                    fm.commitAllowingStateLoss();
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Marks the instance so that any later onCreateView restores the countdown and attachment
     * state instead of starting new timers and fetching again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFirstTimeCreate = false;
    }

    /**
     * Joins attendee display names, or emails for isGSuiteLogin, putting a newline before each one
     * and skipping null values. The attendee count in onCreateView relies on that leading newline,
     * and it also spaces the list in the attendees dialog.
     */
    public String getAttendees(){
        String attendeeList = "";
        if(!Utils.isGSuiteLogin(context)) {
            for (UserItem user: attendeesList) {
                if(user.getUserName() != null)
                    attendeeList += "\n" + user.getUserName();
            }
        }else{
            for (UserItem user: attendeesList) {
                if(user.getUserEmail() != null)
                    attendeeList += "\n" + user.getUserEmail();
            }
        }
        return attendeeList;
    }

    @Override
    public void onClick(View v) {
        // Device commands go through doMeetingControl. Navigation cases first set
        // isFirstTimeCreate to false, so returning through the back stack restores this screen's
        // state.
        switch (v.getId()) {
            // Same navigation as the hardware back key in onResume. The list screen receives the
            // workspace and NFC handoff values only after a background tap.
            case R.id.btnback: {
                FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                MeetingListFragment meetingListFragment = new MeetingListFragment();
                Bundle bundle = new Bundle();
                if(isBackgroundNfcTap) {
                    bundle.putString("DeviceId", deviceId);
                    bundle.putString("WorkspaceId", workspaceId);
                    bundle.putString("WorkspaceName", workspaceName);
                    bundle.putString("WorkspaceEmail", workspaceEmail);
                    bundle.putBoolean("IsLicensedWorkspace", isLicensedWorkspace);
                    bundle.putBoolean("IsLicenseInfoAvailable", isLicenceInfoAvailable);
                    bundle.putParcelable("NfcData", nfcData);
                    bundle.putString("MeetingInProgress", currentOnGoingMeetingStatus);
                    bundle.putString("MeetingId", currentOnGoingMeetingId);
                    bundle.putString("ServiceStatus", serviceStatus);
                    bundle.putBoolean("isBackgroundTap", isBackgroundNfcTap);
                }

                meetingListFragment.setArguments(bundle);
                fm.replace(R.id.homefragment, meetingListFragment, meetingListFragment.getClass().getName());
                fm.commitAllowingStateLoss();
                break;
            }
            // Ending the meeting needs confirmation. Cleanup and navigation happen in
            // doMeetControlAction, and only after the command succeeds.
            case R.id.btn_end_meeting: {
                String msg = (String) context.getResources().getText(R.string.alert_end_meeting_alert);

                Utils.showOkCancelDialog(context,null,msg, new Utils.DialogCallbacks() {
                    @Override
                    public void onOkClick(DialogInterface dialog, int which) {
                        doMeetingControl("sm-smcend",null,0);

                    }

                    @Override
                    public void onCancelClick(DialogInterface dialog, int which) {

                    }
                });
                break;
            }
            // Each media click gives a short vibration and sends its command. The state flags
            // change only once the command succeeds.
            case R.id.rlscreenShare:
                vibrate();
                doMeetingControl("sm-smcstartpresenting", null, 0);
                break;
            case R.id.rlCamera:
                vibrate();
                doMeetingControl("sm-smcstartcamera",null,0);
                break;
            case R.id.rlMic:
                vibrate();
                doMeetingControl("sm-smcmute",null,0);
                break;
            // Shows a no-attendees message for an empty list, otherwise a dialog listing the
            // output of getAttendees.
            case  R.id.meetAttendeeIcon:
            case R.id.noOfAttendees:
                if(attendeesList.size() == 0) {
                    String msg = getString(R.string.error_no_attendees);
                    Utils.showDialog(context, null, msg);
                }else if(attendeesList.size() > 0){
                    String title = context.getResources().getString(R.string.attendees);
                    String message =  getAttendees();
                    Utils.showDialog(context, title, message);
                }
                break;
            // Opens ShareFragment on the back stack with the device and workspace details.
            // isFirstTimeCreate is cleared first, so coming back restores the timer and list
            // instead of restarting them.
            case R.id.share_other_files:
                if(getActivity() != null) {
                    isFirstTimeCreate = Boolean.FALSE;
                    ShareFragment shareFragment = new ShareFragment();
                    FragmentTransaction fm1 = getActivity().getSupportFragmentManager().beginTransaction();
                    String tag = shareFragment.getClass().getName();
                    fm1.addToBackStack(tag);
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("Name", deviceName);
                    bundle1.putString("DeviceId", deviceId);
                    bundle1.putString("DeviceIp", deviceIp);
                    bundle1.putString("WorkspaceName", workspaceName);
                    bundle1.putString("WorkspaceId", workspaceId);
                    bundle1.putBoolean("isBackgroundTap",isBackgroundNfcTap);
                    bundle1.putParcelable("NfcData", nfcData);
                    shareFragment.setArguments(bundle1);
                    fm1.replace(R.id.homefragment, shareFragment, tag);
                    fm1.commitAllowingStateLoss();
                }
                break;
            // Opens the pen software file control screen on the back stack, passing the device,
            // meeting and workspace ids. The same flag rule as for sharing applies.
            case R.id.llpensoftware:
                if(getActivity() != null) {
                    isFirstTimeCreate = false;
                    FragmentTransaction fm2 = getActivity().getSupportFragmentManager().beginTransaction();
                    PenSoftFileControlFragment fileControlFragment = new PenSoftFileControlFragment();
                    String tag = fileControlFragment.getClass().getName();

                    Bundle bundle = new Bundle();
                    bundle.putString("DeviceId", deviceId);
                    bundle.putString("MeetingID", meetId);
                    bundle.putString("WorkspaceId", workspaceId);
                    bundle.putParcelable("NfcData", nfcData);
                    bundle.putBoolean("IsBackgroundTap",isBackgroundNfcTap);
                    fileControlFragment.setArguments(bundle);

                    fm2.addToBackStack(tag);
                    fm2.replace(R.id.homefragment, fileControlFragment, tag);
                    fm2.commitAllowingStateLoss();
                }
                break;
            case R.id.volumeDecrease:
                vibrate();
                doMeetingControl("sm-sysvolumedecrease",null,0);
                break;
            case R.id.volumeIncrease:
                vibrate();
                doMeetingControl("sm-sysvolumeincrease",null,0);
                break;
            // The mute button toggles: when muted it sends volume max, otherwise it sends mute.
            // The icon selector changes at once, while isVolumeMute and the final icon only change
            // in doMeetControlAction on success.
            case R.id.volumeMute:
                vibrate();
                if(isVolumeMute) {
                    volumeMuteIcon.setImageResource(R.drawable.volume_faded_selector);
                    doMeetingControl("sm-sysvolumemax", null, 0);
                }else{
                    volumeMuteIcon.setImageResource(R.drawable.volume_selector);
                    doMeetingControl("sm-sysvolumemute", null, 0);
                }
                break;
            // Extension proposes a 30-minute block right after the current end, after a
            // confirmation dialog.
            case R.id.extendMeeting:

                String alertTitle = (String) context.getResources().getText(R.string.extend_meeting);
                String alertMessage = (String) context.getResources().getText(R.string.alert_extend_meeting_alert);
                Utils.showOkCancelDialog(context, alertTitle, alertMessage, new Utils.DialogCallbacks() {
                    @Override
                    public void onOkClick(DialogInterface dialog, int which) {
                         Date newStartTime = null;

                        SimpleDateFormat startTime=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        if(Utils.isGSuiteLogin(context))
                            startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                        else {
                            startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }
                        try {
                            // The current end is parsed as UTC. The new block is built from it,
                            // not from the present time.
                            newStartTime=startTime.parse(meetEndDate);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The slot to check starts one minute after the current end and ends 31
                        // minutes after it; the requested end then drops back by one minute.
                        // Example: an end of 10:00Z gives a slot check from 10:01Z to 10:31Z and
                        // an extension to 10:30Z.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(newStartTime);
                        calendar.add(Calendar.MINUTE,1);
                        Date startTime1 = calendar.getTime();
                        calendar.add(Calendar.MINUTE,30);
                        String selectedDate = getDateTime(startTime1);
                        String selectedEndDate = getDateTime(calendar.getTime());

                        // Only a workspace with an email other than Manual (in any case) is
                        // checked for availability first. Otherwise the meeting is extended
                        // directly, with no slot check.
                        if(workspaceEmail !=null  && !workspaceEmail.isEmpty() && !workspaceEmail.equalsIgnoreCase("Manual")){
                            calendar.add(Calendar.MINUTE,-1);
                            String extendMeetingEndDate = getDateTime(calendar.getTime());
                            getMeetingSlot(selectedDate, selectedEndDate,extendMeetingEndDate);
                        }else{
                            calendar.add(Calendar.MINUTE,-1);
                            String extendMeetingEndDate = getDateTime(calendar.getTime());
                            extendMeeting(extendMeetingEndDate);
                        }

                    }

                    @Override
                    public void onCancelClick(DialogInterface dialog, int which) {

                    }
                });
                break;
        }
    }

    /**
     * Gatekeeper for every device command. With no network it shows an error, and with a valid
     * token it calls meetingControl directly.
     */
    private void doMeetingControl(String action,MeetingAttachmentFileItem attachmentFileItem,int attachmentFilePos) {

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context,this.getString(R.string.msg_network_failure));
        } else {

            if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                meetingControl(action, attachmentFileItem, attachmentFilePos);
            } else {
                if (profileData.getRefreshToken() != null) {
                    try {
                        new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object response, Context context) {
                                if (profileData.getRoleModified()) {
                                    profileData.setFreeVersion(true);
                                    profileData.setProfileData(sharedPreferences);
                                    Intent loginIntent = new Intent(activity, MainActivity.class);
                                    startActivity(loginIntent);
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            meetingControl(action, attachmentFileItem, attachmentFilePos);
                                        }
                                    });
                                }
                            }

                            // A plain refresh failure, an exception or a missing refresh token
                            // logs the session out. The refresh callback's code-and-message
                            // failure variant takes no action.
                            @Override
                            public void onFailed(Object error, Context context) {
                               doSessionOut();
                            }

                            @Override
                            public void onFailed(Object error, String code, String message, Context context) {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        doSessionOut();
                    }
                }else{
                    doSessionOut();
                }
            }
        }
    }

    /**
     * Sends one action for this meeting and device through MeetingControlTask, using the login
     * token. The organizer is only sent for isMS365Login.
     */
    private void meetingControl(String action,MeetingAttachmentFileItem attachmentFileItem, int attachmentFilePos){
        final String msgPleaseWait = getString(R.string.msg_please_wait);
        String idToken = profileData.getAuth0Token();
        String organizer = "";
        if(Utils.isMS365Login(context))
            organizer = meetingOrganizer;

        // Only showcontent, which puts an attachment on the device, shows a progress dialog, and
        // each branch of its callbacks hides it again.
        if(action.equals("showcontent")) {
            progressDialogUtils.showProgressDialog(msgPleaseWait);
        }

        MeetingControlTask task = new MeetingControlTask
                (context,idToken,deviceId,action,meetRawId,meetId,false,organizer,null,attachmentFileItem,null, null,"","");
        task.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object result, Context context) {
                // For showcontent the result is a RemoteFileItem. The row is marked shared only
                // when the response carries a non-empty session id; otherwise a server error is
                // shown.
                if(action.equals("showcontent")) {
                    progressDialogUtils.hideProgressDialog();
                    RemoteFileItem remoteFileItem = (RemoteFileItem)result;
                    if(remoteFileItem.getSessionId() != null && !remoteFileItem.getSessionId().isEmpty())
                        doMeetControlAction(action,attachmentFilePos);
                    else {
                        String errorMessage = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        Utils.showDialog(context, errorMessage);
                    }
                }else{
                    doMeetControlAction(action,attachmentFilePos);
                }
            }

            @Override
            public void onFailed(Object error, Context context) {

                if(action.equals("showcontent"))
                    progressDialogUtils.hideProgressDialog();

                // Without a response code, Volley network and no-connection errors get the network
                // dialog. Everything else, including a null error, gets the generic server
                // message.
                if(error != null) {
                    if (error instanceof NetworkError || error instanceof NoConnectionError) {
                        Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                    } else {
                        String message = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        Utils.showDialog(context, message);
                    }
                }else{
                    String message = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                    Utils.showDialog(context, message);
                }

            }

            @Override
            public void onFailed(Object error,String s,String errorDetails, Context context) {

                // Coded failures map to messages, each followed by the status text from
                // Utils.showCode.
                String status = Utils.showCode(s,profileData);
                if(action.equals("showcontent"))
                    progressDialogUtils.hideProgressDialog();
                String msg = "";

                Log.d("Start Meeting \n",s + "::" + errorDetails + ":::" + error.toString());
                switch (s){
                    case "401":
                        msg = context.getString(R.string.error_Unauthorized);
                        Utils.showDialog(context,msg + status);
                        break;
                    // 503 shows maintenance info when the saved mode is MAINTENANCE, and the
                    // generic server message otherwise.
                    case "503":
                        if(profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")){
                            msg = context.getString(R.string.maintenance_info);
                            Utils.showMaintenanceInfo(context, msg);
                        }else {
                            msg = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                            Utils.showDialog(context, msg+ status);
                        }
                        break;
                    case "500":
                        // 500 asks the server for maintenance info before choosing a message.
                        fetchMaintenanceInfo(status);
                        break;
                    case "114":
                        msg = context.getString(R.string.error_display_info_not_configured);
                        Utils.showDialog(context,msg + status);
                        break;
                    case "38":
                    case "30":
                        msg = context.getString(R.string.error_unsupported_device_type);
                        Utils.showDialog(context,msg + status);
                        break;
                    case "101":
                        msg = context.getString(R.string.error_agent_not_connected);
                        // For 101 the message is a format string, and errorDetails is filled into
                        // it.
                        Utils.showDialog(context,String.format(msg+ status,errorDetails));
                        break;
                    case "44":
                    case "42":
                    case "46":
                    case "40":
                    case "32":
                    case "34":
                        msg = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        Utils.showDialog(context,msg + status);
                        break;
                    // 135 means no meeting is running on the device. The same saved meeting state
                    // that ending a meeting clears is cleared here.
                    case "135":
                        profileData.setMeetStartId("");
                        Utils.saveMeetingDeviceDataItem(context,null,"");
                        profileData.setProfileData(sharedPreferences);
                        new RemoteCloseFiles(context).deleteAll();
                        msg = context.getString(R.string.error_no_meeting_started);
                        Utils.showDialog(context,msg + status);
                        break;
                    case "130":
                        msg = context.getString(R.string.error_meeting_id_not_matched);
                        Utils.showDialog(context,msg + status);
                        break;
                    case "131":
                        msg = context.getString(R.string.error_unable_to_extract_meeting_id);
                        Utils.showDialog(context,msg + status);
                        break;
                    case "132":
                        msg = context.getString(R.string.error_meeting_client_not_installed);
                        Utils.showDialog(context,msg + status);
                        break;
                    case "54":
                        msg = context.getString(R.string.error_unkown_meeting_status);
                        Utils.showDialog(context,msg + status);
                        break;
                    default:
                        msg = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        Utils.showDialog(context,msg+ status);
                }
            }
        });
        task.execute();
    }

    /**
     * Applies a successful command to local state. Actions not listed here, such as sm-smcextend,
     * change nothing.
     */
    private void doMeetControlAction(String action,int pos){
        switch (action){
            case "sm-smcstartpresenting":
                isShareScreen = true;
                break;
            case "sm-smcstoppresenting":
                isShareScreen = false;
                break;
            case "sm-smcstartcamera":
                isCameraOn = true;
                break;
            case "sm-smcstopcamera":
                isCameraOn = false;
                break;
            case "sm-smcmute":
                isMicOn = true;
                break;
            case "sm-smcunmute":
                isMicOn = false;
                break;
            // pos is the adapter position passed on from onAttachmentFileShare, so it must still
            // index attachmentFileItems.
            case "showcontent":
                attachmentFileItems.get(pos).setShared(true);
                meetingAttachmentListAdapter.notifyDataSetChanged();
                break;
            // Ending clears the saved meeting start id and device data, saves the profile, deletes
            // all remote-close records and returns to the meeting list. After a background tap the
            // list also receives empty filtering values.
            case "sm-smcend":
                profileData.setMeetStartId("");
                Utils.saveMeetingDeviceDataItem(context,null,"");
                profileData.setProfileData(sharedPreferences);
                new RemoteCloseFiles(context).deleteAll();
                FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
                MeetingListFragment meetingListFragment = new MeetingListFragment();
                Bundle bundle = new Bundle();
                if(isBackgroundNfcTap) {
                    bundle.putString("DeviceId", deviceId);
                    bundle.putString("WorkspaceId", workspaceId);
                    bundle.putString("WorkspaceName", workspaceName);
                    bundle.putString("WorkspaceEmail", workspaceEmail);
                    bundle.putBoolean("IsLicensedWorkspace", isLicensedWorkspace);
                    bundle.putBoolean("IsLicenseInfoAvailable", isLicenceInfoAvailable);
                    bundle.putParcelable("NfcData", nfcData);
                    bundle.putString("MeetingInProgress", currentOnGoingMeetingStatus);
                    bundle.putString("MeetingId", currentOnGoingMeetingId);
                    bundle.putString("ServiceStatus", serviceStatus);
                    bundle.putBoolean("isBackgroundTap", isBackgroundNfcTap);
                    bundle.putString("FilteringWorkspaceName", "");
                    bundle.putString("FilteringWorkspaceId", "");
                    bundle.putString("FilteringWorkspaceEmail", "");
                }

                meetingListFragment.setArguments(bundle);
                fm.replace(R.id.homefragment, meetingListFragment, meetingListFragment.getClass().getName());
                fm.commitAllowingStateLoss();
                break;
            // Raising the volume also counts as unmuted.
            case "sm-sysvolumemax":
            case "sm-sysvolumeincrease":
                isVolumeMute = false;
                volumeMuteIcon.setImageResource(R.drawable.icon_volume_1x);
                break;
            case "sm-sysvolumemute":
                isVolumeMute = true;
                volumeMuteIcon.setImageResource(R.drawable.icon_volume_faded_1x);
                break;
        }
    }

    /**
     * Checks the network before the attachment fetch; with no network only the error dialog is
     * shown.
     */
    private void doGetMeetingAttachments() {

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, this.getString(R.string.msg_network_failure));
        } else {
            getMeetingAttachments();
        }
    }

    /**
     * Fetches the meeting's attachments with the identity-provider token. Each row is flagged as
     * sharable by canShare and as shared from local records, then a new adapter is built for the
     * returned list.
     */
    private  void getMeetingAttachments(){
        String idToken = profileData.getIdpToken();
        final String msgPleaseWait = getString(R.string.msg_please_wait);
        progressDialogUtils.showProgressDialog(msgPleaseWait);
        GetMeetingAttachmentsTask task = new GetMeetingAttachmentsTask(context,idToken, meetRawId);
        task.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object result, Context context) {
                progressDialogUtils.hideProgressDialog();
                // The result replaces the list object, so the adapter created in onCreateView no
                // longer refers to it and a new adapter is set below.
                attachmentFileItems = (ArrayList<MeetingAttachmentFileItem>) result;
                for(MeetingAttachmentFileItem attachmentFileItem : attachmentFileItems){
                    attachmentFileItem.setSharable(canShare(attachmentFileItem));
                }

                RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
                if(attachmentFileItems != null && attachmentFileItems.size() > 0){
                    for(int i=0;i < attachmentFileItems.size() ; i++){
                        RemoteFileItem remoteFileItem = remoteCloseFiles.getRemoteFileItem(attachmentFileItems.get(i).getFileId());
                        if(remoteFileItem != null && remoteFileItem.getFileId() != null && !remoteFileItem.getFileId().isEmpty()){
                            attachmentFileItems.get(i).setShared(true);
                        }else{
                            attachmentFileItems.get(i).setShared(false);
                        }
                    }
                }
                meetingAttachmentListAdapter = new MeetingAttachmentListSimpleAdapter(context,attachmentFileItems,MeetingControlFragment.this);
                attachmentListView.setAdapter(meetingAttachmentListAdapter);
                meetingAttachmentListAdapter.notifyDataSetChanged();
                // An empty result switches to the no-attachments text.
                if(attachmentFileItems.size() == 0){
                    attachmentListView.setVisibility(View.GONE);
                    tvNoAttachments.setVisibility(View.VISIBLE);
                    tvNoShareAttachments.setVisibility(View.GONE);
                }


            }

            // Failures only close the progress dialog and leave the current list as it was.
            @Override
            public void onFailed(Object error, Context context) {
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailed(Object error, String code,String message, Context context) {
                progressDialogUtils.hideProgressDialog();

            }

        });
        task.execute();
    }

    /**
     * Decides by the item's type string, name and size for the cloud service that matches the
     * login. With neither login type nothing is sharable. A type that service does not support, a
     * temporary file as judged by isMsOfcTempFile, or a size over the limit returns false.
     */
    private boolean canShare(MeetingAttachmentFileItem attachmentFileItem) {
        String filename = attachmentFileItem.getFileType();
        long fSize = attachmentFileItem.getFileSize();
        CloudServiceType.Service cloudService;

        if(Utils.isMS365Login(context)){
            cloudService = CloudServiceType.Service.SHAREPOINT;
        }else if(Utils.isGSuiteLogin(context)){
            cloudService = CloudServiceType.Service.GOOGLE_DRIVE;
        }else{
            return false;
        }

        if(Utils.isUnSupportedShareFiles(cloudService,filename)
                || Utils.isMsOfcTempFile(filename,attachmentFileItem.getFileName())
                || Utils.isLargerThanSupportedSize(fSize)
        ){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Logs out through Auth0Login. It is used whenever a token refresh is impossible or fails.
     */
    private void doSessionOut(){
        Auth0Login loginInstance = new Auth0Login();
        loginInstance.logout(context);
    }

    /**
     * Adapter callback for sharing a row. It goes through the same token and network checks as any
     * command, with showcontent as the action.
     */
    @Override
    public void onAttachmentFileShare(MeetingAttachmentFileItem fileItem, int position) {
        doMeetingControl("showcontent",fileItem,position);
    }

    /**
     * Closes a shared attachment on the device. Its local remote-close record is looked up by file
     * id and passed to remoteClose as found.
     */
    @Override
    public void onAttachmentFileClose(MeetingAttachmentFileItem fileItem, int position) {

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context,this.getString(R.string.msg_network_failure));
        } else {

            RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
            RemoteFileItem remoteFileItem = remoteCloseFiles.getRemoteFileItem(fileItem.getFileId());
            remoteClose(remoteFileItem,position);
        }
    }

    /**
     * Shows the file name, with an unsupported-type note or an over-size note appended. The type
     * check takes priority over the size check. Positions outside the list, and logins of neither
     * type, show nothing.
     */
    @Override
    public void onAttachmentFileDetail(MeetingAttachmentFileItem fileItem, int position) {
        if(position >= 0 && position < attachmentFileItems.size()){
            MeetingAttachmentFileItem fileItem1 = attachmentFileItems.get(position);
            String filename = fileItem1.getFileName();
            String fType = fileItem1.getFileType();
            long fSize = fileItem1.getFileSize();
            CloudServiceType.Service cloudService;

            if(Utils.isMS365Login(context)){
                cloudService = CloudServiceType.Service.SHAREPOINT;
            }else if(Utils.isGSuiteLogin(context)){
                cloudService = CloudServiceType.Service.GOOGLE_DRIVE;
            }else{
                return;
            }

            if(Utils.isUnSupportedShareFiles(cloudService,fType)
                    || Utils.isMsOfcTempFile(fType,fileItem1.getFileName())){
                filename = filename + "\n\n" + getResources().getString(R.string.error_not_supported_file_type);
            }else if(Utils.isLargerThanSupportedSize(fSize)){
                filename = filename + "\n\n" + getResources().getString(R.string.error_over_max_file_size);
            }

            Utils.showDialog(context,filename);
        }
    }

    /**
     * Opens RemoteFileControlFragment for a row only when a local record with a file id exists,
     * passing that record. The fragment tag is this class's name.
     */
    @Override
    public void onAttachmentRemoteFileControl(MeetingAttachmentFileItem fileItem, int position) {

        isFirstTimeCreate = false;
        RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
        RemoteFileItem remoteFileItem = remoteCloseFiles.getRemoteFileItem(fileItem.getFileId());
        if(remoteFileItem != null && remoteFileItem.getFileId() != null){
            Bundle bundle = new Bundle();
            bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);
            FragmentUtils.goToFragment((AppCompatActivity) getActivity(), R.id.homefragment, new RemoteFileControlFragment(), bundle,new MeetingControlFragment().getClass().getName(),true);
        }
    }

    /**
     * Sends a close request for one file on this meeting's device, wrapped in a one-item device
     * list.
     */
    private void remoteClose(RemoteFileItem remoteFileItem,int position) {
        ArrayList<RemoteFileItem> remoteFileItems = new ArrayList<>();
        remoteFileItems.add(remoteFileItem);

        RemoteFileDeviceList selectedDevice = new RemoteFileDeviceList();
        selectedDevice.setDeviceId(deviceId);
        selectedDevice.setRemoteFileItems(remoteFileItems);

        String idToken = profileData.getAuth0Token();
        final String msgPleaseWait = getString(R.string.msg_please_wait);
        progressDialogUtils.showProgressDialog(msgPleaseWait);
        RemoteCloseTask task = new RemoteCloseTask(context,idToken,selectedDevice);
        task.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object result, Context context) {
                Log.d("RemoteClose Success", "");
                // The row is marked unshared as soon as the call succeeds, before any per-file
                // result is checked.
                attachmentFileItems.get(position).setShared(false);
                meetingAttachmentListAdapter.notifyDataSetChanged();
                try {

                    // Collects the session ids of results without an error, skipping empty ones,
                    // and deletes the matching local records. Errors while reading the results are
                    // only logged, so the dialog handling below still runs.
                    ArrayList<RemoteOpItem> remoteOpItems = (ArrayList<RemoteOpItem>)result;
                    ArrayList<String> sessionList = new ArrayList<>();
                    for (RemoteOpItem rItem : remoteOpItems ) {
                        if (!rItem.getError()) {
                            String sessionId = rItem.getSessionId();
                            if (!sessionId.isEmpty()) {
                                sessionList.add(sessionId);
                            }
                        }
                    }
                    if (sessionList.size() > 0) {
                        RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
                        remoteCloseFiles.deleteCloseFiles(sessionList);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                progressDialogUtils.hideProgressDialog();
                // If the first result carries code 101, the agent-not-connected message is
                // formatted with that result's error string.
                if(result != null && !result.toString().isEmpty()){
                    ArrayList<RemoteOpItem> remoteOpItemList = (ArrayList<RemoteOpItem>)result;
                    if(remoteOpItemList.size() > 0 && remoteOpItemList.get(0) != null && remoteOpItemList.get(0).errorCode.equalsIgnoreCase("101")){
                        String msg = context.getString(R.string.error_agent_not_connected);
                        Utils.showDialog(context,String.format(msg,remoteOpItemList.get(0).errorStr));
                    }
                }
            }

            @Override
            public void onFailed(Object error, Context context) {
                progressDialogUtils.hideProgressDialog();
                if (error != null) {
                    Log.d("RemoteClose Failed", error.toString());
                    if (error instanceof NetworkError || error instanceof NoConnectionError) {
                        Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                    } else {
                        String msg = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        Utils.showDialog(context, msg);
                    }
                } else {
                    String msg = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                    Utils.showDialog(context, msg);
                }
            }

            @Override
            public void onFailed(Object error, String s, String errorDetails, Context context) {
                progressDialogUtils.hideProgressDialog();
                String msg = "";
                Log.d("Failed \n",s + "::" + errorDetails + ":::" + error.toString());
                // Coded failures reuse the meetingControl messages, without the status suffix.
                switch (s){
                    case "401":
                        msg = context.getString(R.string.error_Unauthorized);
                        Utils.showDialog(context,msg);
                        break;
                    case "503":
                        if(profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")){
                            msg = context.getString(R.string.maintenance_info);
                            Utils.showMaintenanceInfo(context, msg);
                        }else {
                            msg = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                            Utils.showDialog(context, msg);
                        }
                        break;
                    case "500":
                        // An empty status means fetchMaintenanceInfo appends nothing to its
                        // message.
                        fetchMaintenanceInfo("");
                        break;
                    case "38":
                    case "30":
                        msg = context.getString(R.string.error_unsupported_device_type);
                        Utils.showDialog(context,msg);
                        break;
                    case "44":
                    case "42":
                    case "46":
                    case "40":
                    case "32":
                    case "34":
                        msg = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        Utils.showDialog(context,msg);
                        break;
                    default:
                        msg = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        Utils.showDialog(context,msg);
                }
            }
        });
        task.execute();
    }

    /**
     * Asks the calendar service for the room's schedule over the proposed slot, passing 30 to the
     * task. The progress dialog opened here is closed by extendMeeting's callbacks, or here on an
     * unavailable slot or any failure.
     */
    private void getMeetingSlot(String startTime, String endTime,String extendMeetTime){
        WorkSpaceItem item = new WorkSpaceItem();
        item.setSpaceName(workspaceName);
        item.setSpaceEmail(workspaceEmail);

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, this.getString(R.string.msg_network_failure));
        } else {

            String idToken = profileData.getIdpToken();
            final String msgPleaseWait = getString(R.string.msg_please_wait);
            progressDialogUtils.showProgressDialog(msgPleaseWait);
            GetMeetingScheduleTask task = new GetMeetingScheduleTask(context, idToken, startTime, endTime, item,30);
            task.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object result, Context context) {
                    MeetingSchedule schedule = ((MeetingSchedule)result);
                    boolean isAvailable = schedule.isAvailable();
                    int interval = schedule.getAvailableInterval();
                    // If the room is free for a positive interval shorter than 30, the extension
                    // ends that many minutes after the slot start: a start of 10:01Z with 20 free
                    // minutes ends at 10:21Z. At 30 or more, the planned end is used.
                    if(isAvailable && interval > 0){
                        if(interval < 30){
                            // Room is free for less than the full extension, so extend only up to the free interval
                            Date startDate = Utils.getDateFromDateString(startTime);
                            Date endDate = Utils.getDateAfter(startDate, interval, Calendar.MINUTE);
                            String startTimeStr = Utils.getDateStringFromDate(endDate);
                            extendMeeting(startTimeStr);
                        }else{
                            extendMeeting(extendMeetTime);
                        }
                    }else{
                        progressDialogUtils.hideProgressDialog();
                        Utils.showDialog(context,context.getString(R.string.error_meeting_slot_not_available));
                    }

                }

                @Override
                public void onFailed(Object error, Context context) {
                    progressDialogUtils.hideProgressDialog();
                    Utils.showDialog(context,context.getString(R.string.error_get_room_status_failed));
                }

                @Override
                public void onFailed(Object error, String code, String message, Context context) {
                    progressDialogUtils.hideProgressDialog();
                    Utils.showDialog(context,context.getString(R.string.error_get_room_status_failed));
                }
            });
            task.execute();
        }
    }

    /**
     * Moves the meeting's end to endDate. On success it also sends sm-smcextend to the device.
     */
    private void extendMeeting(String endDate){
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, this.getString(R.string.msg_network_failure));
        } else {

            String idToken = profileData.getIdpToken();
            ExtendMeetingTask task = new ExtendMeetingTask(context,idToken,endDate,meetRawId);
            task.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object result, Context context) {

                    progressDialogUtils.hideProgressDialog();
                    doMeetingControl("sm-smcextend",null,0);
                    MeetItem meetItem = (MeetItem) result;
                    // The end date on the result is overwritten with the requested value, so the
                    // comparison below is against what was asked for.
                    meetItem.setMeetEndDate(endDate);
                    SimpleDateFormat startTime=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    if(Utils.isGSuiteLogin(context))
                        startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                    else {
                        startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    Date oldDate = null;
                    Date newDate = null;
                    try {
                        oldDate=startTime.parse(meetEndDate);
                        newDate=startTime.parse(meetItem.getMeetEndDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long oldDateMills,newDateMills;
                    // Only a later end changes anything. Because meetEndDate is then replaced, the
                    // minute poller adds nothing more when it reads back the same end.
                    if(newDate.getTime() > oldDate.getTime()) {
                        long diff = 0;
                        if(Utils.isGSuiteLogin(context)) {
                            newDateMills = newDate.getTime();
                            oldDateMills = oldDate.getTime();
                        }else{
                            newDateMills = newDate.getTime();
                            oldDateMills = oldDate.getTime();
                        }
                        diff = newDateMills - oldDateMills;
                        // Example: moving the end from 10:00Z to 10:30Z adds 1800 seconds to both
                        // the span and the remaining time.
                        timePeriod = timePeriod + Math.abs(diff)/1000;
                        timer = timer + Math.abs(diff)/1000;
                        circularProgress.setMaxProgress(timePeriod);
                        circularProgress.setCurrentProgress(timer);
                        meetEndDate = meetItem.getMeetEndDate();
                        // The label keeps its start part and only the end is replaced. 10:00 -
                        // 11:00 splits on the dash into 10:00 and 11:00, and the new text is the
                        // first part plus a dash and the newly formatted end, such as 10:00 -
                        // 11:30.
                        String [] time = meetingTime.getText().toString().split("-");
                        String endTime = "";
                        if(Utils.isGSuiteLogin(context)) {
                            if(Utils.isGSuiteAllDay(currentMeetStartDate,meetEndDate,context) || isAllDay)
                                endTime = getString(R.string.all_day_event);
                            else {
                                endTime = time[0] + "- " + Utils.formatGsuiteTime(meetEndDate, context);
                            }
                        }else {
                            if(isAllDay)
                                endTime = getString(R.string.all_day_event);
                            else
                                endTime = time[0] + "- " + Utils.formatTime(meetEndDate,context);
                        }
                        meetingTimeText = endTime;
                        meetingTime.setText(meetingTimeText);
                    }

                }

                @Override
                public void onFailed(Object error, Context context) {
                    progressDialogUtils.hideProgressDialog();
                }

                @Override
                public void onFailed(Object error, String code, String message, Context context) {
                    progressDialogUtils.hideProgressDialog();
                }
            });
            task.execute();
        }

    }

    /**
     * Formats in UTC with a literal Z; an instant at 2:30 p.m. UTC gives a value ending in
     * T14:30:00Z. These strings feed the slot check and the extension request.
     */
    private String getDateTime(Date date){
        // Create ISO 8601 Date Format to Format the Date String
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));

        return f.format(date);
    }

    /**
     * Used when a command fails with 500. Once the request succeeds it reads the saved mode and
     * shows maintenance info if the mode is MAINTENANCE, otherwise the generic server message;
     * status is appended in both cases.
     */
    private void fetchMaintenanceInfo(String status){
        GetMaintenanceInfo maintenanceInfo = new GetMaintenanceInfo(context,true);
        maintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks() {
            @Override
            public void onSuccessFully(Object response, Context context) {
                Log.d("GETMAINTENANCEINFO success", response.toString());
                if(profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")){
                    String msg = context.getString(R.string.maintenance_info);
                    Utils.showMaintenanceInfo(context, msg+ status);
                }else {
                    String message = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                    Utils.showDialog(context, message+ status);
                }

            }

            // If the maintenance request itself fails, network errors get the network dialog and
            // anything else gets the generic server message.
            @Override
            public void onFailed(Object error, Context context) {
                if(error != null) {
                    Log.d("GETMAINTENANCEINFO Failed", error.toString());
                    if (error instanceof NetworkError || error instanceof NoConnectionError) {
                        Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                    } else {
                        String message = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                        Utils.showDialog(context, message);
                    }
                }else{
                    String message = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                    Utils.showDialog(context, message);
                }
            }

            @Override
            public void onFailed(Object error, String code,String message, Context context) {
                Log.d("GETMAINTENANCEINFO Failed", code + "::" + message + ":::" + error.toString());
                String msg = context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub);
                Utils.showDialog(context, msg+ status);
            }
        });
        maintenanceInfo.execute();
    }
    /**
     * Stops the background work: the scheduling thread is interrupted and both timers are
     * cancelled, so no further tick or poll is scheduled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        timerThread.interrupt();
        updateTimerUi.cancel();
        getMeetEndTimeTimer.cancel();
    }

    //NOT IN USE
    private Date formatTime(String dateString, TimeZone localTimeZone) {
        // Parses a yyyy-MM-dd'T'HH:mm:ss string in the given zone, and returns null for null input
        // or a parse failure.
        if (dateString == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat.is24HourFormat(context);
        formatter.setTimeZone(localTimeZone);

        Date date = null;
        try {
            date = formatter.parse(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Called every minute from the end-time timer's thread, so the network error dialog is posted
     * to the UI thread.
     */
    private void getEndMeetingTime(){
      if (!NetworkUtils.isActiveNetwork(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                }
            });
        } else {

            // Reads the meeting's current end time from the server with the identity-provider
            // token.
            String idToken = profileData.getIdpToken();
            GetMeetingTimeTask task = new GetMeetingTimeTask(context,idToken,meetRawId);
            task.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
                @Override
                public void onResponse(Object result, Context context) {

                    MeetItem meetItem = (MeetItem) result;
                    if(meetItem != null){
                        SimpleDateFormat startTime=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        if(Utils.isGSuiteLogin(context))
                            startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                        else {
                            startTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            startTime.setTimeZone(TimeZone.getTimeZone("UTC"));
                        }
                        Date oldDate = null;
                        Date newDate = null;

                        // A missing or unparsable end leaves both dates null, and the check below
                        // then skips the update.
                        if(meetItem.getMeetEndDate() != null) {
                            try {
                                oldDate = startTime.parse(meetEndDate);
                                newDate = startTime.parse(meetItem.getMeetEndDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        long oldDateMills,newDateMills;
                        // When the server's end is later than meetEndDate, timePeriod and timer
                        // grow by the difference and the label is rewritten exactly as in
                        // extendMeeting; an equal or earlier end changes nothing. Example: 11:00Z
                        // moved to 11:15Z adds 900 seconds to both values.
                        if(newDate != null && oldDate != null && newDate.getTime() > oldDate.getTime()) {
                            long diff = 0;
                            if (Utils.isGSuiteLogin(context)) {
                                newDateMills = newDate.getTime();
                                oldDateMills = oldDate.getTime();
                            } else {
                                newDateMills = newDate.getTime();
                                oldDateMills = oldDate.getTime();
                            }
                            diff = newDateMills - oldDateMills;
                            timePeriod = timePeriod + Math.abs(diff) / 1000;
                            timer = timer + Math.abs(diff) / 1000;
                            circularProgress.setMaxProgress(timePeriod);
                            circularProgress.setCurrentProgress(timer);
                            meetEndDate = meetItem.getMeetEndDate();
                            String[] time = meetingTime.getText().toString().split("-");
                            String endTime = "";
                            if (Utils.isGSuiteLogin(context)) {
                                if (Utils.isGSuiteAllDay(currentMeetStartDate, meetEndDate, context) || isAllDay)
                                    endTime = getString(R.string.all_day_event);
                                else {
                                    endTime = time[0] + "- " + Utils.formatGsuiteTime(meetEndDate, context);
                                }
                            } else {
                                if (isAllDay)
                                    endTime = getString(R.string.all_day_event);
                                else
                                    endTime = time[0] + "- " + Utils.formatTime(meetEndDate, context);
                            }
                            meetingTimeText = endTime;
                            meetingTime.setText(meetingTimeText);
                        }
                    }

                }
            });
            task.execute();
        }
    }

    /**
     * Sets the ring to timer and colours it: past the end (negative) it uses caution_color, under
     * 10 percent of the span wrong_pwd_color, and otherwise bg_blue. Example: a span of 3600 gives
     * an alert time of 360, so 300 seconds left shows wrong_pwd_color.
     */
    private void updateTimer(){

        circularProgress.setCurrentProgress(timer);
        long alertTime = (long) ((timePeriod/100.0) * 10);
        if(timer < 0){
            circularProgress.setProgressColor(activity.getColor(R.color.caution_color));
        }else if(timer < alertTime){
            circularProgress.setProgressColor(activity.getColor(R.color.wrong_pwd_color));
        }else{
            circularProgress.setProgressColor(activity.getColor(R.color.bg_blue));
        }
    }

    private Vibrator vibrator;

    /**
     * Stops any running vibration and plays a 100 ms one-shot at the default amplitude.
     * VibrationEffect needs API level 26 or newer.
     */
    private void vibrate(){
        VibrationEffect vibrationEffect1;
        vibrationEffect1 = VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE);

        vibrator.cancel();
        vibrator.vibrate(vibrationEffect1);
    }

}
