/*
 * Fragment screen that remotely controls one file open on another device. It reads a
 * RemoteFileItem from its arguments, keeps local display, size and scroll mode state, and turns
 * each button press into a command string through RemoteUtils.getCommand. remoteOperation checks
 * the network and token expiry, refreshing the token through Auth0Login when needed, before
 * doRemoteOperation sends the command with RemoteOperationTask. updateDisplay then redraws the
 * icons and arrow visibility from the same mode fields, so handlers must change state before
 * calling it. Save, save-and-close and close disable their button on press and re-enable it in the
 * response handler or in releaseButton on early failure.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileDeviceList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteOpItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteOperationTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.meet.MeetingControlFragment;

/**
 * Listens for clicks and long clicks on its own control buttons and on the activity's back button,
 * dispatching all of them through the view id in onClick and onLongClick.
 */
public class RemoteFileControlFragment extends ConfigurableFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Static, so it is shared by every instance in the process: the hint dialog is shown on the
     * first onCreateView only, and later instances skip it.
     */
    private static boolean isFirstTime = true;
    /**
     * Delay in milliseconds passed to Handler.postDelayed, so the hint dialog is cancelled 8
     * seconds after it is shown.
     */
    private static int HINT_DISPLAY_DURATION = 8000;

    private ImageView fileIcon;
    private TextView fileName;
    private Button saveButton;
    private ImageView modeButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView upButton;
    private ImageView downButton;
    private ImageView sizeButton;
    private ImageView rotateButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private Button closeButton;
    private Button saveCloseButton;
    private Button doneButton;
    private View zoomSpaceView;

    /**
     * Current display mode sent with every command. It holds a value of one of the per-file-type
     * enums below, chosen by getDisplayMode, and toggleDisplayMode picks the next value by
     * checking which enum class it belongs to.
     */
    private RemoteUtils.DisplayMode displayMode;
    /**
     * Starting display modes per file type. getDisplayMode returns one of these as the initial
     * displayMode; later toggles write only displayMode, not these fields.
     */
    private RemoteUtils.PowerPointDisplayMode pptDisplayMode = RemoteUtils.PowerPointDisplayMode.NORMAL;
    private RemoteUtils.ExcelDisplayMode xlsDisplayMode = RemoteUtils.ExcelDisplayMode.NORMAL;
    private RemoteUtils.WordDisplayMode docDisplayMode = RemoteUtils.WordDisplayMode.PRINT_VIEW;
    private RemoteUtils.PdfDisplayMode pdfDisplayMode = RemoteUtils.PdfDisplayMode.FIT_TO_WIDTH;
    private RemoteUtils.ImageDisplayMode imageDisplayMode = RemoteUtils.ImageDisplayMode.FIT_PAGE;
    /**
     * Starts at MAX. toggleSizeMode flips it between MIN and MAX, and switching PowerPoint into
     * slide show forces it back to MAX.
     */
    private RemoteUtils.SizeMode sizeMode = RemoteUtils.SizeMode.MAX;
    /**
     * NO_SCROLL unless a long press on the mode button switched it. While SCROLL is set, a short
     * press on the mode button does not change the display mode.
     */
    private RemoteUtils.ScrollMode scrollMode = RemoteUtils.ScrollMode.NO_SCROLL;

    /**
     * Tag of this fragment, compared with the MeetingControlFragment class name before navigating
     * back.
     */
    private String tag;
    /**
     * Stays TRUE until onConfigurationChanged runs. When FALSE, onCreateView keeps the current
     * displayMode and skips the INIT_DISPLAY command, so a rebuilt view does not reset the remote
     * display.
     */
    private Boolean isFirstTimeCreate = Boolean.TRUE;
    /**
     * Device id plus a one-element list holding the file passed in the arguments; every
     * RemoteOperationTask is built with this list.
     */
    private RemoteFileDeviceList remoteFileDeviceList;
    /**
     * When true and not scrolling, updateDisplay hides the previous and next buttons.
     */
    private Boolean isSinglePageFileType = false;
    private RemoteUtils.FileType fileType;  // ファイル種別
    private RemoteUtils.ServiceType serviceType;
    private Activity activity;

    private String sessionId;
    private ProfileData profileData;
    private ProgressDialogUtils progressDialogUtils;
    /**
     * Opened from the "MarvelMobile" private preferences in onCreateView. It backs profileData and
     * is passed back when the profile is saved after a role change.
     */
    private SharedPreferences sharedPreferences = null;

    private Context context;
    private ImageView buttonBack;
    private ImageView buttonMenu;
    private TextView title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's shared toolbar widgets are looked up and changed below, so this fragment
        // needs an attached activity whose layout has btnmenu, btnback and tvTitleScreen.
        View view = inflater.inflate(R.layout.fragment_remote_file_control, container, false);
        context = getContext();
        // メニューボタンを非表示、戻るボタンを表示してクリックを受け取る
        activity = getActivity();
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);

        title = activity.findViewById(R.id.tvTitleScreen);
        // タイトルをセッターする
        title.setText(R.string.remote_file_control);

        // フラグメントのレイアウトから、各コンポーネントを取得する
        fileIcon = view.findViewById(R.id.file_icon);
        fileName = view.findViewById(R.id.file_name);
        saveButton = view.findViewById(R.id.save_button);
        modeButton = view.findViewById(R.id.mode_button);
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
        doneButton = view.findViewById(R.id.done_button);
        zoomSpaceView = view.findViewById(R.id.zoomSpaceView);

        // 各コンポーネントのクリック・ロングクリック操作を受け取る
        modeButton.setOnClickListener(this);
        modeButton.setOnLongClickListener(this);
        prevButton.setOnClickListener(this);
        prevButton.setOnLongClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setOnLongClickListener(this);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
        sizeButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveCloseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // The three action buttons start enabled here. Image or local files then have save and
        // save-and-close turned off by enableSaveButton and enableSaveCloseButton further down.
        saveButton.setEnabled(true);
        saveCloseButton.setEnabled(true);
        closeButton.setEnabled(true);
        doneButton.setEnabled(true);

        // 渡されたファイル情報を取得する
        Bundle args = getArguments();
        // Requires a "REMOTE_FILE_ITEM" parcelable in the arguments. Its MIME type sets the icon,
        // file type and single-page flag, and its repository name sets the service type.
        RemoteFileItem remoteFileItem = args.getParcelable("REMOTE_FILE_ITEM");
        List<RemoteFileItem> remoteFileItemList = new ArrayList<>();
        remoteFileItemList.add(remoteFileItem);
        remoteFileDeviceList = new RemoteFileDeviceList(remoteFileItem.getDeviceId(), remoteFileItemList);
        String mimeType = remoteFileItem.getMimeType();
        String fileNameWithExt = remoteFileItem.getFileName();
        String repoName = remoteFileItem.getRepoName();

        // 各コンポーネントにデータを適用する（タイトルバー）
        IconUtils iconUtils = new IconUtils();
        sessionId = remoteFileItem.getSessionId();
        fileIcon.setImageResource(iconUtils.getShareFileIconResId(mimeType));
        fileName.setText(fileNameWithExt);

        // フラグメントが呼び出されたフラグメントのタグを取得する
        tag = this.getTag();

        // 各コンポーネントを初期化する
        fileType = RemoteUtils.getFileType(mimeType);
        serviceType = RemoteUtils.getServiceType(repoName);
        // Only the first creation takes the default mode for the file type. After a configuration
        // change, the displayMode chosen by the user is kept.
        if (isFirstTimeCreate) {
            displayMode = this.getDisplayMode(fileType);
        }

        if (fileType != RemoteUtils.FileType.IMAGE) {
            // 画像以外のときは回転ボタンを非表示にする
            rotateButton.setVisibility(View.GONE);

            // Sets the spacer height to 50 pixels on its existing LayoutParams object when the
            // rotate button is hidden.
            ViewGroup.LayoutParams params = zoomSpaceView.getLayoutParams();
            params.height = 50;
        }

        // ファイル形式が画像 またはローカルファイルのとき、保存ボタン、保存して終了ボタン を無効化する
        if (fileType == RemoteUtils.FileType.IMAGE || serviceType == RemoteUtils.ServiceType.LOCAL) {
            enableSaveButton(false);
            enableSaveCloseButton(false);
        }

        isSinglePageFileType = RemoteUtils.isSinglePageFileType(mimeType);
        enableDoneButton(true);

        // Profile data must be loaded before initModes, because remoteOperation reads the token
        // expiry and refresh token from it.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        progressDialogUtils = new ProgressDialogUtils(activity);
        // Sends INIT_DISPLAY with the starting modes so the remote display matches the local
        // state. This is skipped after a configuration change.
        if (isFirstTimeCreate) {
            this.initModes();
        }
        if (isFirstTime) {
            this.showHint();
            isFirstTime = false;
        }

        // Draws the mode, size and arrow icons for the starting state. It needs fileType,
        // displayMode and isSinglePageFileType, which are all set above.
        this.updateDisplay();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // フラグメントのコンテキストを設定し、押下されたキーをフックしたい
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        // ハードウェアのキーが押下されたときのイベントを設定する
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // ACTION_DOWN（キーを押したときのイベント）以外は何もしない
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                // キーコードが「戻るキー」のときのみ、イベントをハンドリングする
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both branches go back through activity.onBackPressed, whatever the tag is.
                    if (tag != null && tag.equalsIgnoreCase((new MeetingControlFragment()).getClass().getName())) {
                        activity.onBackPressed();
                    } else {
                        activity.onBackPressed();
                    }
                    return true;
                }
                // Keys other than back on key down return false, so normal handling continues.
                return false;
            }
        });
    }

    /**
     * 各モードの初期化
     */
    private void initModes() {
        // Sends the current fields as they are, so it must run after displayMode has been set from
        // getDisplayMode.
        this.remoteOperation(RemoteUtils.Action.INIT_DISPLAY, displayMode, sizeMode, scrollMode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks later onCreateView calls on this instance as re-creations, which keep the mode
        // state and skip both getDisplayMode and initModes.
        isFirstTimeCreate = Boolean.FALSE;
    }

    private void showHint() {
        // The Handler is created on the calling thread, which here is the UI thread from
        // onCreateView, so the delayed cancel also runs on the UI thread.
        Handler handler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(R.layout.hint_remote_file_control);

        AlertDialog dialog = builder.create();
        dialog.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
            }
        }, HINT_DISPLAY_DURATION);
    }

    /**
     * 選択されたファイル種別から、表示モードを取得する
     */
    private RemoteUtils.DisplayMode getDisplayMode(RemoteUtils.FileType fileType) {
        // Maps each known file type to its default enum value. Any other file type returns null.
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
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Each case updates the local mode state first where needed and then sends a command built
        // from the updated fields, so the remote side gets the new mode. updateDisplay runs after
        // every case, including back and done.
        switch (view.getId()) {
            case R.id.size_button:
                this.toggleSizeMode();
                this.remoteOperation(RemoteUtils.Action.TOGGLE_SIZE, displayMode, sizeMode, scrollMode);
                break;
            case R.id.mode_button:
                // スクロールモードでないときのみ、表示モードを変更可能とする
                if (scrollMode == RemoteUtils.ScrollMode.NO_SCROLL) {
                    this.toggleDisplayMode();
                    this.remoteOperation(RemoteUtils.Action.TOGGLE_DISPLAY, displayMode, sizeMode, scrollMode);
                }
                break;
            case R.id.prev_button:
                this.remoteOperation(RemoteUtils.Action.PREV, displayMode, sizeMode, scrollMode);
                break;
            case R.id.next_button:
                this.remoteOperation(RemoteUtils.Action.NEXT, displayMode, sizeMode, scrollMode);
                break;
            case R.id.up_button:
                this.remoteOperation(RemoteUtils.Action.UP, displayMode, sizeMode, scrollMode);
                break;
            case R.id.down_button:
                this.remoteOperation(RemoteUtils.Action.DOWN, displayMode, sizeMode, scrollMode);
                break;
            case R.id.zoom_in_button:
                this.remoteOperation(RemoteUtils.Action.ZOOM_IN, displayMode, sizeMode, scrollMode);
                break;
            case R.id.zoom_out_button:
                this.remoteOperation(RemoteUtils.Action.ZOOM_OUT, displayMode, sizeMode, scrollMode);
                break;
            case R.id.rotate_button:
                this.remoteOperation(RemoteUtils.Action.ROTATE, displayMode, sizeMode, scrollMode);
                break;
            case R.id.save_button:
                // 連打防止
                saveButton.setEnabled(false);
                saveButton.setTextColor(activity.getColor(R.color.black));
                this.remoteOperation(RemoteUtils.Action.SAVE, displayMode, sizeMode, scrollMode);
                break;
            case R.id.save_close_button:
                // 連打防止
                saveCloseButton.setEnabled(false);
                saveCloseButton.setTextColor(activity.getColor(R.color.black));
                this.remoteOperation(RemoteUtils.Action.SAVE_CLOSE, displayMode, sizeMode, scrollMode);
                break;
            case R.id.close_button:
                // 連打防止
                closeButton.setEnabled(false);
                closeButton.setTextColor(activity.getColor(R.color.black));
                this.remoteOperation(RemoteUtils.Action.CLOSE, displayMode, sizeMode, scrollMode);
                break;
            case R.id.btnback:
                // Both branches go back through the activity. The back-arrow case sends no command
                // to the device.
                if (tag != null && tag.equalsIgnoreCase((new MeetingControlFragment()).getClass().getName())) {
                    activity.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case R.id.done_button:
                // Done leaves the screen without sending a close command, then disables itself
                // against repeated taps.
                if (tag != null && tag.equalsIgnoreCase((new MeetingControlFragment()).getClass().getName())) {
                    activity.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                // 連打防止
                doneButton.setEnabled(false);
                break;
        }
        this.updateDisplay();
    }

    @Override
    public boolean onLongClick(View view) {
        // Previous and next jump to the first and last page. A long press on the mode button only
        // toggles scrollMode locally and sends nothing. Returning true consumes the long press, so
        // onClick does not fire for it as well.
        switch (view.getId()) {
            case R.id.prev_button:
                this.remoteOperation(RemoteUtils.Action.FIRST, displayMode, sizeMode, scrollMode);
                break;
            case R.id.next_button:
                this.remoteOperation(RemoteUtils.Action.LAST, displayMode, sizeMode, scrollMode);
                break;
            case R.id.mode_button:
                this.toggleScrollMode();
                break;
        }
        this.updateDisplay();
        return true;
    }

    /**
     * 表示モードを切り替える
     */
    private void toggleDisplayMode() {
        // Cycles within the enum of the current value. PowerPoint alternates NORMAL and
        // SLIDE_SHOW, and entering slide show resets sizeMode to MAX. Word goes PRINT_VIEW →
        // FIT_TO_WIDTH → FIT_PAGE → PRINT_VIEW. PDF and image alternate between two values. Excel
        // keeps its single mode.
        if (displayMode instanceof RemoteUtils.PowerPointDisplayMode) {
            RemoteUtils.PowerPointDisplayMode powerPointDisplayMode = (RemoteUtils.PowerPointDisplayMode)displayMode;
            if (powerPointDisplayMode == RemoteUtils.PowerPointDisplayMode.NORMAL) {
                displayMode = RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW;
                sizeMode = RemoteUtils.SizeMode.MAX;
            } else if (powerPointDisplayMode == RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW) {
                displayMode = RemoteUtils.PowerPointDisplayMode.NORMAL;
            }
        } else if (displayMode instanceof RemoteUtils.ExcelDisplayMode) {
            // Excel のときは何もしない
        } else if (displayMode instanceof RemoteUtils.WordDisplayMode) {
            RemoteUtils.WordDisplayMode wordDisplayMode = (RemoteUtils.WordDisplayMode)displayMode;
            if (wordDisplayMode == RemoteUtils.WordDisplayMode.PRINT_VIEW) {
                displayMode = RemoteUtils.WordDisplayMode.FIT_TO_WIDTH;
            } else if (wordDisplayMode == RemoteUtils.WordDisplayMode.FIT_TO_WIDTH) {
                displayMode = RemoteUtils.WordDisplayMode.FIT_PAGE;
            } else if (wordDisplayMode == RemoteUtils.WordDisplayMode.FIT_PAGE) {
                displayMode = RemoteUtils.WordDisplayMode.PRINT_VIEW;
            }
        } else if (displayMode instanceof RemoteUtils.PdfDisplayMode) {
            RemoteUtils.PdfDisplayMode pdfDisplayMode = (RemoteUtils.PdfDisplayMode)displayMode;
            if (pdfDisplayMode == RemoteUtils.PdfDisplayMode.FIT_TO_WIDTH) {
                displayMode = RemoteUtils.PdfDisplayMode.FIT_PAGE;
            } else if (pdfDisplayMode == RemoteUtils.PdfDisplayMode.FIT_PAGE) {
                displayMode = RemoteUtils.PdfDisplayMode.FIT_TO_WIDTH;
            }
        } else if (displayMode instanceof RemoteUtils.ImageDisplayMode) {
            RemoteUtils.ImageDisplayMode imageDisplayMode = (RemoteUtils.ImageDisplayMode)displayMode;
            if (imageDisplayMode == RemoteUtils.ImageDisplayMode.FIT_PAGE) {
                displayMode = RemoteUtils.ImageDisplayMode.NORMAL_ZOOM;
            } else if (imageDisplayMode == RemoteUtils.ImageDisplayMode.NORMAL_ZOOM) {
                displayMode = RemoteUtils.ImageDisplayMode.FIT_PAGE;
            }
        }
    }

    /**
     * スライドショー以外のとき、文書サイズモードを切り替える
     */
    private void toggleSizeMode() {
        // During a PowerPoint slide show the size mode stays as it is, yet onClick still sends
        // TOGGLE_SIZE with the unchanged value.
        if (!(displayMode instanceof RemoteUtils.PowerPointDisplayMode &&
                (RemoteUtils.PowerPointDisplayMode)displayMode == RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW)) {
            if (sizeMode == RemoteUtils.SizeMode.MIN) {
                sizeMode = RemoteUtils.SizeMode.MAX;
            } else if (sizeMode == RemoteUtils.SizeMode.MAX) {
                sizeMode = RemoteUtils.SizeMode.MIN;
            }
        }
    }

    /**
     * スライドショー以外のとき、スクロールモードを切り替える
     */
    private void toggleScrollMode() {
        // Same slide show guard as toggleSizeMode. Example: in a slide show a long press leaves
        // scrollMode at NO_SCROLL.
        if (!(displayMode instanceof RemoteUtils.PowerPointDisplayMode &&
                (RemoteUtils.PowerPointDisplayMode)displayMode == RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW)) {
            if (scrollMode == RemoteUtils.ScrollMode.NO_SCROLL) {
                scrollMode = RemoteUtils.ScrollMode.SCROLL;
            } else if (scrollMode == RemoteUtils.ScrollMode.SCROLL) {
                scrollMode = RemoteUtils.ScrollMode.NO_SCROLL;
            }
        }
    }

    /**
     * 各種状態に応じて表示を更新する
     */
    private void updateDisplay() {
        // 表示モード
        switch (fileType) {
            // Picks the mode button icon from the file type and current display mode. Excel has
            // one icon only. For any file type not listed, the icon is left unchanged.
            case POWERPOINT:
                if (displayMode == RemoteUtils.PowerPointDisplayMode.NORMAL) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_normal);
                } else if (displayMode == RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_slide_show);
                }
                break;
            case EXCEL:
                if (displayMode == RemoteUtils.ExcelDisplayMode.NORMAL) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_normal);
                }
                break;
            case WORD:
                if (displayMode == RemoteUtils.WordDisplayMode.PRINT_VIEW) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_normal);
                } else if (displayMode == RemoteUtils.WordDisplayMode.FIT_TO_WIDTH) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_fit_width);
                } else if (displayMode == RemoteUtils.WordDisplayMode.FIT_PAGE) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_fit_page);
                }
                break;
            case PDF:
                if (displayMode == RemoteUtils.PdfDisplayMode.FIT_TO_WIDTH) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_fit_width);
                } else if (displayMode == RemoteUtils.PdfDisplayMode.FIT_PAGE) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_fit_page);
                }
                break;
            case IMAGE:
                if (displayMode == RemoteUtils.ImageDisplayMode.FIT_PAGE) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_fit_zoom);
                } else if (displayMode == RemoteUtils.ImageDisplayMode.NORMAL_ZOOM) {
                    modeButton.setImageResource(R.drawable.icon_control_mode_normal_zoom);
                }
                break;
        }
        // SCROLL takes priority over the display mode: it replaces the mode icon set above and
        // shows all four arrows, with up and down used for scrolling.
        if (scrollMode == RemoteUtils.ScrollMode.SCROLL) {
            // スクロールモードのときはスクロールを表示
            modeButton.setImageResource(R.drawable.icon_control_mode_scroll);
            upButton.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.VISIBLE);
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            upButton.setImageResource(R.drawable.icon_control_arrow_up);
            downButton.setImageResource(R.drawable.icon_control_arrow_down);
        } else if (scrollMode == RemoteUtils.ScrollMode.NO_SCROLL) {
            // Outside scroll mode, only a PowerPoint slide show uses the down button, which then
            // shows a pause icon; otherwise up and down are hidden. INVISIBLE keeps their space in
            // the layout.
            if (displayMode == RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW) {
                // ＰＰＴスライドショーのときは「停止」を表示
                upButton.setVisibility(View.INVISIBLE);
                downButton.setVisibility(View.VISIBLE);
                downButton.setImageResource(R.drawable.icon_control_pause_black);
            } else {
                // 何もいらない
                upButton.setVisibility(View.INVISIBLE);
                downButton.setVisibility(View.INVISIBLE);
            }
            if (isSinglePageFileType) {
                // 画像などの単一ページファイルだったら、前へ・次へ を非表示
                prevButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                // 前へ・次へ は必要
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
        // Draws the size icon from sizeMode. The slide show branch below may replace it with a
        // faded icon.
        if (sizeMode == RemoteUtils.SizeMode.MIN) {
            sizeButton.setImageResource(R.drawable.icon_control_size_min);
        } else if (sizeMode == RemoteUtils.SizeMode.MAX) {
            sizeButton.setImageResource(R.drawable.icon_control_size_max);
        }
        // ＰＰＴのスライドショーのときは、拡大・縮小、文書サイズのアイコンを無効表示とする
        if (fileType == RemoteUtils.FileType.POWERPOINT &&
                displayMode == RemoteUtils.PowerPointDisplayMode.SLIDE_SHOW) {
            sizeButton.setImageResource(R.drawable.icon_control_size_max_faded);
            zoomInButton.setImageResource(R.drawable.icon_control_plus_faded);
            zoomOutButton.setImageResource(R.drawable.icon_control_minus_faded);
        } else {
            zoomInButton.setImageResource(R.drawable.icon_control_plus);
            zoomOutButton.setImageResource(R.drawable.icon_control_minus);
        }
    }

    /**
     * 保存ボタンを有効化・無効化する
     */
    private void enableSaveButton(boolean enable) {
        // Besides enabling or disabling the button, swaps the text color and the top compound
        // drawable between normal and faded.
        Resources resources = this.getResources();
        if (enable) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(resources.getColor(R.color.black, null));
            Drawable drawable = resources.getDrawable(R.drawable.icon_control_save, null);
            saveButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            saveButton.setEnabled(false);
            saveButton.setTextColor(resources.getColor(R.color.settings_disabled, null));
            Drawable drawable = resources.getDrawable(R.drawable.icon_control_save_faded, null);
            saveButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * 保存して終了ボタンを有効化・無効化する
     */
    private void enableSaveCloseButton(boolean enable) {
        // Same as enableSaveButton, but for the save-and-close button and its icons.
        Resources resources = this.getResources();
        if (enable) {
            saveCloseButton.setEnabled(true);
            saveCloseButton.setTextColor(resources.getColor(R.color.black, null));
            Drawable drawable = resources.getDrawable(R.drawable.icon_control_save_close, null);
            saveCloseButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            saveCloseButton.setEnabled(false);
            saveCloseButton.setTextColor(resources.getColor(R.color.settings_disabled, null));
            Drawable drawable = resources.getDrawable(R.drawable.icon_control_save_close_faded, null);
            saveCloseButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
    }

    /**
     * 終了（完了）ボタンを有効化・無効化する
     */
    private void enableDoneButton(boolean enable) {
        // Changes the text color and background as well as the enabled state, using the activity's
        // resources.
        if (enable) {
            doneButton.setEnabled(true);
            doneButton.setTextColor(activity.getColor(R.color.white));
            doneButton.setBackground(activity.getDrawable(R.drawable.button_enable));
        } else {
            doneButton.setEnabled(false);
            doneButton.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            doneButton.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
        }
    }

    /**
     * 端末の遠隔操作コマンドを呼び出す
     */
    private void remoteOperation(final RemoteUtils.Action action, final RemoteUtils.DisplayMode displayMode, final RemoteUtils.SizeMode sizeMode, final RemoteUtils.ScrollMode scrollMode) {
        // Builds the command from the parameters, which hide the fields of the same name. Callers
        // pass the fields after any toggle has already changed them.
        final String command = RemoteUtils.getCommand(action, displayMode, sizeMode, scrollMode);

        /**
         * Network Connection check
         */
        if (!NetworkUtils.isActiveNetwork(context)) {
            Utils.showNetworkErrorDialog(
                    context, getString(R.string.msg_network_failure));
            releaseButton(action);
            return;
        }
        // An unexpired token sends at once. Otherwise a refresh token is needed; with none, the
        // user is logged out.
        if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
            doRemoteOperation(command,action);
        } else {
            /**
             * Refresh Token Check
             */
            if (profileData.getRefreshToken() != null) {
                try {
                    Auth0Login auth0Login = new Auth0Login();
                    // The callbacks may run off the UI thread, which is why sending the command
                    // and re-enabling buttons are posted to the activity's UI thread.
                    auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object o, Context context) {
                            // If the account's role changed, the profile is saved as the free
                            // version and MainActivity is started. The pending command is not
                            // sent, and the pressed button is not re-enabled here.
                            if (profileData.getRoleModified()) {
                                profileData.setFreeVersion(Boolean.TRUE);
                                profileData.setProfileData(sharedPreferences);
                                Intent startIntent = new Intent(activity, MainActivity.class);
                                startActivity(startIntent);
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doRemoteOperation(command, action);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onFailed(Object o, Context context) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    releaseButton(action);
                                }
                            });
                            // A failed refresh through this callback re-enables the button and
                            // logs the user out.
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object o, String str, String str2, Context context) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    releaseButton(action);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // If starting the refresh throws, the button is re-enabled and the user is
                    // logged out, the same as having no refresh token.
                    e.printStackTrace();
                    releaseButton(action);
                    doSessionOut();
                }
            } else {
                releaseButton(action);
                doSessionOut();
            }
        }
    }

    private void doRemoteOperation(String command, RemoteUtils.Action action) {

        String auth0Token = profileData.getAuth0Token();
        // Sends one command with the current access token to the device and file in
        // remoteFileDeviceList. The response arrives in the listener below.
        RemoteOperationTask remoteOperationTask = new RemoteOperationTask(context, auth0Token, command, remoteFileDeviceList);
        remoteOperationTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                // Hides the progress dialog first on every response, whatever the action was.
                progressDialogUtils.hideProgressDialog();
                Log.d("Remote Operation Success", "");

                // 操作が「保存して終了」または「終了」の場合、クローズ済みファイルを削除する
                if (action == RemoteUtils.Action.SAVE_CLOSE || action == RemoteUtils.Action.CLOSE) {
                    try {
                        ArrayList<RemoteOpItem> remoteOpItems = (ArrayList)response;
                        ArrayList<String> sessionIds = new ArrayList<String>();
                        if (remoteOpItems.size() > 0 ) {
                            RemoteOpItem item = remoteOpItems.get(0);
                            if (!item.getError()) {
                                String fileId = item.getSessionId();
                                if (!fileId.isEmpty()) {
                                    RemoteCloseFiles rmclosFiles = new RemoteCloseFiles(context);
                                    sessionIds.add(fileId);
                                    rmclosFiles.deleteCloseFiles(sessionIds);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // クローズ操作のとき、前画面に戻る
                    if (tag != null && tag.equalsIgnoreCase((new MeetingControlFragment()).getClass().getName())) {
                        activity.onBackPressed();
                    } else {
                        activity.onBackPressed();
                    }

                    // 操作完了後のボタンのリリース
                    saveCloseButton.setEnabled(true);
                    closeButton.setEnabled(true);
                }

                // 保存操作の場合、「保存中です」というメッセージを表示する
                if (action == RemoteUtils.Action.SAVE && isAdded()) {
                    Toast.makeText(activity, getString(R.string.saving_file), Toast.LENGTH_LONG).show();

                    // 操作完了後のボタンのリリース
                    saveButton.setEnabled(true);
                }

                // Checked for every action. Only the first item's errorCode is compared; when it
                // is "101", the item's errorStr is formatted into the not-connected message, and
                // the dialog is shown only if no dialog is already showing.
                if (response != null && !response.toString().isEmpty()) {
                    ArrayList<RemoteOpItem> remoteOpItems = (ArrayList) response;
                    // Agent Not Connected Error.
                    if (remoteOpItems.size() > 0 && remoteOpItems.get(0) != null && remoteOpItems.get(0).errorCode.equalsIgnoreCase("101")) {
                        String format = String.format(context.getString(R.string.error_agent_not_connected), remoteOpItems.get(0).errorStr);
                        if (!Utils.isDialogShowing())
                            Utils.showDialog(context, format);
                    }
                }
            }
        });
        remoteOperationTask.execute();
    }

    /**
     * Re-enables only the button that the action disabled in onClick. Other actions disable no
     * button, so they need nothing here.
     */
    private void releaseButton(RemoteUtils.Action action) {
        if (action == RemoteUtils.Action.SAVE) {
            saveButton.setEnabled(true);
        } else if (action == RemoteUtils.Action.SAVE_CLOSE) {
            saveCloseButton.setEnabled(true);
        } else if (action == RemoteUtils.Action.CLOSE) {
            closeButton.setEnabled(true);
        }
    }

    /**
     * Logs the user out through Auth0Login. It is used when the access token cannot be renewed.
     */
    private void doSessionOut() {
        Auth0Login auth0Login = new Auth0Login();
        auth0Login.logout(context);
    }
}
