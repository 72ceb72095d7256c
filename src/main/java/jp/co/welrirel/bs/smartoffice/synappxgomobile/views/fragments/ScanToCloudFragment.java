/*
 * Shows the stored cloud repositories and lets the user pick one, browse its folders and choose a
 * folder that accepts uploads. It then starts a scan job that sends the scan to that folder.
 * Tapping a repository or folder calls getDocuments, whose async callback refills folderList and
 * calls updateDisplayStates to refresh the path bar, the more-items note and the Done and Clear
 * buttons. Done runs doScan, which either reuses NFC data whose age by Utils.getTimeInMin is at
 * most 5 or asks for a new tap; nfcSuccess checks the device type and calls scanTask, whose
 * response navigates on through replaceFragment. NFC data, the background-tap flag and the tap
 * time are static, so they are shared across instances of this fragment.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.NfcReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FolderDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.ScanAndPrintTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthCloudServiceCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudService;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceFactory;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.DocumentSorter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Documents;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.GetCloudDocuments;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.SetupFolderListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.SetupRepositoryListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

/**
 * Acts as its own click, item-click and scroll listener and as the NFC callback, so every UI event
 * and NFC result lands in the methods below and works on the shared fields.
 */
public class ScanToCloudFragment extends PortraitFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        NfcApiCallback {

    private                 Activity                  activity;
    private                 Context                   context;

    private                 ProgressDialogUtils       progressDialogUtils;

    private                 ListView                  repositoryListView;

    private                 ListView                  folderListView;
    private                 View                      folderPathView;
    private                 View                      folderPathViewLine;
    private                 TextView                  tvFolderPath;
    private                 ImageView                 folderUp;
    private                 SetupRepositoryListAdapter repositoryListAdapter;
    private                 SetupFolderListAdapter    folderListAdapter;
    private                 RepositoryDataList        repositoryDataList;
    private                 FolderDataList            folderList;
    private                 Button                    btnClear;
    private                 Button                    btnDone;
    private                 TextView                  tvNoFolders;
    private                 TextView                  tvMoreFolders;
    /**
     * True when the last listing reported a further page or had more than 300 displayable folders;
     * onScroll and updateDisplayStates use it to show the more-items note.
     */
    private                 boolean                   moreContentAvailable;
    /**
     * Token of the selected repository; null means no repository is chosen, which keeps Done
     * disabled. onTokenUpdated replaces it when the service refreshes the token.
     */
    private                 String                    currentToken                      = null;
    private                 CloudServiceType.Service  currentService                    = null;
    /**
     * The folder whose contents are listed, that is the browse position; selectedFolder is the
     * separate folder chosen as the scan target.
     */
    private                 Document                  currentFolder                     = null;
    private                 String                    workspaceName                     = "";
    private                 String                    workspaceId                       = "";
    private                 Document                  currentSite                       = null;
    private                 Document                  currentDocLibrary                 = null;
    private                 Document                  selectedFolder                    = null;
    /**
     * Set only when the user picks a folder row and reset only by Clear; Done needs it true, so a
     * listing reload by itself never enables scanning.
     */
    private                 boolean                   folderSelectionChanged            = false;
    private                 String                    deviceName;
    private                 String                    deviceLocation;
    private                 String                    deviceId;
    private                 String                    deviceIp;
    /**
     * Static, like isBackgroundTapNfc and nfcTime, so its value survives a new instance of this
     * fragment; doScan reads it to decide whether a new tap is needed.
     */
    private static          NfcData                   nfcData;
    private                 DeviceDataItem            deviceDataItem;
    private static          Boolean                   isBackgroundTapNfc                = false;
    /**
     * Milliseconds of the last NFC arrival or failed read; doScan treats stored NFC data as usable
     * while Utils.getTimeInMin of this value is at most 5.
     */
    private static          long                      nfcTime;
    private                 ImageView                 btnMenu, buttonBack, btnPrintSettings;
    private                 TextView                  tittle, setting;
    private                 NfcDeviceViewModel        nfcDeviceViewModel;
    private                 NfcDeviceData             nfcDeviceData;
    private                 CloudService              cloudService;
    private                 SharedPreferences         sharedPreferences;
    private                 ScanProperties            scanProperties;
    private                 ProfileData               profileData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView                     = inflater.inflate(R.layout.fragment_scan_cloud_storage, container, false);

        context                           = getContext();
        activity                          = getActivity();

        // These preferences feed ScanProperties and ProfileData, which scanTask later reads for
        // the scan settings, the token and the email.
        sharedPreferences                 = activity.getSharedPreferences("MarvelMobile", Activity.MODE_PRIVATE);
        scanProperties                    = ScanProperties.getInstance(sharedPreferences, context);
        progressDialogUtils               = new ProgressDialogUtils(activity);

        // The title, menu, back and print-settings views belong to the activity, not to this
        // layout, so they are looked up on the activity and adjusted for this screen.
        tittle                            = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.mfp_settings);
        nfcDeviceViewModel                = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);
        btnMenu                           = activity.findViewById(R.id.btnmenu);
        buttonBack                        = activity.findViewById(R.id.btnback);
        btnMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        btnPrintSettings                  = activity.findViewById(R.id.btn_PrintSettings);
        btnPrintSettings.setVisibility(View.GONE);

        repositoryListView = (ListView)  rootView.findViewById(R.id.setup_repositories);
        folderListView = (ListView)  rootView.findViewById(R.id.setup_folders);
        folderPathView = rootView.findViewById(R.id.ll_folder_area);
        folderPathViewLine = rootView.findViewById(R.id.folder_path_view_line);
        tvFolderPath = (TextView) rootView.findViewById(R.id.folder_text);
        folderUp = (ImageView)rootView.findViewById(R.id.folder_up);
        btnClear = (Button) rootView.findViewById(R.id.btnClear);
        btnDone = (Button) rootView.findViewById(R.id.btnDone);
        tvNoFolders = (TextView)  rootView.findViewById(R.id.tv_no_folders);
        tvMoreFolders = (TextView)  rootView.findViewById(R.id.moreFolders);

        // Arguments carry the NFC data and the tapped device; when present, the tap time is reset
        // so the reuse window in doScan starts now. Without arguments, the static values from an
        // earlier instance stay in effect.
        final Bundle arguments                   = this.getArguments();
        if (null != arguments) {
            nfcData                              = arguments.getParcelable("NfcData");
            deviceDataItem                       = arguments.getParcelable("DeviceDataItem");
            if(null != deviceDataItem) {
                deviceName                       = deviceDataItem.getDeviceName();
                deviceLocation                   = deviceDataItem.getLocation();
                deviceId                         = deviceDataItem.getDeviceId();
                deviceIp                         = deviceDataItem.getNetworkAddress();
                workspaceName                    = deviceDataItem.getWorkSpaceName();
                workspaceId                      = deviceDataItem.getWorkSpaceID();
            }
            // The key is spelled the same way replaceFragment writes it, so both must change
            // together.
            isBackgroundTapNfc                   = arguments.getBoolean("IsBackgrounfTapNfc", false);
            nfcTime                              = new Date().getTime();
        }

        profileData                              = ProfileData.getInstance(sharedPreferences);
        btnDone.setText(getString(R.string.btn_scan));

        tvMoreFolders.setVisibility(View.GONE);
        moreContentAvailable = false;

        // Add items
        repositoryDataList = getInitializedRepos();
        // The same repositoryDataList object is handed to the adapter and later has its selection
        // changed before notifyDataSetChanged, which repaints the rows.
        repositoryListAdapter = new SetupRepositoryListAdapter(context, repositoryDataList);
        repositoryListView.setAdapter(repositoryListAdapter);
        repositoryListView.setOnItemClickListener(this);
        btnClear.setOnClickListener(this);
        btnDone.setOnClickListener(this);

        folderList = new FolderDataList();
        // folderList is built once and refilled in place by getDocuments, so this adapter is
        // created only here.
        folderListAdapter = new SetupFolderListAdapter(context,folderList,this);
        folderListView.setAdapter(folderListAdapter);
        folderListView.setOnItemClickListener(this);
        folderPathView.setOnClickListener(this);
        folderListView.setOnScrollListener(this);

        // A freshly created folder list is empty here, so both buttons start disabled until
        // updateDisplayStates runs after the first listing.
        if (folderList.size() <= 0){
            btnDone.setEnabled(false);
            btnClear.setEnabled(false);
        }
        nfcDeviceData = null;
        return rootView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The last row is visible when the first visible index plus the visible count reaches the
        // total. For example, with 15 rows, first 10 and 5 visible, 10 + 5 = 15, so the note shows
        // if more content exists. An empty list never shows it.
        if(firstVisibleItem+visibleItemCount == totalItemCount && totalItemCount!=0)
        {
            if (moreContentAvailable) {
                // Show the [More items] text message
                tvMoreFolders.setVisibility(View.VISIBLE);
            } else {
                // Hide the [More items] text message
                tvMoreFolders.setVisibility(View.GONE);
            }
        }
        else
        {
            tvMoreFolders.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the activity's back button as well as this layout's buttons and folder path bar,
        // since all of them register this fragment as their listener.
        switch (v.getId()) {
            case R.id.btnClear:
                // Clear resets the repository selection, the listing and the browse state, then
                // hides the path bar; updateDisplayStates(false) also resets moreContentAvailable.
                repositoryDataList.clearSelection();
                repositoryListAdapter.notifyDataSetChanged();
                folderList.clear();
                folderListAdapter.notifyDataSetChanged();
                tvNoFolders.setVisibility(View.GONE);
                currentToken = null;
                currentService = null;
                selectedFolder = null;
                folderSelectionChanged = false;
                updateDisplayStates(false); // Do not show upload area
                break;

            case R.id.btnDone:
                // Done does nothing until a target folder exists; whether the button is enabled at
                // all is decided in updateDisplayStates.
                if (null != selectedFolder) {
                    doScan();
                }
                break;

            case R.id.btnback:
                activity.onBackPressed();
                break;

            case R.id.ll_folder_area:
                // The path bar moves one level up: the parent becomes the listed folder and the
                // scan target is dropped, so getDocuments has no folder to reselect. When there is
                // no current folder or no parent, nothing changes.
                if (null != currentFolder) {
                    Document parentToOpen = currentFolder.getParent();
                    if (null != parentToOpen) {
                        currentFolder = parentToOpen;
                        selectedFolder = null;
                        getDocuments(currentToken, parentToOpen, null, "1000");
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any tap resets moreContentAvailable; the listing that follows sets it again.
        moreContentAvailable = false;
        // A repository tap selects it, takes its token and service, starts at a new folder with id
        // "root" and builds the cloud service. cloudService must be set here before any folder
        // listing, since getDocuments calls it.
        if (parent == repositoryListView) {
            repositoryDataList.setSelection(position);
            RepositoryData rd = repositoryDataList.get(position);
            repositoryListAdapter.notifyDataSetChanged();
            tvFolderPath.setText(rd.getName());
            currentToken = rd.getToken();
            currentService = rd.getService();
            currentFolder = new Document("root", "Root");
            cloudService = CloudServiceFactory.getService(currentService);
            // selectedFolder is passed so the earlier target can be reselected by id if it appears
            // in the root listing.
            getDocuments(currentToken, currentFolder, selectedFolder, "1000");
        } else if (parent == folderListView) {
            Document folderSelected = folderList.get(position);

            // Only folders that accept uploads and are not virtual become the scan target; tapping
            // any other folder leaves the state unchanged.
            if (folderSelected.getCanUploadFiles() && folderSelected.getVirtual() == false) {
                folderList.setSelection(position);
                folderSelectionChanged = true;
                selectedFolder = folderSelected;
                folderListAdapter.notifyDataSetChanged();
                updateDisplayStates(true); // Can show upload area
            }
        } else {
            // Any other parent opens the folder at that position: it becomes currentFolder, the
            // path bar shows its name, and its contents are listed with the target kept for
            // reselection.
            Document folderSelected = folderList.get(position);
            tvFolderPath.setText(folderSelected.getName());
            currentFolder = folderSelected;
            getDocuments(currentToken, folderSelected, selectedFolder, "1000");
        }
    }

    /**
     * Fetches the folders inside the given folder through cloudService and rebuilds folderList in
     * the async callback. Without an active network it shows an error and returns before clearing
     * anything, so the old listing stays on screen.
     */
    private void getDocuments(String token, final Document folder, final Document selectedFolder, final String count) {

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }
        // The list is emptied and the progress dialog shown before the request; each success and
        // failure callback below hides the dialog again.
        moreContentAvailable = false;
        tvMoreFolders.setVisibility(View.GONE);
        folderList.clear();
        folderListAdapter.notifyDataSetChanged();
        String message = getString(R.string.msg_please_wait);
        progressDialogUtils.showProgressDialog(message);
        // cloudService comes from the last repository tap. task.execute runs at the end, after the
        // callbacks are registered.
        GetCloudDocuments task = cloudService.getDocuments(context, currentToken, folder);
        task.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {

            @Override
            public void onSuccess(Object response, Context context) {
                Log.d("files", response.toString());

                Documents documents = (Documents) response;

                ArrayList<Document> tmpFolderList = new ArrayList<Document>();
                List<Document> folders = documents.getDocuments(Documents.Type.FOLDER);

                // The path bar shows the listed folder's name, or the repository name when the
                // folder is the root.
                String folderName = getFolderName(folder, currentService);
                tvFolderPath.setText(folderName);

                // A next-page value that is null, or the text "null" in any letter case, means
                // there is no further page.
                if (documents.getNextPage() != null && !((Documents) documents).getNextPage().equalsIgnoreCase("null")) {
                    ScanToCloudFragment.this.moreContentAvailable = true;
                } else {
                    ScanToCloudFragment.this.moreContentAvailable = false;
                }
                updateDisplayStates(true);
                ScanToCloudFragment.this.folderList.clear();

                int folderCount = 0;

                // An empty folder listing shows the no-folders text and returns early. folderList
                // was already cleared and the adapter notified before the request, so the list
                // stays empty.
                if (0 == folders.size()) {
                    progressDialogUtils.hideProgressDialog();
                    tvNoFolders.setVisibility(View.VISIBLE);
                    folderListView.setVisibility(View.GONE);
                    return;
                } else {
                    tvNoFolders.setVisibility(View.GONE);
                    folderListView.setVisibility(View.VISIBLE);
                }

                // Each folder is tagged with the current service before sorting, so later steps
                // such as scanTask can read the service from the chosen folder.
                for (Document folder : folders) {
                    // Assign currentService as Cloud Storage Service to each document.
                    folder.setService(currentService);
                    tmpFolderList.add(folder);
                }
                // Folders are sorted first and filtered afterwards, so the rows kept are the first
                // ones in sorted order that pass the checks.
                new DocumentSorter().sortList(tmpFolderList, 0);

                for (Document folder : tmpFolderList) {

                    if (!Utils.canAddFolderToList(folder)) {
                        continue;
                    } 
                    
                    // skip the folder with id 999999
                    if(folder.getId().equals("999999")){
                        continue;
                    }

                    // Only folders that pass both checks count toward the display limit. With 350
                    // such folders, the first 300 are added, and the 301st sets
                    // moreContentAvailable and stops the loop.
                    folderCount++;

                    // Limit number of rows displayed in the view
                    if (folderCount <= 300) {

                        // Assign the proper Cloud Storage Service being displayed at this time.
                        folder.setService(currentService);
                        ScanToCloudFragment.this.folderList.add(folder);
                    } else {
                        ScanToCloudFragment.this.moreContentAvailable = true;
                        break;
                    }
                }

                // The target from before the listing is reselected by its id, keeping the
                // highlight when the same folder appears in the new listing.
                if (null != selectedFolder) {
                    folderList.setSelection(selectedFolder.getId());
                }

                folderListAdapter.notifyDataSetChanged();
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Object errorResponse, Context context) {
                if (errorResponse != null) {
                    Log.d("files", errorResponse.toString());
                } else {
                    Log.d("files", "");
                }
                progressDialogUtils.hideProgressDialog();
                updateDisplayStates(true);
                if (0 == ScanToCloudFragment.this.folderList.size()) {
                    tvNoFolders.setVisibility(View.VISIBLE);
                    folderListView.setVisibility(View.GONE);
                    return;
                } else {
                    tvNoFolders.setVisibility(View.GONE);
                    folderListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Object errorResponse, String errorCode, String errorMessage, Context context) {
                if (errorResponse != null) {
                    Log.d("files", errorResponse.toString());
                } else {
                    Log.d("files", "");
                }
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onTokenUpdated(CloudServiceType.Service service, String token, String tokenType, Context context) {

                RepositoryDataList updatedRepoList = getInitializedRepos();
                RepositoryData rd_updated = updatedRepoList.getRepositoryData(service);
                RepositoryData rd = repositoryDataList.getRepositoryData(service);
                rd.setToken(rd_updated.getToken());
                rd.setTokenExpireAt(rd_updated.getTokenExpireAt());
                rd.setLoginToken(rd_updated.getLoginToken());
                rd.setLoginTokenExpireAt(rd_updated.getLoginTokenExpireAt());
                currentToken = rd.getToken();
                Log.d("AuthCloudServiceCallback - ScanCloudStorageFragment", "onTokenUpdated: servce=" + service.toString());
            }
        });
        task.execute();
    }

    /**
     * Returns the folder's own name, except for a folder whose id is "root" in any letter case,
     * which takes the name of the repository matching the service.
     */
    private String getFolderName(Document folder, CloudServiceType.Service currentService) {
        String folderName;

        folderName = folder.getName();
        int repoIdx = repositoryDataList.getRepositoryFromService(currentService);
        RepositoryData rd = repositoryDataList.get(repoIdx);
        if (folder.getId().equalsIgnoreCase("root")) {
            folderName = rd.getName(); // The root folder is shown with the repository name
        }
        return folderName;
    }

    /**
     * Returns at once when the fragment is detached, since the button colours and drawables are
     * read from the activity.
     */
    private void updateDisplayStates(boolean canShowUploadFileArea) {
        if (null == getActivity())
            return;

        if (canShowUploadFileArea) {
            folderPathView.setVisibility(View.VISIBLE);
            folderPathViewLine.setVisibility(View.VISIBLE);

        } else {
            folderPathView.setVisibility(View.GONE);
            folderPathViewLine.setVisibility(View.GONE);
            // Hiding the path bar also clears moreContentAvailable, so the more-items note below
            // is hidden too.
            moreContentAvailable = false;
        }

        // The up arrow shows the grey icon at the root and the left arrow in any deeper folder.
        if (isRootFolder()) {
            folderUp.setImageResource(R.drawable.icon_arrow_grey_1x);
        } else {
            folderUp.setImageResource(R.drawable.icon_arrow_left);
        }

        if (moreContentAvailable)
            tvMoreFolders.setVisibility(View.VISIBLE);
        else
            tvMoreFolders.setVisibility(View.GONE);

        // Done needs all four conditions: a token, a selected repository, a selected folder row
        // and a user pick since the last Clear. A listing that loads before the user picks a
        // folder therefore leaves Done disabled.
        if (!isTokenEmpty() && isRepositorySelected() && isFolderSelected() && folderSelectionChanged) {
            btnDone.setEnabled(true);
            btnDone.setTextColor(activity.getColor(R.color.white));
            btnDone.setBackground(activity.getDrawable(R.drawable.button_enable));
        } else {
            btnDone.setEnabled(false);
            btnDone.setTextColor(activity.getColor(R.color.btn_second_selected_color));
            btnDone.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
        }

        // Clear is enabled when any one of the three is set, meaning there is something to reset.
        if (!isTokenEmpty() || isRepositorySelected() || isFolderSelected()) {
            btnClear.setEnabled(true);
            btnClear.setTextColor(activity.getColor(R.color.black));
        } else {
            btnClear.setEnabled(false);
            btnClear.setTextColor(activity.getColor(R.color.btn_second_selected_color));
        }
    }

    private boolean isTokenEmpty() {
        return (null == currentToken) ? true : false;
    }

    private boolean isRepositorySelected() {
        // A selection index below 0 means no row is selected; isFolderSelected applies the same
        // rule to the folder list.
        return ((null != repositoryDataList) && (repositoryDataList.getSelection() >= 0)) ? true : false;
    }

    private boolean isFolderSelected() {
        return ((null != folderList) && (folderList.getSelection() >= 0)) ? true : false;
    }

    private Boolean isRootFolder() {
        return ((null != currentFolder) && (currentFolder.getId().equals("root"))) ? true : false;
    }

    private RepositoryDataList getInitializedRepos() {
        // Reads the stored repository list under the key "repository_data" and returns its
        // initialized entries; onTokenUpdated calls this again to pick up refreshed tokens.
        RepositoryDataList initializedRepoList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data").getInitializedDataList();
        return initializedRepoList;
    }
    /**
     * Builds and runs the scan job for the selected folder and device. NFC data is dropped unless
     * it came from a background tap, so replaceFragment passes it on only in that case.
     */
    private void scanTask(){
        if(!isBackgroundTapNfc)
            nfcData                              = null;
        String uid                               = profileData.getAuth0Token();
        StringBuilder profilename                = new StringBuilder();
        profilename.append(profileData.getEmail());
        String fileName                          = "cloudfolder";
        String uuid                              = "scan";
        int folderIdx = folderList.getSelection();
        int repoIdx = repositoryDataList.getSelection();
        String fileType                          = null;
        String token                             = null;
        String driveId                           = null;
        String pathID                            = null;
        String serviceType                       = null;
        // Target values are filled only when both a folder and a repository are selected;
        // otherwise the task receives null for the path, drive, token and service.
        if ((folderIdx >= 0) && (repoIdx >= 0)) {
            Document folderSelected = folderList.get(folderIdx);
            pathID                  = folderSelected.getId();
            driveId                 = folderSelected.getDriveId();
            RepositoryData rd = repositoryDataList.get(repoIdx);
            token                   = rd.getRefreshToken();
            serviceType             = folderSelected.getService().toString();
        }
        // Passes the profile email as the name, the profile's auth0 token as uid, the device and
        // workspace from the last tap or arguments, and the chosen folder's id and drive together
        // with the repository's refresh token.
        ScanAndPrintTask task          = new ScanAndPrintTask(context,profilename.toString(),fileName,uuid,deviceId,uid,scanProperties,workspaceName,workspaceId,deviceIp,fileType,pathID, driveId, token, serviceType);
        task.registerOnFinishCallBackListener(new MarvelApiCallbacks(context,progressDialogUtils) {
            @Override
            public void onResponse(Object response, Context context) {
                // Navigation happens only once the job responds, and it reads the static nfcData
                // as it stands at that time.
                replaceFragment(nfcData);
            }
        });
        task.execute();
    }
    /**
     * Navigates to the scan screen with the device, the NFC data, the background flag and a label
     * under two keys. For repository Docs and folder Scans the label is Docs - "Scans"; it is
     * empty when nothing is selected. Nothing happens when the fragment is detached.
     */
    private void replaceFragment(NfcData nfcData) {
        if(getActivity()!=null){
            int folderIdx = folderList.getSelection();
            int repoIdx = repositoryDataList.getSelection();

            String selectFolderPath = "";
            if ((folderIdx >= 0) && (repoIdx >= 0)) {
                String folderName = folderList.get(folderIdx).getName();
                String repoName = repositoryDataList.get(repoIdx).getName();
                selectFolderPath = repoName + " - \"" + folderName + "\"";
            }
            final Bundle bundle                = new Bundle();
            bundle.putParcelable("DeviceDataItem",deviceDataItem);
            bundle.putParcelable("NfcData",nfcData);
            bundle.putBoolean("IsBackgrounfTapNfc",isBackgroundTapNfc);
            bundle.putString("CloudStorageName", selectFolderPath);
            bundle.putString("SelectFolderNow", selectFolderPath);
            bundle.putString("EmailGroupName", "");
            NavManager.getInstance().navigateToView(R.id.action_scanToCloudFragment_to_scanFragment, bundle);
        }
    }

    private void doSessionOut(){
        new Auth0Login().logout(context);
    }

    /**
     * Without stored NFC data, MainActivity loads the data when profileData.getNfcForMfp() is not
     * empty; otherwise the reader prompt starts and the view model result goes to nfcSuccess.
     * Stored data is reused when its age by Utils.getTimeInMin is at most 5, which also restarts
     * the clock: an age of 3 scans at once, while 7 drops the data and asks for a new tap.
     */
    private void doScan(){
        if(null == nfcData) {
            if(!profileData.getNfcForMfp().isEmpty()){
                if (null != activity && activity instanceof MainActivity) {
                      ((MainActivity)activity).loadNFCdata();
                    }
            }else{
                // No reader prompt starts while another dialog is showing.
                if(false == Utils.isDialogShowing()){
                    NfcReader.startProcess(activity,R.string.tv_tap_nfc_for_scan);
                    nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                        @Override
                        public void onChanged(NfcDeviceData deviceData) {
                            nfcSuccess(deviceData);
                            // The stored NFC and device data are cleared once nfcSuccess returns.
                            nfcData = null;
                            nfcDeviceData = null;
                        }
                    });
                }
            }
        } else {
            if (Utils.getTimeInMin(nfcTime) <= 5) {
                nfcTime = new Date().getTime();
                scanTask();
            } else {
                // Stale data is dropped along with the background flag before asking for a new
                // tap.
                nfcData         = null;
                isBackgroundTapNfc = false;
                if(false == Utils.isDialogShowing()){
                    NfcReader.startProcess(activity, R.string.tv_tap_nfc_for_scan);
                    nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                        @Override
                        public void onChanged(NfcDeviceData deviceData) {
                            nfcSuccess(deviceData);
                            nfcData = null;
                            nfcDeviceData = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Unwraps a view model result and handles it as a successful read.
     */
    void nfcSuccess(NfcDeviceData nfcDeviceData){
            DeviceDataItem deviceDataItem = nfcDeviceData.getDeviceDataItem();
            NfcData nfcData               = nfcDeviceData.getNfcData();
            Boolean isNfcReadSuccessful   = true;
            nfcSuccess(deviceDataItem, nfcData, isNfcReadSuccessful);
    }
    @Override
    public void nfcSuccess(DeviceDataItem deviceDataItem, NfcData nfcData, Boolean isNfcReadSuccessful){
        if (null != deviceDataItem) {
            this.deviceDataItem                     = deviceDataItem;
            deviceName                              = deviceDataItem.getDeviceName();
            deviceLocation                          = deviceDataItem.getLocation();
            deviceId                                = deviceDataItem.getDeviceId();
            deviceIp                                = deviceDataItem.getNetworkAddress();
            workspaceName                           = deviceDataItem.getWorkSpaceName();
            workspaceId                             = deviceDataItem.getWorkSpaceID();
        }
        ScanToCloudFragment.nfcData                 = nfcData;
        if(isNfcReadSuccessful){
            isBackgroundTapNfc  = false;
            // Arguments are cleared so that a recreated view does not reread the tap that opened
            // this screen, since onCreateView reads them only when they are present.
            this.setArguments(null);
            // The device type is read from the parameter. With no device data there is no device
            // to scan on.
            if (null == deviceDataItem) {
                return;
            }
            String selectedDeviceType = deviceDataItem.getDeviceType();
            if( "mfp".equalsIgnoreCase(selectedDeviceType)){
                scanTask();
            }else{
                String errMeg=Utils.getDeviceTypeError(selectedDeviceType,context);
                Utils.showDialog(context,errMeg);
            }
        }
        else {
            new ProgressDialogUtils(activity).hideProgressDialog();
            nfcTime = new Date().getTime();
            isBackgroundTapNfc = true;
        }
    }

}
