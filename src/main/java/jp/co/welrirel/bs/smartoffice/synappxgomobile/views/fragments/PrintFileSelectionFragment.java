/*
 * Shows the print files waiting for a device session and sends the selected ones for release
 * printing. onCreateView reads the device, session and NFC data from the arguments, then starts
 * polling. PollingRunnable calls printFilesPooling after a 2.5 s delay and again after each failed
 * attempt, up to eight attempts, and a successful list replaces files and refreshes
 * PrintFileAdapter. Selection taps toggle PrintFileData flags, and updatePrintButtonState enables
 * Start Print when any file is selected. Start Print checks the NFC session, builds a comma-joined
 * job id list and runs ScanAndPrintTask, whose success opens the print screen. nfcData, nfcTime
 * and isBackgroundNfcTap are static, so every instance shares them, and they are cleared together
 * with ScanPrintReleaseMainFragment.nfcData.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.PrintFilesPoolingTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.ScanAndPrintTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.PrintFileAdapter;

public class PrintFileSelectionFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SharedPreferences sharedPreferences;

    private ProfileData profileData;
    private Context context;

    private TextView tvAll, tvClear;
    private Button btnStartPrint;
    private ListView filesListView;

    private PrintFileAdapter printFileAdapter;
    private List<PrintFileData> files;

    private TextView tittle;
    private ImageView buttonMenu;
    private ImageView buttonBack;
    private ImageView buttonPrintSettings;
    private ImageButton btnAdminSkip;
    private ImageButton buttonRefresh;

    private DeviceDataItem deviceDataItem;

    private String deviceName;
    private String deviceIp;
    private String deviceLocation;
    private String deviceId;
    private String sessionId;

    private String workspaceName;
    private String workspaceId;

    private TextView settings;

    /**
     * Static, so the NFC session outlives this instance; null means no session, and Start Print
     * then shows the time-out dialog.
     */
    private static NfcData nfcData;
    private Activity activity;
    ProgressDialogUtils progressDialogUtils;
    /**
     * Delay in ms before the first fetch and before each retry.
     */
    private final long POLLING_FILES_INTERVAL = 2500;
    /**
     * Fetching stops once pollingCount reaches this after errors: the first fetch plus seven
     * retries, so at least 20 s of delays in all.
     */
    private final int POLLING_COUNT_MAX = 8;

    /**
     * Time in ms when this screen's view was created; the five-minute session check for background
     * taps measures from it.
     */
    private static long nfcTime;

    private static Boolean isBackgroundNfcTap = false;

    private Handler pollingHandler;
    private PollingRunnable pollingRunnable;
    private int pollingCount;

    /**
     * A Handler built with no arguments binds to the thread that creates the fragment, and
     * pollingRunnable is posted on it.
     */
    public PrintFileSelectionFragment() {
        workspaceName = "";
        workspaceId = "";
        pollingHandler = new Handler();
        pollingRunnable = new PollingRunnable();
        pollingCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_print_file_selection, container, false);

        context = getContext();
        activity = getActivity();
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);

        // Without arguments, the static nfcData and isBackgroundNfcTap keep their values from an
        // earlier instance, and sessionId stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            nfcData = bundle.getParcelable("NfcData");
            deviceDataItem = bundle.getParcelable("DeviceDataItem");
            if (deviceDataItem != null) {
                deviceName = deviceDataItem.getDeviceName();
                deviceLocation = deviceDataItem.getLocation();
                deviceId = deviceDataItem.getDeviceId();
                deviceIp = deviceDataItem.getNetworkAddress();
                workspaceName = deviceDataItem.getWorkSpaceName();
                workspaceId = deviceDataItem.getWorkSpaceID();
            }
            sessionId = bundle.getString("sessionID", "");
            isBackgroundNfcTap = bundle.getBoolean("IsBackgrounfTapNfc",false);
        }
        // Resetting here makes the timeout run from when this screen opened.
        nfcTime=new Date().getTime();
        tittle = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.title_print);

        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);

        buttonMenu.setVisibility(View.GONE);

        // These header controls belong to the activity and are hidden while this screen is shown.
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);
        buttonRefresh = activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);

        tvAll = view.findViewById(R.id.tv_all);
        tvClear = view.findViewById(R.id.tv_clear);
        btnStartPrint = view.findViewById(R.id.btn_start_print);
        filesListView = view.findViewById(R.id.lvPrintFiles);

        tvAll.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
        btnStartPrint.setOnClickListener(this);
        filesListView.setOnItemClickListener(this);

        files = new ArrayList<>();

        printFileAdapter = new PrintFileAdapter(context, files);

        filesListView.setAdapter(printFileAdapter);

        progressDialogUtils = new ProgressDialogUtils(activity);
        // The count resets each time the view is built, so a new view gets the full retry budget;
        // the first fetch waits one interval.
        pollingCount = 0;
        pollingHandler.postDelayed(pollingRunnable, POLLING_FILES_INTERVAL);


        return view;
    }

    @Override
    public void onDestroyView() {
        // Removes a pending fetch so that no poll starts after the view is gone.
        pollingHandler.removeCallbacks(pollingRunnable);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_all:

                // Marks every file selected, then refreshes the list and the button state.
                for (int index = 0; index < printFileAdapter.getCount(); index++) {
                    files.get(index).setSelected(true);
                }
                printFileAdapter.notifyDataSetChanged();
                updatePrintButtonState();
                break;

            case R.id.tv_clear:
                for (int index = 0; index < printFileAdapter.getCount(); index++) {
                    files.get(index).setSelected(false);
                }
                printFileAdapter.notifyDataSetChanged();
                updatePrintButtonState();
                break;

            case R.id.btnback:
                activity.onBackPressed();
                break;

            case R.id.btn_start_print:
                Utils.preventDoubleClick(v);
                // With no session, the user is told and sent back. For a background tap, the whole
                // minutes since nfcTime must be 5 or less: 330,000 ms gives 5 and prints, while
                // 360,000 ms gives 6 and clears both static session copies before the dialog.
                if(nfcData==null){
                    nfcSessionOutDialog();
                }else if(isBackgroundNfcTap) {
                    Date nfcTapTime = new Date();
                    long timeElapsed = nfcTapTime.getTime() - nfcTime;
                   long validationTime = (timeElapsed / 1000) / 60;
                    if (validationTime > 5) {
                        nfcData = null;
                        ScanPrintReleaseMainFragment.nfcData = null;
                        isBackgroundNfcTap=false;
                        nfcSessionOutDialog();

                    } else {
                        printFiles();
                    }
                }else{
                    printFiles();
                }

                break;
        }
    }

    /**
     * Joins the selected file ids with commas and trims the last comma; for example, ids a and c
     * selected give "a,c", and no selection gives an empty string.
     */
    private String getJobId() {

        String jobIds = "";
        for (PrintFileData file : files) {
            if (file.getSelected()) {
                jobIds += file.getFileId();
                jobIds += ",";
            }
        }
        if (!jobIds.isEmpty())
            jobIds = jobIds.substring(0, jobIds.length() - 1);

        return jobIds;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles one file; position indexes files directly because the adapter was built on that
        // list.
        PrintFileData file = files.get(position);
        if (file.getSelected()) {
            file.setSelected(false);
            updatePrintButtonState();
        } else {
            file.setSelected(true);
            updatePrintButtonState();
        }
        printFileAdapter.notifyDataSetChanged();
    }

    /**
     * Enabled as soon as one selected file is found; an empty list or no selection disables it.
     */
    private void updatePrintButtonState() {
        for (PrintFileData file : files) {
            if (file.getSelected()) {
                // Enable the button
                btnStartPrint.setEnabled(true);
                btnStartPrint.setTextColor(activity.getColor(R.color.white));
                btnStartPrint.setBackground(activity.getDrawable(R.drawable.button_enable));
                return;
            }
        }
        // Disable the button
        btnStartPrint.setEnabled(false);
        btnStartPrint.setTextColor(activity.getColor(R.color.btn_second_selected_color));
        btnStartPrint.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
    }

    /**
     * Print file task
     */
    private void printTask(String jobId) {

        String auth0Token = profileData.getAuth0Token();

        String email = profileData.getEmail();

        // The request uses the profile's token and email plus the device and workspace taken from
        // the arguments.
        ScanAndPrintTask printTask = new ScanAndPrintTask(context,
                email,
                "printRelease",
                deviceId,
                auth0Token,
                true,
                jobId,
                workspaceName,
                workspaceId,
                deviceIp);
        // On success, leaves for the print screen with the same device and NFC data.
        printTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                replaceFragment(nfcData);
            }
        });
        printTask.execute();
    }

    private void replaceFragment(NfcData nfcData) {
        // The callback may arrive after the fragment is detached; navigation is then skipped.
        if (getActivity() == null)
            return;

        Bundle bundle = new Bundle();
        bundle.putParcelable("DeviceDataItem", deviceDataItem);
        bundle.putParcelable("NfcData", nfcData);
        bundle.putBoolean("BackStack", true);
        bundle.putBoolean("isBackgroundNfcTap", isBackgroundNfcTap);
        NavManager.getInstance().navigateToView(R.id.action_printFileSelectionFragment_to_printFragment, bundle);
    }

    /**
     * Polling files to print
     */
    private void printFilesPooling() {

        String auth0Token = profileData.getAuth0Token();

        PrintFilesPoolingTask getFilesTask = new PrintFilesPoolingTask(context, sessionId, auth0Token);

        getFilesTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context,progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                // A non-empty list replaces files, sorted by PrintFileDataComparator. A null or
                // empty list clears the list and shows the no-file dialog without polling again.
                if (response != null) {
                    List<PrintFileData> devices = (List<PrintFileData>) response;
                    if (devices.size() > 0) {
                        progressDialogUtils.hideProgressDialog();
                        files.clear();
                        for (PrintFileData device : devices) {
                            files.add(device);
                        }

                        Collections.sort(files, new PrintFileDataComparator());
                        printFileAdapter.notifyDataSetChanged();
                        return;
                    }
                }

                // Show error
                progressDialogUtils.hideProgressDialog();
                files.clear();
                printFileAdapter.notifyDataSetChanged();
                Utils.showDialog(context, context.getString(R.string.error_no_file_to_print));
            }

            @Override
            public void onError(Object responseBodyError, String errorMessage, String displayMessage, Context context) {
                // Only errors with a response body retry; after POLLING_COUNT_MAX failed attempts
                // the server error dialog is shown. Errors without a body end polling without a
                // message.
                if (responseBodyError != null) {
                    Log.d("Failure Response", responseBodyError.toString());

                    pollingCount++;
                    if (pollingCount < POLLING_COUNT_MAX) {
                        pollingHandler.postDelayed(pollingRunnable, POLLING_FILES_INTERVAL);
                        return;
                    }

                    // Show error
                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                }
            }
        });
        getFilesTask.execute();
    }

    /**
     * Posted on pollingHandler, so each fetch starts on that handler's thread after the delay.
     */
    private class PollingRunnable implements Runnable {

        @Override
        public void run() {
            printFilesPooling();
        }
    }

    /**
     * Sends the selection from getJobId; nothing is sent when no file is selected.
     */
    private void printFiles() {

        Boolean isAllSelected = false;
        for (int index = 0; index < printFileAdapter.getCount(); index++) {
            if (files.get(index).getSelected()) {
                isAllSelected = false;
            }
        }

        String jobId;
        if (isAllSelected) {
            jobId = "all";
        } else {
            jobId = getJobId();
        }

        if (jobId != null && !jobId.isEmpty()) {
            printTask(jobId);
        }

    }

    /**
     * OK dismisses the dialog and goes back unless the fragment is detached; Cancel does nothing.
     */
    private void nfcSessionOutDialog() {
        Utils.showDialog(context, getString(R.string.nfc_session_time_out), new Utils.DialogCallbacks() {
            @Override
            public void onOkClick(DialogInterface dialog, int sessionOut) {
                dialog.dismiss();
                if (getActivity() == null)
                    return;

                activity.onBackPressed();

            }

            @Override
            public void onCancelClick(DialogInterface dialog, int which) {

            }
        });
    }

    /**
     * Acts only for background-tap sessions: it clears both static session copies, drops the
     * arguments and calls clearNfcData on a new ScanPrintReleaseMainFragment.
     */
    public void clearNfcData(){
        if(isBackgroundNfcTap) {
            nfcData = null;
            ScanPrintReleaseMainFragment.nfcData = null;
            setArguments(null);
            isBackgroundNfcTap=false;
            ScanPrintReleaseMainFragment scanPrintReleaseMainFragment = new ScanPrintReleaseMainFragment();
            scanPrintReleaseMainFragment.clearNfcData();

        }
    }
    /**
     * Uses the same five-minute rule as Start Print, but clears the session quietly, with no
     * dialog and no reset of the arguments.
     */
    public void clearNfcDataSessionOut(){
        if(isBackgroundNfcTap) {
            Date nfcTapTime = new Date();
            long timeElapsed = nfcTapTime.getTime() - nfcTime;
            long validationTime = (timeElapsed / 1000) / 60;
            if (validationTime > 5) {
                nfcData = null;
                ScanPrintReleaseMainFragment.nfcData = null;
                isBackgroundNfcTap=false;

                ScanPrintReleaseMainFragment scanPrintReleaseMainFragment = new ScanPrintReleaseMainFragment();
                scanPrintReleaseMainFragment.clearNfcData();
            }
        }
    }

    /**
     * Orders by modified time with the comparison reversed (right against left), so larger values
     * come first.
     */
    private class PrintFileDataComparator implements Comparator<PrintFileData> {
        @Override
        public int compare(PrintFileData left, PrintFileData right) {
            return right.getModifiedDateTime().compareTo(left.getModifiedDateTime());
        }
    }
}
