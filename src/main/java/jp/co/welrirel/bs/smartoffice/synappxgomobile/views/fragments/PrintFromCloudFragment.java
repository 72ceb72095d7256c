/*
 * Lets the user pick up to ten cloud-stored files and send them to a device for printing. The list
 * works in one of three modes held in displayMode. RECENT shows recent files from every active
 * repository, SEARCH runs a text query across them, and BROWSE walks one repository folder by
 * folder, tracked by currentToken, currentService and currentFolder, whose parents form the way
 * back. Tapping a file toggles its selection, which updates fileSelectedCount and the print
 * button. Print fetches missing download URLs, checks the sign-in token, finds a device by typed
 * ID, recent tap or new tap, then runs the share task and opens the success screen.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.NfcReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Display;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DocumentDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFromCloudProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetShareFilesTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthCloudServiceCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudService;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceFactory;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.DocumentSorter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Documents;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.GetAllRecentCloudDocuments;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.GetCloudDocument;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.GetCloudDocuments;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.MultiCloudTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.SearchAllCloudDocuments;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.IntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.BrowseRepoListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.PrintCloudDocumentListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.PrintCloudFileAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.DocumentListViewModel;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

/**
 * Acts as its own listener for clicks, item clicks, long clicks, the keyboard search action, list
 * scrolling and tap results, so each handler switches on the view id to tell its sources apart.
 */
public class PrintFromCloudFragment extends ConfigurableFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener, NfcApiCallback ,AbsListView.OnScrollListener {
    private ImageView buttonBack;
    private ImageView buttonMenu;
    private ImageView buttonScanSettings;
    private ImageView buttonPrintSettings;
    private TextView title;
    private TextView cloudAppTitle;
    private TextView tvNoFoldersFiles;
    private ListView fileListView;
    private ProfileData profileData;
    private Activity activity;
    private Context context;
    private GridLayout activeRepoIcons;
    private ProgressDialogUtils progressDialogUtils;
    private DocumentListViewModel documentListViewModel;
    /**
     * Flat list shown in RECENT and SEARCH modes. In BROWSE it is kept empty and
     * browseFileAndFolderList holds the folder contents; the print code tells the modes apart by
     * checking whether this list is empty.
     */
    private DocumentDataList fileList;
    private BrowseRepoListAdapter repoListAdapter;
    private PrintCloudFileAdapter fileAdapter;
    private PrintCloudDocumentListAdapter documentListAdapter;
    /**
     * Holds the entries returned by getActiveRepositories at load time; token-refresh callbacks
     * replace it with the result of getInitializedRepos.
     */
    private RepositoryDataList repositoryDataList;
    /**
     * Initialized repositories. When this list is empty, every loader shows the not-configured
     * dialog instead of fetching.
     */
    private RepositoryDataList configuredRepoList;
    private Button btnPrint;
    /**
     * Starts in RECENT. searchFiles, the browse button and onViewCreated switch it, and
     * updateShareBtnDisplay, onScroll and the print path read it to choose which list they work
     * on.
     */
    private Display.Mode displayMode = Display.Mode.RECENT;
    private String searchText = "";
    private EditText edtSearch;
    private ImageButton btnSearch;
    private ImageButton btnBrowseRepo;
    private ImageButton btnAdminSkip;
    private ImageButton buttonRefresh;
    private ListView browseRepoListView;
    private ListView documentListView;
    private LinearLayout documentListArea;
    private ImageView currentRepoIcon;
    private TextView currentFolderName;
    private LinearLayout currentFolderArea;
    /**
     * Folder being browsed. Each opened subfolder gets the previous folder as its parent, so the
     * folder header can walk back up this chain until a null parent returns to the repository
     * list.
     */
    private Document currentFolder = null;
    private CloudService cloudService;
    private DocumentDataList browseFileAndFolderList;
    private CloudServiceType.Service currentService;
    /**
     * Token of the repository being browsed. It is set to null whenever no repository is open, and
     * onViewCreated checks it, with currentService and currentFolder, before restoring the folder
     * view.
     */
    private String currentToken;
    private NfcDeviceViewModel nfcDeviceViewModel;
    private NfcDeviceData nfcDeviceData;
    private DeviceDataItem deviceDataItem;
    private String deviceName;
    private String deviceId;
    private String deviceIp;
    private Boolean isNfcDialogShowing = false;
    private SharedPreferences sharedPreferences;
    /**
     * Count of selected files, kept next to each document's own selected flag. onItemClick refuses
     * a new selection once it reaches 10.
     */
    private int fileSelectedCount = 0;
    /**
     * Static, so every instance of this fragment shares the last tap result. onDestroy,
     * clearNfcData and the tap observers reset it.
     */
    private static NfcData nfcData;
    /**
     * True when nfcData came from a tap made before print was pressed. Only then does
     * printFileTaskImpl pass the tap on to the success screen.
     */
    private Boolean isBackgroundNfcTap = false;
    /**
     * Timestamps from Date.getTime for the last tap and the last list action. getNFCTime compares
     * both to decide whether a stored tap may still be reused.
     */
    private long nfcTime = 0L;
    private long actionNfcTime = 0L;
    private String deviceLocation;
    private String workspaceName;
    private String workspaceId;
    /**
     * True means the next onViewCreated does a full load. It is cleared on a configuration change
     * and when print settings opens, so the next view only rebinds to the lists kept in fields.
     */
    private Boolean isFirstTimeCreate = true;
    private Boolean repo_setup = false;
    private ImageButton filterBtn;
    private Boolean isSearchFocused = false;
    private TextView moreFolderFiles;
    /**
     * Static flag that tells onScroll to show the more-results hint. Each loader resets it before
     * fetching and sets it when the service reports another page or a list is cut at its cap.
     */
    private static Boolean moreFiles = false;

    private List<Document> teamsDocLibraries = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_print_from_cloud, viewGroup, false);
        documentListViewModel = new ViewModelProvider(getActivity()).get(DocumentListViewModel.class);
        nfcDeviceViewModel = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);
        context = getContext();
        activity = getActivity();
        buttonMenu = (ImageView) activity.findViewById(R.id.btnmenu);
        buttonBack = (ImageView) activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        title = (TextView) activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.title_print_from_cloud);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.VISIBLE);
        buttonPrintSettings.setOnClickListener(this);
        btnAdminSkip = (ImageButton) activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);
        buttonRefresh = (ImageButton) activity.findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);
        tvNoFoldersFiles = view.findViewById(R.id.no_folders_files);
        cloudAppTitle = view.findViewById(R.id.printCloudAppTitle);
        fileListView = view.findViewById(R.id.printCloudFilesListview);
        btnPrint = view.findViewById(R.id.btn_print_from_cloud);
        edtSearch = view.findViewById(R.id.printCloudSearchView);
        btnSearch = view.findViewById(R.id.printCloudSearchBtn);
        browseRepoListView = view.findViewById(R.id.printCloudRepoListView);
        btnBrowseRepo = view.findViewById(R.id.printCloudBrowseRepoBtn);
        documentListArea = view.findViewById(R.id.llPrintCloudDocumentList);
        currentRepoIcon = view.findViewById(R.id.printCloudCurrentRepoIcon);
        currentFolderName = view.findViewById(R.id.printCloudCurrentFolderName);
        documentListView = view.findViewById(R.id.printCloudDocumentListview);
        currentFolderArea = view.findViewById(R.id.print_cloud_current_folder_area);
        filterBtn = view.findViewById(R.id.printCloudFilterBtn);
        activeRepoIcons = view.findViewById(R.id.print_cloud_active_repo_icons);
        moreFolderFiles = view.findViewById(R.id.moreFolders);
        moreFolderFiles.setVisibility(View.GONE);
        // Drops any tap result held by an earlier view, so a stale one is not printed to.
        nfcDeviceData = null;
        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Full load. It builds the preferences, repository lists, fresh document lists and
        // adapters, then fetches data for the current mode. In BROWSE with an open folder it
        // reloads that folder; with no repository open it shows the repository list. With no
        // configured or no active repositories it only shows a dialog.
        if (isFirstTimeCreate) {
            // These preferences also hold the device ID saved by getMfpDeviceID, and
            // printFileTaskImpl reads its print properties from them.
            sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
            profileData = ProfileData.getInstance(sharedPreferences);
            progressDialogUtils = new ProgressDialogUtils(activity);
            repositoryDataList = getActiveRepositories();
            configuredRepoList = getInitializedRepos();
            fileList = new DocumentDataList();
            fileAdapter = new PrintCloudFileAdapter(context, fileList, repositoryDataList, false);
            fileListView.setAdapter(fileAdapter);
            repoListAdapter = new BrowseRepoListAdapter(context, repositoryDataList, this);
            browseRepoListView.setAdapter(repoListAdapter);
            browseFileAndFolderList = new DocumentDataList();
            documentListAdapter = new PrintCloudDocumentListAdapter(context, browseFileAndFolderList, this);
            documentListView.setAdapter(documentListAdapter);
            cloudAppTitle.setText(getString(R.string.tv_recently_modified));
            if (displayMode == Display.Mode.SEARCH) {
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_search_title));
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                getSearchFiles(searchText);
            } else if (displayMode == Display.Mode.BROWSE) {
                edtSearch.setEnabled(false);
                btnSearch.setImageResource(R.drawable.icon_search_gray);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch_click);
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_browseRepo));
                if (configuredRepoList.size() > 0 ){
                    if (repositoryDataList.getActiveDataList().size() > 0) {
                        if ((currentToken != null) && (currentService != null) && (currentFolder != null)) {
                            fileList.clear();
                            fileAdapter.notifyDataSetChanged();
                            browseFileAndFolderList.clear();
                            documentListAdapter.notifyDataSetChanged();
                            fileListView.setVisibility(View.GONE);
                            browseRepoListView.setVisibility(View.GONE);
                            documentListArea.setVisibility(View.VISIBLE);
                            documentListView.setVisibility(View.VISIBLE);
                            currentRepoIcon.setImageResource(repositoryDataList.getRepoIconFromService(currentService));
                            // The root Document is created with the name root, so for the root the
                            // header shows the repository name rather than a folder name.
                            if (currentFolder.getName().equalsIgnoreCase("root")) {
                                currentFolderName.setText(repositoryDataList.getRepoNameFromService(currentService));
                            } else {
                                currentFolderName.setText(currentFolder.getName());
                            }
                            // The old folder contents were just cleared, so the folder is fetched
                            // again rather than redrawn.
                            getDocuments(currentToken, currentService, currentFolder, "600");
                        } else {
                            fileList.clear();
                            fileAdapter.notifyDataSetChanged();
                            browseFileAndFolderList.clear();
                            documentListAdapter.notifyDataSetChanged();
                            fileListView.setVisibility(View.GONE);
                            browseRepoListView.setVisibility(View.VISIBLE);
                            documentListArea.setVisibility(View.GONE);
                            repoListAdapter.notifyDataSetChanged();
                            updateShareBtnDisplay();
                        }
                    } else {
                        Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
                    }
                } else {
                    Utils.showDialog(context, getString(R.string.error_no_repos_configured));
                }
            } else {
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                cloudAppTitle.setText(getString(R.string.tv_recently_modified));
                getRecentFiles();
            }
            // Arguments may carry a tap result and device chosen before this screen opened. A
            // background tap also brings the time it happened, so doPrint can tell whether it is
            // still recent enough to reuse.
            Bundle bundle = getArguments();
            if (bundle != null) {
                nfcData = (NfcData) bundle.getParcelable("NfcData");
                deviceDataItem = (DeviceDataItem) bundle.getParcelable("DeviceDataItem");
                if (deviceDataItem != null) {
                    deviceName = deviceDataItem.getDeviceName();
                    deviceId = deviceDataItem.getDeviceId();
                    deviceIp = deviceDataItem.getNetworkAddress();
                    workspaceName = deviceDataItem.getWorkSpaceName();
                    workspaceId = deviceDataItem.getWorkSpaceID();
                    deviceLocation = deviceDataItem.getLocation();
                }
                if((nfcData != null) && (nfcData.getBackgroundTap())) {
                    isBackgroundNfcTap = nfcData.getBackgroundTap();
                    nfcTime = bundle.getLong("NfcTime", 0L);
                }
            }
            repo_setup = false;
            // Recounts from the selected flags after the loaders above have run, so the counter
            // matches what the list actually shows.
            fileSelectedCount = fileList.getSelectedDocuments().size();
        } else {
            // Sets the flag back, so the following view creation does a full load unless
            // onConfigurationChanged or the settings button clears it again first.
            isFirstTimeCreate = true;
            // Restored after a configuration change: rebind adapters to the existing lists.
            fileAdapter = new PrintCloudFileAdapter(context, fileList, repositoryDataList, false);
            fileListView.setAdapter(fileAdapter);
            repoListAdapter = new BrowseRepoListAdapter(context, repositoryDataList, this);
            browseRepoListView.setAdapter(repoListAdapter);
            documentListAdapter = new PrintCloudDocumentListAdapter(context, browseFileAndFolderList, this);
            documentListView.setAdapter(documentListAdapter);
            // On this path no fetch is made. Only the mode icons, the empty-state text and the
            // print button are recomputed for the kept lists.
            if (displayMode == Display.Mode.SEARCH) {
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_search_title));
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                if (fileList.size() <= 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(getString(R.string.no_match));
                } else {
                    tvNoFoldersFiles.setVisibility(View.GONE);
                }
                fileAdapter.notifyDataSetChanged();
                updateShareBtnDisplay();
            } else if (displayMode == Display.Mode.BROWSE) {
                edtSearch.setEnabled(false);
                btnSearch.setImageResource(R.drawable.icon_search_gray);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch_click);
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_browseRepo));
                // Shows the open folder only when repository, service and folder are all known;
                // otherwise it falls back to the repository list.
                if ((currentToken != null) && (currentService != null) && (currentFolder != null)) {
                    fileListView.setVisibility(View.GONE);
                    browseRepoListView.setVisibility(View.GONE);
                    documentListArea.setVisibility(View.VISIBLE);
                    documentListView.setVisibility(View.VISIBLE);
                    currentRepoIcon.setImageResource(repositoryDataList.getRepoIconFromService(currentService));
                    if (currentFolder.getName().equalsIgnoreCase("root")) {
                        currentFolderName.setText(repositoryDataList.getRepoNameFromService(currentService));
                    } else {
                        currentFolderName.setText(currentFolder.getName());
                    }
                    if (browseFileAndFolderList.size() == 0) {
                        tvNoFoldersFiles.setVisibility(View.VISIBLE);
                        tvNoFoldersFiles.setText(getString(R.string.no_files_folders));
                    } else {
                        tvNoFoldersFiles.setVisibility(View.GONE);
                    }
                    documentListAdapter.notifyDataSetChanged();
                    updateShareBtnDisplay();
                } else {
                    fileListView.setVisibility(View.GONE);
                    browseRepoListView.setVisibility(View.VISIBLE);
                    documentListArea.setVisibility(View.GONE);
                    repoListAdapter.notifyDataSetChanged();
                    updateShareBtnDisplay();
                }
            } else {
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                cloudAppTitle.setText(getString(R.string.tv_recently_modified));
                if (fileList.size() <= 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    if (repo_setup) {
                        tvNoFoldersFiles.setText(getString(R.string.no_recent_setup_files));
                    } else {
                        tvNoFoldersFiles.setText(getString(R.string.no_files));
                    }
                } else {
                    tvNoFoldersFiles.setVisibility(View.GONE);
                }
                fileAdapter.notifyDataSetChanged();
                updateShareBtnDisplay();
            }
        }
        // Listeners are attached on both paths because onCreateView builds new views each time.
        fileListView.setOnItemClickListener(this);
        fileListView.setOnItemLongClickListener(this);
        currentFolderArea.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        documentListView.setOnItemLongClickListener(this);
        fileListView.setOnScrollListener(this);
        documentListView.setOnScrollListener(this);
        browseRepoListView.setOnItemClickListener(this);
        documentListView.setOnItemClickListener(this);
        btnPrint.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnBrowseRepo.setOnClickListener(this);
        edtSearch.setOnEditorActionListener(this);
        // The icon grid is sized after measurement; see updateRepoIcons.
        updateRepoIcons();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFirstTimeCreate = false;
        isSearchFocused = edtSearch.isFocused();
        getView().clearFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so that its key listener receives keys. Every event other than
        // a key-down is consumed, and a back key-down goes through navigateBack instead of the
        // default handling.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    navigateBack();
                    return true;
                }
                return false;
            }
        });
        // Gives the search box focus and the keyboard back once, after onConfigurationChanged
        // recorded it had focus.
        if (isSearchFocused) {
            isSearchFocused = false;
            getView().setFocusableInTouchMode(true);
            edtSearch.requestFocus();
            KeyboardUtils.showSoftKeyboard(activity, edtSearch);
        }
        // In RECENT mode, selections are dropped on resume only while the flag is still false,
        // meaning no onViewCreated has run since the flag was cleared.
        if (displayMode == Display.Mode.RECENT) {
            if (!isFirstTimeCreate)
                clearFileSelection();
        }
    }

    /**
     * Unselects every selected document in fileList and lowers fileSelectedCount once for each
     * change, keeping the count equal to the flags. Selections in the browse list are left alone.
     */
    private void clearFileSelection() {
        Document document;
        int itemCount = fileList.size();
        for (int i = 0; i < itemCount; i++) {
            document  = (Document)fileList.get(i);
            if (document.getSelected()) {
                document.setSelected(false);
                fileSelectedCount -= 1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                // Hides the keyboard before leaving, so it does not stay open over the previous
                // screen.
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                navigateBack();
                break;
            case R.id.btn_PrintSettings:
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                if ((getActivity() != null)) {
                    // Clearing the flag after navigating makes the next onViewCreated rebind to
                    // the kept lists and selections instead of reloading them from the services.
                    NavManager.getInstance().navigateToView(R.id.action_printFromCloudFragment_to_printFromCloudSettingsChangeFragment);
                    isFirstTimeCreate = false;
                }
                break;
            case R.id.btn_print_from_cloud:
                // The network is checked before resolving download URLs, because that step may
                // call each file's service.
                Utils.preventDoubleClick(v);
                if (!NetworkUtils.isActiveNetwork(activity)) {
                    Utils.showDialog(context, getString(R.string.msg_network_failure));
                    return;
                }
                getDownloadUrlAndPrint();
                break;
            case R.id.printCloudSearchBtn:
                // Records the time of this action for getNFCTime. The list is emptied before
                // searching, so old results never mix with new ones.
                actionNfcTime = new Date().getTime();
                tvNoFoldersFiles.setVisibility(View.GONE);
                fileListView.setVisibility(View.VISIBLE);
                moreFiles = false;
                fileList.clear();
                fileAdapter.notifyDataSetChanged();
                searchFiles();
                break;
            case R.id.printCloudBrowseRepoBtn:
                // Switches to BROWSE. It clears the search text and both lists, shows the
                // repository list and resets currentToken, so restore code sees no open
                // repository. The dialogs only inform the user; the repository list stays shown in
                // every case.
                actionNfcTime = new Date().getTime();
                fileSelectedCount = 0;
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                moreFiles = false;
                tvNoFoldersFiles.setVisibility(View.GONE);
                moreFolderFiles.setVisibility(View.GONE);
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_browseRepo));
                displayMode = Display.Mode.BROWSE;
                btnSearch.setImageResource(R.drawable.icon_search_gray);
                edtSearch.setText("");
                edtSearch.setEnabled(false);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch_click);
                fileList.clear();
                fileAdapter.notifyDataSetChanged();
                browseFileAndFolderList.clear();
                documentListAdapter.notifyDataSetChanged();
                fileListView.setVisibility(View.GONE);
                browseRepoListView.setVisibility(View.VISIBLE);
                documentListArea.setVisibility(View.GONE);
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                updateShareBtnDisplay();
                currentToken = null;
                if (configuredRepoList.size() > 0) {
                    RepositoryDataList activeRepoList = repositoryDataList.getActiveDataList();
                    if (activeRepoList != null && activeRepoList.size() <= 0) {
                        Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
                        return;
                    }
                } else {
                    Utils.showDialog(context, getString(R.string.error_no_repos_configured));
                }
                break;
            case R.id.printCloudFilterBtn:
                // Opens the repository filter screen. In BROWSE the open repository and folder are
                // forgotten. isFirstTimeCreate is not cleared here, so coming back leads to a full
                // load that starts at the repository list.
                tvNoFoldersFiles.setVisibility(View.GONE);
                moreFiles = false;
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                fileSelectedCount = 0;
                if ((getActivity() != null)) {
                    NavManager.getInstance().navigateToView(R.id.action_printFromCloudFragment_to_repoFilterFragment);
                }
                if (displayMode == Display.Mode.BROWSE) {
                    currentFolder = null;
                    currentService = null;
                    currentToken = null;
                }
                Display.Mode mode = Display.Mode.RECENT;
                break;
            case R.id.print_cloud_current_folder_area:
                // Moves one folder up. A null parent returns to the repository list with both
                // lists emptied. Otherwise the parent becomes current and is fetched. Example:
                // after opening root, then A, then B, a tap while in B opens A, and a tap while in
                // A opens root with the repository's name as header.
                moreFiles = false;
                moreFolderFiles.setVisibility(View.GONE);
                actionNfcTime = new Date().getTime();
                fileSelectedCount = 0;
                // The header sits inside documentListArea, which is only made visible after a
                // folder has been set, so currentFolder is expected to be non-null here.
                Document parentFolder = currentFolder.getParent();
                if (parentFolder == null) {
                    browseRepoListView.setVisibility(View.VISIBLE);
                    fileListView.setVisibility(View.GONE);
                    documentListArea.setVisibility(View.GONE);
                    tvNoFoldersFiles.setVisibility(View.GONE);
                    browseFileAndFolderList.clear();
                    fileList.clear();
                    currentToken = null;
                    fileAdapter.notifyDataSetChanged();
                    documentListAdapter.notifyDataSetChanged();
                    repoListAdapter.notifyDataSetChanged();
                    updateShareBtnDisplay();
                    break;
                }
                if (parentFolder.getName().equalsIgnoreCase("root")) {
                    currentFolderName.setText(repositoryDataList.getRepoNameFromService(currentService));
                } else {
                    currentFolderName.setText(parentFolder.getName());
                }
                currentFolder = parentFolder;
                getDocuments(currentToken, currentService, currentFolder, "600");
                break;
            default:
                break;
        }
    }

    private void getDownloadUrlAndPrint(){
        // Local holder class, so the anonymous callbacks below can all lower one shared counter; a
        // plain local int could not be changed from inside them.
        class Count {
            int count;
        }
        Count count = new Count();
        List<Document> docs = null;
        // Browse selections are used only while fileList is empty, which getDocuments ensures by
        // clearing fileList on every folder load.
        if ((displayMode == Display.Mode.BROWSE) && (fileList.size() == 0)){
            docs = browseFileAndFolderList.getSelectedDocuments();
        } else {
            docs = fileList.getSelectedDocuments();
        }
        // The counter starts at the number of selected files. Each file lowers it once: at once
        // when it already has a URL, or when its fetch ends in success or failure. Printing starts
        // when the counter reaches zero. Example: three files, one with a URL, go from 3 to 2 in
        // the loop, then two fetches bring it to 1 and 0. With no selections the loop never runs,
        // so nothing is printed.
        count.count = docs.size();

        for (Document document : docs) {
            if ((document.getDownloadUrl() == null) || (document.getDownloadUrl().isEmpty())) {
                // Each file's own service and token are looked up, because selections in RECENT
                // and SEARCH modes can come from several repositories.
                CloudService cloudService = CloudServiceFactory.getService(document.getService());
                String token = repositoryDataList.getTokenFromService(document.getService());
                GetCloudDocument getCloudDocumentTask = cloudService.getDocument(context,token,document);
                getCloudDocumentTask.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks(){
                    @Override
                    public void onSuccess(Object object,Context context){
                        String downloadUrl = ((Document) object).getDownloadUrl();
                        // The fetched URL is stored on the selected document itself, which is the
                        // object printFilesTask later sends.
                        document.setDownloadUrl(downloadUrl);
                        count.count -= 1;
                        goToPrint(count.count);
                    }

                    @Override
                    public void onFailure(Object object, Context context){
                        count.count	-= 1;
                        goToPrint(count.count);
                        Log.d("Failed",object.toString());
                    }

                    @Override
                    public void onFailure(Object object, String refreshedToken,
                                          String service, Context context){
                        count.count	-=	1;
                        goToPrint(count.count);
                        Log.d("Failed \n",service+":::"+object.toString());
                    }
                });
                getCloudDocumentTask.execute();

            } else {
                count.count--;
                goToPrint(count.count);
            }
        }
    }

    private void goToPrint(int count) {
        // Called once per file. Only the call that brings the counter to zero starts printing.
        if (count <= 0) {
            print();
        }
    }

    private void print(){
        // Manual-edit profiles skip the sign-in check and are asked for a device ID. Otherwise the
        // app's own token is checked; if it has expired, it is refreshed with the stored refresh
        // token before doPrint. No refresh token, an exception or a failed refresh all log the
        // user out.
        if (profileData.getManualEdit()) {
            getMfpDeviceID();
        } else {
            if (!NetworkUtils.isActiveNetwork(activity)) {
                Utils.showDialog(context, getString(R.string.msg_network_failure));
                return;
            }
            String tokenExpiredAt = profileData.getTokenExpiryDate();
            if (!AuthUtils.isTokenExpired(tokenExpiredAt)) {
                doPrint();
            } else {
                String refreshToken = profileData.getRefreshToken();
                if (refreshToken != null) {
                    try {
                        Auth0Login auth0Login = new Auth0Login();
                        auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object object, Context context) {
                                // After a refresh the role decides what happens: none opens the
                                // introduction screen, BA starts the main activity, and any other
                                // role, or none at all, continues printing. doPrint is posted to
                                // the UI thread because it touches views and starts the tap
                                // reader.
                                if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("none")) {
                                    Intent intent = new Intent(activity, IntroductionActivity.class);
                                    startActivity(intent);
                                } else if (profileData.getRole() != null && profileData.getRole().equalsIgnoreCase("BA")) {
                                    Intent intent = new Intent(activity, jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity.class);
                                    startActivity(intent);
                                } else {

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            doPrint();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailed(Object object, String Message, String errorType, final Context context) {
                            }

                            @Override
                            public void onFailed(Object object, Context context) {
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
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Document document;
        Boolean  unsupportedPrintCloudFile;
        Boolean largerThanSupportedSize;
        Boolean isMsOfcTempFile;
        String mimeType;
        long fileSize;
        switch (parent.getId()) {
            case R.id.printCloudFilesListview:
                actionNfcTime = new Date().getTime();
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                if ((position >= 0) && (position < fileList.size())) {
                    document = fileList.get(position);
                    mimeType = document.getMimeType();
                    fileSize = document.getFileSize();
                    largerThanSupportedSize = Utils.isLargerThanSupportedSize(fileSize);
                    unsupportedPrintCloudFile = Utils.isUnSupportedPrintCloudFiles(document.getService(), mimeType);
                    isMsOfcTempFile = Utils.isMsOfcTempFile(mimeType,document.getName());
                    // Files the service cannot print, files over the supported size and temporary
                    // office files return early, so they can never be selected.
                    if ((unsupportedPrintCloudFile) || (largerThanSupportedSize) || (isMsOfcTempFile)) {
                        return;
                    }
                    if (document.getSelected()==true) {
                        document.setSelected(false);
                        fileSelectedCount -= 1;
                    } else {
                        // Limit of 10 files. An eleventh selection shows a dialog and changes
                        // nothing. Unselecting has no such check.
                        if (fileSelectedCount >= 10) {
                            Utils.showDialog(context, getString(R.string.msg_max_file_to_print));
                            return;
                        } else {
                            document.setSelected(true);
                            fileSelectedCount += 1;
                        }
                    }
                    updateShareBtnDisplay();
                    fileAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.printCloudDocumentListview:
                actionNfcTime = new Date().getTime();
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                if ((position >= 0) && (position < browseFileAndFolderList.size())) {
                    document = browseFileAndFolderList.get(position);
                    if (document.getType().equalsIgnoreCase(Documents.Type.FILE.toString())){
                        mimeType = document.getMimeType();
                        fileSize = document.getFileSize();
                        largerThanSupportedSize = Utils.isLargerThanSupportedSize(fileSize);
                        unsupportedPrintCloudFile = Utils.isUnSupportedPrintCloudFiles(document.getService(), mimeType);
                        isMsOfcTempFile = Utils.isMsOfcTempFile(mimeType,document.getName());
                        if ((unsupportedPrintCloudFile) || (largerThanSupportedSize) || (isMsOfcTempFile)) {
                            return;
                        }
                        if (document.getSelected()==true) {
                            document.setSelected(false);
                            fileSelectedCount -= 1;
                        } else {
                            if (fileSelectedCount >= 10) {
                                Utils.showDialog(context, getString(R.string.msg_max_file_to_print));
                                return;
                            } else {
                                document.setSelected(true);
                                fileSelectedCount += 1;
                            }
                        }
                        updateShareBtnDisplay();
                        documentListAdapter.notifyDataSetChanged();
                    } else if (document.getType().equalsIgnoreCase(Documents.Type.FOLDER.toString())) {
                        // Opening a folder links it to the current folder as its parent, building
                        // the chain that the folder header walks back up.
                        currentFolderName.setText(document.getName());
                        Document parentFolder = currentFolder;
                        currentFolder = document;
                        currentFolder.setParent(parentFolder);
                        getDocuments(currentToken, currentService, currentFolder, "600");
                    }
                }
                break;
            case R.id.printCloudRepoListView:
                actionNfcTime = new Date().getTime();
                browseRepoListView.setVisibility(View.GONE);
                // The position is read against the active entries of repositoryDataList, the list
                // this view's adapter was built from.
                RepositoryData repositoryData = repositoryDataList.getActiveDataList().get(position);
                currentFolderName.setText(repositoryData.getName());
                currentRepoIcon.setImageResource(repositoryData.getIcon());
                documentListArea.setVisibility(View.VISIBLE);
                currentToken = repositoryData.getToken();
                currentService = repositoryData.getService();
                // A new root Document starts every browse. Its name root is what later makes the
                // header show the repository name.
                currentFolder = new Document("root","Root");
                // cloudService is set here, and getDocuments uses it for every later folder load
                // in this repository, including after a restore.
                cloudService = CloudServiceFactory.getService(currentService);
                getDocuments(currentToken, currentService, currentFolder, "600");
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.printCloudFilesListview:
                actionNfcTime = new Date().getTime();
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                Utils.getFileAndFolderNameOnLongPress(position, fileList, context);
                break;
            case R.id.printCloudDocumentListview:
                actionNfcTime = new Date().getTime();
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                Utils.getFileAndFolderNameOnLongPress(position, browseFileAndFolderList, context);
                break;
        }
        return true;
    }

    @Override
    public boolean onEditorAction(TextView inputText, int actionId, KeyEvent v) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchFiles();
        }
        return false;
    }

    /**
     * Unpacks a tap result delivered through the view model and treats it as a tap made for this
     * print, so the single path runs.
     */
    void nfcSuccess(NfcDeviceData nfcDeviceData) {
        nfcSuccess(nfcDeviceData.getDeviceDataItem(),nfcDeviceData.getNfcData(),true);
    }


    @Override
    public void nfcSuccess(DeviceDataItem deviceData, NfcData nfcdata, Boolean single) {
        String deviceType;
        if (deviceData != null) {
            this.deviceDataItem = deviceData;
            deviceName = deviceData.getDeviceName();
            deviceId = deviceData.getDeviceId();
            deviceIp = deviceData.getNetworkAddress();
            deviceLocation = deviceData.getLocation();
            workspaceName = deviceData.getWorkSpaceName();
            workspaceId = deviceData.getWorkSpaceID();
        }
        nfcData = nfcdata;
        // A non-single result is a tap made before printing. It is stored with the current time,
        // and the arguments are dropped so a later view does not read an older tap. A single
        // result prints at once, but only on a device whose type is mfp; any other type gets an
        // error dialog.
        if (!single) {
            nfcTime = new Date().getTime();
            setArguments(null);
            isBackgroundNfcTap = true;
            progressDialogUtils.hideProgressDialog();
        } else {
            deviceType = deviceData.getDeviceType();
            if ("mfp".equalsIgnoreCase(deviceType)) {
                printFilesTask(deviceId,nfcdata);
            } else {
                Context context = this.context;
                Utils.showDialog(context, Utils.getDeviceTypeError(deviceType,context));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        nfcData = null;
    }

    /**
     * An empty search box returns to RECENT and reloads recent files; any other text switches to
     * SEARCH. Either way the browse views are hidden and the selection count is reset.
     */
    private void searchFiles() {
        fileSelectedCount = 0;
        fileListView.setVisibility(View.VISIBLE);
        browseRepoListView.setVisibility(View.GONE);
        documentListArea.setVisibility(View.GONE);
        moreFiles = false;
        btnSearch.setImageResource(R.drawable.icon_search);
        edtSearch.setEnabled(true);
        btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
        KeyboardUtils.hideSoftKeyboard(activity, getView());
        searchText = edtSearch.getText().toString();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        if (searchText.isEmpty()) {
            displayMode = Display.Mode.RECENT;
            cloudAppTitle.setText(getString(R.string.tv_recently_modified));
            getRecentFiles();
        } else {
            displayMode = Display.Mode.SEARCH;
            cloudAppTitle.setText(getString(R.string.tv_cloudapp_search_title));
            getSearchFiles(searchText);
        }
        updateShareBtnDisplay();
    }

    /**
     * Reads the stored repository list under the key repository_data on every call, so changes
     * saved since the last load take effect, and keeps only the active entries.
     */
    private RepositoryDataList getActiveRepositories() {
        RepositoryDataList repositoryDataList;
        RepositoryDataList activeRepositoryDataList;
        repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        activeRepositoryDataList = repositoryDataList.getActiveDataList();
        return activeRepositoryDataList;
    }

    /**
     * Same stored list as getActiveRepositories, filtered to initialized entries instead.
     */
    private RepositoryDataList getInitializedRepos(){
        RepositoryDataList repositoryDataList;
        RepositoryDataList initializedRepositoryDataList;
        repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        initializedRepositoryDataList = repositoryDataList.getInitializedDataList();
        return initializedRepositoryDataList;
    }

    /**
     * Shows the cached recent list at once when the view model has one, then still asks every
     * active repository for its recent files and swaps in the result. The progress dialog appears
     * only when nothing was cached.
     */
    private void getRecentFiles() {
        RepositoryDataList repoDataList = repositoryDataList.getActiveDataList();
        final List<CloudServiceInfo> serviceInfoList = new ArrayList<CloudServiceInfo>();

        // One service entry per active repository, each carrying its token and expiry time, built
        // before the network check.
        for (RepositoryData repositoryData : repoDataList) {
            CloudServiceType.Service service = repositoryData.getService();
            String token = repositoryData.getToken();
            String tokenExpiredAt = repositoryData.getTokenExpireAt();
            serviceInfoList.add(new CloudServiceInfo(service, token, tokenExpiredAt));
        }

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Context context = this.context;
            Utils.showNetworkErrorDialog(context,context.getString(R.string.msg_network_failure));
            return;
        }

        if (configuredRepoList.size() > 0) {
            if(repoDataList.size() > 0) {
                if (documentListViewModel.isCached()) {
                    documentListViewModel.getList(fileList);
                    if (fileList.size() <= 0) {
                        tvNoFoldersFiles.setVisibility(View.VISIBLE);
                        tvNoFoldersFiles.setText(context.getString(R.string.no_files));
                    } else {
                        tvNoFoldersFiles.setVisibility(View.GONE);
                        clearSelectedRecentFiles();
                        updateShareBtnDisplay();
                    }
                    fileAdapter.notifyDataSetChanged();
                }
                if (serviceInfoList.size() > 0) {
                    if (!documentListViewModel.isCached()) {
                        final String msg =  getString(R.string.msg_please_wait);
                        progressDialogUtils.showProgressDialog(msg);
                    }
                    GetAllRecentCloudDocuments multiCloudTask;
                    multiCloudTask = CloudServiceFactory.getServices().getRecentDocuments(getContext(),serviceInfoList);
                    multiCloudTask.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
                        @Override
                        public void onSuccess(Object object,Context context) {
                            if (!documentListViewModel.isCached()) {
                                progressDialogUtils.hideProgressDialog();
                            }
                            MultiCloudTask.Result result = (MultiCloudTask.Result) object;
                            Documents documents = result.getDocuments();
                            // A next-page marker that is missing or the text null means the
                            // service has no more results; anything else turns the more-files hint
                            // on.
                            if ((documents.getNextPage() != null) && (!documents.getNextPage().equalsIgnoreCase("null"))){
                                moreFiles = true;
                            }else{
                                moreFiles = false;
                            }
                            List<Document> addEMailtoList = new ArrayList<>();
                            for(Document document:documents.getDocuments()) {
                                // Leaves out documents that are shared with the user but owned by
                                // someone else.
                                if(!(document.isShared() && !document.isOwnedByMe())){
                                    addEMailtoList.add(document);
                                }
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the fresh result equals what is shown, the list and its
                                    // selections are left as they are. Only the empty-state text
                                    // is updated, and an empty result is still cached.
                                    if (fileList.isIdentical(addEMailtoList)) {
                                        if (fileList.size() <= 0 && displayMode == Display.Mode.RECENT) {
                                            tvNoFoldersFiles.setVisibility(View.VISIBLE);
                                            tvNoFoldersFiles.setText(context.getString(R.string.no_files));
                                            documentListViewModel.setList(fileList);
                                        } else {
                                            tvNoFoldersFiles.setVisibility(View.GONE);
                                        }
                                        return;
                                    }
                                    // Otherwise the list is replaced and cached in the view model
                                    // for the next visit, and the print button is recomputed.
                                    fileList.clear();
                                    fileList.addAll(addEMailtoList);
                                    documentListViewModel.setList(fileList);
                                    fileAdapter.notifyDataSetChanged();
                                    updateShareBtnDisplay();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Object object,Context context){
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Object object,String refreshedToken,String service,Context context){
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onTokenUpdated(CloudServiceType.Service service,String token,String tokenExpiredAt,Context context){
                            repositoryDataList = getInitializedRepos();
                            String msg ="onTokenUpdated: servce=" + service.toString();
                            Log.d("AuthCloudServiceCallback - ShareFragment",msg);
                        }
                    });
                    multiCloudTask.execute();
                }
            } else {
                Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
                fileList.clear();
            }
        } else {
            Utils.showDialog(context, getString(R.string.error_no_repos_configured));
        }
    }

    /**
     * Unlike clearFileSelection, this leaves fileSelectedCount unchanged. Its callers reset or
     * recount the counter themselves: searchFiles sets it to zero, and onViewCreated recounts
     * after loading.
     */
    private void clearSelectedRecentFiles(){
        int itemCount = fileList.size();
        Document document;
        for(int i = 0; i < itemCount; ++i) {
            document = fileList.get(i);
            if (document.getSelected()) {
                document.setSelected(false);
            }
        }
    }

    private void displayRecentDocuments (RecentCounter recentCounter) {
        DocumentSorter documentSorter = new DocumentSorter();
        documentSorter.sortList(recentCounter.documentDataList, 1);
        int count = 0;
        for (Document document: recentCounter.documentDataList) {
            count++;
            if(count > 300){
                moreFiles = true;
                break;
            }else if(recentCounter.moreRecentFiles){
                moreFiles = true;
            }else{
                moreFiles = false;
            }
            fileList.add(document);
        }
        if (fileList.size() <= 0) {
            tvNoFoldersFiles.setVisibility(View.VISIBLE);
            if (recentCounter.recently_setup) {
                tvNoFoldersFiles.setText(context.getString(R.string.no_recent_setup_files));
            } else {
                tvNoFoldersFiles.setText(context.getString(R.string.no_files));
            }
        } else {
            tvNoFoldersFiles.setVisibility(View.GONE);
        }
        fileAdapter.notifyDataSetChanged();
        updateShareBtnDisplay();
    }

    class RecentCounter {
        public ArrayList<Document> documentDataList;
        int count;
        boolean recently_setup;
        boolean moreRecentFiles;
    }

    /**
     * Clears the flat list, sends the query to every active repository at once and shows the
     * merged results, again leaving out documents shared with the user but owned by others. An
     * empty result shows the no-match text. The progress dialog is shown on every call.
     */
    private void getSearchFiles(String searchText) {
        fileList.clear();
        fileAdapter.notifyDataSetChanged();
        RepositoryDataList repoDataList = repositoryDataList.getActiveDataList();
        List<CloudServiceInfo> serviceInfoList = new ArrayList<CloudServiceInfo>();
        for (RepositoryData repositoryData : repoDataList) {
            CloudServiceType.Service service = repositoryData.getService();
            String token = repositoryData.getToken();
            String tokenExpiredAt = repositoryData.getTokenExpireAt();
            serviceInfoList.add(new CloudServiceInfo(service, token, tokenExpiredAt));
        }
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Context context = this.context;
            Utils.showNetworkErrorDialog(context,context.getString(R.string.msg_network_failure));
            return;
        }
        if (configuredRepoList.size() > 0) {
            if(repoDataList.size() > 0) {
                if (serviceInfoList.size() > 0) {
                    final String msg =  getString(R.string.msg_please_wait);
                    progressDialogUtils.showProgressDialog(msg);
                    SearchAllCloudDocuments searchAllCloudDocuments;
                    searchAllCloudDocuments = CloudServiceFactory.getServices().searchDocuments(getContext(),serviceInfoList,searchText);
                    searchAllCloudDocuments.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
                        @Override
                        public void onSuccess(Object object,Context context) {
                            MultiCloudTask.Result result = (MultiCloudTask.Result) object;
                            Documents dataDocuments = result.getDocuments();
                            if ((dataDocuments.getNextPage() != null) && (!dataDocuments.getNextPage().equalsIgnoreCase("null"))){
                                moreFiles = true;
                            }else{
                                moreFiles = false;
                            }
                            List<Document> documentDataList= dataDocuments.getDocuments();
                            fileList.clear();
                            for(Document document:documentDataList) {
                                if(document.isShared() && !document.isOwnedByMe()) {
                                    continue;
                                } else {
                                    fileList.add(document);
                                }
                            }

                            if (fileList.size() <= 0) {
                                tvNoFoldersFiles.setVisibility(View.VISIBLE);
                                tvNoFoldersFiles.setText(context.getString(R.string.no_match));
                            } else {
                                tvNoFoldersFiles.setVisibility(View.GONE);
                            }
                            fileAdapter.notifyDataSetChanged();
                            updateShareBtnDisplay();
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Object object,Context context){
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Object object,String refreshedToken,String service,Context context){
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onTokenUpdated(CloudServiceType.Service service,String token,String tokenExpiredAt,Context context){
                            repositoryDataList = getInitializedRepos();
                            String msg ="onTokenUpdated: servce=" + service.toString();
                            Log.d("AuthCloudServiceCallback - ShareFragment",msg);
                        }
                    });
                    searchAllCloudDocuments.execute();
                }
            } else {
                Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
            }
        } else {
            Utils.showDialog(context, getString(R.string.error_no_repos_configured));
        }
    }

    /**
     * The button follows the list of the current mode. It is hidden when isFilesAvailable reports
     * false, shown disabled in the secondary colors when nothing is selected, and enabled
     * otherwise. With no activity attached nothing changes.
     */
    private void updateShareBtnDisplay() {
        if (activity != null ) {
            if (displayMode == Display.Mode.BROWSE) {
                if (browseFileAndFolderList.isFilesAvailable()) {
                    btnPrint.setVisibility(View.VISIBLE);
                    if (browseFileAndFolderList.isSelected()) {
                        btnPrint.setEnabled(true);
                        btnPrint.setTextColor(activity.getColor(R.color.white));
                        btnPrint.setBackground(activity.getDrawable(R.drawable.button_enable));
                    } else {
                        btnPrint.setEnabled(false);
                        btnPrint.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                        btnPrint.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
                    }
                } else {
                    btnPrint.setVisibility(View.GONE);
                }
            } else {
                if (fileList.isFilesAvailable()) {
                    btnPrint.setVisibility(View.VISIBLE);
                    if (fileList.isSelected()) {
                        btnPrint.setEnabled(true);
                        btnPrint.setTextColor(activity.getColor(R.color.white));
                        btnPrint.setBackground(activity.getDrawable(R.drawable.button_enable));
                    } else {
                        btnPrint.setEnabled(false);
                        btnPrint.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                        btnPrint.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
                    }
                } else {
                    btnPrint.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Used when the profile is set for manual entry. It asks for a device ID, prefilled with the
     * last one saved under MFPDeviceId. An empty entry leaves the dialog open; otherwise the ID is
     * saved with commit, which writes before returning, and printing starts with that ID and any
     * stored tap result.
     */
    private void getMfpDeviceID() {
        final AlertDialog dialogBuilder = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.iwb_deviceid_prompt_dialog, null);
        final EditText edtDeviceId = (EditText) dialogView.findViewById(R.id.iwbDeviceId);
        String deviceId = sharedPreferences.getString("MFPDeviceId","");
        edtDeviceId.setText(deviceId);
        Button btn = (Button) dialogView.findViewById(R.id.deviceOkBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String deviceId = edtDeviceId.getText().toString();
                if (deviceId != null && !deviceId.equalsIgnoreCase("")) {
                    dialogBuilder.dismiss();
                    SharedPreferences.Editor editor =  sharedPreferences.edit();
                    editor.putString("MFPDeviceId", deviceId);
                    editor.commit();
                    printFilesTask(deviceId, nfcData);
                }
            }
        });
        dialogBuilder.setView(dialogView);
        dialogBuilder.show();
    }

    /**
     * Finds a device for printing. Without a stored tap, a profile value for the device lets
     * MainActivity load it; otherwise the tap reader starts and the view model observer prints
     * when a tap arrives. A stored tap is reused only while getNFCTime is at most 5; otherwise it
     * is discarded and a new tap is requested. The reader is not started while Utils reports a
     * dialog showing.
     */
    private void doPrint() {
        if (nfcData == null) {
            if (!profileData.getNfcForMfp().isEmpty()) {
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).loadNFCdata();
                }
            } else if (!Utils.isDialogShowing()) {
                NfcReader.startProcess(activity, R.string.tv_tap_nfc_for_print);
                nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                    @Override
                    public void onChanged(NfcDeviceData data) {
                        nfcSuccess(data);
                        // Clearing the tap after use means the next print asks for a new one.
                        nfcData = null;
                        nfcDeviceData = null;
                    }
                });
            }
        } else {
            int NFCTime = getNFCTime();
            if (NFCTime <= 5) {
                // Reusing the tap refreshes its time, so prints close together keep reusing the
                // same tap.
                nfcTime = new Date().getTime();
                printFilesTask(deviceId, nfcData);
            } else {
                nfcData = null;
                isBackgroundNfcTap = false;
                if(!Utils.isDialogShowing()) {
                    NfcReader.startProcess(activity, R.string.tv_tap_nfc_for_print);
                    nfcDeviceViewModel.observe(this.getActivity(), new MarvelObserverCallback() {
                        @Override
                        public void onChanged(NfcDeviceData data) {
                            nfcSuccess(data);
                            nfcData = null;
                            nfcDeviceData = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the larger of the Utils.getTimeInMin values for the last list action and the last
     * tap, counting 0 for a time never set. Example: values 2 and 7 give 7, which is above 5, so
     * doPrint asks for a new tap.
     */
    private int getNFCTime() {
        int actionMin = 0;
        int nfcMin = 0;
        if (actionNfcTime > 0 ) {
            actionMin = Utils.getTimeInMin(actionNfcTime);
        }
        if (nfcTime > 0 ) {
            nfcMin = Utils.getTimeInMin(nfcTime);
        }
        return Math.max(actionMin,nfcMin);
    }


    /**
     * Collects the selected files from the current mode's list and, for each one, the token,
     * refresh token and account email of its repository. The three lists stay aligned with the
     * file list, one entry per file at the same index. Nothing is sent when no file is selected.
     */
    private void printFilesTask(String deviceId, NfcData nfcData) {
        String token;
        String refreshToken;
        String accountMail;
        List<Document> list = null;
        if ((displayMode == Display.Mode.BROWSE) && (fileList.size() == 0)){
            list = browseFileAndFolderList.getSelectedDocuments();
        } else {
            list = fileList.getSelectedDocuments();
        }
        String token_auth0 =  profileData.getAuth0Token();
        List<String> tokenList = new  ArrayList<String>();
        List<String> refreshTokenList = new ArrayList<String>();
        List<String> accountMailList = new ArrayList<String>();
        RepositoryData repositoryData;
        for (Document document: list) {
            repositoryData = repositoryDataList.getRepositoryData(document.getService());
            token = repositoryData.getToken();
            refreshToken = repositoryData.getRefreshToken();
            accountMail = repositoryData.getAccountEmail();
            tokenList.add(token);
            refreshTokenList.add(refreshToken);
            accountMailList.add(accountMail);
        }
        if (list.size() > 0) {
            printFileTaskImpl(token_auth0, tokenList, refreshTokenList, accountMailList, list, deviceId, nfcData);
        }
    }

    private void printFileTaskImpl(String refreshTokenAuth0, List<String> tokenList, List<String> refreshTokenList,
                                   List<String> accountMailList, List<Document> list, String deviceId, NfcData nfcData_){
        NfcData nfcData;
        // The network is checked again, because a tap or dialog may have taken time since print
        // was pressed.
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Context context = this.context;
            Utils.showNetworkErrorDialog(context,context.getString(R.string.msg_network_failure));
            return;
        }
        // The tap result is passed on to the success screen only for a background tap; a tap made
        // for this print is not passed on.
        if (isBackgroundNfcTap) {
            nfcData = nfcData_;
        } else {
            nfcData = null;
        }
        // Print properties are read from preferences when the job is sent, so settings saved
        // before this moment apply to this print.
        PrintFromCloudProperties printFromCloudProperties = new PrintFromCloudProperties(sharedPreferences,context);
        final GetShareFilesTask getShareFilesTask = new GetShareFilesTask(context, refreshTokenAuth0, tokenList, refreshTokenList,
                accountMailList, list, deviceId, workspaceName, workspaceId, deviceIp, "printcontent", printFromCloudProperties);
        getShareFilesTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context,progressDialogUtils) {
            @Override
            public void onResponse(Object object, Context context) {
                Log.d("success", object.toString());
                ArrayList<String> response = (ArrayList<String>) object;
                // The result is handled only while the fragment is still attached, because
                // navigation needs the activity.
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    ArrayList<Document> documentDataList = new ArrayList<>();
                    // Clears each sent file's selection and copies it into the parcelable list
                    // handed to the success screen, along with the device and tap details.
                    for (int i=0; i< list.size(); i++) {
                        list.get(i).setSelected(false);
                        documentDataList.add(list.get(i));
                        if (i == 10) {
                            return;
                        }
                    }
                    bundle.putParcelable("DeviceDataItem", deviceDataItem);
                    bundle.putParcelableArrayList("FileList", documentDataList);
                    bundle.putParcelable("NfcData",nfcData);
                    bundle.putBoolean("IsBackgrounfTapNfc",isBackgroundNfcTap);
                    NavManager.getInstance().navigateToView(R.id.action_printFromCloudFragment_to_printFromCloudSuccessFragment, bundle);
                }
            }
        });
        getShareFilesTask.execute();
    }

    /**
     * Loads one folder of the open repository through the cloudService chosen on the repository
     * list. Both lists are emptied first, so print code sees the browse list as the source. The
     * result is ordered with folders before files and capped at 600 entries.
     */
    private void getDocuments(String token, CloudServiceType.Service service, Document folder, String take) {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        }
        // Without a network the lists keep their old contents and only a dialog is shown.
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Context context = this.context;
            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
            return;
        }
        moreFiles = false;
        final String msg = getString(R.string.msg_please_wait);
        fileList.clear();
        browseFileAndFolderList.clear();
        fileAdapter.notifyDataSetChanged();
        documentListAdapter.notifyDataSetChanged();
        progressDialogUtils.showProgressDialog(msg);
        GetCloudDocuments getCloudDocuments = cloudService.getDocuments(context, token, folder);
        getCloudDocuments.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
            @Override
            public void onSuccess(Object object,Context context) {
                Log.d("files", object.toString());
                Documents documents = (Documents) object;
                if ((documents.getNextPage() != null) && (!documents.getNextPage().equalsIgnoreCase("null"))){
                    moreFiles = true;
                }else{
                    moreFiles = false;
                }
                List<Document> docDataList = documents.getDocuments();
                ArrayList<Document> docDataList2Browse = new ArrayList<>();
                fileList.clear();

                browseFileAndFolderList.clear();
                fileSelectedCount = 0;
                // An empty folder hides the progress dialog early and shows the
                // no-files-or-folders text; the rest of the method still runs on the empty list.
                if (docDataList.size() == 0) {
                    progressDialogUtils.hideProgressDialog();
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(context.getString(R.string.no_files_folders));
                } else {
                    tvNoFoldersFiles.setVisibility(View.GONE);
                }

                for (Document document : docDataList) {
                    // Tags each document with the service, which print code later uses to find its
                    // repository and token.
                    document.setService(service);
                    if (document.getType().equalsIgnoreCase(Documents.Type.FOLDER.toString())) {
                        String shareFolderName = Utils.getSharedFolderName(context);
                        // A folder is skipped when skipShareWithMe returns true for it or when its
                        // name equals the shared folder name from Utils. Kept folders are put at
                        // the front and files at the end before sorting.
                        if(!skipShareWithMe(document) && !document.getName().equalsIgnoreCase(shareFolderName)) {
                            docDataList2Browse.add(0, document);
                        }
                    } else {
                        docDataList2Browse.add(document);
                    }
                }
                DocumentSorter documentSorter = new DocumentSorter();
                documentSorter.sortList(docDataList2Browse, 0);
                // findIndexOfFirstFile splits the sorted list at the first file, or returns -1.
                // Both paths copy in the same order and share one counter, so the 600 cap covers
                // folders and files together. Example: 700 entries give the first 600 and set
                // moreFiles.
                int index = documentSorter.findIndexOfFirstFile(docDataList2Browse);
                int count = 0;
                if(index == -1) {
                    for (Document document : docDataList2Browse) {
                        count++;
                        if (count > 600) {
                            moreFiles = true;
                            break;
                        }
                        browseFileAndFolderList.add(document);

                    }
                } else {
                    for(int i = 0; i < index; ++i) {
                        count++;
                        if (count > 600) {
                            moreFiles = true;
                            break;
                        }
                        browseFileAndFolderList.add(docDataList2Browse.get(i));
                    }
                    for(int i = index; i < docDataList2Browse.size(); ++i) {
                        count++;
                        if (count > 600) {
                            moreFiles = true;
                            break;
                        }
                        browseFileAndFolderList.add(docDataList2Browse.get(i));
                    }
                }

                DocumentDataList fileListCopy = new DocumentDataList();
                fileListCopy.addAll(browseFileAndFolderList);
                documentListAdapter.notifyDataSetChanged();
                updateShareBtnDisplay();
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Object object,Context context){
                progressDialogUtils.hideProgressDialog();
                // On failure the old contents were already cleared, so the empty-state text
                // normally appears.
                if(browseFileAndFolderList.size() == 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(getString(R.string.no_files_folders));
                } else {
                    tvNoFoldersFiles.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Object object, String refreshedToken,
                                  String service, Context context){
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onTokenUpdated(CloudServiceType.Service service,String token,String tokenExpiredAt,Context context){
                repositoryDataList = getInitializedRepos();
                RepositoryData repositoryData = repositoryDataList.getRepositoryData(service);
                currentToken = repositoryData.getToken();
                String msg ="onTokenUpdated: servce=" + service.toString();
                Log.d("AuthCloudServiceCallback - ShareFragment",msg);
            }
        });
        getCloudDocuments.execute();
    }



    private Boolean skipShareWithMe(Document document){
        if (document.getService().toString().equals(CloudServiceType.Service.ONEDRIVE_FOR_BUSINESS) ||
                document.getService().toString().equals(CloudServiceType.Service.GOOGLE_DRIVE)) {
            return true;
        }
        return false;
    }

    private void addRootSite(List<Document> list) {
        String path;
        String host;
        for(Document document: list) {
            path = document.getPath();
            host = document.getHost();
            if (path != null && host != null) {
                String rest = path.substring(path.indexOf(host) + host.length());
                if(rest.isEmpty()) {
                    Document document1 = new Document();
                    document1.setType(Documents.Type.FOLDER.toString());
                    document1.setName(document.getName());
                    document1.setHost(host);
                    document1.setPath(path);
                    fileList.add(document1);
                    break;
                }
            }
        }
    }

    /**
     * Icon sizes depend on the grid's measured size, which is only known after layout. The work
     * waits for the next global layout and then removes its listener, so it runs once per call.
     */
    private void updateRepoIcons() {
        activeRepoIcons.removeAllViews();
        activeRepoIcons.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                activeRepoIcons.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int width = activeRepoIcons.getMeasuredWidth();
                int height = activeRepoIcons.getMeasuredHeight();
                setRepoIconViews(height, width);
            }
        });
    }

    /**
     * Lays out one icon per active repository. In portrait, columns and cell size follow the
     * count: 2 gives two columns at half width; 3 or 4 give two columns at half width and half
     * height; 5 or 6 give three columns at a third of the width; more give four at a quarter.
     * Example: 5 repositories in a 600 by 200 grid give 200 by 100 cells. One repository keeps the
     * full size.
     */
    private void setRepoIconViews(int h, int w) {
        int height = h;
        int width = w;
        // Finds the grid again through the activity; it has the same id as activeRepoIcons.
        GridLayout gridLayout = activity.findViewById(R.id.print_cloud_active_repo_icons);
        gridLayout.removeAllViews();
        RepositoryDataList activeRepositories = getActiveRepositories();
        int repositoryCount = activeRepositories.size();
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (repositoryCount > 6) {
                gridLayout.setColumnCount(4);
            } else if (repositoryCount > 4) {
                gridLayout.setColumnCount(3);
            } else if (repositoryCount == 4) {
                gridLayout.setColumnCount(2);
            } else if (repositoryCount == 3) {
                gridLayout.setColumnCount(2);
            } else {
                gridLayout.setColumnCount(repositoryCount);
            }

            if (repositoryCount > 1) {
                if (repositoryCount == 2) {
                    width = width/2;
                } else if (repositoryCount == 3) {
                    width = width/2;
                    height = height/2;
                } else if (repositoryCount == 4) {
                    width = width/2;
                    height = height/2;
                } else if ((repositoryCount == 5) || (repositoryCount == 6)) {
                    width = width/3;
                    height = height/2;
                } else {
                    width = width/4; // More than 6 repositories.
                    height = height/2;
                }
            }
        } else {
            // In landscape all icons share one row, each at its drawable's minimum width less 50
            // and the full measured height.
            gridLayout.setRowCount(1);
        }
        RepositoryData repositoryData;
        // The index runs over the active count and reads the same active list.
        for(int i = 0; i < repositoryCount; ++i) {
            repositoryData = activeRepositories.get(i);
            if(repositoryData.isActive()) {
                int icon = repositoryData.getIcon();
                Drawable drawable = getResources().getDrawable(icon, null);
                ImageView imageView = new ImageView(context);
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    layoutParams.width = drawable.getMinimumWidth() - 50;
                    layoutParams.height = height;
                    imageView.setPadding(0, 0, 0, 0);
                } else {
                    layoutParams.width = width ;
                    layoutParams.height = height;
                    imageView.setPadding(5, 0, 0, 0);
                }
                imageView.setLayoutParams(layoutParams);
                imageView.setImageDrawable(drawable);
                gridLayout.addView(imageView, i);
            }
        }
    }

    /**
     * Public way to drop a background tap together with the arguments that carried it. A tap made
     * for the current print is left in place.
     */
    public void clearNfcData(){
        if(isBackgroundNfcTap) {
            nfcData = null;
            setArguments(null);
            isBackgroundNfcTap = false;
        }
    }
    /**
     * Logs the user out through Auth0Login. print calls this whenever the app token cannot be
     * refreshed.
     */
    private void doSessionOut() {
        Auth0Login auth0Login = new Auth0Login();
        auth0Login.logout(context);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int endHasBeenReached = firstVisibleItem + visibleItemCount;
        try {
            if(endHasBeenReached == totalItemCount && totalItemCount != 0){
                if(moreFiles) {
                    moreFolderFiles.setVisibility(View.VISIBLE);
                    if((displayMode == Display.Mode.RECENT) || (displayMode == Display.Mode.SEARCH)){
                        moreFolderFiles.setText(getString(R.string.more_files));
                    }else{
                        moreFolderFiles.setText(getString(R.string.more_folders_files));
                    }
                } else {
                    moreFolderFiles.setVisibility(View.GONE);
                }
            } else {
                moreFolderFiles.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Required by AbsListView.OnScrollListener; the scroll state is not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Both the toolbar back button and the back key come here. It refreshes the flat list's
     * adapter and then passes back handling to the activity.
     */
    private void navigateBack () {
        fileAdapter.notifyDataSetChanged();
        activity.onBackPressed();
    }
}
