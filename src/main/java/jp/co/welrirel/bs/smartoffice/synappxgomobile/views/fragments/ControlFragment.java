/*
 * Drives remote control of a file that is open on a shared display device. It shows the current
 * file, turns each button press into a command string through RemoteUtils.getCommand, and sends
 * that command with RemoteOperationTask once the network and the access token have been checked.
 * The selected RemoteFileItem and the display, size and scroll modes are fields shared by the
 * click handlers, the toggle methods and updateDisplay, which redraws the icons from them.
 * initDisplay must run after remoteFileItem changes, so that remoteFileDeviceList, fileType and
 * displayMode are rebuilt before any command goes out. Device identity comes from activity extras,
 * navigator updates and NFC taps, and a tap older than 15 minutes forces a new tap before the
 * trackpad or restore-display actions run. Closing or restoring files also removes their sessions
 * from the local RemoteCloseFiles store and clears the fragment's file.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileDeviceList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteOpItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.DefaultInputSwitchTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.MeetingControlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteCloseTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteOperationTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.trackpadServices.TrackpadManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavConsts;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.Navigator;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

/**
 * Remote File Operation Screen Handler
 */
public class ControlFragment extends TabFragment implements View.OnClickListener, View.OnLongClickListener, NfcApiCallback {
  /**
   * Delay before the hint dialog cancels itself: 8 * 1000 = 8000 ms, passed to postDelayed in
   * showHint.
   */
  private static int HINT_DISPLAY_DURATION = 8 * 1000;
  private static boolean isFirstTime = true;
  private View zoomSpaceView;
  private ImageView fileIcon;
  private TextView fileName;
  private ImageView selectButton;
  private Button saveButton;
  private ImageView trackpadButton;
  private Activity activity;
  private Context context;
  private SharedPreferences sharedPreferences;
  private ImageView modeButton;
  private RelativeLayout modeButtonArea;
  private ImageView prevButton;
  private ImageView nextButton;
  private ImageView upButton;
  private ImageView downButton;
  private ImageView sizeButton;
  private ImageView rotateButton;
  private ImageView zoomInButton;
  private ImageView zoomOutButton;
  private ImageView buttonBack;
  private ImageView buttonMenu;
  private Button saveCloseButton;
  private Button closeButton;
  private Button doneButton;
  private TextView passcode;
  private TextView title;
  /**
   * Holds one of the per-type mode enums (PowerPoint, Excel, Word, PDF, image) chosen by
   * getDisplayMode. It is null for other file types, so no instanceof branch in toggleDisplayMode
   * matches and no mode icon is set.
   */
  private RemoteUtils.DisplayMode displayMode;
  private RemoteUtils.FileType fileType;
  private RemoteUtils.ServiceType serviceType;
  /**
   * Starting modes per file type. getDisplayMode copies one of these into displayMode, and
   * toggleDisplayMode changes only displayMode, so every initDisplay call puts the mode back to
   * these starting values.
   */
  private RemoteUtils.PowerPointDisplayMode pptDisplayMode =
      RemoteUtils.PowerPointDisplayMode.NORMAL;
  private RemoteUtils.ExcelDisplayMode xlsDisplayMode = RemoteUtils.ExcelDisplayMode.NORMAL;
  private RemoteUtils.WordDisplayMode docDisplayMode = RemoteUtils.WordDisplayMode.PRINT_VIEW;
  private RemoteUtils.PdfDisplayMode pdfDisplayMode = RemoteUtils.PdfDisplayMode.FIT_TO_WIDTH;
  private RemoteUtils.ImageDisplayMode imageDisplayMode = RemoteUtils.ImageDisplayMode.FIT_PAGE;
  /**
   * MAX or MIN; flipped by the size button, and forced to MAX by entering slide show or by auto
   * screen share in initDisplay.
   */
  private RemoteUtils.SizeMode sizeMode = RemoteUtils.SizeMode.MAX;
  /**
   * enableDisplay sets this back to NO_SCROLL in both of its branches, so every initDisplay leaves
   * scrolling off; only a long press on the mode button turns it on.
   */
  private RemoteUtils.ScrollMode scrollMode = RemoteUtils.ScrollMode.NO_SCROLL;
  private Boolean isFirstTimeCreate = true;
  /**
   * When true, updateDisplay hides the prev/next arrows in no-scroll mode.
   */
  private Boolean isSinglePageFileType = false;
  /**
   * The file being controlled; null means no file is selected, and initDisplay then greys out and
   * disables the controls.
   */
  private RemoteFileItem remoteFileItem = null;
  private ProgressDialogUtils progressDialogUtils;
  /**
   * A one-file list that pairs remoteFileItem with its device id; it is sent with every
   * RemoteOperationTask and is rebuilt only when initDisplay sees a non-null file.
   */
  private RemoteFileDeviceList remoteFileDeviceList;
  private String sessionId;
  private ProfileData profileData;
  private String tag;
  /**
   * Device id taken from NFC taps, intent extras or update(); restore-display input switching uses
   * it when the tap is still recent.
   */
  private String deviceId = "";
  private String deviceType = "";
  private Bundle bundle = null;
  /**
   * Static, so a tap stored by one ControlFragment instance is seen by later ones; onCreate
   * overwrites it whenever the activity has extras, with null if they carry no NfcData.
   */
  private static NfcData nfcData;
  private NfcDeviceViewModel nfcDeviceViewModel;
  /**
   * Time of the last tap in epoch milliseconds; 0 means unknown, and getNfcTimeInMinutes then
   * reads the saved share time instead.
   */
  private long nfcTime = 0;
  private long nfcTimeInMinutes;
  private Vibrator vibrator;
  /**
   * True when the current NFC data arrived without this fragment prompting for a tap (from extras,
   * update() or nfcSuccess); the prompt observers reset it to false.
   */
  private Boolean isBackgroundNfcTap = false;
  private MeetItem meetItem;
  private DeviceDataItem deviceDataItem;


  /**
   * Empty Constructor
   */
  public ControlFragment() {
    super();

  }


  /**
   * Reads meeting, device, NFC data and tap time from the hosting activity's intent, not from the
   * fragment arguments. It runs before onCreateView, so by then nfcData already decides whether
   * nfcTime gets saved.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.bundle = null;

    if ((getActivity() != null)) {
      bundle = getActivity().getIntent().getExtras();
    }

    if (bundle != null) {
      meetItem = bundle.getParcelable("MeetItem");
      deviceDataItem = bundle.getParcelable("DeviceDataItem");
      nfcData = bundle.getParcelable("NfcData");
      // A missing NfcTime extra leaves 0, which later makes getNfcTimeInMinutes fall back to the
      // saved share time.
      nfcTime = bundle.getLong("NfcTime",0);

      if(deviceDataItem != null) {
        deviceId = deviceDataItem.getDeviceId();
      }

    }

  }

  /**
   * Returns a new instance of ControlFragment
   */
  public static ControlFragment newInstance(Bundle extras) {
    ControlFragment fragment = new ControlFragment();
    return fragment;
  }


  /**
   * Handling Layout inflated with Widgets
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_control, container, false);
    this.context = getContext();
    this.activity = getActivity();
    // The shared preferences file backs ProfileData, and every setProfileData call below writes
    // back to it.
    this.sharedPreferences = activity.getSharedPreferences("MarvelMobile",
        Activity.MODE_PRIVATE);
    this.profileData = ProfileData.getInstance(sharedPreferences);
    this.progressDialogUtils = new ProgressDialogUtils(activity);
    // The ViewModel is scoped to the activity, so NFC results the activity posts reach the
    // observers added in getNfcDataForTrackpad and promptRestoreNfcDialog.
    nfcDeviceViewModel = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);

    fileIcon = view.findViewById(R.id.file_icon);
    fileName = view.findViewById(R.id.file_name);
    selectButton = view.findViewById(R.id.select_button);
    saveButton = view.findViewById(R.id.save_button);
    trackpadButton = view.findViewById(R.id.trackpad_button);
    modeButton = view.findViewById(R.id.mode_button);
    modeButtonArea = view.findViewById(R.id.mode_button_area);
    prevButton = view.findViewById(R.id.prev_button);
    nextButton = view.findViewById(R.id.next_button);
    upButton = view.findViewById(R.id.up_button);
    downButton = view.findViewById(R.id.down_button);
    sizeButton = view.findViewById(R.id.size_button);
    rotateButton = view.findViewById(R.id.rotate_button);
    zoomInButton = view.findViewById(R.id.zoom_in_button);
    zoomOutButton = view.findViewById(R.id.zoom_out_button);

    saveCloseButton = view.findViewById(R.id.save_close_button);
    closeButton = view.findViewById(R.id.close_button);
    zoomSpaceView = view.findViewById(R.id.zoomSpaceView);
    fileIcon.setOnClickListener(this);
    fileName.setOnClickListener(this);
    // setOnClickListener makes a view clickable, so these calls must come after it to keep a tap
    // on the icon or name from opening the file list; the select button still opens it.
    fileIcon.setClickable(false);
    fileName.setClickable(false);

    selectButton.setOnClickListener(this);

    trackpadButton.setOnClickListener(this);

    modeButton.setOnClickListener(this);
    modeButton.setOnLongClickListener(this);

    prevButton.setOnClickListener(this);
    prevButton.setOnLongClickListener(this);

    nextButton.setOnClickListener(this);
    nextButton.setOnLongClickListener(this);

    upButton.setOnClickListener(this);
    upButton.setOnLongClickListener(this);

    downButton.setOnClickListener(this);
    downButton.setOnLongClickListener(this);

    sizeButton.setOnClickListener(this);

    rotateButton.setOnClickListener(this);

    zoomInButton.setOnClickListener(this);

    zoomOutButton.setOnClickListener(this);

    saveButton.setOnClickListener(this);

    saveCloseButton.setOnClickListener(this);

    closeButton.setOnClickListener(this);

    // All three buttons start enabled; initDisplay, called below, disables them again when there
    // is no file, or when the file is an image, local or read-only.
    saveButton.setEnabled(true);
    saveCloseButton.setEnabled(true);
    closeButton.setEnabled(true);

    // This local bundle hides the field; the file item comes from the fragment arguments, while
    // onCreate read the activity extras.
    Bundle bundle = getArguments();

    if (bundle != null) {
      remoteFileItem = bundle.getParcelable("REMOTE_FILE_ITEM");
    }

    // NFC data already present from extras counts as a background tap. Otherwise the extras' tap
    // time is saved as the shared tap time, which is 0 when no NfcTime extra was given.
    if(nfcData != null) {
      isBackgroundNfcTap = true;
    }
    else{
      Utils.saveShareNfcTime(context,nfcTime);
    }

    // update fragment values based on the result
    initDisplay();

    // The vibrator is fetched after initDisplay; initDisplay may send a command but does not
    // vibrate.
    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);


    return view;
  }

  /**
   * Initialize display based on the remote file item
   */
  private void initDisplay() {
    // With no file, the icon lookup gets an empty mime type and the name shows the control-tab
    // info text. The controls are then disabled, and fileType keeps its earlier value.
    if (remoteFileItem == null) {
      IconUtils iconUtils = new IconUtils();
      this.fileIcon.setImageResource(iconUtils.getShareFileIconResId(""));
      this.fileName.setText(context.getString(R.string.control_tab_info));
      this.enableDisplay(false);
    } else {
      // The file is wrapped in a one-item list keyed by its own device id, which doRemoteOperation
      // sends with every command.
      List<RemoteFileItem> remoteFileItems = new ArrayList<>();
      remoteFileItems.add(remoteFileItem);
      this.remoteFileDeviceList = new RemoteFileDeviceList(remoteFileItem.getDeviceId(), remoteFileItems);

      String mimeType = remoteFileItem.getMimeType();
      String fileName = remoteFileItem.getFileName();
      String repoName = remoteFileItem.getRepoName();
      IconUtils iconUtils = new IconUtils();
      sessionId = remoteFileItem.getSessionId();

      this.fileIcon.setImageResource(iconUtils.getShareFileIconResId(mimeType));
      this.fileName.setText(fileName);
      this.tag = this.getTag();
      this.fileType = RemoteUtils.getFileType(mimeType);
      this.serviceType = RemoteUtils.getServiceType(repoName);
      // Must come after fileType is set. For a PowerPoint file it gives pptDisplayMode, NORMAL at
      // first; for a file type with no mode enum it gives null.
      this.displayMode = this.getDisplayMode(this.fileType);
      this.enableDisplay(true);

      // Only images get the rotate button. The spacer above the zoom buttons is set to 50 without
      // the rotate button and 5 with it, in layout-parameter units.
      if (this.fileType != RemoteUtils.FileType.IMAGE) {
        this.rotateButton.setVisibility(View.GONE);
        zoomSpaceView.getLayoutParams().height = 50;

      } else {
        this.rotateButton.setVisibility(View.VISIBLE);
        zoomSpaceView.getLayoutParams().height = 5;


      }

      // enableDisplay(true) has just enabled saving, so these checks must follow it. Images and
      // LOCAL-service files cannot be saved, and neither can read-only files (the flag string
      // equals "true" ignoring case; null counts as writable).
      if (this.fileType == RemoteUtils.FileType.IMAGE || this.serviceType == RemoteUtils.ServiceType.LOCAL) {
        this.enableSaveButton(false);
        this.enableSaveCloseButton(false);
      }

      if (remoteFileItem.getIsReadOnly() != null && remoteFileItem.getIsReadOnly().equalsIgnoreCase("true")) {
        this.enableSaveButton(false);
        this.enableSaveCloseButton(false);
      }

      this.isSinglePageFileType = RemoteUtils.isSinglePageFileType(mimeType);

      // When auto screen share is set, for example just after a file is picked in the list dialog,
      // INIT_DISPLAY goes out at MAX size. Its response then clears the flag and starts
      // autoScreenShareImpl.
      if (remoteFileItem != null) {
        if (profileData.getAutoScreenShare()) {
          sizeMode = RemoteUtils.SizeMode.MAX;
          initModes();
        }
      }
      // The hint appears only once: the flag is cleared and written to preferences right after the
      // dialog is shown.
      if (profileData.isHintMessage()) {
        showHint();
        profileData.setHintMessage(false);
        //Save it into ProfileData
        profileData.setProfileData(sharedPreferences);
      }

      // Sets the mode, arrow and size icons from the modes just chosen; enableDisplay(true) does
      // not set the mode icon.
      updateDisplay();
    }
  }

  /**
   * Updates the screen with the passed device, NFC and file data
   */
  @Override
  public void update(Bundle args) {
    // Device and NFC data already held take precedence over args. The file is replaced unless the
    // args come from a QR code and lack REMOTE_FILE_ITEM. For example, {qrcode:true} keeps the
    // current file, while {} sets it to null and disables the controls.
    if (args != null) {
      deviceDataItem = deviceDataItem == null ? args.getParcelable("DeviceDataItem") :
          deviceDataItem;
      nfcData = nfcData == null ? args.getParcelable("NfcData") : nfcData;

      if (!(args.getBoolean("qrcode", false)) || args.containsKey("REMOTE_FILE_ITEM")) {
        remoteFileItem = args.getParcelable("REMOTE_FILE_ITEM");
      }

      if(nfcData != null){
        // Takes its flag from the NFC data even when that data was already held before this call.
        isBackgroundNfcTap = nfcData.getBackgroundTap();
      }

      // Only an iwbagent device updates deviceId here; other device types leave it unchanged.
      if((deviceDataItem != null) && "iwbagent".equalsIgnoreCase(deviceDataItem.getDeviceType())){
        deviceId = deviceDataItem.getDeviceId();
      }

      initDisplay();
    }
  }

  /**
   * Shares the current device with the share tab, which is done after each new iwbagent tap.
   */
  private void sendDeviceDataItem() {
    Bundle args = new Bundle();
    args.putParcelable("DeviceDataItem",deviceDataItem);
    Navigator.getInstance().updateData(NavConsts.Destination.SHARE_TAB, args);
  }

  @Override
  public void onResume() {
    // The view must be focusable in touch mode and hold focus to receive key events.
    super.onResume();

    // listen for back button click
    getView().setFocusableInTouchMode(true);
    getView().requestFocus();
    getView().setOnKeyListener(new View.OnKeyListener() {
      @Override
      public boolean onKey(View vs, int keyCode, KeyEvent event) {
        // Every key event other than ACTION_DOWN is consumed, so the back key's up event goes no
        // further. Only the down event of BACK calls onBackPressed; other keys fall through with
        // false.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
          return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          activity.onBackPressed();
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Sends INIT_DISPLAY with size forced to MAX rather than the current sizeMode field; it is used
   * when initDisplay sees auto screen share.
   */
  private void initModes() {
    this.remoteOperation(RemoteUtils.Action.INIT_DISPLAY, displayMode, RemoteUtils.SizeMode.MAX,
        scrollMode);
  }

  /**
   * Sends TOGGLE_SIZE at MAX after a file is picked in the list dialog; it relies on displayMode
   * and remoteFileDeviceList already being rebuilt by initDisplay.
   */
  private void initFile() {
    this.remoteOperation(RemoteUtils.Action.TOGGLE_SIZE, displayMode, RemoteUtils.SizeMode.MAX,
        scrollMode);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    isFirstTimeCreate = false;


  }


  /**
   * Control Tutorial Dialog Displayer
   */
  private void showHint() {
    // The Handler is bound to the looper of the calling thread, here the UI thread, so the cancel
    // runs there.
    Handler handler = new Handler();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(R.layout.hint_remote_file_control);
    final AlertDialog dialog = builder.create();
    // A transparent window background lets the hint layout draw its own shape, and bottom gravity
    // keeps it near the controls.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setGravity(Gravity.BOTTOM);
    dialog.show();
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        dialog.cancel();
      }
    };
    // The dialog is cancelled 8000 ms after showing.
    handler.postDelayed(runnable, HINT_DISPLAY_DURATION);
  }


  /**
   * Maps a file type to that type's starting mode field. Any other type gives null, which leaves
   * the mode button without a mode icon in updateDisplay.
   */
  private RemoteUtils.DisplayMode getDisplayMode(RemoteUtils.FileType fileType) {
    switch (fileType) {
      case POWERPOINT:
        return pptDisplayMode;
      case EXCEL:
        return xlsDisplayMode;
      case WORD:
        return docDisplayMode;
      case PDF:
        return pdfDisplayMode;
      case IMAGE:
        return imageDisplayMode;
      default:
        return null;
    }
  }

  /**
   * Handling Remote Operation Click Handlers
   */
  @Override
  public void onClick(View v) {
    // Cleared only for the trackpad button; every other button, including the list dialog buttons,
    // ends with updateDisplay below.
    Boolean updateDisplay = true;
    switch (v.getId()) {

      case R.id.file_icon:
      case R.id.file_name:
      case R.id.select_button:

        // Keeps a double tap from opening two file dialogs.
        Utils.preventDoubleClick(v);

        RemoteCloseFiles closedFiles = new RemoteCloseFiles(context);

        final ArrayList<RemoteFileItem> remoteFileList = new ArrayList<>();
        // The dialog lists every entry from the local store of files opened on devices, not just
        // files on the current device.
        remoteFileList.addAll(closedFiles.getAllHistory());

        Utils.showSharedFilesDialog(getActivity(), getString(R.string.tv_cloudapp_title_remoteClose),
            remoteFileList, remoteFileItem, 70, new Utils.FileSelectionDialogCallbacks() {


              @Override
              public void onOkClick(DialogInterface dialog, int which) {
                // which is the index of the chosen row in remoteFileList.
                remoteFileItem = remoteFileList.get(which);

                if (remoteFileItem != null) {
                  // The flag is set and saved before initDisplay. initDisplay therefore sends
                  // INIT_DISPLAY, and the first response starts auto screen share. initFile must
                  // come after initDisplay because it uses the rebuilt displayMode and device
                  // list.
                  profileData.setAutoScreenShare(true);
                  //Save it into ProfileData
                  profileData.setProfileData(sharedPreferences);
                  Bundle bundle = new Bundle();
                  bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);
                  Navigator.getInstance().updateData(NavConsts.Destination.CONTROL_TAB, bundle);
                  initDisplay();
                  initFile();
                }
              }

              @Override
              public void onCancelClick(DialogInterface dialog, int which) {
                // Redraws from the current file, undoing any state the dialog left behind.
                initDisplay();
              }

              @Override
              public void onRestoreClick(DialogInterface dialog) {

                // network connect
                if (!NetworkUtils.isActiveNetwork(context)) {
                  Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                } else {
                  restoreDisplay(remoteFileList);
                  dialog.dismiss();
                }
                initDisplay();
              }

              @Override
              public void onCloseClick(DialogInterface dialog, int which) {
                // This local variable hides the field, which is why the field is reached through
                // ControlFragment.this.
                RemoteFileItem remoteFileItem = remoteFileList.get(which);

                // network connect
                if (!NetworkUtils.isActiveNetwork(context)) {
                  Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                } else {
                  remoteClose(remoteFileItem, which);
                  if (ControlFragment.this.remoteFileItem != null) {
                    // If the closed file is the one being controlled, the field is cleared and the
                    // control tab's navigation data is dropped, so initDisplay shows the empty
                    // state.
                    if (remoteFileItem.getFileId().equals(ControlFragment.this.remoteFileItem.getFileId())) {
                      ControlFragment.this.remoteFileItem = null;
                      Navigator.getInstance().clearNavigation(NavConsts.Destination.CONTROL_TAB);
                    }
                  }
                  dialog.dismiss();
                }
                initDisplay();
              }

              @Override
              public void onCloseAllClick(DialogInterface dialog) {

                if (!NetworkUtils.isActiveNetwork(context)) {
                  Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                  return;
                }

                // Each file gets its own RemoteCloseTask, and its response removes that file's
                // session from the store.
                for (int i = 0; i < remoteFileList.size(); i++) {
                  remoteClose(remoteFileList.get(i), i);
                }
                ControlFragment.this.remoteFileItem = null;
                Bundle bundle = new Bundle();
                bundle.putParcelable("DeviceDataItem",deviceDataItem);
                // remoteFileItem here is the field just set to null, so the control tab receives a
                // null file along with the device.
                bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);
                Navigator.getInstance().updateData(NavConsts.Destination.CONTROL_TAB, bundle);
                initDisplay();
                dialog.dismiss();

              }
            });

        break;
      case R.id.trackpad_button:
        Utils.vibrate(context, vibrator);
        updateDisplay = false;
        // The host activity's simple class name picks the path. In MeetActivity the trackpad
        // starts at once with the meeting, NFC, device and file data; elsewhere
        // checkNfcRetainPeriod requires a tap from the last 15 minutes.
        String className = context.getClass().getSimpleName();
        if (!NetworkUtils.isActiveNetwork(context)) {
          Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
        } else {
          if (className.equalsIgnoreCase("MeetActivity")) {
            String accessToken = profileData.getAuth0Token();
            Bundle bundle = getBundledData();
            if (bundle != null) {
              TrackpadManager.startTrackpad(activity, accessToken, bundle);
            } else {
              getNfcDataForTrackpad();
            }
          } else {
            if (isBackgroundNfcTap &&
                (deviceDataItem != null) &&
                deviceDataItem.getDeviceType().equalsIgnoreCase("iwbagent")) {
              checkNfcRetainPeriod("Trackpad");
            } else {
              checkNfcRetainPeriod("Trackpad");
            }
          }
        }
        break;
      case R.id.mode_button:
        // The mode button does nothing while scrolling is on, or while the display mode is Excel's
        // NORMAL, which toggleDisplayMode would leave unchanged. The vibration only happens after
        // this check passes.
        if (scrollMode != RemoteUtils.ScrollMode.NO_SCROLL || displayMode == RemoteUtils.ExcelDisplayMode.NORMAL) {
          break;
        }
        Utils.vibrate(context, vibrator);
        this.toggleDisplayMode();
        // The mode is toggled first so that the command carries the new mode.
        this.remoteOperation(RemoteUtils.Action.TOGGLE_DISPLAY, displayMode, sizeMode, scrollMode);
        break;
      case R.id.prev_button:
        Utils.vibrate(context, vibrator);
        this.remoteOperation(RemoteUtils.Action.PREV, displayMode, sizeMode, scrollMode);
        break;
      case R.id.next_button:
        Utils.vibrate(context, vibrator);
        this.remoteOperation(RemoteUtils.Action.NEXT, displayMode, sizeMode, scrollMode);
        break;
      case R.id.up_button:
        Utils.vibrate(context, vibrator);
        this.remoteOperation(RemoteUtils.Action.UP, displayMode, sizeMode, scrollMode);
        break;
      case R.id.down_button:
        Utils.vibrate(context, vibrator);
        this.remoteOperation(RemoteUtils.Action.DOWN, displayMode, sizeMode, scrollMode);
        break;
      case R.id.size_button:
        // allowVibrate skips the buzz in slide show, where toggleSizeMode leaves the size
        // unchanged; the command is still sent.
        allowVibrate();
        this.toggleSizeMode();
        this.remoteOperation(RemoteUtils.Action.TOGGLE_SIZE, displayMode, sizeMode, scrollMode);
        break;
      case R.id.rotate_button:
        Utils.vibrate(context, vibrator);
        this.remoteOperation(RemoteUtils.Action.ROTATE, displayMode, sizeMode, scrollMode);
        break;
      case R.id.zoom_in_button:
        allowVibrate();
        this.remoteOperation(RemoteUtils.Action.ZOOM_IN, displayMode, sizeMode, scrollMode);
        break;
      case R.id.zoom_out_button:
        allowVibrate();
        this.remoteOperation(RemoteUtils.Action.ZOOM_OUT, displayMode, sizeMode, scrollMode);
        break;
      case R.id.save_button:
        Utils.vibrate(context, vibrator);
        // The command goes out first. The button is disabled only when the network is up, because
        // offline remoteOperation has already shown an error and no response will re-enable it; a
        // SAVE response re-enables it.
        this.remoteOperation(RemoteUtils.Action.SAVE, displayMode, sizeMode, scrollMode);
        // network connect
        if (!NetworkUtils.isActiveNetwork(context)) {
        } else {
          saveButton.setEnabled(false);
        }
        saveButton.setTextColor(activity.getColor(R.color.black));
        break;
      case R.id.save_close_button:
        Utils.vibrate(context, vibrator);
        // When online the button stays disabled until a SAVE_CLOSE or CLOSE response re-enables it
        // in doRemoteOperation.
        this.remoteOperation(RemoteUtils.Action.SAVE_CLOSE, displayMode, sizeMode, scrollMode);
        // network connect
        if (!NetworkUtils.isActiveNetwork(context)) {
        } else {
          saveCloseButton.setEnabled(false);
        }
        saveCloseButton.setTextColor(activity.getColor(R.color.black));

        break;
      case R.id.close_button:
        Utils.vibrate(context, vibrator);
        this.remoteOperation(RemoteUtils.Action.CLOSE, displayMode, sizeMode, scrollMode);
        // network connect
        if (!NetworkUtils.isActiveNetwork(context)) {
        } else {
          closeButton.setEnabled(false);
        }
        closeButton.setTextColor(activity.getColor(R.color.black));
        break;
      case R.id.done_button:
        activity.onBackPressed();
        doneButton.setEnabled(false);
        break;
      case R.id.btnback:
        activity.onBackPressed();
        break;
      default:
        break;
    }

    // Redraws the icons from the possibly changed modes. The dialog callbacks above finish later
    // and redraw through initDisplay.
    if (updateDisplay) {
      this.updateDisplay();
    }
  }

  /**
   * Asks for an NFC tap and starts the trackpad with the tapped device
   */
  private void getNfcDataForTrackpad() {
    // Asks for a tap only when no dialog is up, so prompts do not stack.
    if (!Utils.isDialogShowing()) {
      DataReader.promptForData(getActivity(), profileData, R.string.tv_tap_nfc_for_connect);
      nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
        @Override
        public void onChanged(NfcDeviceData nfcDeviceData) {
          // A tap made in answer to this prompt is not a background tap.
          isBackgroundNfcTap = false;
          nfcData = nfcDeviceData.getNfcData();
          deviceDataItem = nfcDeviceData.getDeviceDataItem();

          // Only an iwbagent tap restarts the 15-minute period, saves the time and passes the
          // device to the share tab.
          if((deviceDataItem != null) && "iwbagent".equalsIgnoreCase(deviceDataItem.getDeviceType())) {
            nfcTime = new Date().getTime();
            Utils.saveShareNfcTime(context,nfcTime);
            deviceId = deviceDataItem.getDeviceId();
            sendDeviceDataItem();
          }

          // Any tap that yields a device item starts the trackpad, whatever its type.
          if (deviceDataItem != null) {
            String accessToken = profileData.getAuth0Token();
            Bundle bundle = getBundledData();
            TrackpadManager.startTrackpad(activity, accessToken, bundle);
          }
        }
      });
    }
  }

  /**
   * @return bundle
   */
  private Bundle getBundledData() {
    // Always returns a new bundle; any of the four values may be null.
    Bundle bundle = new Bundle();
    bundle.putParcelable("MeetItem", meetItem);
    bundle.putParcelable("NfcData", nfcData);
    bundle.putParcelable("DeviceDataItem", deviceDataItem);
    bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);
    return bundle;
  }

  /**
   * Long click handler
   */
  @Override
  public boolean onLongClick(View v) {
    // Returning true consumes the long press, so Android does not also deliver a click. The mode
    // button toggles scrolling, prev and up jump to FIRST, and next jumps to LAST. Down jumps to
    // LAST except in slide show, where it shows a pause icon.
    switch (v.getId()) {
      case R.id.mode_button:
        toggleScrollMode();
        break;
      case R.id.prev_button:
      case R.id.up_button:
        this.remoteOperation(RemoteUtils.Action.FIRST, displayMode, sizeMode, scrollMode);
        break;
      case R.id.next_button:
        this.remoteOperation(RemoteUtils.Action.LAST, displayMode, sizeMode, scrollMode);
        break;
      case R.id.down_button:
        if (displayMode != RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW) {
          this.remoteOperation(RemoteUtils.Action.LAST, displayMode, sizeMode, scrollMode);
        }
        break;
      default:
        break;
    }

    this.updateDisplay();

    return true;
  }

  /**
   * Cycles the mode within its file type. PowerPoint switches between NORMAL and SLIDE_SHOW, and
   * entering slide show forces size MAX. Word goes PRINT_VIEW, then FIT_TO_WIDTH, then FIT_PAGE,
   * and back; PDF and image modes each switch between two values. Excel and a null mode stay
   * unchanged.
   */
  private void toggleDisplayMode() {
    if (this.displayMode instanceof RemoteUtils.PowerPointDisplayMode) {
      RemoteUtils.PowerPointDisplayMode powerPointDisplayMode = (RemoteUtils.PowerPointDisplayMode)
          this.displayMode;
      if (powerPointDisplayMode == RemoteUtils.PowerPointDisplayMode.NORMAL) {
        this.displayMode = RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW;
        this.sizeMode = RemoteUtils.SizeMode.MAX;
      } else if (powerPointDisplayMode == RemoteUtils.PowerPointDisplayMode
          .SLIDE_SHOW) {
        this.displayMode = RemoteUtils.PowerPointDisplayMode.NORMAL;
      }
    } else if (this.displayMode instanceof RemoteUtils.ExcelDisplayMode) {

    } else if (this.displayMode instanceof RemoteUtils.WordDisplayMode) {
      RemoteUtils.WordDisplayMode wordDisplayMode = (RemoteUtils.WordDisplayMode) this.displayMode;
      if (wordDisplayMode == RemoteUtils.WordDisplayMode.PRINT_VIEW) {
        this.displayMode = RemoteUtils.WordDisplayMode.FIT_TO_WIDTH;
      } else if (wordDisplayMode == RemoteUtils.WordDisplayMode.FIT_TO_WIDTH) {
        this.displayMode = RemoteUtils.WordDisplayMode.FIT_PAGE;
      } else if (wordDisplayMode == RemoteUtils.WordDisplayMode.FIT_PAGE) {
        this.displayMode = RemoteUtils.WordDisplayMode.PRINT_VIEW;
      }
    } else if (this.displayMode instanceof RemoteUtils.PdfDisplayMode) {
      RemoteUtils.PdfDisplayMode pdfDisplayMode = (RemoteUtils.PdfDisplayMode) this.displayMode;
      if (pdfDisplayMode == RemoteUtils.PdfDisplayMode.FIT_TO_WIDTH) {
        this.displayMode = RemoteUtils.PdfDisplayMode.FIT_PAGE;
      } else if (pdfDisplayMode == RemoteUtils.PdfDisplayMode.FIT_PAGE) {
        this.displayMode = RemoteUtils.PdfDisplayMode.FIT_TO_WIDTH;
      }
    } else if (this.displayMode instanceof RemoteUtils.ImageDisplayMode) {
      RemoteUtils.ImageDisplayMode imageDisplayMode = (RemoteUtils.ImageDisplayMode) this
          .displayMode;
      if (imageDisplayMode == RemoteUtils.ImageDisplayMode.FIT_PAGE) {
        this.displayMode = RemoteUtils.ImageDisplayMode.NORMAL_ZOOM;
      } else if (imageDisplayMode == RemoteUtils.ImageDisplayMode.NORMAL_ZOOM) {
        this.displayMode = RemoteUtils.ImageDisplayMode.FIT_PAGE;
      }
    }
  }

  /**
   * Does nothing in PowerPoint slide show; otherwise switches between MIN and MAX.
   */
  private void toggleSizeMode() {
    if ((this.displayMode instanceof RemoteUtils.PowerPointDisplayMode)) {
      RemoteUtils.PowerPointDisplayMode powerPointDisplayMode = (RemoteUtils.PowerPointDisplayMode)
          this.displayMode;
      if (powerPointDisplayMode == RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW) {
        return;
      }
    }
    if (sizeMode == RemoteUtils.SizeMode.MIN) {
      sizeMode = RemoteUtils.SizeMode.MAX;
    } else if (sizeMode == RemoteUtils.SizeMode.MAX) {
      sizeMode = RemoteUtils.SizeMode.MIN;
    }
  }

  /**
   * Like toggleSizeMode, it does nothing in slide show and otherwise switches between NO_SCROLL
   * and SCROLL.
   */
  private void toggleScrollMode() {
    if ((this.displayMode instanceof RemoteUtils.PowerPointDisplayMode)) {
      RemoteUtils.PowerPointDisplayMode powerPointDisplayMode = (RemoteUtils.PowerPointDisplayMode)
          this.displayMode;
      if (powerPointDisplayMode == RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW) {
        return;
      }
    }
    if (scrollMode == RemoteUtils.ScrollMode.NO_SCROLL) {
      scrollMode = RemoteUtils.ScrollMode.SCROLL;
    } else if (scrollMode == RemoteUtils.ScrollMode.SCROLL) {
      scrollMode = RemoteUtils.ScrollMode.NO_SCROLL;
    }
  }

  /**
   * The enabled branch leaves the mode icon and the up/down visibility to updateDisplay. The
   * disabled branch sets faded icons and hides up/down itself, because updateDisplay does nothing
   * when fileType is null.
   */
  private void enableDisplay(boolean enabled) {
    if (enabled) {
      this.modeButtonArea.setBackgroundResource(R.drawable.circle_select);
      this.sizeButton.setImageResource(R.drawable.icon_control_size_max);
      this.rotateButton.setImageResource(R.drawable.icon_control_rotate);
      this.zoomInButton.setImageResource(R.drawable.icon_control_plus);
      this.zoomOutButton.setImageResource(R.drawable.icon_control_minus);
      this.prevButton.setImageResource(R.drawable.icon_control_arrow_left);
      this.nextButton.setImageResource(R.drawable.icon_control_arrow_right);
      scrollMode = RemoteUtils.ScrollMode.NO_SCROLL;

      this.enableSaveButton(true);
      this.enableSaveCloseButton(true);
      this.enableCloseButton(true);

      this.modeButton.setEnabled(true);
      this.prevButton.setEnabled(true);
      this.nextButton.setEnabled(true);
      this.sizeButton.setEnabled(true);
      this.rotateButton.setEnabled(true);
      this.zoomInButton.setEnabled(true);
      this.zoomOutButton.setEnabled(true);
    } else {
      this.modeButtonArea.setBackgroundResource(R.drawable.circle_select_faded);
      this.modeButton.setImageResource(R.drawable.icon_control_mode_normal);
      this.sizeButton.setImageResource(R.drawable.icon_control_size_max_faded);
      this.rotateButton.setImageResource(R.drawable.icon_control_rotate_faded);
      this.zoomInButton.setImageResource(R.drawable.icon_control_plus_faded);
      this.zoomOutButton.setImageResource(R.drawable.icon_control_minus_faded);
      this.prevButton.setImageResource(R.drawable.icon_arrow_left_disable_1x);
      this.nextButton.setImageResource(R.drawable.icon_arrow_right_disable_1x);

      this.upButton.setVisibility(View.INVISIBLE);
      this.downButton.setVisibility(View.INVISIBLE);
      scrollMode = RemoteUtils.ScrollMode.NO_SCROLL;

      this.enableSaveButton(false);
      this.enableSaveCloseButton(false);
      this.enableCloseButton(false);

      this.modeButton.setEnabled(false);
      this.prevButton.setEnabled(false);
      this.nextButton.setEnabled(false);
      this.sizeButton.setEnabled(false);
      this.rotateButton.setEnabled(false);
      this.zoomInButton.setEnabled(false);
      this.zoomOutButton.setEnabled(false);
    }
  }

  /**
   * Returns early until a file type is known. The mode icon is set per type first, and the scroll
   * and slide-show branches below may then replace it or the arrows, so the order of the blocks
   * matters.
   */
  private void updateDisplay() {
    if (this.fileType == null) {
      return;
    }

    switch (this.fileType) {
      case POWERPOINT:
        if (this.displayMode == RemoteUtils.PowerPointDisplayMode.NORMAL) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_normal);
        } else if (this.displayMode == RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_slide_show);
        }
        break;
      case EXCEL:
        if (this.displayMode == RemoteUtils.ExcelDisplayMode.NORMAL) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_normal);
        }
        break;
      case WORD:
        if (this.displayMode == RemoteUtils.WordDisplayMode.PRINT_VIEW) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_normal);
        } else if (this.displayMode == RemoteUtils.WordDisplayMode.FIT_TO_WIDTH) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_fit_width);
        } else if (this.displayMode == RemoteUtils.WordDisplayMode.FIT_PAGE) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_fit_page);
        }
        break;
      case PDF:
        if (this.displayMode == RemoteUtils.PdfDisplayMode.FIT_TO_WIDTH) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_fit_width);
        } else if (this.displayMode == RemoteUtils.PdfDisplayMode.FIT_PAGE) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_fit_page);
        }
        break;
      case IMAGE:
        if (this.displayMode == RemoteUtils.ImageDisplayMode.FIT_PAGE) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_fit_zoom);
        } else if (this.displayMode == RemoteUtils.ImageDisplayMode.NORMAL_ZOOM) {
          this.modeButton.setImageResource(R.drawable.icon_control_mode_normal_zoom);
        }
        break;
      default:
        break;
    }

    // Scroll mode replaces the mode icon and shows all four arrows, even for single-page files.
    if (scrollMode == RemoteUtils.ScrollMode.SCROLL) {
      this.modeButton.setImageResource(R.drawable.icon_control_mode_scroll);
      this.upButton.setVisibility(View.VISIBLE);
      this.downButton.setVisibility(View.VISIBLE);
      this.prevButton.setVisibility(View.VISIBLE);
      this.nextButton.setVisibility(View.VISIBLE);
      this.upButton.setImageResource(R.drawable.icon_control_arrow_up);
      this.downButton.setImageResource(R.drawable.icon_control_arrow_down);
    } else if (scrollMode == RemoteUtils.ScrollMode.NO_SCROLL) {
      // In slide show the down button stays visible as a pause control.
      if (displayMode == RemoteUtils.PowerPointDisplayMode
          .SLIDE_SHOW) {
        this.upButton.setVisibility(View.INVISIBLE);
        this.downButton.setVisibility(View.VISIBLE);
        this.downButton.setImageResource(R.drawable.icon_control_pause_black);

      } else {
        this.upButton.setVisibility(View.INVISIBLE);
        this.downButton.setVisibility(View.INVISIBLE);
      }
      if (this.isSinglePageFileType) {
        this.prevButton.setVisibility(View.INVISIBLE);
        this.nextButton.setVisibility(View.INVISIBLE);
      }
      else {
        this.prevButton.setVisibility(View.VISIBLE);
        this.nextButton.setVisibility(View.VISIBLE);
      }
    }

    if (sizeMode == RemoteUtils.SizeMode.MIN) {
      this.sizeButton.setImageResource(R.drawable.icon_control_size_min);
    } else if (sizeMode == RemoteUtils.SizeMode.MAX) {
      this.sizeButton.setImageResource(R.drawable.icon_control_size_max);

    }

    // Slide show overrides the size icon just set, and fades zoom as well, because size changes
    // are ignored there.
    if (this.fileType == RemoteUtils.FileType.POWERPOINT && this.displayMode == RemoteUtils
        .PowerPointDisplayMode.SLIDE_SHOW) {
      this.sizeButton.setImageResource(R.drawable.icon_control_size_max_faded);

      this.zoomInButton.setImageResource(R.drawable.icon_control_plus_faded);
      this.zoomOutButton.setImageResource(R.drawable.icon_control_minus_faded);
    } else {
      this.zoomInButton.setImageResource(R.drawable.icon_control_plus);
      this.zoomOutButton.setImageResource(R.drawable.icon_control_minus);

    }
  }

  /**
   * getResources needs the fragment to be attached; the text colour and top drawable show the
   * enabled or disabled state.
   */
  private void enableSaveButton(boolean enabled) {
    Resources resources = getResources();
    if (enabled) {
      this.saveButton.setEnabled(true);
      this.saveButton.setTextColor(resources.getColor(R.color.black, null));
      Drawable iconSave = resources.getDrawable(R.drawable.icon_control_save, null);
      this.saveButton.setCompoundDrawablesWithIntrinsicBounds(null, iconSave, null, null);
    } else {
      this.saveButton.setEnabled(false);
      this.saveButton.setTextColor(resources.getColor(R.color.settings_disabled, null));
      Drawable iconSaveFaded = resources.getDrawable(R.drawable.icon_control_save_faded, null);
      this.saveButton.setCompoundDrawablesWithIntrinsicBounds(null, iconSaveFaded, null, null);
    }
  }

  private void enableSaveCloseButton(boolean enabled) {
    Resources resources = getResources();
    if (enabled) {
      this.saveCloseButton.setEnabled(true);
      this.saveCloseButton.setTextColor(resources.getColor(R.color.black, null));
      Drawable iconSaveClose = resources.getDrawable(R.drawable.icon_control_save_close, null);
      this.saveCloseButton.setCompoundDrawablesWithIntrinsicBounds(null, iconSaveClose, null, null);
    } else {
      this.saveCloseButton.setEnabled(false);
      this.saveCloseButton.setTextColor(resources.getColor(R.color.settings_disabled, null));
      Drawable iconSaveCloseFaded = resources.getDrawable(R.drawable.icon_control_save_close_faded,
          null);
      this.saveCloseButton.setCompoundDrawablesWithIntrinsicBounds(null, iconSaveCloseFaded, null, null);
    }
  }

  private void enableCloseButton(boolean enabled) {
    Resources resources = getResources();
    if (enabled) {
      this.closeButton.setEnabled(true);
      this.closeButton.setTextColor(resources.getColor(R.color.black, null));
      Drawable iconClose = resources.getDrawable(R.drawable.icon_control_close, null);
      this.closeButton.setCompoundDrawablesWithIntrinsicBounds(null, iconClose, null, null);
    } else {
      this.closeButton.setEnabled(false);
      this.closeButton.setTextColor(resources.getColor(R.color.settings_disabled, null));
      Drawable iconCloseFaded = resources.getDrawable(R.drawable.icon_control_close_faded, null);
      this.closeButton.setCompoundDrawablesWithIntrinsicBounds(null, iconCloseFaded, null, null);
    }
  }

  private void remoteOperation(RemoteUtils.Action action, RemoteUtils.DisplayMode displayMode,
      RemoteUtils.SizeMode sizeMode, RemoteUtils.ScrollMode scrollMode) {
    // An empty command means this action, mode, size and scroll combination has nothing to send,
    // so nothing happens and no error is shown.
    String command = RemoteUtils.getCommand(action, displayMode, sizeMode, scrollMode);

    if (!command.isEmpty()) {
      // network connect
      if (!NetworkUtils.isActiveNetwork(context)) {
        Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
      } else {
        // A valid token sends at once. An expired token is refreshed first, when a refresh token
        // exists, and the command is sent from the callback. Without a refresh token, or when the
        // refresh fails or throws, the user is logged out.
        if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
          doRemoteOperation(command, action);
        } else if (profileData.getRefreshToken() != null) {
          {
            try {
              Auth0Login auth0Login = new Auth0Login();
              auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object result, Context context) {
                  // After a refresh, a changed role switches the profile to the free version and
                  // navigates to the default destination without sending the command.
                  if (profileData.getRoleModified()) {
                    profileData.setFreeVersion(true);
                    //Save it into ProfileData
                    profileData.setProfileData(sharedPreferences);
                    Navigator.getInstance().navigateToDefaultDestination();
                  } else {
                    // The task is started on the UI thread from the refresh callback, so its
                    // dialogs and view updates happen there.
                    activity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        doRemoteOperation(command, action);
                      }
                    });
                  }
                }

                @Override
                public void onFailed(Object error, Context context) {
                  doSessionOut();
                }

                @Override
                public void onFailed(Object result, String message, String title,
                    Context context) {
                }
              });
            } catch (Exception ex) {
              ex.printStackTrace();
              doSessionOut();
            }
          }
        } else {
          doSessionOut();
        }
      }
    }
  }

  private void doRemoteOperation(String command, RemoteUtils.Action action) {
    String accessToken = profileData.getAuth0Token();
    // The current remoteFileDeviceList is captured here, so the command goes to the device of the
    // file that was current when it was sent.
    RemoteOperationTask task = new RemoteOperationTask(context, accessToken, command, remoteFileDeviceList);
    task.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
      @Override
      public void onResponse(Object response, Context context) {
        progressDialogUtils.hideProgressDialog();
        Log.d("Remote Operation Success", "");

        // A close clears the current file whether or not the server reported an error. Only the
        // first response item's session is deleted from the store, and only when it has no error
        // and a non-empty session id. A failed cast or lookup is caught, so the UI reset below
        // still runs.
        if (action == RemoteUtils.Action.SAVE_CLOSE || action == RemoteUtils.Action.CLOSE) {
          try {

            //deleting the closed files from db
            ArrayList<RemoteOpItem> apiResponse = (ArrayList<RemoteOpItem>) response;
            ArrayList<String> sessionIds = new ArrayList<>();
            if (apiResponse.size() > 0) {
              RemoteOpItem remoteOpItem = apiResponse.get(0);
              if (!remoteOpItem.getError()) {
                String sessionId = remoteOpItem.getSessionId();
                if (!sessionId.isEmpty()) {
                  RemoteCloseFiles closedFile = new RemoteCloseFiles(context);
                  sessionIds.add(sessionId);
                  closedFile.deleteCloseFiles(sessionIds);
                }
              }
            }

          } catch (Exception e) {
            e.printStackTrace();
          }

          saveCloseButton.setEnabled(true);
          closeButton.setEnabled(true);

          // The control tab gets a null file and initDisplay shows the empty, disabled state.
          remoteFileItem = null;
          Bundle bundle = new Bundle();
          bundle.putParcelable("DeviceDataItem",deviceDataItem);
          bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);
          Navigator.getInstance().updateData(NavConsts.Destination.CONTROL_TAB, bundle);
          initDisplay();
        }

        if (action == RemoteUtils.Action.SAVE) {
          // getString and the toast need an attached fragment, so both are skipped once the
          // fragment is detached.
          if (isAdded()) {
            Toast.makeText(activity, getString(R.string.saving_file), Toast.LENGTH_LONG).show();
            saveButton.setEnabled(true);
          }
        }
        // The flag is cleared and saved before the share starts, so only the first response after
        // it was set triggers autoScreenShareImpl.
        if (profileData.getAutoScreenShare()) {
          profileData.setAutoScreenShare(false);
          //Save it into ProfileData
          profileData.setProfileData(sharedPreferences);
          autoScreenShareImpl(deviceDataItem);
        }

        // Show an error when the agent is not connected
        if (response != null && !response.toString().isEmpty()) {
          ArrayList<RemoteOpItem> remoteOpItems = (ArrayList<RemoteOpItem>) response;
          if (remoteOpItems.size() > 0) {
            // Error code "101" shows the agent-not-connected dialog with the server's error text,
            // but not for INIT_DISPLAY and not when a dialog is already showing.
            if (remoteOpItems.get(0) != null && remoteOpItems.get(0).errorCode.equalsIgnoreCase("101")) {
              String format = String.format(context.getString(R.string.error_agent_not_connected), remoteOpItems.get(0).errorStr);
              if (!Utils.isDialogShowing() && !action.equals(RemoteUtils.Action.INIT_DISPLAY))
                Utils.showDialog(context, format);
            }


          }
        }
      }
    });
    task.execute();
  }

  private void doSessionOut() {
    Auth0Login auth0Login = new Auth0Login();
    auth0Login.logout(context);
  }

  private void remoteClose(final RemoteFileItem remoteFileItem, int pos) {
    ArrayList<RemoteFileItem> remoteFileItems = new ArrayList<>();
    remoteFileItems.add(remoteFileItem);
    // The device list is built from the item's own device id, so files opened on other devices can
    // be closed from this screen.
    String deviceId = remoteFileItem.getDeviceId();
    final RemoteFileDeviceList remoteFileDeviceList = new RemoteFileDeviceList();
    remoteFileDeviceList.setDeviceId(deviceId);
    remoteFileDeviceList.setRemoteFileItems(remoteFileItems);
    String accessToken = profileData.getAuth0Token();
    RemoteCloseTask task = new RemoteCloseTask(context, accessToken, remoteFileDeviceList);
    task.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
      @Override
      public void onResponse(Object response, Context context) {
        progressDialogUtils.hideProgressDialog();
        Log.d("RemoteClose Success", "");
        try {
          ArrayList<String> sessionIds = new ArrayList<>();
          ArrayList<RemoteOpItem> apiResponse = (ArrayList<RemoteOpItem>) response;
          // Collects every item that has no error and a non-empty session id and deletes them from
          // the store in one call; an empty result deletes nothing.
          for (RemoteOpItem remoteOpItem : apiResponse) {
            if (!remoteOpItem.getError()) {
              String sessionId = remoteOpItem.getSessionId();
              if (!sessionId.isEmpty()) {
                sessionIds.add(sessionId);
              }
            }
          }

          if (sessionIds.size() > 0) {
            RemoteCloseFiles closedFile = new RemoteCloseFiles(context);
            closedFile.deleteCloseFiles(sessionIds);
          }

        } catch (Exception e) {
          progressDialogUtils.hideProgressDialog();
          e.printStackTrace();
        }
        // Show an error when the agent is not connected
        if (response != null && !response.toString().isEmpty()) {
          ArrayList<RemoteOpItem> remoteOpItems = (ArrayList<RemoteOpItem>) response;
          if (remoteOpItems.size() > 0) {
            if (remoteOpItems.get(0) != null && remoteOpItems.get(0).errorCode.equalsIgnoreCase("101")) {

              // The error "101" dialog here is shown without the open-dialog and INIT_DISPLAY
              // checks used in doRemoteOperation.
              Utils.showDialog(context, String.format(context.getString(R.string.error_agent_not_connected), remoteOpItems.get(0).errorStr));
            }
          }
        }
      }
    });
    task.execute();
  }

  private void restoreDisplay(final List<RemoteFileItem> remoteFileList) {

    // Shows a confirmation, and all work happens in the OK handler; Cancel only dismisses.
    String message = getString(R.string.alert_restore_display_info);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setTitle(R.string.tv_restore_display)
        .setMessage(message)
        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // network connect
            if (!NetworkUtils.isActiveNetwork(activity)) {
              Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
              progressDialogUtils.hideProgressDialog();
            } else {
              if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                // If files are stored, every agent in the store is switched back. With no stored
                // files, only the device of a tap from the last 15 minutes is switched, or a new
                // tap is requested.
                if(remoteFileList.size() > 0) {
                  defaultInputSwitching();
                }
                else{
                  if(isBackgroundNfcTap && (deviceId != null) && (!deviceId.isEmpty()) && deviceDataItem.getDeviceType().equalsIgnoreCase("iwbagent")) {
                    checkNfcRetainPeriod("RestoreDisplay");
                  }
                  else {
                    checkNfcRetainPeriod("RestoreDisplay");
                  }
                }
              } else if (profileData.getRefreshToken() != null) {
                try {
                  Auth0Login auth0Login = new Auth0Login();
                  auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                    @Override
                    public void onSuccessFully(Object result, Context context) {
                      // A changed role saves the free-version flag and opens MainActivity instead
                      // of restoring.
                      if (profileData.getRoleModified()) {
                        profileData.setFreeVersion(true);
                        //Save it into ProfileData
                        profileData.setProfileData(sharedPreferences);
                        Intent intent = new Intent(activity, MainActivity.class);
                        startActivity(intent);
                      } else {
                        activity.runOnUiThread(new Runnable() {
                          @Override
                          public void run() {
                            if(remoteFileList.size() > 0) {
                              defaultInputSwitching();
                            }
                            else {
                              if (isBackgroundNfcTap && (deviceId != null) && (!deviceId.isEmpty()) && deviceDataItem.getDeviceType().equalsIgnoreCase("iwbagent")) {
                                checkNfcRetainPeriod("RestoreDisplay");
                              } else {
                                checkNfcRetainPeriod("RestoreDisplay");
                              }
                            }
                          }

                        });

                      }
                    }

                    @Override
                    public void onFailed(Object error, Context context) {
                      doSessionOut();
                    }

                    @Override
                    public void onFailed(Object result, String message, String title,
                        Context context) {
                    }
                  });
                } catch (Exception ex) {
                  ex.printStackTrace();
                  doSessionOut();
                }
              } else {
                doSessionOut();
              }
            }
            // Dismisses the confirmation on every path, including while a refresh is still
            // pending.
            dialog.dismiss();
          }
        })
        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.dismiss();
          }
        });
    AlertDialog alertDialog = builder.create();

    alertDialog.show();
  }

  /**
   * Switches input on a single device; the response is only logged and leaves the file and the
   * store unchanged.
   */
  private void defaultInputSwitchingIfNoFiles(final String deviceId) {
    String accessToken = profileData.getAuth0Token();
    boolean skipConfirm = false;
    DefaultInputSwitchTask task = new DefaultInputSwitchTask(context, accessToken, deviceId, skipConfirm);
    task.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
      @Override
      public void onResponse(Object response, Context context) {
        Log.d("Default Input Switching Success", "");
      }
    });
    task.execute();
  }

  private void defaultInputSwitching() {
    String accessToken = profileData.getAuth0Token();
    RemoteCloseFiles closedfiles = new RemoteCloseFiles(context);

    final List<String> agentIds = closedfiles.getAgentId();

    // Anonymous callbacks can only capture final locals, so the remaining count lives in a field
    // of this small local class. For example, three agent ids start three tasks, and the third
    // response to arrive brings the count to 0.
    class Counter { int count; }

    final Counter counter = new Counter();

    // With no agent ids, no task runs, and the file is not cleared.
    counter.count = agentIds.size();

    for (int i = 0; i < agentIds.size(); i++) {

      final String agentDeviceId = agentIds.get(i);

      DefaultInputSwitchTask task = new DefaultInputSwitchTask(context, accessToken, agentDeviceId, false);
      task.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
        @Override
        public void onResponse(Object response, Context context) {

          Log.d("Default Input Switching Success", "");

          //deleting input switched files from DB
          RemoteCloseFiles closedFiles = new RemoteCloseFiles(context);
          // Each response removes that agent's files from the store before the count drops.
          closedFiles.deleteInputSwitchedFiles(agentDeviceId);

          // Only onResponse counts down, and the file is cleared and the tab reset once the last
          // response arrives.
          counter.count--;
          if (counter.count <= 0) {
            getRemoteFiles();
            remoteFileItem = null;
            Bundle bundle = new Bundle();
            bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);
            Navigator.getInstance().updateData(NavConsts.Destination.CONTROL_TAB, bundle);
            initDisplay();
          }

        }
      });
      task.execute();
    }
  }

  private void promptRestoreNfcDialog() {
    if (!Utils.isDialogShowing()) {
      Utils.showInputSwitchDialog(context);
      // Each stored tap answering this prompt becomes the current device and is not treated as a
      // background tap.
      nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
        @Override
        public void onChanged(NfcDeviceData nfcDeviceData) {
          isBackgroundNfcTap = false;
          nfcData = nfcDeviceData.getNfcData();
          deviceDataItem = nfcDeviceData.getDeviceDataItem();
          // A tap without a device item is ignored; other device types are rejected with
          // an error dialog.
          if (deviceDataItem == null) {
            return;
          }
          deviceId = deviceDataItem.getDeviceId();
          String deviceType = deviceDataItem.getDeviceType();

          if("iwbagent".equalsIgnoreCase(deviceType)) {
            // A tap on an iwbagent device starts a new 15-minute period, switches that device's
            // input and passes the device to the share tab.
            nfcTime = new Date().getTime();
            Utils.saveShareNfcTime(context, nfcTime);
            defaultInputSwitchingIfNoFiles(deviceId);
            sendDeviceDataItem();
          }
          else{
            Utils.showDialog(context,Utils.getDeviceTypeError(deviceType,context));
          }

        }
      });
    }
  }

  private long getNfcTimeInMinutes() {

    // If either the saved time or the field is 0 or below, the saved time is used. When both are
    // 0, the result is the minutes since the epoch, which is far above 15, so a new tap is always
    // required.
    if((Utils.getShareNfcTime(context) <= 0) || (nfcTime <= 0)){
      nfcTime = Utils.getShareNfcTime(context);
    }
    long timeDiff = new Date().getTime() - nfcTime;
    // Integer division truncates. A tap 20 minutes ago gives 1,200,000 ms, then 1200 s, then 20
    // minutes; a tap 15 minutes 59 seconds ago gives 15, which is not above the limit.
    long diff = (timeDiff / 1000) / 60;

    return diff;
  }

  /*
  Reuses the last NFC tap while it is recent enough, otherwise asks for a new tap
 */
  private void checkNfcRetainPeriod(String api) {
    nfcTimeInMinutes = getNfcTimeInMinutes();
    // Above 15 minutes a new tap is requested; otherwise the stored device is reused. Any other
    // api string does nothing.
    if (nfcTimeInMinutes > 15) {
      switch (api) {
        case "RestoreDisplay":
          promptRestoreNfcDialog();
          break;
        case "Trackpad":
          getNfcDataForTrackpad();
          break;
      }
    } else {
      switch (api) {
        case "RestoreDisplay":
          // Reuses the stored deviceId, which is set by earlier taps, extras or update().
          defaultInputSwitchingIfNoFiles(deviceId);
          break;
        case "Trackpad":
          String accessToken = profileData.getAuth0Token();
          Bundle bundle = getBundledData();
          // This local variable hides the field; the trackpad starts only when a device item is
          // known, and otherwise a tap is requested.
          Parcelable deviceDataItem = bundle.getParcelable("DeviceDataItem");
          if(deviceDataItem != null) {
            TrackpadManager.startTrackpad(activity, accessToken, bundle);
          }
          else{
            getNfcDataForTrackpad();
          }

          break;
      }
    }
  }


  @Override
  public void nfcSuccess(DeviceDataItem deviceDataItem, NfcData nfcData, Boolean backgroundTap) {
    // A device item is kept only when both its id and its type are non-empty. Otherwise the
    // previous device stays, but the NFC data and the tap time are still replaced.
    if ((deviceDataItem != null) && !deviceDataItem.getDeviceId().isEmpty() && !deviceDataItem.getDeviceType().isEmpty()) {
      this.deviceDataItem = deviceDataItem;
      deviceId = this.deviceDataItem.getDeviceId();
      deviceType = this.deviceDataItem.getDeviceType();


    }

    ControlFragment.nfcData = nfcData;

    nfcTime = new Date().getTime();
    isBackgroundNfcTap = true;
    Utils.saveShareNfcTime(context,nfcTime);


    Bundle bundleData = new Bundle();
    // The bundle carries the deviceDataItem parameter as passed, even when the check above did not
    // keep it.
    bundleData.putParcelable("DeviceDataItem", deviceDataItem);
    bundleData.putParcelable("NfcData", ControlFragment.nfcData);
    Navigator navigator = Navigator.getInstance();
    navigator.updateData(NavConsts.Destination.CONTROL_TAB, bundleData);
    // With the AlwaysShare setting, the app moves to the share tab; otherwise the share tab only
    // receives the data.
    if (profileData.getMeetShareSetup().equalsIgnoreCase("AlwaysShare")) {
      navigator.navigate(NavConsts.Destination.SHARE_TAB, bundleData);
    } else {
      navigator.updateData(NavConsts.Destination.SHARE_TAB, bundleData);
    }

  }

  private void allowVibrate() {

    // Skips the buzz in slide show, where the size and zoom buttons are shown faded.
    if (displayMode != RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW) {
      Utils.vibrate(context,vibrator);
    }
  }
  private void autoScreenShareImpl(DeviceDataItem deviceDataItem) {
    // network connect
    if (!NetworkUtils.isActiveNetwork(context)) {
      Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
    } else {
      // Same token handling as remoteOperation, except that a changed role opens MainActivity, and
      // the failure overload with a message also logs out.
      if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
        autoScreenShareTask(deviceDataItem);
      } else if (profileData.getRefreshToken() != null) {
        {
          try {
            Auth0Login auth0Login = new Auth0Login();
            auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
              @Override
              public void onSuccessFully(Object result, Context context) {
                if (profileData.getRoleModified()) {
                  profileData.setFreeVersion(true);
                  //Save it into ProfileData
                  profileData.setProfileData(sharedPreferences);
                  Intent intent = new Intent(context, MainActivity.class);
                  startActivity(intent);
                } else {
                  ((Activity) getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      autoScreenShareTask(deviceDataItem);
                    }
                  });
                }
              }

              @Override
              public void onFailed(Object error, Context context) {
                doSessionOut();
              }

              @Override
              public void onFailed(Object result, String message, String title,
                  Context context) {
                doSessionOut();
              }
            });
          } catch (Exception ex) {
            ex.printStackTrace();
            doSessionOut();
          }
        }
      } else {
        doSessionOut();
      }
    }
  }

  private void autoScreenShareTask(DeviceDataItem deviceDataItem) {
    String accessToken = profileData.getAuth0Token();
    String deviceId;
    String email = "";
    Utils.getMeetingDeviceDataItem(context);
    // The email is sent only for a login where isMS365Login is true; otherwise it stays empty.
    if (Utils.isMS365Login(context)) {
      email = profileData.getEmail();
    }
    String meetId = "";
    String iCalUId = "";
    String workspaceId = "";
    String workspaceName = "";
    // Without a meeting, the meeting id and iCal uid are sent as empty strings.
    if (meetItem != null) {
      meetId = meetItem.getMeetId();
      iCalUId = meetItem.getMeetiCalUid();
    }
    // The target defaults to the current file's device. A device item with a non-null id overrides
    // it and also supplies the workspace id and name, which otherwise stay empty.
    deviceId = remoteFileDeviceList.getDeviceId();
    if ((deviceDataItem != null) &&
        (deviceDataItem.getDeviceId() != null)) {
      deviceId = deviceDataItem.getDeviceId();
      workspaceId = deviceDataItem.getWorkSpaceID();
      workspaceName = deviceDataItem.getWorkSpaceName();
    }

    MeetingControlTask taskApi = new MeetingControlTask(context, accessToken, deviceId, "auto-screen-share", meetId
        , iCalUId, false, email, null, null,
        null, null, workspaceId,workspaceName);

    taskApi.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
      // On Success
      @Override
      public void onResponse(Object response, Context context) {
        // The meeting progress dialog is hidden on both success and error; errors are only logged.
        progressDialogUtils.hideMeetProgressDialog();
      }

      // Error handling
      @Override
      public void onError(Object response, String title, String message, Context context) {
        if (response != null) {
          Log.d("Auto Screen Share  \n", title + "::" + message + ":::" + response.toString());
        } else {
          Log.d("Auto Screen Share  \n", title + "::" + message + ":::");
        }

        progressDialogUtils.hideMeetProgressDialog();

      }
    });
    taskApi.setHandleErrors(false);
    taskApi.execute();
  }

  private void getRemoteFiles() {
  }


}
