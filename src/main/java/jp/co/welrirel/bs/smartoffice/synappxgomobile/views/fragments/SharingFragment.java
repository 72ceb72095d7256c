/*
 * Lists cloud-storage documents in four display modes (recently modified, search, repository and
 * folder browsing, and a history of files shown on devices) and sends a chosen file to a display
 * device or an MFP identified by an NFC tap. A tapped file goes through getDownloadUrlAndShare,
 * share and doShare. These either reuse a device tapped within the last 15 minutes or prompt for a
 * new tap through NfcDeviceViewModel, then hand off to printFilesTask or to the chain
 * shareFilesTask, shareFilesTaskImpl, doShareFilesTask and doShareFileTaskImpl. Every step that
 * needs the account token first checks its expiry and may refresh it through Auth0Login. The
 * methods share displayMode, the adapter-backed lists, the current browse position, the device
 * fields and three static fields (moreFiles, nfcData, isBackgroundNfcTap) that outlive any single
 * instance. initialize must run after onCreateView has bound the views, because each mode switch
 * edits those views directly.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.DataReader;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Display;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DocumentDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.KeyboardUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcApiCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFromCloudProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileDeviceList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteOpItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet.MeetItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelObserverCallback;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.logServices.Logger;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.DefaultInputSwitchTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetShareFilesTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.MeetingControlTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteCloseTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthCloudServiceCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudService;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceFactory;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.DocumentSorter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Documents;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.GetMsUserInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.MultiCloudTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Permissions;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.UserInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavConsts;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.Navigator;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.DataReaderActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.BrowseRepoListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.DocumentListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.RemoteFileAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.ShareFileAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.DocumentListViewModel;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceViewModel;

/**
 * The fragment registers itself as the click, item click, long click, editor action, scroll and
 * switch listener, so onClick and onItemClick must tell their sources apart by view id. It is also
 * handed to BrowseRepoListAdapter, DocumentListAdapter and RemoteFileAdapter as their listener.
 * NFC results arrive through nfcSuccess or through NfcDeviceViewModel observers.
 */
public class SharingFragment extends TabFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        TextView.OnEditorActionListener,
        NfcApiCallback, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {
    /**
     * This field is static, so every instance of the class reads and writes the same flag. It is
     * set from a listing's next-page marker, or when getDocuments stops at its 600-entry cap. It
     * is reset to false before each new listing, and onScroll reads it to decide whether the
     * "more" label appears at the bottom of a list.
     */
    private static boolean moreFiles = false;
    /**
     * The restore-display branch of onClick sets this to true when no device id is known and the
     * input-switch dialog is shown. While it is true, a foreground tap in nfcSuccess runs default
     * input switching instead of share or print, and an "mfp" device is rejected with an error
     * dialog.
     */
    public Boolean isNfcForDefaultInputSwitch = false;
    private TextView tvNoFoldersFiles;
    private TextView cloudAppTitle;
    private ShareFileAdapter fileAdapter;
    /**
     * Backs fileAdapter for both recent and search results. The adapter holds this same object, so
     * every refill clears and re-adds in place and then calls notifyDataSetChanged. Replacing the
     * object would leave the adapter drawing the old list.
     */
    private DocumentDataList fileList;
    private DocumentListAdapter documentListAdapter;
    /**
     * Backs documentListAdapter with the contents of currentFolder, folders first and at most 600
     * entries, as built by getDocuments.
     */
    private DocumentDataList browseFileAndFolderList;
    private ListView fileListView;
    private ListView remoteFileListView;
    /**
     * Rows read from the RemoteCloseFiles history table. getRemoteFiles reloads it, and so does
     * getRemoteFileItem as a side effect, so the close-mode list follows the database.
     */
    private ArrayList<RemoteFileItem> remoteFileList;
    private RemoteFileAdapter remoteFileAdapter;
    private Bundle bundle;
    private ImageButton btnSearch;
    private EditText edtSearch;
    private ImageButton btnBrowseRepo;
    private ImageButton filterBtn;
    private LinearLayout documentListArea;
    private LinearLayout currentFolderArea;
    private GridLayout activeRepoIcons;
    private TextView restoreDefaultInput;
    private TextView settings;
    private TextView moreFolderFiles;
    /**
     * Chooses which list, title and buttons are active. initialize, onClick, getRecentFiles and
     * onScroll all branch on it, and it starts as RECENT on a new instance.
     */
    private Display.Mode displayMode = Display.Mode.RECENT;
    /**
     * The last text submitted from edtSearch. searchFiles treats an empty string as a request for
     * recent files instead of a search.
     */
    private String searchText = "";
    private Context context;
    private Activity activity;
    private ListView browseRepoListView;
    private ListView documentListView;
    /**
     * The browse position is held in currentFolder, cloudService, currentToken and currentService.
     * initialize reopens the folder only when currentToken, currentService and currentFolder are
     * all non-null. Setting currentToken to null is therefore enough to make the repository list
     * show instead of a folder.
     */
    private Document currentFolder = null;
    private CloudService cloudService;
    private String currentToken;
    private CloudServiceType.Service currentService;
    private BrowseRepoListAdapter repoListAdapter;
    private ImageView currentRepoIcon;
    private TextView currentFolderName;
    private ProgressDialogUtils progressDialogUtils;
    /**
     * Static, so a tap delivered to one instance is still present when another instance of the
     * class is created. onDestroy, clearNfcData and an expired tap in doShare set it back to null.
     */
    private static NfcData nfcData;
    private Boolean isNfcDialogShowing = false;
    /**
     * Holds the most recently created AlertDialog. The restore-display confirmation and the
     * share-mode prompt both assign it.
     */
    private AlertDialog dialog;
    private String deviceId;
    private String nfcTagId;
    private String deviceIp;
    private String workspaceName;
    private String workspaceId;
    private String deviceName;
    private String deviceLocation = "";
    private String deviceType = "";
    private SharedPreferences sharedPreferences;
    /**
     * Normally true. onConfigurationChanged sets it to false so that the next initialize rebuilds
     * only the adapters over the lists already in memory. That branch sets it back to true, so any
     * later initialize, such as one from the filter dialog, reloads everything.
     */
    private Boolean isFirstTimeCreate = true;
    /**
     * When true, the recent-mode empty state uses no_recent_setup_files instead of no_files. The
     * full initialize path sets it to false.
     */
    private Boolean repo_setup = false;
    private MeetItem meetItem;
    /**
     * Millisecond timestamp compared against the current time in doShare. If fewer than 16 whole
     * minutes have passed, the known device is reused without asking for another tap. Taps and
     * several user actions set it to the current time, and getNfcTime can replace it with the
     * value saved through Utils.saveShareNfcTime.
     */
    private long nfcTime = 0;
    private Document selectedDoc;
    /**
     * repositoryDataList holds the active repositories and is reassigned after token refreshes and
     * on every icon redraw. configuredRepoList holds the initialized ones. An empty
     * configuredRepoList leads to error_no_repos_configured, and an empty active list leads to
     * error_no_repos_enabled.
     */
    private RepositoryDataList repositoryDataList;
    private RepositoryDataList configuredRepoList;
    private DeviceDataItem deviceDataItem;
    private ProfileData profileData;
    /**
     * Carries the search field's focus across a configuration change, from onConfigurationChanged
     * to onResume, which reopens the soft keyboard when the field had focus.
     */
    private Boolean isSearchFocused = false;
    private List<Document> teamsDocLibraries = new ArrayList<>();
    ArrayList<String> agentDeviceIds = new ArrayList<>();
    /**
     * Static, and true when the current device came from a tap that this fragment did not prompt
     * for, such as the NfcData argument or a background nfcSuccess. doShareFileTaskImpl keeps
     * nfcData only while this is true, and sendData copies it into the NfcData passed to the
     * control tab.
     */
    private static Boolean isBackgroundNfcTap = false;
    private NfcDeviceViewModel nfcDeviceViewModel;
    private DocumentListViewModel documentListViewModel;
    /**
     * Makes an NFC observer act once per file selection. Each observer clears this before starting
     * print or share, so a later emission from the view model only hides the progress dialog.
     */
    private Boolean fileSelected = false;
    /**
     * A one-shot request that forces the progress dialog in getRecentFiles even when a meeting
     * item is present. getRecentFiles clears it at the end on every path.
     */
    private Boolean showProgress = false;
    private Menu optionsMenu = null;
    private SwitchCompat shareToDisplaySelection;

    /**
     * Empty constructor
     */
    public SharingFragment() {
    }


    /**
     * Reads the meeting item, device, NFC data and tap time from the arguments, with a tap time of
     * 0 when the key is absent. The NFC data goes into the static field, so it replaces any value
     * a previous instance left behind.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            meetItem = bundle.getParcelable("MeetItem");
            deviceDataItem = bundle.getParcelable("DeviceDataItem");
            nfcData = bundle.getParcelable("NfcData");
            nfcTime = bundle.getLong("NfcTime", 0);
        }
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        item.getItemId();

        return super.onContextItemSelected(item);
    }

    /**
     * Factory method
     *
     * @param bundle containing MeetItem data
     * @return Instance the TabFragment class
     */
    public static SharingFragment newInstance(Bundle bundle) {
        var fragment = new SharingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Binds every view and obtains both view models from the activity scope, so other fragments in
     * the same activity share the cached recent list and the NFC results. Loading starts later in
     * onViewCreated, once the view exists.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View sharingFragmentView = inflater.inflate(R.layout.fragment_sharing,
                container, false);
        context = getContext();
        activity = getActivity();
        // Both providers are keyed on the activity. DocumentListViewModel can hand back a cached
        // recent list when this fragment is recreated, and NfcDeviceViewModel is the channel
        // through which tap results reach the observers registered in doShare.
        documentListViewModel = new ViewModelProvider(getActivity()).get(DocumentListViewModel.class);
        nfcDeviceViewModel = new ViewModelProvider(getActivity()).get(NfcDeviceViewModel.class);
        tvNoFoldersFiles = (TextView) sharingFragmentView.findViewById(R.id.no_folders_files);
        cloudAppTitle = (TextView) sharingFragmentView.findViewById(R.id.cloudAppTitle);
        fileListView = (ListView) sharingFragmentView.findViewById(R.id.filesListview);
        remoteFileListView = (ListView) sharingFragmentView.findViewById(R.id.remoteFilesListview);
        edtSearch = (EditText) sharingFragmentView.findViewById(R.id.searchView);
        btnSearch = (ImageButton) sharingFragmentView.findViewById(R.id.searchBtn);
        btnSearch.setVisibility(View.VISIBLE);
        browseRepoListView = (ListView) sharingFragmentView.findViewById(R.id.repoListView);
        btnBrowseRepo = (ImageButton) sharingFragmentView.findViewById(R.id.browseRepoBtn);
        documentListArea = (LinearLayout) sharingFragmentView.findViewById(R.id.lldocumentList);
        currentRepoIcon = (ImageView) sharingFragmentView.findViewById(R.id.currentRepoIcon);
        currentFolderName = (TextView) sharingFragmentView.findViewById(R.id.currentFolderName);
        documentListView = (ListView) sharingFragmentView.findViewById(R.id.documentListview);
        currentFolderArea = (LinearLayout) sharingFragmentView.findViewById(R.id.current_folder_area);
        filterBtn = (ImageButton) sharingFragmentView.findViewById(R.id.filterBtn);
        filterBtn.setVisibility(View.VISIBLE);
        activeRepoIcons = (GridLayout) sharingFragmentView.findViewById(R.id.active_repo_icons);
        moreFolderFiles = (TextView) sharingFragmentView.findViewById(R.id.moreFolders);
        moreFolderFiles.setVisibility(View.GONE);
        restoreDefaultInput = (TextView) sharingFragmentView.findViewById(R.id.tv_restore_display);
        restoreDefaultInput.setVisibility(View.GONE);

        setHasOptionsMenu(true);

        return sharingFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize runs here rather than in onCreateView because it writes into views and
        // adapters that need the bound view tree.
        initialize();
    }

    /**
     * Runs one of two paths. The first-time path reads stored repositories, builds every adapter,
     * picks the mode from the DISPLAY_MODE argument, loads data for that mode, copies the device
     * from the arguments and records the tap time. The other path follows a configuration change:
     * it attaches fresh adapters to the existing lists and redraws the current mode without any
     * network call. Both paths then attach all listeners and redraw the repository icons.
     */
    private void initialize() {
        if (isFirstTimeCreate) {
            sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
            profileData = ProfileData.getInstance(sharedPreferences);
            progressDialogUtils = new ProgressDialogUtils(activity);
            // Both repository lists must be read before the adapters are built, because
            // ShareFileAdapter and BrowseRepoListAdapter receive repositoryDataList here.
            repositoryDataList = getActiveRepositories();
            configuredRepoList = getInitializedRepos();
            fileList = new DocumentDataList();
            fileAdapter = new ShareFileAdapter(context, fileList, repositoryDataList, false);
            fileListView.setAdapter(fileAdapter);
            remoteFileList = new ArrayList<>();
            remoteFileAdapter = new RemoteFileAdapter(context, remoteFileList, this);
            remoteFileListView.setAdapter(remoteFileAdapter);
            repoListAdapter = new BrowseRepoListAdapter(context, repositoryDataList, this);
            browseRepoListView.setAdapter(repoListAdapter);
            browseFileAndFolderList = new DocumentDataList();
            documentListAdapter = new DocumentListAdapter(context, browseFileAndFolderList, this);
            documentListView.setAdapter(documentListAdapter);
            cloudAppTitle.setText(getString(R.string.tv_recently_modified));

            Bundle bundle = getArguments();
            if (bundle != null) {
                // CLOSE, SEARCH and BROWSE come from the argument, and any other value keeps the
                // current mode. For SEARCH, onClick(btnSearch) reaches searchFiles: with an empty
                // search field that method switches the mode back to RECENT, so the block below
                // takes the recent branch. For BROWSE, onClick(btnBrowseRepo) clears currentToken,
                // so the browse branch below shows the repository list.
                String displayMode = bundle.getString("DISPLAY_MODE");
                if (Display.Mode.CLOSE.toString().equals(displayMode))
                    this.displayMode = Display.Mode.CLOSE;
                else if (Display.Mode.SEARCH.toString().equals(displayMode)) {
                    this.displayMode = Display.Mode.SEARCH;
                    onClick(btnSearch);
                } else if (Display.Mode.BROWSE.toString().equals(displayMode)) {
                    this.displayMode = Display.Mode.BROWSE;
                    onClick(btnBrowseRepo);
                }
            }

            if (this.displayMode == Display.Mode.SEARCH) {
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_search_title));
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                activeRepoIcons.setVisibility(View.VISIBLE);
                edtSearch.setEnabled(true);
                filterBtn.setVisibility(View.VISIBLE);
                getSearchFiles(searchText);
            } else if (this.displayMode == Display.Mode.BROWSE) {
                edtSearch.setEnabled(false);
                filterBtn.setVisibility(View.VISIBLE);
                btnSearch.setImageResource(R.drawable.icon_search_gray);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch_click);
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_browseRepo));
                activeRepoIcons.setVisibility(View.VISIBLE);
                // Browsing needs at least one initialized and one active repository, otherwise it
                // shows a dialog. When a folder position survives in all three fields, the folder
                // is reloaded. A folder named "root" in any letter case shows the repository's
                // name instead of its own.
                if (configuredRepoList.size() > 0) {
                    if (repositoryDataList.getActiveDataList().size() > 0) {
                        if (currentToken != null && currentService != null && currentFolder != null) {
                            fileList.clear();
                            fileAdapter.notifyDataSetChanged();
                            browseFileAndFolderList.clear();
                            documentListAdapter.notifyDataSetChanged();
                            fileListView.setVisibility(View.GONE);
                            browseRepoListView.setVisibility(View.GONE);
                            documentListArea.setVisibility(View.VISIBLE);
                            documentListView.setVisibility(View.VISIBLE);
                            currentRepoIcon.setImageResource(repositoryDataList.getRepoIconFromService(currentService));
                            if (currentFolder.getName().equalsIgnoreCase("root")) {
                                currentFolderName.setText(repositoryDataList.getRepoNameFromService(currentService));
                            } else
                                currentFolderName.setText(currentFolder.getName());

                            // "600" is passed as the limit. getDocuments caps the list it builds
                            // at 600 entries on its own.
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
                        }
                    } else {
                        documentListArea.setVisibility(View.GONE);
                        Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
                    }
                } else {
                    Utils.showDialog(context, getString(R.string.error_no_repos_configured));
                }
            } else if (this.displayMode == Display.Mode.CLOSE) {
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_remoteClose));
                btnSearch.setImageResource(R.drawable.icon_search_gray);
                btnSearch.setVisibility(View.VISIBLE);
                activeRepoIcons.setVisibility(View.GONE);
                edtSearch.setEnabled(false);
                restoreDefaultInput.setVisibility(View.VISIBLE);
                filterBtn.setVisibility(View.GONE);
                remoteFileListView.setVisibility(View.VISIBLE);
                remoteFileAdapter.notifyDataSetChanged();
                // getRemoteFiles reads the history table synchronously, so the size check that
                // follows already sees the loaded rows.
                getRemoteFiles();
                if (remoteFileList.size() == 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(getString(R.string.no_files));
                } else
                    tvNoFoldersFiles.setVisibility(View.GONE);

            } else {
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                btnSearch.setVisibility(View.VISIBLE);
                cloudAppTitle.setText(getString(R.string.tv_recently_modified));
                activeRepoIcons.setVisibility(View.VISIBLE);
                getRecentFiles();
            }

            if (getArguments() != null) {
                // An "mfp" device, compared without regard to case, is labelled by its device
                // name, and any other type by its IoT agent name. The id, address, workspace and
                // tag fields feed the later share and print tasks.
                if (deviceDataItem != null) {
                    if (deviceDataItem.getDeviceType() != null && deviceDataItem.getDeviceType().equalsIgnoreCase("mfp")) {
                        deviceName = deviceDataItem.getDeviceName();
                    } else {
                        deviceName = deviceDataItem.getIotAgentName();
                    }

                    deviceId = deviceDataItem.getDeviceId();
                    deviceIp = deviceDataItem.getNetworkAddress();
                    workspaceName = deviceDataItem.getWorkSpaceName();
                    workspaceId = deviceDataItem.getWorkSpaceID();
                    nfcTagId = deviceDataItem.getNfcTagId();
                }
            }

            // The tap counts as background when NfcData came in the arguments, or when the flag
            // was already set and the device id equals its NFC tag id. A background tap stamps the
            // current time. Otherwise the tap time from the arguments, 0 by default, is saved
            // unchanged.
            if (nfcData != null || (deviceDataItem != null && deviceId.equalsIgnoreCase(nfcTagId) && isBackgroundNfcTap)) {
                isBackgroundNfcTap = true;
                nfcTime = new Date().getTime();
                Utils.saveShareNfcTime(context, nfcTime);
            } else {
                isBackgroundNfcTap = false;
                Utils.saveShareNfcTime(context, nfcTime);
            }
            repo_setup = false;

        } else {
            // Setting the flag back to true means that only the first initialize after a
            // configuration change takes this redraw path.
            isFirstTimeCreate = true;
            fileAdapter = new ShareFileAdapter(context, fileList, repositoryDataList, false);
            fileListView.setAdapter(fileAdapter);
            repoListAdapter = new BrowseRepoListAdapter(context, repositoryDataList, this);
            browseRepoListView.setAdapter(repoListAdapter);
            documentListAdapter = new DocumentListAdapter(context, browseFileAndFolderList, this);
            documentListView.setAdapter(documentListAdapter);
            remoteFileAdapter = new RemoteFileAdapter(context, remoteFileList, this);
            remoteFileListView.setAdapter(remoteFileAdapter);
            // Redraws from the lists kept in memory. An empty list shows the empty-state text for
            // its mode, and no network call is made.
            if (this.displayMode == Display.Mode.SEARCH) {
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_search_title));
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                activeRepoIcons.setVisibility(View.VISIBLE);
                if (fileList.size() <= 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(getString(R.string.no_match));
                } else
                    tvNoFoldersFiles.setVisibility(View.GONE);
                fileAdapter.notifyDataSetChanged();
            } else if (this.displayMode == Display.Mode.BROWSE) {
                edtSearch.setEnabled(false);
                btnSearch.setImageResource(R.drawable.icon_search_gray);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch_click);
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_browseRepo));
                activeRepoIcons.setVisibility(View.VISIBLE);
                if (currentToken != null && currentService != null && currentFolder != null) {
                    fileListView.setVisibility(View.GONE);
                    browseRepoListView.setVisibility(View.GONE);
                    documentListArea.setVisibility(View.VISIBLE);
                    documentListView.setVisibility(View.VISIBLE);
                    currentRepoIcon.setImageResource(repositoryDataList.getRepoIconFromService(currentService));
                    if (currentFolder.getName().equalsIgnoreCase("root"))
                        currentFolderName.setText(repositoryDataList.getRepoNameFromService(currentService));
                    else
                        currentFolderName.setText(currentFolder.getName());
                    // The browse empty state is decided from browseFileAndFolderList as it was
                    // left, so a folder that was empty before the change still shows
                    // no_files_folders.
                    if (browseFileAndFolderList.size() == 0) {
                        tvNoFoldersFiles.setVisibility(View.VISIBLE);
                        tvNoFoldersFiles.setText(getString(R.string.no_files_folders));
                    } else
                        tvNoFoldersFiles.setVisibility(View.GONE);
                    documentListAdapter.notifyDataSetChanged();
                } else {
                    fileListView.setVisibility(View.GONE);
                    browseRepoListView.setVisibility(View.VISIBLE);
                    documentListArea.setVisibility(View.GONE);
                    repoListAdapter.notifyDataSetChanged();
                }
            } else if (this.displayMode == Display.Mode.CLOSE) {
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_remoteClose));
                btnSearch.setImageResource(R.drawable.icon_search_gray);
                btnSearch.setVisibility(View.VISIBLE);
                edtSearch.setEnabled(false);
                restoreDefaultInput.setVisibility(View.VISIBLE);
                activeRepoIcons.setVisibility(View.GONE);
                filterBtn.setVisibility(View.GONE);
                remoteFileListView.setVisibility(View.VISIBLE);
                remoteFileAdapter.notifyDataSetChanged();
                if (remoteFileList.size() == 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(getString(R.string.no_files));
                } else
                    tvNoFoldersFiles.setVisibility(View.GONE);

            }

            else {
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                cloudAppTitle.setText(getString(R.string.tv_recently_modified));
                activeRepoIcons.setVisibility(View.VISIBLE);
                if (fileList.size() <= 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    if (repo_setup)
                        tvNoFoldersFiles.setText(getString(R.string.no_recent_setup_files));
                    else
                        tvNoFoldersFiles.setText(getString(R.string.no_files));
                } else
                    tvNoFoldersFiles.setVisibility(View.GONE);
                fileAdapter.notifyDataSetChanged();
            }
        }
        // Listeners are set on every initialize. Setting them again replaces the earlier ones
        // rather than adding more.
        fileListView.setOnItemClickListener(this);
        fileListView.setOnItemLongClickListener(this);
        currentFolderArea.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        documentListView.setOnItemLongClickListener(this);
        fileListView.setOnScrollListener(this);
        documentListView.setOnScrollListener(this);
        browseRepoListView.setOnItemClickListener(this);
        documentListView.setOnItemClickListener(this);
        remoteFileListView.setOnItemClickListener(this);
        remoteFileListView.setOnItemLongClickListener(this);
        btnSearch.setOnClickListener(this);
        btnBrowseRepo.setOnClickListener(this);
        edtSearch.setOnEditorActionListener(this);
        restoreDefaultInput.setOnClickListener(this);

        // The icon grid is rebuilt after each initialize, because the filter dialog can change
        // which repositories are active.
        updateRepoIcons();
    }

    /**
     * Records the state that initialize and onResume need after the change: the redraw flag and
     * whether the search field had focus. The root view then gives up focus.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFirstTimeCreate = false;
        isSearchFocused = edtSearch.isFocused();
        View currentView = this.getView();
        currentView.clearFocus();
    }

    /**
     * Requesting focus on the root view keeps it from landing on a list. The key listener forwards
     * Back on key-down to the activity after refreshing the file adapter. It returns true for
     * every key-up and other non-down action, so those events are consumed, while other keys on
     * key-down pass through.
     */
    @Override
    public void onResume() {
        super.onResume();
        // To prevent listView focus

        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        fileAdapter.notifyDataSetChanged();
                        activity.onBackPressed();
                        return true;
                    }
                    return false;
                } else {
                    return true;
                }
            }
        });

        // Restores search focus and shows the keyboard once after a configuration change. The flag
        // is cleared first so that later resumes do not reopen the keyboard.
        if (isSearchFocused) {
            isSearchFocused = false;
            this.getView().setFocusableInTouchMode(true);
            edtSearch.requestFocus();
            KeyboardUtils.showSoftKeyboard(activity, edtSearch);
        }
    }

    /**
     * Dispatches on the clicked view's id, with one branch per control. initialize also calls it
     * directly for btnSearch and btnBrowseRepo so that those mode switches reuse the button's own
     * setup.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.filterBtn) {
            // The filter dialog cannot be cancelled, so closing it always goes through onClose. A
            // true argument means the repository setup changed. The cached recent list is then
            // dropped, a browse position is discarded so the repository list shows, and initialize
            // reloads with the progress dialog forced. A false argument only refreshes the
            // empty-state label for the current mode.
            Utils.preventDoubleClick(view);
            tvNoFoldersFiles.setVisibility(View.GONE);
            moreFiles = false;
            KeyboardUtils.hideSoftKeyboard(activity, this.getView());

            if (getActivity() != null) {
                FragmentManager fragmentManager = getParentFragmentManager();
                RepoFilterDialogFragment repoFilterDialogFragment = RepoFilterDialogFragment.newInstance(new RepoFilterDialogFragment.DialogCallback() {
                    @Override
                    public void onClose(boolean confChange) {
                        if (confChange) {
                            documentListViewModel.clearCache();
                            if (displayMode == Display.Mode.BROWSE) {
                                currentFolder = null;
                                currentService = null;
                                currentToken = null;
                            }
                            showProgress = true;
                            initialize();
                        } else {
                            if (displayMode == Display.Mode.BROWSE) {
                                tvNoFoldersFiles.setVisibility(View.GONE);
                            } else  if (displayMode == Display.Mode.RECENT) {
                                if(repositoryDataList.getActiveDataList().size() > 0) {
                                    if (fileList.size() <= 0) {
                                        tvNoFoldersFiles.setVisibility(View.VISIBLE);
                                        tvNoFoldersFiles.setText(context.getString(R.string.no_files));
                                    } else
                                        tvNoFoldersFiles.setVisibility(View.GONE);
                                } else
                                    tvNoFoldersFiles.setVisibility(View.GONE);
                            }
                        }
                    }
                });
                repoFilterDialogFragment.setCancelable(false);
                repoFilterDialogFragment.show(fragmentManager, repoFilterDialogFragment.getClass().getSimpleName());
            }
        } else if (id == R.id.searchBtn) {
            // Stamps the tap time, clears the result list and lets searchFiles choose between
            // recent and search mode based on the field's text.
            nfcTime = new Date().getTime();
            tvNoFoldersFiles.setVisibility(View.GONE);
            filterBtn.setVisibility(View.VISIBLE);
            restoreDefaultInput.setVisibility(View.GONE);
            activeRepoIcons.setVisibility(View.VISIBLE);
            remoteFileListView.setVisibility(View.GONE);
            moreFiles = false;
            fileList.clear();
            fileAdapter.notifyDataSetChanged();
            searchFiles();
        } else if (id == R.id.browseRepoBtn) {
            // Switches to BROWSE and shows the repository list. Clearing currentToken is what
            // initialize and the folder restore check look at, while currentFolder and
            // currentService keep their old values. When no repositories are configured or
            // enabled, a dialog explains this.
            nfcTime = new Date().getTime();
            KeyboardUtils.hideSoftKeyboard(activity, this.getView());
            moreFiles = false;
            filterBtn.setVisibility(View.VISIBLE);
            activeRepoIcons.setVisibility(View.VISIBLE);
            tvNoFoldersFiles.setVisibility(View.GONE);
            moreFolderFiles.setVisibility(View.GONE);
            restoreDefaultInput.setVisibility(View.GONE);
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
            remoteFileListView.setVisibility(View.GONE);
            browseRepoListView.setVisibility(View.VISIBLE);
            documentListArea.setVisibility(View.GONE);
            documentListView.setVisibility(View.VISIBLE);
            this.getView().setFocusableInTouchMode(true);
            this.getView().requestFocus();

            currentToken = null;
            if (configuredRepoList.size() > 0) {
                RepositoryDataList activeRepos = repositoryDataList.getActiveDataList();
                if (activeRepos != null) {
                    if (activeRepos.size() <= 0)
                        Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
                }
            } else {
                Utils.showDialog(context, getString(R.string.error_no_repos_configured));
            }
            updateRepoIcons();
        } else if (id == R.id.current_folder_area) {
            moreFiles = false;
            moreFolderFiles.setVisibility(View.GONE);
            nfcTime = new Date().getTime();
            Document parent = currentFolder.getParent();
            if (parent == null) {
                browseRepoListView.setVisibility(View.VISIBLE);
                fileListView.setVisibility(View.GONE);
                tvNoFoldersFiles.setVisibility(View.GONE);
                documentListArea.setVisibility(View.GONE);
                browseFileAndFolderList.clear();
                fileList.clear();
                currentToken = null;
                fileAdapter.notifyDataSetChanged();
                documentListAdapter.notifyDataSetChanged();
                repoListAdapter.notifyDataSetChanged();
                return;
            }
            if (parent.getName().equalsIgnoreCase("root")) {
                currentFolderName.setText(repositoryDataList.getRepoNameFromService(currentService));
            } else
                currentFolderName.setText(parent.getName());
            currentFolder = parent;
            getDocuments(currentToken, currentService, parent, "600");
        } else if (id == R.id.btnback) {
            KeyboardUtils.hideSoftKeyboard(activity, this.getView());
            if (displayMode == Display.Mode.RECENT) {
                activity.onBackPressed();
                return;
            }
            displayMode = Display.Mode.RECENT;
            remoteFileListView.setVisibility(View.GONE);
            fileListView.setVisibility(View.VISIBLE);
            browseRepoListView.setVisibility(View.GONE);
            documentListArea.setVisibility(View.GONE);
            btnSearch.setImageResource(R.drawable.icon_search);
            btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
            edtSearch.setEnabled(true);
            edtSearch.setText("");
            restoreDefaultInput.setVisibility(View.GONE);
            filterBtn.setVisibility(View.VISIBLE);
            activeRepoIcons.setVisibility(View.VISIBLE);
            cloudAppTitle.setText(getString(R.string.tv_recently_modified));
            updateRepoIcons();
            getRecentFiles();

        } else if (id == R.id.remoteCloseImgBtn) {
            nfcTime = new Date().getTime();
            KeyboardUtils.hideSoftKeyboard(activity, this.getView());
            moreFiles = false;
            tvNoFoldersFiles.setVisibility(View.GONE);
            moreFolderFiles.setVisibility(View.GONE);
            fileListView.setVisibility(View.GONE);
            cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_remoteClose));
            displayMode = Display.Mode.CLOSE;
            btnSearch.setImageResource(R.drawable.icon_search_gray);
            edtSearch.setText("");
            edtSearch.setEnabled(false);
            browseRepoListView.setVisibility(View.GONE);
            documentListView.setVisibility(View.GONE);
            documentListArea.setVisibility(View.GONE);
            btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
            fileList.clear();
            documentListAdapter.notifyDataSetChanged();
            filterBtn.setVisibility(View.GONE);
            restoreDefaultInput.setVisibility(View.VISIBLE);
            remoteFileListView.setVisibility(View.VISIBLE);
            remoteFileAdapter.notifyDataSetChanged();
            fileAdapter.notifyDataSetChanged();
            activeRepoIcons.setVisibility(View.GONE);

            getRemoteFiles();
        } else if (id == R.id.tv_restore_display) {
            if (remoteFileList.size() > 0) {
                AlertDialog.Builder promptDialog = new AlertDialog.Builder(context);
                promptDialog.setTitle(R.string.tv_restore_display)
                        .setMessage(R.string.alert_restore_display_info)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog opens before the checks. It is closed by the
                                // network branch or by the callbacks of the switch tasks.
                                progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
                                if (!NetworkUtils.isActiveNetwork(activity)) {
                                    Utils.showNetworkErrorDialog(context,
                                            getString(R.string.msg_network_failure));
                                    progressDialogUtils.hideProgressDialog();
                                } else {

                                    // The token pattern used throughout: an unexpired token acts
                                    // at once. An expired one with a refresh token refreshes first
                                    // and acts on the UI thread, unless the role changed, in which
                                    // case the free-version flag is saved and MainActivity is
                                    // started instead. Failure, an exception or a missing refresh
                                    // token ends in doSessionOut.
                                    if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                                        defaultInputSwitching();
                                    } else if (profileData.getRefreshToken() != null) {
                                        try {
                                            Auth0Login auth0Login = new Auth0Login();
                                            auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                                                @Override
                                                public void onSuccessFully(Object response, Context context) {
                                                    if (profileData.getRoleModified()) {
                                                        profileData.setFreeVersion(true);
                                                        profileData.setProfileData(sharedPreferences);
                                                        Intent intent = new Intent(activity, MainActivity.class);
                                                        startActivity(intent);
                                                    } else {

                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                defaultInputSwitching();

                                                            }
                                                        });
                                                    }

                                                }

                                                @Override
                                                public void onFailed(Object result, Context context) {
                                                    doSessionOut();
                                                }

                                                @Override
                                                public void onFailed(Object result, String error, String errorDescription, Context context) {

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
                                // The confirmation closes as soon as the work has been started,
                                // while the progress dialog stays up until the task callbacks hide
                                // it.
                                dialog.dismiss();

                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = promptDialog.create();
                dialog.show();
            } else {
                if (deviceId != null && !deviceId.isEmpty()) {
                    AlertDialog.Builder promptDialog = new AlertDialog.Builder(context);
                    promptDialog.setTitle(R.string.tv_restore_display)
                            .setMessage(R.string.alert_restore_display_info)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
                                    if (!NetworkUtils.isActiveNetwork(activity)) {
                                        Utils.showNetworkErrorDialog(context,
                                                getString(R.string.msg_network_failure));
                                        // The wait dialog is hidden before returning.
                                        progressDialogUtils.hideProgressDialog();
                                        return;
                                    }

                                    if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                                        // The device id comes from the arguments, a previous tap
                                        // or update(). The switch is sent for that single device.
                                        defaultInputSwitchingIfNoFiles(deviceId);
                                    } else if (profileData.getRefreshToken() != null) {
                                        try {
                                            Auth0Login auth0Login = new Auth0Login();
                                            auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                                                @Override
                                                public void onSuccessFully(Object response, Context context) {
                                                    if (profileData.getRoleModified()) {
                                                        profileData.setFreeVersion(true);
                                                        profileData.setProfileData(sharedPreferences);
                                                        Intent intent = new Intent(activity, MainActivity.class);
                                                        startActivity(intent);
                                                    } else {

                                                        activity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                defaultInputSwitchingIfNoFiles(deviceId);

                                                            }
                                                        });
                                                    }

                                                }

                                                @Override
                                                public void onFailed(Object result, Context context) {
                                                    doSessionOut();
                                                }

                                                @Override
                                                public void onFailed(Object result, String error, String errorDescription, Context context) {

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
                            })
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog = promptDialog.create();
                    dialog.show();
                } else if (!Utils.isDialogShowing()) {
                    isNfcForDefaultInputSwitch = true;
                    Utils.showInputSwitchDialog(context);
                }
            }
        } else if (id == R.id.btn_share) {
            // Share from a button: after the network check, the same path as a tapped file in the
            // list.
            if (!NetworkUtils.isActiveNetwork(activity)) {
                Utils.showDialog(context, getString(R.string.msg_network_failure));
                return;
            }
            getDownloadUrlAndShare();
        } else if (id == R.id.btn_remote_close) {

            if (!NetworkUtils.isActiveNetwork(activity)) {
                Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                return;
            }

            // Closes every file in remoteFileList through remoteCloseAllFiles, after the same
            // token handling as the other actions.
            if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                remoteCloseAllFiles();
            } else if (profileData.getRefreshToken() != null) {
                try {
                    Auth0Login auth0Login = new Auth0Login();
                    auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object response, Context context) {
                            if (profileData.getRoleModified()) {
                                profileData.setFreeVersion(true);
                                profileData.setProfileData(sharedPreferences);
                                Intent intent = new Intent(activity, MainActivity.class);
                                startActivity(intent);
                            } else {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        remoteCloseAllFiles();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object result, Context context) {
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object result, String error, String errorDescription, Context context) {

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
     * Three outcomes. A document already recorded in the history goes straight to the control
     * page. A document with a download URL goes to share. Otherwise the document is fetched again,
     * its URL is stored on selectedDoc and share follows. With a null selectedDoc,
     * getRemoteFileItem returns null and neither later branch runs.
     */
    private void getDownloadUrlAndShare() {
        if (getRemoteFileItem(selectedDoc) != null) {
            doNavigateToControlPage();
        } else if (selectedDoc != null && selectedDoc.getDownloadUrl() != null && !selectedDoc.getDownloadUrl().isEmpty()) {
            share();
        } else if (selectedDoc != null) {
            CloudService cloudService = CloudServiceFactory.getService(selectedDoc.getService());
            // The token is looked up by the document's own service, because recent and search
            // lists mix documents from several repositories.
            String currentToken = repositoryDataList.getTokenFromService(selectedDoc.getService());
            var task = cloudService.getDocument(context, currentToken, selectedDoc);
            task.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
                @Override
                public void onSuccess(Object result, Context context) {
                    Document doc = (Document) result;
                    String downloadUrl = doc.getDownloadUrl();
                    selectedDoc.setDownloadUrl(downloadUrl);
                    share();
                }

                @Override
                public void onFailure(Object result, Context context) {
                    Log.d("Failed", result.toString());
                }

                @Override
                public void onFailure(Object result, String errorCode, String errorMessage, Context context) {
                    Utils.showDialog(context, errorMessage);
                    Log.d("Failed \n", errorMessage + ":::" + result.toString());
                }
            });
            task.execute();

        }
    }

    /**
     * Checks the network and the account token before doShare. See the token pattern in the
     * restore-display branch of onClick.
     */
    private void share() {
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }

        if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
            doShare();
        } else if (profileData.getRefreshToken() != null) {
            try {
                Auth0Login auth0Login = new Auth0Login();
                auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                    @Override
                    public void onSuccessFully(Object response, Context context) {
                        if (profileData.getRoleModified()) {
                            profileData.setFreeVersion(true);
                            profileData.setProfileData(sharedPreferences);
                            Intent intent = new Intent(activity, MainActivity.class);
                            startActivity(intent);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    doShare();

                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(Object result, Context context) {
                        doSessionOut();
                    }

                    @Override
                    public void onFailed(Object result, String error, String errorDescription, Context context) {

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

    /**
     * Dispatches on the list that was tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.repoListView: {
                nfcTime = new Date().getTime();
                browseRepoListView.setVisibility(View.GONE);

                // The position is looked up in the active repository list. Browsing starts at a
                // new root Document with no parent, which is what lets the header tap from the
                // root return to this list. cloudService is set here because getDocuments uses
                // that field.
                RepositoryData data = repositoryDataList.getActiveDataList().get(position);
                currentFolderName.setText(data.getName());
                currentRepoIcon.setImageResource(data.getIcon());
                documentListArea.setVisibility(View.VISIBLE);
                currentToken = data.getToken();
                currentService = data.getService();
                currentFolder = new Document("root", "Root");
                cloudService = CloudServiceFactory.getService(currentService);
                getDocuments(currentToken, currentService, currentFolder, "600");
                break;
            }
            case R.id.documentListview: {
                // The bounds check covers taps that arrive after a reload has cleared the list.
                Utils.preventDoubleClick(parent);
                KeyboardUtils.hideSoftKeyboard(activity, this.getView());


                if (position >= 0 && position < browseFileAndFolderList.size()) {
                    Document document = browseFileAndFolderList.get(position);
                    // Files of an unsupported type, files over the size limit and Office temporary
                    // files are ignored, so tapping them does nothing. A folder is linked to the
                    // current folder as its parent and then loaded.
                    if (document.getType().equalsIgnoreCase(Documents.Type.FILE.toString())) {
                        String mimeType = document.getMimeType();
                        long fileSize = document.getFileSize();
                        if (!Utils.isUnSupportedShareFiles(document.getService(), mimeType) && !Utils.isLargerThanSupportedSize(fileSize) && !Utils.isMsOfcTempFile(mimeType, document.getName())) {
                            selectedDoc = document;
                            getDownloadUrlAndShare();
                        }

                    } else if (document.getType().equalsIgnoreCase(Documents.Type.FOLDER.toString())) {
                        currentFolderName.setText(document.getName());

                        Document parentFolder = currentFolder;
                        currentFolder = document;
                        document.setParent(parentFolder);
                        getDocuments(currentToken, currentService, currentFolder, "600");
                    }
                }
                break;
            }
            case R.id.filesListview: {
                Utils.preventDoubleClick(parent);
                KeyboardUtils.hideSoftKeyboard(activity, this.getView());

                // Same filter as for browsed files. An accepted file becomes selectedDoc and
                // starts the share flow.
                if (position >= 0 && position < fileList.size()) {
                    Document document = fileList.get(position);
                    String mimeType = document.getMimeType();
                    long fileSize = document.getFileSize();
                    if (!Utils.isUnSupportedShareFiles(document.getService(), mimeType) && !Utils.isLargerThanSupportedSize(fileSize) && !Utils.isMsOfcTempFile(mimeType, document.getName())) {
                        selectedDoc = document;
                        getDownloadUrlAndShare();
                    }
                }

                break;
            }
            case R.id.remoteFilesListview: {

                // The view's id tells which icon inside the row was tapped. A view with neither id
                // does nothing.
                int viewId = view.getId();
                RemoteFileItem remoteFileItem = remoteFileList.get(position);

                if (viewId == R.id.img_remote_close) {
                    if (!NetworkUtils.isActiveNetwork(activity)) {
                        Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                        return;
                    }

                    if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                        // A single item is wrapped in a one-device RemoteFileDeviceList, the same
                        // shape that remoteCloseAllFiles builds for many items.
                        ArrayList<RemoteFileDeviceList> remoteFileDeviceListss = new ArrayList<>();
                        RemoteFileDeviceList remoteFileDeviceList = new RemoteFileDeviceList();
                        remoteFileDeviceList.setDeviceId(remoteFileItem.getDeviceId());
                        remoteFileDeviceList.getRemoteFileItems().add(remoteFileItem);
                        remoteFileDeviceListss.add(remoteFileDeviceList);
                        remoteCloseFiles(remoteFileDeviceListss);
                    } else if (profileData.getRefreshToken() != null) {
                        try {
                            Auth0Login auth0Login = new Auth0Login();
                            auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                                @Override
                                public void onSuccessFully(Object response, Context context) {
                                    if (profileData.getRoleModified()) {
                                        profileData.setFreeVersion(true);
                                        profileData.setProfileData(sharedPreferences);
                                        Intent intent = new Intent(activity, MainActivity.class);
                                        startActivity(intent);
                                    } else {

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ArrayList<RemoteFileDeviceList> remoteFileDeviceListss = new ArrayList<>();
                                                RemoteFileDeviceList remoteFileDeviceList = new RemoteFileDeviceList();
                                                remoteFileDeviceList.setDeviceId(remoteFileItem.getDeviceId());
                                                remoteFileDeviceList.getRemoteFileItems().add(remoteFileItem);
                                                remoteFileDeviceListss.add(remoteFileDeviceList);

                                                remoteCloseFiles(remoteFileDeviceListss);
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onFailed(Object result, Context context) {
                                    doSessionOut();
                                }

                                @Override
                                public void onFailed(Object result, String error, String errorDescription, Context context) {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            doSessionOut();
                        }

                    } else {
                        doSessionOut();
                    }
                } else if (viewId == R.id.img_remote_operation) {
                    // Opens RemoteFileControlFragment in the homefragment container, passing the
                    // history item under "REMOTE_FILE_ITEM".
                    if (position >= 0 && position < remoteFileList.size()) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);

                        FragmentUtils.goToFragment((AppCompatActivity) this.getActivity(),
                                R.id.homefragment,
                                new RemoteFileControlFragment()
                                , bundle
                                , new ShareFragment().getClass().getName()
                                , true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Long press shows the full file name in a dialog. It returns true in every case, so the long
     * press is consumed and no click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int id1 = parent.getId();
        if (id1 == R.id.filesListview) {
            nfcTime = new Date().getTime();
            KeyboardUtils.hideSoftKeyboard(activity, this.getView());
            Utils.getFileAndFolderNameOnLongPress(position, fileList, context);
        } else if (id1 == R.id.documentListview) {
            nfcTime = new Date().getTime();
            KeyboardUtils.hideSoftKeyboard(activity, this.getView());
            Utils.getFileAndFolderNameOnLongPress(position, browseFileAndFolderList, context);
        } else if (id1 == R.id.remoteFilesListview) {
            nfcTime = new Date().getTime();
            KeyboardUtils.hideSoftKeyboard(activity, this.getView());
            if (position >= 0 && position < remoteFileList.size()) {
                String fileName = remoteFileList.get(position).getFileName();
                Utils.showDialog(context, fileName);
            }
        }

        return true;
    }

    /**
     * Only the search action of the keyboard triggers searchFiles. Returning false leaves the
     * event unconsumed, so the editor's default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView textView, int action, KeyEvent event) {
        boolean result = false;
        if (action == EditorInfo.IME_ACTION_SEARCH) {
            searchFiles();
        }
        return result;
    }

    /**
     * Called with a reader result. Any non-null device replaces the stored device fields. A
     * background tap only records the device and, for an "iwbagent" type, pushes it to the control
     * and share tabs. A foreground tap acts at once: input switching while that is pending, print
     * for "mfp", and share otherwise.
     */
    @Override
    public void nfcSuccess(final DeviceDataItem deviceDataItem, NfcData nfcData, Boolean isForegroundNfc) {
        if (deviceDataItem != null) {
            this.deviceDataItem = deviceDataItem;
            deviceId = deviceDataItem.getDeviceId();
            deviceIp = deviceDataItem.getNetworkAddress();
            workspaceName = deviceDataItem.getWorkSpaceName();
            workspaceId = deviceDataItem.getWorkSpaceID();
            deviceLocation = deviceDataItem.getLocation();
            deviceType = deviceDataItem.getDeviceType();
            if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
                deviceName = deviceDataItem.getDeviceName();
            } else {
                deviceName = deviceDataItem.getIotAgentName();
            }
        }

        // Written to the static field even when the device is null, so every instance sees the
        // latest tap data.
        SharingFragment.nfcData = nfcData;

        if (!isForegroundNfc) {
            nfcTime = new Date().getTime();
            Utils.saveShareNfcTime(context, nfcTime);
            // Dropping the arguments stops a later full initialize from replaying the device and
            // NFC data of an older launch.
            setArguments(null);
            isBackgroundNfcTap = true;
            progressDialogUtils.hideProgressDialog();

            if (deviceType != null && deviceType.equalsIgnoreCase("iwbagent")) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("DeviceDataItem", deviceDataItem);
                bundle.putParcelable("NfcData", nfcData);
                Navigator navigator = Navigator.getInstance();
                navigator.updateData(NavConsts.Destination.CONTROL_TAB, bundle);
                navigator.updateData(NavConsts.Destination.SHARE_TAB, bundle);
            }
            return;
        }

        if (isNfcForDefaultInputSwitch) {
            if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
                Utils.showDialog(context, getString(R.string.error_nfc_tap_error_mfp));
                return;
            }
            defaultInputSwitchingIfNoFiles(deviceId);
        } else if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
            printFilesTask(deviceId, nfcData);
        } else {
            this.shareFilesTask(deviceId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // nfcData is static, so it is cleared here so that the next instance does not start with
        // this instance's tap.
        nfcData = null;
    }

    /**
     * Shows the file list and reads the search field. Empty text returns to recent mode with the
     * progress dialog forced, and any other text, including spaces only, runs a search across all
     * active repositories.
     */
    private void searchFiles() {
        fileListView.setVisibility(View.VISIBLE);
        browseRepoListView.setVisibility(View.GONE);
        documentListArea.setVisibility(View.GONE);
        moreFiles = false;
        btnSearch.setImageResource(R.drawable.icon_search);
        edtSearch.setEnabled(true);
        btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
        KeyboardUtils.hideSoftKeyboard(activity, this.getView());
        searchText = edtSearch.getText().toString();
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        if (searchText.isEmpty()) {
            displayMode = Display.Mode.RECENT;
            cloudAppTitle.setText(getString(R.string.tv_recently_modified));
            showProgress = true;
            getRecentFiles();
        } else {
            displayMode = Display.Mode.SEARCH;
            cloudAppTitle.setText(getString(R.string.tv_cloudapp_search_title));
            getSearchFiles(searchText);
        }
    }

    /**
     * Both helpers read the "repository_data" store again on each call, so they reflect changes
     * made by the filter dialog or by token refreshes.
     */
    private RepositoryDataList getActiveRepositories() {
        RepositoryDataList activeRepos = RepositoryDataUtils.getRepositoryDataList(context, "repository_data").getActiveDataList();
        return activeRepos;
    }

    private RepositoryDataList getInitializedRepos() {
        RepositoryDataList initRepos = RepositoryDataUtils.getRepositoryDataList(context, "repository_data").getInitializedDataList();
        return initRepos;
    }

    /**
     * Builds one CloudServiceInfo per active repository and asks all of them for recent documents
     * in one task. A cached list is shown at once and then refreshed in the background without a
     * dialog. Without a cache, the progress dialog appears when there is no meeting item or when
     * showProgress forces it.
     */
    private void getRecentFiles() {
        RepositoryDataList activeRepos = repositoryDataList.getActiveDataList();
        List<CloudServiceInfo> services = new ArrayList<>();
        for (RepositoryData repo : activeRepos) {
            var service = repo.getService();
            var token = repo.getToken();
            var tokenExpireAt = repo.getTokenExpireAt();
            services.add(new CloudServiceInfo(service, token, tokenExpireAt));
        }

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context,
                    getString(R.string.msg_network_failure));
        } else if (configuredRepoList.size() > 0) {
            if (activeRepos.size() > 0) {
                if (documentListViewModel.isCached()) {
                    documentListViewModel.getList(fileList);
                    if (fileList.size() <= 0) {
                        tvNoFoldersFiles.setVisibility(View.VISIBLE);
                        tvNoFoldersFiles.setText(context.getString(R.string.no_files));
                    } else
                        tvNoFoldersFiles.setVisibility(View.GONE);
                    fileAdapter.notifyDataSetChanged();


                }

                if (services.size() > 0) {
                    if (!documentListViewModel.isCached() && (meetItem == null || showProgress)) {
                        String msg = getString(R.string.msg_please_wait);
                        progressDialogUtils.showProgressDialog(msg);
                    }
                    var task = CloudServiceFactory.getServices().getRecentDocuments(getContext(), services);
                    task.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
                        @Override
                        public void onSuccess(Object result, Context context) {
                            if (!documentListViewModel.isCached()) {
                                progressDialogUtils.hideProgressDialog();
                            }
                            Documents documents = ((MultiCloudTask.Result) result).getDocuments();
                            // A next-page value of null or the literal string "null", compared
                            // without regard to case, means there are no further pages.
                            if (documents.getNextPage() != null && !documents.getNextPage().equalsIgnoreCase("null")) {
                                moreFiles = true;
                            } else {
                                moreFiles = false;
                            }
                            List<Document> docs = documents.getDocuments();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fileList.isIdentical(docs);

                                }
                            });
                            fileList.clear();
                            for (Document doc : docs) {
                                fileList.add(doc);
                            }
                            // The new list is stored in the activity-scoped view model, so a
                            // recreated fragment can show it at once through the cached branch
                            // above.
                            documentListViewModel.setList(fileList);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fileList.size() <= 0 && displayMode == Display.Mode.RECENT) {
                                        tvNoFoldersFiles.setVisibility(View.VISIBLE);
                                        tvNoFoldersFiles.setText(context.getString(R.string.no_files));
                                    } else
                                        tvNoFoldersFiles.setVisibility(View.GONE);
                                    fileAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                        @Override
                        public void onFailure(Object result, Context context) {
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Object result, String errorCode, String errorMessage, Context context) {
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onTokenUpdated(CloudServiceType.Service service, String token, String nextTokenExpireAt, Context context) {
                            // After a token refresh, repositoryDataList becomes the initialized
                            // repository list, so later lookups by service see the new token.
                            repositoryDataList = getInitializedRepos();
                            Log.d("AuthCloudServiceCallback - ShareFragment", "onTokenUpdated: servce=" + service.toString());
                        }
                    });

                    task.execute();
                }
            } else {
                Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
            }
        } else {
            Utils.showDialog(context, getString(R.string.error_no_repos_configured));
        }
        // Runs on every path, so a forced dialog applies to one call of this method only.
        showProgress = false;
    }


    private void displayRecentDocuments(RecentCounter recentCounter) {
        DocumentSorter sorter = new DocumentSorter();
        sorter.sortList(recentCounter.documentDataList, 1);
        int count = 0;
        for (Document doc : recentCounter.documentDataList) {
            count++;
            if (count > 300) {
                moreFiles = true;
                break;
            }
            if (recentCounter.moreRecentFiles) {
                moreFiles = true;
            } else {
                moreFiles = false;
            }
            fileList.add(doc);
        }

        if (fileList.size() <= 0) {
            tvNoFoldersFiles.setVisibility(View.VISIBLE);
            if (recentCounter.recently_setup)
                tvNoFoldersFiles.setText(context.getString(R.string.no_recent_setup_files));
            else
                tvNoFoldersFiles.setText(context.getString(R.string.no_files));
        } else
            tvNoFoldersFiles.setVisibility(View.GONE);
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the old results first, then searches every active repository with the given text.
     * Unlike recent files, search always shows the progress dialog and keeps no cache. An empty
     * result shows no_match.
     */
    private void getSearchFiles(String searchText) {
        fileList.clear();
        fileAdapter.notifyDataSetChanged();
        RepositoryDataList activeRepos = repositoryDataList.getActiveDataList();
        List<CloudServiceInfo> services = new ArrayList<>();
        for (RepositoryData repo : activeRepos) {
            var service = repo.getService();
            var token = repo.getToken();
            var tokenExpireAt = repo.getTokenExpireAt();
            services.add(new CloudServiceInfo(service, token, tokenExpireAt));
        }
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context,
                    getString(R.string.msg_network_failure));
        } else if (configuredRepoList.size() > 0) {
            if (activeRepos.size() > 0) {
                if (services.size() > 0) {
                    String msg = getString(R.string.msg_please_wait);
                    progressDialogUtils.showProgressDialog(msg);

                    var task = CloudServiceFactory.getServices().searchDocuments(getContext(), services, searchText);
                    task.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
                        @Override
                        public void onSuccess(Object result, Context context) {
                            Documents documents = ((MultiCloudTask.Result) result).getDocuments();
                            if (documents.getNextPage() != null && !documents.getNextPage().equalsIgnoreCase("null")) {
                                moreFiles = true;
                            } else {
                                moreFiles = false;
                            }
                            List<Document> docs = documents.getDocuments();
                            fileList.clear();
                            for (Document doc : docs) {
                                fileList.add(doc);
                            }
                            if (fileList.size() <= 0) {
                                tvNoFoldersFiles.setVisibility(View.VISIBLE);
                                tvNoFoldersFiles.setText(context.getString(R.string.no_match));
                            } else
                                tvNoFoldersFiles.setVisibility(View.GONE);
                            fileAdapter.notifyDataSetChanged();
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Object result, Context context) {
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onFailure(Object result, String errorCode, String errorMessage, Context context) {
                            progressDialogUtils.hideProgressDialog();
                        }

                        @Override
                        public void onTokenUpdated(CloudServiceType.Service service, String token, String nextTokenExpireAt, Context context) {
                            repositoryDataList = getInitializedRepos();
                            Log.d("AuthCloudServiceCallback - ShareFragment", "onTokenUpdated: servce=" + service.toString());
                        }
                    });

                    task.execute();
                }
            } else {
                Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
            }
        } else {
            Utils.showDialog(context, getString(R.string.error_no_repos_configured));
        }
    }

    private void doLoadNFC() {
        if (activity != null) {
            fileSelected = true;
            ((DataReaderActivity) activity).loadNFCdata();
            nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                @Override
                public void onChanged(NfcDeviceData nfcDeviceData) {
                    nfcData = nfcDeviceData.getNfcData();
                    deviceDataItem = nfcDeviceData.getDeviceDataItem();
                    if (deviceDataItem != null && nfcData != null) {
                        deviceId = deviceDataItem.getDeviceId();
                        deviceType = deviceDataItem.getDeviceType();
                        nfcTagId = deviceDataItem.getNfcTagId();
                        if (deviceType != null && deviceType.equalsIgnoreCase("mfp") && fileSelected) {
                            fileSelected = false;
                            printFilesTask(deviceId, nfcData);
                        } else if (fileSelected) {
                            fileSelected = false;
                            shareFilesTask(deviceId);
                        } else {
                            progressDialogUtils.hideProgressDialog();
                        }
                    } else {
                        progressDialogUtils.hideProgressDialog();
                    }
                }
            });
        }
    }

    private void getIwbDeviceID() {
        AlertDialog promptDialog = new AlertDialog.Builder(context).create();
        View promptView = getLayoutInflater()
                .inflate(R.layout.iwb_deviceid_prompt_dialog, null);
        EditText edtDeviceId = promptView.findViewById(R.id.iwbDeviceId);
        String savedDeviceId = sharedPreferences.getString("IWBDevioceId", "");
        edtDeviceId.setText(savedDeviceId);
        Button btnDeviceIdOk = promptView.findViewById(R.id.deviceOkBtn);
        btnDeviceIdOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceId = edtDeviceId.getText().toString();
                if (deviceId != null && !deviceId.equalsIgnoreCase("")) {
                    promptDialog.dismiss();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("IWBDevioceId", deviceId);
                    editor.commit();
                    shareFilesTask(deviceId);
                }
            }
        });
        promptDialog.setView(promptView);
        promptDialog.show();

    }

    /**
     * Builds one-element lists holding selectedDoc and the token, refresh token and account email
     * of its repository. Types that cannot be printed from cloud storage are rejected with a
     * dialog, and the progress dialog is closed.
     */
    private void printFilesTask(@Nullable String deviceId, NfcData nfcData) {
        final String auth0Token = profileData.getAuth0Token();
        List<Document> docs = new ArrayList<Document>();
        docs.add(selectedDoc);
        List<String> accessTokens = new ArrayList<String>();
        List<String> refreshTokens = new ArrayList<>();
        List<String> accountEmails = new ArrayList<>();
        RepositoryData repositoryData = repositoryDataList.getRepositoryData(selectedDoc.getService());
        var token = repositoryData.getToken();
        var refreshToken = repositoryData.getRefreshToken();
        var accountEmail = repositoryData.getAccountEmail();
        accessTokens.add(token);
        refreshTokens.add(refreshToken);
        accountEmails.add(accountEmail);

        String mimeType = selectedDoc.getMimeType();
        if (Utils.isUnSupportedPrintCloudFiles(selectedDoc.getService(), mimeType)) {
            Utils.showDialog(context, getString(R.string.error_unsupported_file_for_print_from_share));
            progressDialogUtils.hideProgressDialog();
            return;
        }

        if (docs.size() > 0) {
            printFileTaskImpl(auth0Token, accessTokens, refreshTokens, accountEmails, docs, deviceId, nfcData);
        }
    }

    /**
     * Sends the "printcontent" request with print settings read from the shared preferences. On a
     * response, a success dialog shows the device and workspace, or a not-found message when the
     * document has no download URL.
     */
    private void printFileTaskImpl(final String auth0Token, List<String> accessTokens, List<String> refreshTokens, List<String> accountEmails, List<Document> docs,
                                   @Nullable String deviceId, NfcData nfcData) {
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context,
                    getString(R.string.msg_network_failure));
            return;
        }

        PrintFromCloudProperties printFromCloudProperties = new PrintFromCloudProperties(sharedPreferences, context);

        GetShareFilesTask getShareFilesTask = new GetShareFilesTask(context, auth0Token, accessTokens, refreshTokens, accountEmails,
                docs, deviceId, workspaceName, workspaceId, deviceIp, "printcontent", printFromCloudProperties);

        getShareFilesTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
            @Override
            public void onResponse(Object result, Context context) {
                Log.d("success", result.toString());
                deviceType = deviceDataItem.getDeviceType();
                if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
                    deviceName = deviceDataItem.getDeviceName();
                } else {
                    deviceName = deviceDataItem.getIotAgentName();
                }
                workspaceName = deviceDataItem.getWorkSpaceName();
                var doc = selectedDoc;
                if (doc != null && doc.getDownloadUrl() != null) {
                    RemoteFileItem remoteFileItem = new RemoteFileItem();
                    remoteFileItem.setMimeType(doc.getMimeType());
                    remoteFileItem.setFileSize(doc.getFileSize());
                    remoteFileItem.setFileName(doc.getName());
                    remoteFileItem.setModifiedDate(doc.getModifiedDate());
                    remoteFileItem.setRepoName(repositoryDataList.getRepoNameFromService(doc.getService()));
                    remoteFileItem.setService(doc.getService());
                    RepositoryDataList repos = getActiveRepositories();
                    Utils.showSharedFileSuccessDialog(getActivity(), deviceName, workspaceName, repos,
                            remoteFileItem, false, new Utils.DialogCallbacks() {
                        @Override
                        public void onCancelClick(DialogInterface dialog, int which) {

                        }

                        @Override
                        public void onOkClick(DialogInterface dialog, int which) {

                        }
                    });
                } else {
                    Utils.showDialog(getContext(), getString(R.string.error_cloud_storage_file_not_found));
                }

                // Publishes an NfcDeviceData with both values null. The observers registered in
                // doShare handle a null device by clearing deviceDataItem and hiding the progress
                // dialog, so the next share asks for a new tap.
                NfcDeviceData nfcDeviceData = new NfcDeviceData(null, null);
                nfcDeviceViewModel.sendData(nfcDeviceData);
            }

            @Override
            public void onError(Object result, String errorCode, String errorMessage, Context context) {
                NfcDeviceData nfcDeviceData = new NfcDeviceData(null, null);
                nfcDeviceViewModel.sendData(nfcDeviceData);
                if (result != null)
                    Log.d("Failed \n", errorCode + "::" + errorMessage + ":::" + result.toString());
                else
                    Log.d("Failed \n", errorCode + "::" + errorMessage + ":::");
            }
        });

        getShareFilesTask.execute();
    }

    /**
     * With no known device, this prompts for a tap and registers an observer that prints for "mfp"
     * or shares otherwise. With a known device, a meeting screen that has a meeting device and
     * start id shares at once. A tap younger than 16 whole minutes is reused. An older tap is
     * forgotten and a new one is requested.
     */
    private void doShare() {
        if (deviceDataItem == null) {
            if (!Utils.isDialogShowing()) {
                fileSelected = true;
                DataReader.promptForData(activity, profileData, R.string.tv_tap_nfc_for_share);
                nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                    @Override
                    public void onChanged(NfcDeviceData nfcDeviceData) {
                        nfcData = nfcDeviceData.getNfcData();
                        deviceDataItem = nfcDeviceData.getDeviceDataItem();
                        if (deviceDataItem != null) {
                            deviceId = deviceDataItem.getDeviceId();
                            deviceType = deviceDataItem.getDeviceType();
                            nfcTagId = deviceDataItem.getNfcTagId();
                            if (deviceType != null && deviceType.equalsIgnoreCase("mfp") && fileSelected) {
                                fileSelected = false;
                                printFilesTask(deviceId, nfcData);
                            } else {
                                nfcTime = new Date().getTime();
                                Utils.saveShareNfcTime(context, nfcTime);
                                if (fileSelected) {
                                    fileSelected = false;
                                    isBackgroundNfcTap = false;
                                    shareFilesTask(deviceId);
                                }
                            }


                        } else {
                            progressDialogUtils.hideProgressDialog();
                        }
                    }
                });

                return;
            }

        } else {
            // Example: a tap 20 minutes ago gives 1,200,000 ms, then 1,200 s, then 20 minutes,
            // which is over 15 and leads to a new prompt. At 15 minutes 59 seconds, 959,000 ms
            // divides down to 15, which still counts as recent.
            nfcTime = getNfcTime();
            long differenceInMilliSeconds = new Date().getTime() - nfcTime;
            long differenceInSeconds = (differenceInMilliSeconds / 1000);
            long differenceInMinutes = (differenceInSeconds / 60);
            if (context.getClass().getSimpleName().equalsIgnoreCase("MeetActivity") && Utils.getMeetingDeviceDataItem(context) != null
                    && !profileData.getMeetStartId().isEmpty()) {
                shareFilesTask(deviceId);

            } else if (differenceInMinutes <= 15) {
                if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
                    printFilesTask(deviceId, nfcData);
                } else {
                    shareFilesTask(deviceId);
                }
            } else {
                // The expired tap is discarded before prompting, so the observer below starts from
                // a fresh device choice.
                nfcData = null;
                isBackgroundNfcTap = false;
                if (!Utils.isDialogShowing()) {
                    fileSelected = true;
                    DataReader.promptForData(activity, profileData, R.string.tv_tap_nfc_for_share);
                    nfcDeviceViewModel.observe(getActivity(), new MarvelObserverCallback() {
                        @Override
                        public void onChanged(NfcDeviceData nfcDeviceData) {
                            nfcData = nfcDeviceData.getNfcData();
                            deviceDataItem = nfcDeviceData.getDeviceDataItem();
                            if (deviceDataItem != null) {
                                deviceId = deviceDataItem.getDeviceId();
                                deviceType = deviceDataItem.getDeviceType();
                                nfcTagId = deviceDataItem.getNfcTagId();
                                if (deviceType != null && deviceType.equalsIgnoreCase("mfp") && fileSelected) {
                                    fileSelected = false;
                                    printFilesTask(deviceId, nfcData);
                                } else {
                                    nfcTime = new Date().getTime();
                                    Utils.saveShareNfcTime(context, nfcTime);
                                    if (fileSelected) {
                                        fileSelected = false;
                                        shareFilesTask(deviceId);
                                    }
                                }


                            } else {
                                progressDialogUtils.hideProgressDialog();
                            }
                        }
                    });

                    return;
                }
                return;
            }
        }
    }

    /**
     * Reconciles the field with the saved tap time. When either is zero or less, the saved time is
     * used. Example: field 2 minutes old, saved 10 minutes old, the difference of 10 is not over
     * 15, so the field wins. Example: field 5 minutes old, saved 20 minutes old, so the saved time
     * is returned and doShare prompts again.
     */
    private long getNfcTime() {
        if (Utils.getShareNfcTime(context) <= 0 || nfcTime <= 0) {
            nfcTime = Utils.getShareNfcTime(context);
        }

        long nfcTimemmillisec = 0;
        if (Utils.getShareNfcTime(context) > 0) {
            nfcTimemmillisec = Utils.getShareNfcTime(context);
        }

        long differenceInMilliSeconds = new Date().getTime() - nfcTimemmillisec;
        long differenceInSeconds = (differenceInMilliSeconds / 1000);
        long differenceInMinutes = (differenceInSeconds / 60);
        if (differenceInMinutes != 0) {
            if (differenceInMinutes > 15 && nfcTimemmillisec != nfcTime) {
                nfcTime = nfcTimemmillisec;
            }
        }

        return nfcTime;
    }

    /**
     * Groups the history items by device id, in first-seen order. Example: items on devices A, B,
     * A give two groups, A with items 1 and 3 and B with item 2. Each group becomes one close
     * request.
     */
    private void remoteCloseAllFiles() {
        ArrayList<RemoteFileItem> allItems = new ArrayList<>();
        ArrayList<RemoteFileDeviceList> remoteFileDeviceListss = new ArrayList<>();

        for (RemoteFileItem remoteFileItem : remoteFileList) {
            boolean isDeviceIdExist = false;
            allItems.add(remoteFileItem);
            for (RemoteFileDeviceList remoteFileDeviceList : remoteFileDeviceListss) {
                if (remoteFileDeviceList.getDeviceId().equals(remoteFileItem.getDeviceId())) {
                    remoteFileDeviceList.getRemoteFileItems().add(remoteFileItem);
                    isDeviceIdExist = true;
                    break;
                }
            }

            if (!isDeviceIdExist) {
                RemoteFileDeviceList remoteFileDeviceList = new RemoteFileDeviceList();
                remoteFileDeviceList.setDeviceId(remoteFileItem.getDeviceId());
                remoteFileDeviceList.getRemoteFileItems().add(remoteFileItem);
                remoteFileDeviceListss.add(remoteFileDeviceList);
            }

        }
        remoteCloseFiles(remoteFileDeviceListss);
    }

    /**
     * Starts one RemoteCloseTask per device group. The local Counter class exists because
     * anonymous callbacks can only capture effectively final variables, and its field can still be
     * decremented. An empty list starts no task.
     */
    private void remoteCloseFiles(ArrayList<RemoteFileDeviceList> remoteFileDeviceList) {

        final String auth0Token = profileData.getAuth0Token();
        class Counter{
            int count;
        }
        Counter counter = new Counter();
         counter.count = remoteFileDeviceList.size();

        for(RemoteFileDeviceList remoteFileDeviceList1: remoteFileDeviceList) {
            RemoteCloseTask remoteCloseTask = new RemoteCloseTask(context,
                    auth0Token, remoteFileDeviceList1);

            remoteCloseTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(context, progressDialogUtils) {
                @Override
                public void onResponse(Object result, Context context) {
                    Log.d("RemoteClose Success", "");

                    try {
                        ArrayList<RemoteOpItem> items = (ArrayList<RemoteOpItem>) result;
                        ArrayList<String> sessionIdsForClose = new ArrayList<String>();
                        // Session ids are collected only from items without an error and with a
                        // non-empty id, and those rows are deleted from the history table.
                        for (RemoteOpItem item : items) {
                            if (item.getError()) continue;
                            var sessionId = item.getSessionId();
                            if (sessionId.isEmpty()) continue;
                            sessionIdsForClose.add(sessionId);
                        }

                        if (sessionIdsForClose.size() > 0) {
                            RemoteCloseFiles dbFiles = new RemoteCloseFiles(context);
                            dbFiles.deleteCloseFiles(sessionIdsForClose);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    counter.count --;

                    // The progress dialog closes after the last response. When the first item
                    // carries error code "101", the error_agent_not_connected message shows with
                    // that item's text. Otherwise the history list reloads after the last
                    // response.
                    if(counter.count <= 0)
                        progressDialogUtils.hideProgressDialog();

                    if (result != null && !result.toString().isEmpty()) {
                        ArrayList<RemoteOpItem> arrayList = (ArrayList<RemoteOpItem>) result;
                        if (arrayList.size() > 0 && arrayList.get(0) != null) {
                            if (arrayList.get(0).errorCode.equalsIgnoreCase("101"))
                                Utils.showDialog(context, String.format(context.getString(R.string.error_agent_not_connected), arrayList.get(0).errorStr));
                            else {
                                if(counter.count <= 0)
                                    getRemoteFiles();
                            }

                        }
                    }
                }

            });
            remoteCloseTask.execute();
        }
    }

    /**
     * Sends one default input switch request for the given device and hides the progress dialog
     * when it answers.
     */
    private void defaultInputSwitchingIfNoFiles(@Nullable String deviceId) {
        final String auth0Token = profileData.getAuth0Token();

        DefaultInputSwitchTask defaultInputSwitchTask = new DefaultInputSwitchTask(context,
                auth0Token, deviceId, false);

        defaultInputSwitchTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(progressDialogUtils) {
            @Override
            public void onResponse(Object result, Context context) {
                Log.d("Default Input Switching Success", "");
                progressDialogUtils.hideProgressDialog();
            }
        });
        defaultInputSwitchTask.execute();
    }

    /**
     * Reads the agent ids stored in the history database and sends one switch request per id. A
     * success also removes that device's input-switched rows. Success and error both decrement the
     * shared counter, so the list reloads and the dialog closes once every request has answered.
     */
    private void defaultInputSwitching() {
        final String auth0Token = profileData.getAuth0Token();


        RemoteCloseFiles db = new RemoteCloseFiles(context);
        agentDeviceIds = db.getAgentId();

        class Counter{
            int count;
        }
        Counter counter = new Counter();
        counter.count = agentDeviceIds.size();

        for (int i = 0; i < agentDeviceIds.size(); i++) {
            String deviceId = agentDeviceIds.get(i);
            DefaultInputSwitchTask defaultInputSwitchTask = new DefaultInputSwitchTask(context,
                    auth0Token, deviceId, false);

            defaultInputSwitchTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
                @Override
                public void onResponse(Object result, Context context) {
                    Log.d("Default Input Switching Success", "");
                    new RemoteCloseFiles(context).deleteInputSwitchedFiles(deviceId);

                    counter.count --;
                    if (counter.count <= 0) {
                        getRemoteFiles();
                        progressDialogUtils.hideProgressDialog();
                    }
                }

                @Override
                public void onError(Object error, String code, String description, Context context) {
                    counter.count --;
                    if (counter.count <= 0) {
                        getRemoteFiles();
                        progressDialogUtils.hideProgressDialog();
                    }
                }
            });
            defaultInputSwitchTask.execute();
        }
    }


    /**
     * Microsoft services need the user's aliases for the permission check. When none are stored,
     * they are fetched, saved to the profile and used. Otherwise the stored aliases are used
     * directly. A failed fetch is only logged, and the share stops there.
     */
    private void shareFilesTask(@Nullable String deviceId) {
        CloudService cloudService = CloudServiceFactory.getService(selectedDoc.getService());
        CloudServiceType.Service service = selectedDoc.getService();

        String currentToken = repositoryDataList.getTokenFromService(selectedDoc.getService());
        String aliases = profileData.getUserAliases();
        UserInfo userInfo = new UserInfo(aliases);

        if (CloudServiceType.isMicrosoftService(service) && userInfo.isEmpty()) {
            GetMsUserInfo task2 = new GetMsUserInfo(context, service, currentToken);
            task2.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
                @Override
                public void onSuccess(Object result, Context context) {
                    UserInfo userInfo = (UserInfo) result;
                    String aliases = userInfo.getAliasesAsString();
                    profileData.setUserAliases(aliases);
                    profileData.setProfileData(sharedPreferences);
                    shareFilesTaskImpl(deviceId, cloudService, currentToken, userInfo);
                }

                @Override
                public void onFailure(Object result, Context context) {
                    Log.d("Failed", result.toString());
                }

                @Override
                public void onFailure(Object result, String errorCode, String errorMessage, Context context) {
                    Log.d("Failed \n", errorMessage + ":::" + result.toString());
                }
            });

            task2.execute();
        } else {
            shareFilesTaskImpl(deviceId, cloudService, currentToken, userInfo);
        }


    }

    /**
     * Asks the service for the user's permissions on selectedDoc and stores write access as
     * canUploadFiles. doShareFileTaskImpl passes it on to the progress dialog as read-only.
     */
    private void shareFilesTaskImpl(String deviceId, CloudService cloudService, String currentToken, UserInfo userInfo) {
        var task1 = cloudService.getDocPermissions(context, userInfo, currentToken, selectedDoc);
        task1.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
            @Override
            public void onSuccess(Object result, Context context) {
                Permissions permissions = (Permissions) result;
                boolean readOnly = permissions.isReadOnly();
                selectedDoc.setCanUploadFiles(!readOnly);
                doShareFilesTask(deviceId);
            }

            @Override
            public void onFailure(Object result, Context context) {
                Log.d("Failed", result.toString());
            }

            @Override
            public void onFailure(Object result, String errorCode, String errorMessage, Context context) {
                Utils.showDialog(context, errorMessage);
                Log.d("Failed \n", errorMessage + ":::" + result.toString());
            }
        });

        task1.execute();
    }


    /**
     * Builds one-element lists for selectedDoc and its repository's credentials. G Suite documents
     * under a G Suite login, or 365 documents without one, may first ask whether to open the file
     * view-only or for editing. The prompt is skipped when the stored setup is anything other than
     * "Prompt". Every other document is shared without asking.
     */
    private void doShareFilesTask(String deviceID) {
        final String auth0Token = profileData.getAuth0Token();
        List<Document> docs = new ArrayList<Document>();
        docs.add(selectedDoc);
        List<String> accessTokens = new ArrayList<String>();
        List<String> refreshTokens = new ArrayList<>();
        List<String> accountEmails = new ArrayList<>();
        RepositoryData repositoryData = repositoryDataList.getRepositoryData(selectedDoc.getService());
        var token = repositoryData.getToken();
        var refreshToken = repositoryData.getRefreshToken();
        var accountEmail = repositoryData.getAccountEmail();
        boolean isGsuite = false;
        boolean is365 = false;
        String alertInfoText = "";
        String optText1 = "";
        String optText2 = "";
        if (Utils.isGsuiteFilesSupport(selectedDoc.getService(), selectedDoc.getMimeType()) && Utils.isGSuiteLogin(context)) {
            alertInfoText = getString(R.string.alert_info_share_to_dsiplay);
            optText1 = getString(R.string.msg_alert_share_to_display_opt1);
            optText2 = getString(R.string.msg_alert_share_to_display_opt2);
            isGsuite = true;
        } else if (Utils.is365doc(selectedDoc.getService(), selectedDoc.getMimeType()) && !Utils.isGSuiteLogin(context)) {
            alertInfoText = getString(R.string.alert_info_share_to_dsiplay_365);
            optText1 = getString(R.string.msg_alert_share_to_display_365_opt1);
            optText2 = getString(R.string.msg_alert_share_to_display_365_opt2);
            is365 = true;
        }

        accessTokens.add(token);
        refreshTokens.add(refreshToken);
        accountEmails.add(accountEmail);

        if ((is365 || isGsuite) && !profileData.getShareToDisplaySetup().equalsIgnoreCase("Prompt"))
            doShareFileTaskImpl(auth0Token, accessTokens, refreshTokens, accountEmails, docs, deviceID);
        else if (is365 || isGsuite) {
            progressDialogUtils.hideProgressDialog();
            AlertDialog.Builder promptDialog = new AlertDialog.Builder(context);
            promptDialog.setTitle(alertInfoText)
                    .setView(R.layout.share_to_display_selection)
                    .setPositiveButton(optText2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button, labelled with optText2, stores "browseredit"
                            // and the negative button stores "viewonly". When the always switch is
                            // on, the choice also becomes the stored setup, so later shares skip
                            // this prompt.
                            profileData.setShareGDocOption("browseredit");
                            if (profileData.isAlwaysSelected())
                                profileData.setShareToDisplaySetup(profileData.getShareGDocOption());

                            profileData.setProfileData(sharedPreferences);
                            progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
                            doShareFileTaskImpl(auth0Token, accessTokens, refreshTokens, accountEmails, docs, deviceID);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(optText1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            profileData.setShareGDocOption("viewonly");
                            if (profileData.isAlwaysSelected())
                                profileData.setShareToDisplaySetup(profileData.getShareGDocOption());

                            profileData.setProfileData(sharedPreferences);
                            progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
                            doShareFileTaskImpl(auth0Token, accessTokens, refreshTokens, accountEmails, docs, deviceID);
                            dialog.dismiss();

                        }
                    });

            dialog = promptDialog.create();
            dialog.show();

            // The buttons and the custom switch exist only after show(), so they are adjusted here
            // rather than on the builder.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            shareToDisplaySelection = dialog.findViewById(R.id.switchSelect);
            shareToDisplaySelection.setChecked(false);
            shareToDisplaySelection.setOnCheckedChangeListener(this);

        } else
            doShareFileTaskImpl(auth0Token, accessTokens, refreshTokens, accountEmails, docs, deviceID);


    }

    /**
     * The switch state is saved at once, because the prompt's buttons read isAlwaysSelected when
     * they are pressed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.switchSelect) {
            if (shareToDisplaySelection.isChecked()) {
                profileData.setAlwaysSelected(true);
                profileData.setProfileData(sharedPreferences);

            } else {
                profileData.setAlwaysSelected(false);
                profileData.setProfileData(sharedPreferences);
            }
        }
    }


    /**
     * Sends the "showcontent" request for the document to the device from deviceDataItem, under
     * the device id passed in. Before sending, it shows a progress dialog with the agent,
     * workspace, file details and the read-only flag. The history record is used for those details
     * when one exists.
     */
    private void doShareFileTaskImpl(final String auth0Token, List<String> accessTokens, List<String> refreshTokens, List<String> accountEmails, List<Document> docs, @Nullable String deviceID) {
        if (!NetworkUtils.isActiveNetwork(activity)) {
            progressDialogUtils.hideProgressDialog();
            Utils.showNetworkErrorDialog(context,
                    getString(R.string.msg_network_failure));
            return;
        }
        // Tap data from a prompted tap is dropped here, so only a background tap carries its
        // NfcData on to the control tab.
        if (!isBackgroundNfcTap)
            nfcData = null;
        String serviceName = docs.size() > 0 ? docs.get(0).getService().name() : "?????";
        String fileName = docs.size() > 0 ? Utils.hideFileName(docs.get(0).getName()) : "Unkown";
        Logger.log(Logger.Level.Info, this, "Sharing file from Cloud Storage, service " + serviceName + " file " + fileName);

        RemoteFileItem remoteFileItem = null;
        var doc = selectedDoc;
        remoteFileItem = getRemoteFileItem(selectedDoc);
        if (remoteFileItem == null) {
            remoteFileItem = new RemoteFileItem();
            remoteFileItem.setMimeType(doc.getMimeType());
            remoteFileItem.setFileSize(doc.getFileSize());
            remoteFileItem.setFileName(doc.getName());
            remoteFileItem.setModifiedDate(doc.getModifiedDate());
            remoteFileItem.setRepoName(repositoryDataList.getRepoNameFromService(doc.getService()));

        }
        remoteFileItem.setService(doc.getService());
        boolean readOnly = doc.getCanUploadFiles() == false;
        progressDialogUtils.shareContentProgressDialog(getActivity(), deviceDataItem.getIotAgentName(),
                deviceDataItem.getWorkSpaceName(),
                remoteFileItem, true, readOnly);


        GetShareFilesTask getShareFilesTask = new GetShareFilesTask(context, auth0Token,
                accessTokens, refreshTokens, accountEmails, docs,
                deviceID, deviceDataItem.getWorkSpaceName(),
                deviceDataItem.getWorkSpaceID(),
                deviceDataItem.getNetworkAddress(),
                "showcontent");

        getShareFilesTask.registerOnFinishCallBackListener(new MarvelApiCallbacks(progressDialogUtils) {
            @Override
            public void onResponse(Object result, Context context) {
                Log.d("success", result.toString());
                // Auto screen share is flagged before doShareScreen starts. autoScreenShareTask
                // clears the flag when the meeting control request answers.
                profileData.setAutoScreenShare(true);
                profileData.setProfileData(sharedPreferences);
                progressDialogUtils.hideFileShareProgressDialog();
                doShareScreen();
                deviceType = deviceDataItem.getDeviceType();
                if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
                    deviceName = deviceDataItem.getDeviceName();
                } else {
                    deviceName = deviceDataItem.getIotAgentName();
                }

                workspaceName = deviceDataItem.getWorkSpaceName();
                RemoteFileItem remoteFileItem = getRemoteFileItem(selectedDoc);
                var doc = selectedDoc;
                boolean readOnly;
                if (remoteFileItem == null) {
                    remoteFileItem = new RemoteFileItem();
                    remoteFileItem.setMimeType(doc.getMimeType());
                    remoteFileItem.setFileSize(doc.getFileSize());
                    remoteFileItem.setFileName(doc.getName());
                    remoteFileItem.setModifiedDate(doc.getModifiedDate());
                    remoteFileItem.setRepoName(repositoryDataList.getRepoNameFromService(doc.getService()));

                }
                remoteFileItem.setService(doc.getService());
                readOnly = !doc.getCanUploadFiles();
                RepositoryDataList repos = getActiveRepositories();

                // doNavigateToControlPage looks the document up in the history. Without a record
                // that has a file id, it shows error_msg_no_remote_control instead of navigating.
                doNavigateToControlPage();
            }


        });

        getShareFilesTask.execute();

    }

    /**
     * Sends the "auto-screen-share" meeting command, using the same token pattern as the other
     * actions. Here a refresh failure with error details also logs the user out.
     */
    private void doShareScreen() {
        autoScreenShareImpl("auto-screen-share");
    }

    private void autoScreenShareImpl(String command) {
        if (!NetworkUtils.isActiveNetwork(context)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }

        if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
            autoScreenShareTask(command);
        } else if (profileData.getRefreshToken() != null) {
            try {
                Auth0Login auth0Login = new Auth0Login();
                auth0Login.refreshAccessToken(context, new MobileApiCallbacks() {
                    @Override
                    public void onSuccessFully(Object response, Context context) {
                        if (profileData.getRoleModified()) {
                            profileData.setFreeVersion(true);
                            profileData.setProfileData(sharedPreferences);
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    autoScreenShareTask(command);

                                }
                            });
                        }

                    }

                    @Override
                    public void onFailed(Object result, Context context) {
                        doSessionOut();
                    }

                    @Override
                    public void onFailed(Object result, String error, String errorDescription, Context context) {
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


    /**
     * Replaces progressDialogUtils with a new instance for the meeting progress, so later hide
     * calls act on this one. The meeting and iCal ids come from meetItem when it is present and
     * are empty otherwise. The organizer email is sent only for an MS365 login.
     */
    private void autoScreenShareTask(String command) {
        progressDialogUtils = new ProgressDialogUtils(getActivity());
        progressDialogUtils.showMeetingProgressDialog(command);
        final String auth0Token = profileData.getAuth0Token();
        String meetId, iCalId, incOrganizerEmail, incOrganizerName, incMeetStartTime, incMeetEndTime;
        meetId = incOrganizerEmail = incOrganizerName = incMeetStartTime = iCalId = incMeetEndTime = "";

        if (meetItem != null) {
            meetId = meetItem.getMeetId();
            iCalId = meetItem.getMeetiCalUid();
        }

        if (Utils.isMS365Login(context))
            incOrganizerEmail = profileData.getEmail();


        MeetingControlTask meetingControlTask = new MeetingControlTask(context, auth0Token, deviceId,
                command, meetId, iCalId, false,
                incOrganizerEmail, null, null,
                null, null, workspaceId, workspaceName);

        meetingControlTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object result, Context context) {
                progressDialogUtils.hideMeetProgressDialog();
                profileData.setAutoScreenShare(false);
                profileData.setProfileData(sharedPreferences);
            }

            @Override
            public void onError(Object result, String errorCode,
                                String errorMessage, Context context) {
                if (result != null)
                    Log.d("Auto Screen Share  \n", errorCode + "::" + errorMessage + ":::" + result.toString());
                else
                    Log.d("Auto Screen Share  \n", errorCode + "::" + errorMessage + ":::");
                progressDialogUtils.hideMeetProgressDialog();
            }
        });
        meetingControlTask.setHandleErrors(false);
        meetingControlTask.execute();
    }

    /**
     * Lists the children of a folder through cloudService, which onItemClick sets. Both lists are
     * cleared and the progress dialog opens before the call. On success, each document receives
     * the service, and folders are placed before files and sorted.
     */
    private void getDocuments(String token, CloudServiceType.Service service,
                              Document parent, String limit) {
        if (this.getView() != null) {
            this.getView().setFocusableInTouchMode(true);
            this.getView().requestFocus();
        }

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context,
                    getString(R.string.msg_network_failure));
            return;
        }

        moreFiles = false;
        String msg = getString(R.string.msg_please_wait);
        fileList.clear();
        browseFileAndFolderList.clear();
        fileAdapter.notifyDataSetChanged();
        documentListAdapter.notifyDataSetChanged();
        progressDialogUtils.showProgressDialog(msg);
        var task = cloudService.getDocuments(context, token, parent);
        task.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
            @Override
            public void onSuccess(Object result, Context context) {
                Log.d("files", result.toString());
                Documents documents = (Documents) result;
                if (documents.getNextPage() != null && !documents.getNextPage().equalsIgnoreCase("null")) {
                    moreFiles = true;
                } else {
                    moreFiles = false;
                }
                List<Document> docs = documents.getDocuments();
                ArrayList<Document> browseList = new ArrayList<>();
                fileList.clear();
                browseFileAndFolderList.clear();
                // An empty folder closes the dialog at once and shows no_files_folders.
                if (docs.size() == 0) {
                    progressDialogUtils.hideProgressDialog();
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(context.getString(R.string.no_files_folders));
                } else
                    tvNoFoldersFiles.setVisibility(View.GONE);

                for (Document doc : docs) {
                    doc.setService(service);
                    if (doc.getType().equalsIgnoreCase(Documents.Type.FOLDER.toString())) {
                        // Folders are inserted at the front and files appended, and the list is
                        // then sorted with mode 0. findIndexOfFirstFile returns -1 when there are
                        // no files.
                        browseList.add(0, doc);
                    } else {
                        browseList.add(doc);
                    }
                }
                DocumentSorter sorter = new DocumentSorter();
                sorter.sortList(browseList, 0);

                // Adds all folders first and all files last
                int firstFileIndex = sorter.findIndexOfFirstFile(browseList);
                if (firstFileIndex == -1) {
                    // No files
                    int count = 0;
                    for (Document doc : browseList) {
                        count++;
                        if (count > 600) {
                            moreFiles = true;
                            break;
                        }
                        browseFileAndFolderList.add(doc);
                    }
                } else {
                    // All folders first
                    int i = 0;
                    int count = 0;
                    // The counter runs across both loops, so the cap covers folders and files
                    // together. Example: 3 folders and 700 files add all 3 folders and 597 files.
                    // The count reaches 601, the loop stops and moreFiles becomes true.
                    for (i = 0; i < firstFileIndex; i++) {
                        count++;
                        if (count > 600) {
                            moreFiles = true;
                            break;
                        }
                        Document doc = browseList.get(i);
                        browseFileAndFolderList.add(doc);
                    }

                    // Then all files last
                    for (i = firstFileIndex; i < browseList.size(); i++) {
                        count++;
                        if (count > 600) {
                            moreFiles = true;
                            break;
                        }
                        Document doc = browseList.get(i);
                        browseFileAndFolderList.add(doc);
                    }
                }
                DocumentDataList temp = new DocumentDataList();
                temp.addAll(browseFileAndFolderList);
                documentListAdapter.notifyDataSetChanged();
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Object result, Context context) {
                progressDialogUtils.hideProgressDialog();
                if (browseFileAndFolderList.size() == 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(getString(R.string.no_files_folders));
                } else
                    tvNoFoldersFiles.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Object result, String errorCode, String errorMessage, Context context) {
                Utils.showDialog(context, errorMessage);
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onTokenUpdated(CloudServiceType.Service service, String token, String nextTokenExpireAt, Context context) {
                // A refreshed token updates currentToken, so the next folder load in this
                // repository uses it.
                repositoryDataList = getInitializedRepos();
                RepositoryData repositoryData = repositoryDataList.getRepositoryData(service);
                currentToken = repositoryData.getToken();
                Log.d("AuthCloudServiceCallback - ShareFragment", "onTokenUpdated: servce=" + service.toString());
            }
        });
        task.execute();
    }

    /**
     * The grid's size is known only after layout, so icons are placed from a one-time global
     * layout listener that removes itself on first use.
     */
    private void updateRepoIcons() {
        activeRepoIcons.removeAllViews();
        ViewTreeObserver viewTreeObserver = activeRepoIcons.getViewTreeObserver();
        // Need to do it after the view is drawn
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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
     * Portrait column counts: more than 6 icons give 4 columns, 5 or 6 give 3, 3 or 4 give 2, and
     * fewer use the count itself. Example: width 400, height 100 and 5 icons give 3 columns of 133
     * by 50 pixels. Landscape uses one row with each drawable's minimum width less 50.
     */
    private void setRepoIconViews(final int height, final int width) {
        int iconHeight = height;
        int iconWidth = width;

        GridLayout grid = (GridLayout) activity.findViewById(R.id.active_repo_icons);
        if (grid != null) {
            grid.removeAllViews();
            int count = getActiveRepositories().size();
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (count > 6) {
                    grid.setColumnCount(4);
                } else if (count > 4) {
                    grid.setColumnCount(3);
                } else if (count == 4) {
                    grid.setColumnCount(2);
                } else if (count == 3) {
                    grid.setColumnCount(2);
                } else {
                    grid.setColumnCount(count);
                }

                if (count > 1) {
                    if (count == 2) {
                        iconWidth = width / 2;
                    } else if (count == 3) {
                        iconWidth = width / 2;
                        iconHeight = height / 2;
                    } else if (count == 4) {
                        iconWidth = width / 2;
                        iconHeight = height / 2;
                    } else if (count == 5 || count == 6) {
                        iconWidth = width / 3;
                        iconHeight = height / 2;
                    } else {
                        iconWidth = width / 4;
                        iconHeight = height / 2;
                    }
                }
            } else {
                grid.setRowCount(1);
            }

            for (int i = 0; i < count; i++) {
                // Each pass reassigns repositoryDataList to a newly read active list, so the field
                // follows the stored repositories after every icon redraw.
                repositoryDataList = getActiveRepositories();
                RepositoryData repoData = (RepositoryData) repositoryDataList.get(i);
                boolean isActive = repoData.isActive();
                if (isActive) {
                    int drawableId = repoData.getIcon();

                    final Drawable drawable = getResources().getDrawable(drawableId, null);
                    ImageView iconView = new ImageView(context);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params.width = drawable.getMinimumWidth() - 50;
                        params.height = iconHeight;
                        iconView.setPadding(0, 0, 0, 0);
                    } else {
                        params.width = iconWidth;
                        params.height = iconHeight;
                        iconView.setPadding(5, 0, 0, 0);
                    }
                    iconView.setLayoutParams(params);
                    iconView.setImageDrawable(drawable);
                    grid.addView(iconView, i);
                }
            }
        }
    }

    /**
     * Clears the tap data and arguments only when they came from a background tap, so a tap this
     * fragment prompted for stays in place.
     */
    public void clearNfcData() {
        if (isBackgroundNfcTap) {
            nfcData = null;
            setArguments(null);
            isBackgroundNfcTap = false;
        }
    }

    private void doSessionOut() {
        Auth0Login auth0Login = new Auth0Login();
        auth0Login.logout(context);
    }

    /**
     * Serves both the file list and the folder list. The "more" label shows when the last item is
     * visible and moreFiles is set. Example: first 10, visible 8 and total 18 gives a last index
     * of 18, which equals the total, so the label appears. The label reads more_files in recent or
     * search mode and more_folders_files otherwise.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        final int lastItem = firstVisibleItem + visibleItemCount;
        try {
            // lastItem == totalItemCount: to determine end of list
            // totalItemCount != 0 : To Avoid setting event on the List View
            if (lastItem == totalItemCount && totalItemCount != 0) {
                if (moreFiles) {
                    moreFolderFiles.setVisibility(View.VISIBLE);
                    if (displayMode == Display.Mode.RECENT || displayMode == Display.Mode.SEARCH) {
                        moreFolderFiles.setText(getString(R.string.more_files));
                        return;
                    }
                    moreFolderFiles.setText(getString(R.string.more_folders_files));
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Reloads the history from the database, updates the empty-state text and refocuses the root
     * view so the list does not take focus.
     */
    private void getRemoteFiles() {

        var dbFiles = new RemoteCloseFiles(context);
        remoteFileList.clear();
        remoteFileList.addAll(dbFiles.getAllHistory());
        if (remoteFileList.size() == 0) {
            tvNoFoldersFiles.setVisibility(View.VISIBLE);
            tvNoFoldersFiles.setText(getString(R.string.no_files));
        } else
            tvNoFoldersFiles.setVisibility(View.GONE);
        remoteFileAdapter.notifyDataSetChanged();
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
    }

    /**
     * Navigator delivers device data through this method. An existing device is kept, and the
     * bundle's device is used only when none is stored. Id and tag are copied only when the device
     * type and tag id are non-empty.
     */
    @Override
    public void update(Bundle bundle) {
        if (bundle != null) {
            deviceDataItem = deviceDataItem != null ? deviceDataItem : bundle.getParcelable("DeviceDataItem");
            if (deviceDataItem != null && !deviceDataItem.getDeviceType().isEmpty()
                    && !deviceDataItem.getNfcTagId().isEmpty()) {
                deviceId = deviceDataItem.getDeviceId();
                nfcTagId = deviceDataItem.getNfcTagId();
            }
        }
    }

    /**
     * With a history item, this navigates to the control tab with the item, the device and
     * NfcData. A new NfcData is created when there is none and the tap was not in the background,
     * or when the device id equals its tag id. Without an item, only the control tab's device data
     * is updated.
     */
    private void sendData(RemoteFileItem remoteFileItem) {
        Navigator navigator = Navigator.getInstance();

        Bundle bundle = new Bundle();
        if (remoteFileItem != null) {
            bundle.putParcelable("REMOTE_FILE_ITEM", remoteFileItem);
            bundle.putParcelable("DeviceDataItem", deviceDataItem);
            if ((nfcData == null && !isBackgroundNfcTap) || (deviceDataItem != null && deviceId.equalsIgnoreCase(nfcTagId))) {
                nfcData = new NfcData();
            }
            nfcData.setBackgroundTap(isBackgroundNfcTap);
            bundle.putParcelable("NfcData", nfcData);
            navigator.navigate(NavConsts.Destination.CONTROL_TAB, bundle);
        } else {
            bundle.putParcelable("DeviceDataItem", deviceDataItem);
            navigator.updateData(NavConsts.Destination.CONTROL_TAB, bundle);
        }
    }

    /**
     * Navigates only for a history record that has a file id and a remote-closable Office, image
     * or PDF type. Anything else updates the control tab and shows error_msg_no_remote_control.
     * selectedDoc is cleared whenever a record was found. A pending download timeout shows an
     * auto-dismissing dialog for 5 * 1000 ms, and the flag is then reset.
     */
    private void doNavigateToControlPage() {
        var remoteFileItem = getRemoteFileItem(selectedDoc);
        if (remoteFileItem != null && remoteFileItem.getFileId() != null) {
            if (Utils.isRemoteCloseFilesType(remoteFileItem.getMimeType())) {
                if (Utils.isMsOfficeFileType(remoteFileItem.getMimeType()) || Utils.isImageFileType(remoteFileItem.getMimeType())
                        || Utils.isPdfFileType(remoteFileItem.getMimeType())) {
                    sendData(remoteFileItem);
                } else {
                    sendData(null);
                    Utils.showDialog(context, context.getString(R.string.error_msg_no_remote_control));
                }
            } else {
                sendData(null);
                Utils.showDialog(context, context.getString(R.string.error_msg_no_remote_control));
            }
            selectedDoc = null;
        } else {
            sendData(null);
            Utils.showDialog(context, context.getString(R.string.error_msg_no_remote_control));
        }
        if (profileData.isDownloadTimeOut()) {
            Utils.showAutoDismissDialog(activity, R.layout.file_share_timeout_dialog, 5 * 1000);
            profileData.setDownloadTimeOut(false);
            profileData.setProfileData(sharedPreferences);
        }
    }

    /**
     * Besides the lookup by document id, this reloads remoteFileList from the database. A record
     * whose file id is null counts as absent.
     */
    private RemoteFileItem getRemoteFileItem(Document doc) {
        if (doc != null) {
            var dbFiles = new RemoteCloseFiles(context);
            remoteFileList.clear();
            remoteFileList.addAll(dbFiles.getAllHistory());
            RemoteFileItem remoteFileItem = dbFiles.getRemoteFileItem(doc.getId());
            if (remoteFileItem.getFileId() != null)
                return remoteFileItem;
            else
                return null;
        } else
            return null;
    }

    private boolean isPasscodeNeeded(Document document) {
        if (!profileData.getShareGDocOption().equalsIgnoreCase("browseredit"))
            return false;

        CloudServiceType.Service service = document.getService();
        String mimeType = document.getMimeType();
        if (Utils.isMS365Login(context) && Utils.is365doc(service, mimeType))
            return true;
        else if (Utils.isGSuiteLogin(context) && Utils.isGsuiteFilesSupport(service, mimeType))
            return true;
        else
            return false;
    }

    class RecentCounter {
        public ArrayList<Document> documentDataList;
        boolean recently_setup;
        boolean moreRecentFiles;
        int count;
    }
}
