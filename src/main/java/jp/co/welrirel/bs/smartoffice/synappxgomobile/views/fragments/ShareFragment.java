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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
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
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services.Auth0Login;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base.MarvelApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.DefaultInputSwitchTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetMaintenanceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.GetShareFilesTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.marvelServices.RemoteCloseTask;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthCloudServiceCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedAuthServices.AuthUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudService;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceFactory;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceInfo;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType.Service;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.DocumentSorter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Documents;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.GetAllRecentCloudDocuments;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.GetCloudDocument;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.GetCloudDocuments;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.SearchAllCloudDocuments;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonServices.MobileApiCallbacks;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.BrowseRepoListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.DocumentListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.RemoteFileAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.ShareFileAdapter;

/**
 * Acts as its own listener for button clicks, list item clicks and long clicks, the keyboard
 * search action, NFC results, list scrolling and the switch in the share prompt. onClick,
 * onItemClick and onItemLongClick each dispatch on the id of the view or list that raised the
 * event, so a new control needs a case there as well as a listener registration at the end of
 * onViewCreated.
 */
public class ShareFragment extends ConfigurableFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener, NfcApiCallback, AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {

    private ImageView buttonMenu;
    private ImageView buttonBack;
    private ImageView buttonPrintSettings;
    private TextView title;
    private ImageButton btnAdminSkip;

    /**
     * Flat list used in RECENT and SEARCH modes; it and documentListView show the same fileList,
     * and only one of them is visible at a time.
     */
    private ListView fileListView;

    private TextView cloudAppTitle;
    private EditText edtSearch;

    private android.widget.ImageButton btnSearch;

    private TextView tvNoFoldersFiles;
    private TextView settings;

    private android.widget.ImageButton btnBrowseRepo;

    private LinearLayout documentListArea;

    private TextView currentFolderName;
    private ImageView currentRepoIcon;
    /**
     * Folder contents in BROWSE mode, shown inside documentListArea under the current repository
     * icon and folder name.
     */
    private ListView documentListView;

    private ImageButton filterBtn;
    /**
     * Active repositories offered first in BROWSE mode; tapping a row opens that repository's root
     * folder.
     */
    private ListView browseRepoListView;

    private Context context;
    private Activity activity;

    private ShareFileAdapter fileAdapter;

    /**
     * Starts as RECENT. Besides picking the visible list, it decides which action button
     * updateShareBtnDisplay shows, which label text onScroll uses, and what back does: only RECENT
     * leaves the screen, any other mode returns to RECENT.
     */
    private Display.Mode displayMode = Display.Mode.RECENT;
    /**
     * Last text submitted from the search box; the SEARCH branch of the first-time setup passes it
     * to getSearchFiles.
     */
    private String searchText = "";
    /**
     * Backs both fileAdapter and documentListAdapter, so every load clears and refills this one
     * list and then notifies whichever adapter is on screen. Selection is stored as a flag on each
     * Document in it, and getSelectedDocuments collects those flags when sharing or printing.
     */
    private DocumentDataList fileList;
    private BrowseRepoListAdapter repoListAdapter;
    private DocumentListAdapter documentListAdapter;

    /**
     * Repositories that have been set up, enabled or not; used only to tell the
     * no-repositories-configured case apart from the no-repositories-enabled case.
     */
    private RepositoryDataList configuredRepoList;
    /**
     * Active repositories only, reloaded from storage in each onTokenUpdated callback so later
     * requests read the newly stored token. It supplies tokens, icons and names by service and
     * backs the repository list adapter.
     */
    private RepositoryDataList repositoryDataList;

    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private ProgressDialogUtils progressDialogUtils;

    private ListView remoteFileListView;
    private RemoteFileAdapter remoteFileAdapter;
    /**
     * Files recorded as opened on devices, loaded synchronously from the RemoteCloseFiles history
     * by getRemoteFiles; it backs remoteFileAdapter and decides whether the close-all button and
     * the no-files text appear.
     */
    private ArrayList<RemoteFileItem> remoteFileList;
    private Button btnShare;
    private ImageButton remoteClose;

    private TextView moreFolderFiles;
    /**
     * Static, so all instances share it. Each list load sets it when the service reports a next
     * page or the entry cap is hit, mode switches clear it, and onScroll reads it to show the
     * more-files label at the bottom of a list.
     */
    private static Boolean moreFiles;

    /**
     * Static; true when the stored nfcData came from a tap that was not acted on at once, from
     * launch arguments or from nfcSuccess without an immediate share. While true, the share and
     * print paths keep nfcData for reuse, and clearNfcData is allowed to drop it.
     */
    private static Boolean isBackgroundNfcTap = false;

    /**
     * Folder being browsed. Each opened folder points back to the one it was opened from through
     * setParent, and the current-folder area walks that chain upward; null means no folder has
     * been opened yet or the browse position was dropped.
     */
    private Document currentFolder = null;
    private CloudService cloudService;
    /**
     * Service and token of the repository being browsed, set when a repository row is tapped.
     * currentToken becomes null when returning to the repository list, and the BROWSE setup
     * reopens a folder only when token, service and currentFolder are all non-null.
     */
    private CloudServiceType.Service currentService;
    private String currentToken;

    private GridLayout activeRepoIcons;
    private LinearLayout currentFolderArea;

    /**
     * Static, so a tap stored by one instance is still seen after the fragment is re-created. It
     * is cleared in onDestroy, in clearNfcData, when doShare finds it too old, and before a share
     * or print when the tap was not a background tap.
     */
    private static NfcData nfcData;
    private String deviceName;
    private String deviceId;
    private String deviceIp;
    private String workspaceId;
    private String workspaceName;
    /**
     * Time in milliseconds of the last tap or list interaction. doShare reuses nfcData only while
     * this is at most 15 whole minutes old, and most handlers reset it, so an active user keeps a
     * stored tap alive.
     */
    private long nfcTime;
    /**
     * Most recently built confirmation or share prompt; kept so the share prompt's switch can be
     * looked up once the dialog is shown.
     */
    private AlertDialog dialog;
    private Boolean isNfcDialogShowing = false;
    /**
     * Switch in the share prompt for remembering the chosen option; this fragment is its change
     * listener.
     */
    private SwitchCompat shareToDisplaySelection;
    private Button btnRemoteClose;
    private String deviceLocation = "";
    private String deviceType = "";
    private TextView restoreDefaultInput;
    /**
     * Number of files the user has selected, used to cap selection at 10. It moves by one on each
     * toggle and is reset to 0 when the mode changes or a folder loads, rather than recounted from
     * fileList.
     */
    private int fileSelectedCount = 0;
    /**
     * Cleared by onConfigurationChanged so the next onViewCreated rebinds the existing data to the
     * new views instead of reloading it; the rebind path sets it back to true.
     */
    private Boolean isFirstTimeCreate = true;
    private Boolean repo_setup = false;
    /**
     * Whether the search box had focus when the configuration changed, so onResume can give it
     * focus and the keyboard back.
     */
    private Boolean isSearchFocused = false;

    private List<Document> teamsDocLibraries = new ArrayList<>();
    /**
     * Device ids returned by RemoteCloseFiles.getAgentId, replaced on each call to
     * defaultInputSwitching.
     */
    ArrayList<String> agentDeviceIds = new ArrayList<>();
    /**
     * Set when restore display has to ask for a device tap; nfcSuccess then switches that device's
     * input instead of sharing or printing files.
     */
    public Boolean isNfcForDefaultInputSwitch = false;


    /**
     * Inflates the layout and binds its views. The toolbar controls (menu, back, title, print
     * settings, admin skip) are looked up on the host activity, not on this view, so that
     * activity's layout must contain them; the back button is wired to this fragment's onClick,
     * which makes it mode-aware.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        // Cached here and used by all later callbacks, including those that arrive after network
        // requests complete.
        context = getContext();
        activity = getActivity();
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);

        title = activity.findViewById(R.id.tvTitleScreen);
        title.setText(R.string.btn_home_share);

        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);

        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);

        tvNoFoldersFiles = (TextView) view.findViewById(R.id.no_folders_files);

        cloudAppTitle = (TextView) view.findViewById(R.id.cloudAppTitle);
        fileListView = (ListView) view.findViewById(R.id.filesListview);
        remoteFileListView = (ListView) view.findViewById(R.id.remoteFilesListview);
        btnShare = (Button) view.findViewById(R.id.btn_share);
        btnRemoteClose = (Button) view.findViewById(R.id.btn_remote_close);
        edtSearch = view.findViewById(R.id.searchView);
        btnSearch = view.findViewById(R.id.searchBtn);
        btnSearch.setVisibility(View.VISIBLE);

        browseRepoListView = (ListView) view.findViewById(R.id.repoListView);

        btnBrowseRepo = view.findViewById(R.id.browseRepoBtn);
        remoteClose = view.findViewById(R.id.remoteCloseImgBtn);

        documentListArea = view.findViewById(R.id.lldocumentList);
        currentRepoIcon = (ImageView) view.findViewById(R.id.currentRepoIcon);
        currentFolderName = (TextView) view.findViewById(R.id.currentFolderName);
        documentListView = view.findViewById(R.id.documentListview);
        currentFolderArea = view.findViewById(R.id.current_folder_area);

        filterBtn = view.findViewById(R.id.filterBtn);
        filterBtn.setVisibility(View.VISIBLE);
        activeRepoIcons = view.findViewById(R.id.active_repo_icons);
        moreFolderFiles = view.findViewById(R.id.moreFolders);
        moreFolderFiles.setVisibility(View.GONE);

        restoreDefaultInput = view.findViewById(R.id.tv_restore_display);
        restoreDefaultInput.setVisibility(View.GONE);

        return view;
    }

    /**
     * Two paths: on a fresh view it loads repositories, creates the adapters and starts the load
     * for the current mode; after a configuration change (isFirstTimeCreate false) it keeps the
     * loaded lists and only rebuilds adapters and view state. Listener registration and the icon
     * grid update at the end run on both paths.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isFirstTimeCreate) {
            // ProfileData is read from this preferences file, the same one passed to
            // setProfileData whenever profile settings are saved later in this class.
            sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
            profileData = ProfileData.getInstance(sharedPreferences);

            progressDialogUtils = new ProgressDialogUtils(activity);
            // Both repository lists are read from storage here; repositoryDataList keeps only
            // active repositories and configuredRepoList the initialized ones, and the BROWSE
            // checks compare the two.
            repositoryDataList = getActiveRepositories();
            configuredRepoList = getInitializedRepos();

            fileList = new DocumentDataList();
            // fileAdapter and documentListAdapter below both wrap this same fileList, so any clear
            // or add must be followed by notifying the adapter whose list is showing.
            fileAdapter = new ShareFileAdapter(context, fileList, repositoryDataList, false);
            fileListView.setAdapter(fileAdapter);


            remoteFileList = new ArrayList<>();
            // remoteFileAdapter receives this fragment, through which taps on a row's close and
            // operation icons come back into onItemClick.
            remoteFileAdapter = new RemoteFileAdapter(context, remoteFileList, this);
            remoteFileListView.setAdapter(remoteFileAdapter);

            repoListAdapter = new BrowseRepoListAdapter(context, repositoryDataList, this);
            browseRepoListView.setAdapter(repoListAdapter);

            documentListAdapter = new DocumentListAdapter(context, fileList, this);
            documentListView.setAdapter(documentListAdapter);

            // The RECENT title is set first; the mode handling below replaces it for the other
            // modes.
            cloudAppTitle.setText(getString(R.string.tv_recently_modified));
            remoteClose.setImageResource(R.drawable.icon_remote_1x);


            // A launch mode in the arguments is applied by calling onClick with the matching
            // button, which runs exactly what a tap would. That handler can change displayMode
            // itself (searchFiles switches to RECENT when the search box is empty, as it is here),
            // so the branch below reads displayMode after it.
            Bundle args = getArguments();

            if(args != null) {
                String mode = args.getString("DISPLAY_MODE");

                if(Display.Mode.CLOSE.toString().equals(mode)) {
                    displayMode = Display.Mode.CLOSE;
                    onClick(remoteClose);
                } else if(Display.Mode.SEARCH.toString().equals(mode)) {
                    displayMode = Display.Mode.SEARCH;
                    onClick(btnSearch);
                } else if(Display.Mode.BROWSE.toString().equals(mode)) {
                    displayMode = Display.Mode.BROWSE;
                    onClick(btnBrowseRepo);
                }
            }

            // Re-applies the UI for the final mode and starts its load. After the browse button
            // handler has run, currentToken is null, so the BROWSE branch shows the repository
            // list rather than a folder.
            if (displayMode == Display.Mode.SEARCH) {
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_search_title));
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                activeRepoIcons.setVisibility(View.VISIBLE);
                btnRemoteClose.setVisibility(View.GONE);
                edtSearch.setEnabled(true);
                filterBtn.setVisibility(View.VISIBLE);
                getSearchFiles(searchText);
            } else if (displayMode == Display.Mode.BROWSE) {
                edtSearch.setEnabled(false);
                filterBtn.setVisibility(View.VISIBLE);
                btnSearch.setImageResource(R.drawable.icon_search_gray);

                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch_click);
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_browseRepo));
                activeRepoIcons.setVisibility(View.VISIBLE);
                btnRemoteClose.setVisibility(View.GONE);

                // Three outcomes: no configured repositories, configured but none enabled, or at
                // least one enabled; only the last shows anything browsable.
                if (configuredRepoList.size() > 0) {
                    if (repositoryDataList.getActiveDataList().size() > 0) {
                        // A folder is reopened only when service, token and folder are all
                        // remembered; otherwise the repository list is shown.
                        if (currentToken != null && currentService != null && currentFolder != null) {
                            fileList.clear();
                            fileAdapter.notifyDataSetChanged();
                            documentListAdapter.notifyDataSetChanged();
                            fileListView.setVisibility(View.GONE);
                            browseRepoListView.setVisibility(View.GONE);
                            documentListArea.setVisibility(View.VISIBLE);
                            documentListView.setVisibility(View.VISIBLE);

                            currentRepoIcon.setImageResource(repositoryDataList.getRepoIconFromService(currentService));
                            // The top folder is created as a Document for root, so it is labelled
                            // with the repository's name instead; the name check ignores case.
                            if (currentFolder.getName().equalsIgnoreCase("root")) {
                                currentFolderName.setText(repositoryDataList.getRepoNameFromService(currentService));
                            } else {
                                currentFolderName.setText(currentFolder.getName());
                            }
                            getDocuments(currentToken, currentService, currentFolder, "600");
                        } else {
                            fileList.clear();
                            fileAdapter.notifyDataSetChanged();
                            documentListAdapter.notifyDataSetChanged();
                            fileListView.setVisibility(View.GONE);
                            browseRepoListView.setVisibility(View.VISIBLE);
                            documentListArea.setVisibility(View.GONE);
                            repoListAdapter.notifyDataSetChanged();
                            updateShareBtnDisplay();
                        }
                    } else {
                        //no repos enabled
                        Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
                    }
                } else {
                    //Configured Repositories list is empty
                    Utils.showDialog(context, getString(R.string.error_no_repos_configured));
                }
            } else if (displayMode == Display.Mode.CLOSE) {
                // CLOSE hides the share button, the filter and the repository icons and shows
                // restore display and the remote file list.
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_remoteClose));
                btnSearch.setImageResource(R.drawable.icon_search_gray);
                btnSearch.setVisibility(View.VISIBLE);
                edtSearch.setEnabled(false);
                remoteClose.setImageResource(R.drawable.icon_remote_selected_1x);
                btnShare.setVisibility(View.GONE);
                remoteClose.setVisibility(View.VISIBLE);
                activeRepoIcons.setVisibility(View.GONE);
                restoreDefaultInput.setVisibility(View.VISIBLE);

                filterBtn.setVisibility(View.GONE);
                remoteFileListView.setVisibility(View.VISIBLE);
                remoteFileAdapter.notifyDataSetChanged();
                // getRemoteFiles fills remoteFileList synchronously from local storage, so the
                // size check just below already sees the loaded entries.
                getRemoteFiles();
                updateShareBtnDisplay();
                if (remoteFileList.size() == 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(getString(R.string.no_files));
                } else {
                    tvNoFoldersFiles.setVisibility(View.GONE);
                }
            } else {
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                btnSearch.setVisibility(View.VISIBLE);
                cloudAppTitle.setText(getString(R.string.tv_recently_modified));
                activeRepoIcons.setVisibility(View.VISIBLE);
                getRecentFiles();
            }

            // Device details from the launch arguments; missing keys become empty strings, so
            // deviceId is empty rather than null when no device was passed.
            Bundle arguments = getArguments();
            if (arguments != null) {
                nfcData = arguments.getParcelable("NfcData");
                deviceName = arguments.getString("Name", "");
                deviceId = arguments.getString("DeviceId", "");
                deviceIp = arguments.getString("DeviceIp", "");
                workspaceName = arguments.getString("WorkspaceName", "");
                workspaceId = arguments.getString("WorkspaceId", "");

            }
            // nfcData is static, so it may be non-null here from an earlier tap even without
            // arguments; either way the tap is treated as a background tap and nfcTime restarts
            // its 15-minute window.
            if (nfcData != null) {
                isBackgroundNfcTap = true;
                nfcTime = new Date().getTime();

            }
            repo_setup = false;
            // Recomputes the selection count from the flags on the documents currently in
            // fileList.
            fileSelectedCount = fileList.getSelectedDocuments().size();

        } else {
            isFirstTimeCreate = true;
            fileAdapter = new ShareFileAdapter(context, fileList, repositoryDataList, false);
            fileListView.setAdapter(fileAdapter);

            repoListAdapter = new BrowseRepoListAdapter(context, repositoryDataList, this);
            browseRepoListView.setAdapter(repoListAdapter);

            documentListAdapter = new DocumentListAdapter(context, fileList, this);
            documentListView.setAdapter(documentListAdapter);

            remoteFileAdapter = new RemoteFileAdapter(context, remoteFileList, this);
            remoteFileListView.setAdapter(remoteFileAdapter);

            if (displayMode == Display.Mode.SEARCH) {
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_search_title));
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                activeRepoIcons.setVisibility(View.VISIBLE);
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
                activeRepoIcons.setVisibility(View.VISIBLE);
                // Same reopen rule as the first-time path, except the folder's entries already in
                // fileList are shown again instead of being fetched.
                if (currentToken != null && currentService != null && currentFolder != null) {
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
                    if (fileList.size() == 0) {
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
            } else if (displayMode == Display.Mode.CLOSE) {
                cloudAppTitle.setText(getString(R.string.tv_cloudapp_title_remoteClose));
                btnSearch.setImageResource(R.drawable.icon_search_gray);
                btnSearch.setVisibility(View.VISIBLE);
                edtSearch.setEnabled(false);
                remoteClose.setImageResource(R.drawable.icon_remote_selected_1x);
                btnShare.setVisibility(View.GONE);
                remoteClose.setVisibility(View.VISIBLE);
                restoreDefaultInput.setVisibility(View.VISIBLE);
                activeRepoIcons.setVisibility(View.GONE);
                filterBtn.setVisibility(View.GONE);
                remoteFileListView.setVisibility(View.VISIBLE);
                remoteFileAdapter.notifyDataSetChanged();
                updateShareBtnDisplay();
                if (remoteFileList.size() == 0) {
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(getString(R.string.no_files));
                } else {
                    tvNoFoldersFiles.setVisibility(View.GONE);
                }
            } else {
                btnSearch.setImageResource(R.drawable.icon_search);
                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                edtSearch.setEnabled(true);
                cloudAppTitle.setText(getString(R.string.tv_recently_modified));
                activeRepoIcons.setVisibility(View.VISIBLE);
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

        // Listeners are attached on both paths because the views are new each time onCreateView
        // runs.
        fileListView.setOnItemClickListener(this);
        fileListView.setOnItemLongClickListener(this);
        currentFolderArea.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        documentListView.setOnItemLongClickListener(this);

        // Both document lists report scrolling to onScroll, which shows the more-files label when
        // the end of the list is reached.
        fileListView.setOnScrollListener(this);
        documentListView.setOnScrollListener(this);

        browseRepoListView.setOnItemClickListener(this);
        documentListView.setOnItemClickListener(this);

        remoteFileListView.setOnItemClickListener(this);
        remoteFileListView.setOnItemLongClickListener(this);
        btnShare.setOnClickListener(this);
        btnRemoteClose.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnBrowseRepo.setOnClickListener(this);
        edtSearch.setOnEditorActionListener(this);
        remoteClose.setOnClickListener(this);
        restoreDefaultInput.setOnClickListener(this);

        // Rebuilds the repository icon grid once the layout has been measured.
        updateRepoIcons();
    }

    /**
     * Marks the next onViewCreated as a rebind rather than a reload, and records whether the
     * search box had focus before clearing focus from the whole view, so onResume can restore it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isFirstTimeCreate = false;
        isSearchFocused = edtSearch.isFocused();
        getView().clearFocus();

    }

    /**
     * The root view must hold focus to receive key events, so it is made focusable and focused
     * here, and other handlers request focus again after changing what is visible. The key
     * listener gives the back key the same meaning as the toolbar back button: leave the screen
     * from RECENT, otherwise return to RECENT and reload recent files.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // In any other mode, back resets every control to its RECENT state,
                            // clears the shared file list and reloads recent files instead of
                            // leaving.
                            if(displayMode == Display.Mode.RECENT) {
                                activity.onBackPressed();
                            } else {
                                displayMode = Display.Mode.RECENT;
                                fileListView.setVisibility(View.VISIBLE);
                                browseRepoListView.setVisibility(View.GONE);
                                documentListArea.setVisibility(View.GONE);
                                btnSearch.setImageResource(R.drawable.icon_search);
                                btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                                remoteFileListView.setVisibility(View.GONE);
                                remoteClose.setImageResource(R.drawable.icon_remote_1x);
                                filterBtn.setVisibility(View.VISIBLE);
                                restoreDefaultInput.setVisibility(View.GONE);
                                edtSearch.setEnabled(true);
                                edtSearch.setText("");
                                cloudAppTitle.setText(getString(R.string.tv_recently_modified));
                                btnRemoteClose.setVisibility(View.GONE);
                                activeRepoIcons.setVisibility(View.VISIBLE);
                                updateRepoIcons();

                                fileList.clear();
                                fileAdapter.notifyDataSetChanged();
                                documentListAdapter.notifyDataSetChanged();

                                getRecentFiles();
                            }
                            return true;
                        // Other keys on key-down are not consumed, so they keep their normal
                        // handling.
                        default:
                            return false;
                    }
                }
                // Every event that is not a key-down, including the key-up that follows back, is
                // reported as consumed.
                return true;
            }
        });
        // Restores focus and the soft keyboard to the search box if it had focus before a
        // configuration change; the flag is cleared first so this happens once.
        if (isSearchFocused) {
            isSearchFocused = false;
            getView().setFocusableInTouchMode(true);
            edtSearch.requestFocus();
            KeyboardUtils.showSoftKeyboard(activity, edtSearch);
        }

    }

    /**
     * Dispatches on the id of the tapped view. Most cases switch the mode, reset nfcTime and the
     * selection count, hide the keyboard and start the load for the new mode; cases that send
     * something to a device first check the network and the account token.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Same reset as the back key in onResume, plus hiding the keyboard; getRecentFiles
            // clears fileList itself before loading.
            case R.id.btnback:
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                if (displayMode == Display.Mode.RECENT) {
                    activity.onBackPressed();
                } else {
                    displayMode = Display.Mode.RECENT;
                    remoteFileListView.setVisibility(View.GONE);
                    fileListView.setVisibility(View.VISIBLE);
                    browseRepoListView.setVisibility(View.GONE);
                    documentListArea.setVisibility(View.GONE);
                    btnSearch.setImageResource(R.drawable.icon_search);
                    btnBrowseRepo.setImageResource(R.drawable.icon_foldersearch);
                    remoteClose.setImageResource(R.drawable.icon_remote_1x);
                    edtSearch.setEnabled(true);
                    edtSearch.setText("");
                    restoreDefaultInput.setVisibility(View.GONE);
                    filterBtn.setVisibility(View.VISIBLE);
                    activeRepoIcons.setVisibility(View.VISIBLE);
                    cloudAppTitle.setText(getString(R.string.tv_recently_modified));
                    btnRemoteClose.setVisibility(View.GONE);
                    updateRepoIcons();

                    getRecentFiles();
                    documentListAdapter.notifyDataSetChanged();
                }
                break;

            // Enters BROWSE at the repository list: fileList is cleared, the repository list shown
            // and currentToken set to null, which is what makes the BROWSE setup in onViewCreated
            // show the list rather than reopen a folder. currentService and currentFolder are
            // kept.
            case R.id.browseRepoBtn:
                nfcTime = new Date().getTime();
                fileSelectedCount = 0;
                KeyboardUtils.hideSoftKeyboard(activity, getView());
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
                remoteClose.setImageResource(R.drawable.icon_remote_1x);

                fileList.clear();
                fileAdapter.notifyDataSetChanged();
                documentListAdapter.notifyDataSetChanged();

                fileListView.setVisibility(View.GONE);
                remoteFileListView.setVisibility(View.GONE);
                browseRepoListView.setVisibility(View.VISIBLE);
                documentListArea.setVisibility(View.GONE);
                documentListView.setVisibility(View.VISIBLE);
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                updateShareBtnDisplay();
                currentToken = null;
                // The dialogs only inform; the repository list is still shown, and it is empty
                // when no repository is active.
                if (configuredRepoList.size() > 0) {
                    if (repositoryDataList.getActiveDataList().size() <= 0) {
                        //no repos enabled
                        Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
                    }
                } else {
                    //Configured Repositories list is empty
                    Utils.showDialog(context, getString(R.string.error_no_repos_configured));
                }
                updateRepoIcons();
                break;

            // Opens the repository filter screen in place of this one on the back stack. In BROWSE
            // the browse position is dropped as well, so that on return the repository list is
            // shown rather than a folder of a repository the filter may have disabled.
            case R.id.filterBtn:
                tvNoFoldersFiles.setVisibility(View.GONE);
                moreFiles = false;
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                fileSelectedCount = 0;
                if (getActivity() != null) {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    RepoFilterFragment repoFilterFragment = new RepoFilterFragment();
                    ft.addToBackStack(repoFilterFragment.getClass().getName());
                    // The tag given to the filter screen is this class's name.
                    ft.replace(R.id.homefragment, repoFilterFragment, new ShareFragment().getClass().getName());
                    ft.commitAllowingStateLoss();
                }
                if (displayMode == Display.Mode.BROWSE) {
                    currentService = null;
                    currentToken = null;
                    currentFolder = null;
                }
                break;
            // Moves up one folder through the parent chain built in onItemClick; getParent is
            // called on currentFolder, so this relies on a folder being open. Example Root, then
            // Docs, then Reports: at Reports a tap opens Docs and fetches it; at Docs it opens
            // Root, labelled with the repository's name; at Root the parent is null, so the
            // repository list returns and currentToken becomes null.
            case R.id.current_folder_area:
                moreFiles = false;
                tvNoFoldersFiles.setVisibility(View.GONE);
                nfcTime = new Date().getTime();
                fileSelectedCount = 0;
                Document prevFolder = currentFolder.getParent();
                if (prevFolder == null) {
                    browseRepoListView.setVisibility(View.VISIBLE);
                    fileListView.setVisibility(View.GONE);
                    documentListArea.setVisibility(View.GONE);
                    fileList.clear();
                    currentToken = null;
                    fileAdapter.notifyDataSetChanged();
                    documentListAdapter.notifyDataSetChanged();
                    repoListAdapter.notifyDataSetChanged();
                    updateShareBtnDisplay();
                } else {
                    if (prevFolder.getName().equalsIgnoreCase("root")) {
                        currentFolderName.setText(repositoryDataList.getRepoNameFromService(currentService));
                    } else {
                        currentFolderName.setText(prevFolder.getName());
                    }
                    currentFolder = prevFolder;
                    getDocuments(currentToken, currentService, currentFolder, "600");
                }
                break;
            // Search uses whatever is in the search box; searchFiles falls back to recent files
            // when the box is empty.
            case R.id.searchBtn:
                nfcTime = new Date().getTime();
                tvNoFoldersFiles.setVisibility(View.GONE);
                filterBtn.setVisibility(View.VISIBLE);
                restoreDefaultInput.setVisibility(View.GONE);
                activeRepoIcons.setVisibility(View.VISIBLE);
                remoteClose.setImageResource(R.drawable.icon_remote_1x);
                remoteFileListView.setVisibility(View.GONE);
                moreFiles = false;
                updateRepoIcons();
                searchFiles();
                break;

            // Restore display picks one of three targets: every agent device recorded in local
            // storage when remote files are listed, else the device known from the last tap, else
            // it asks for a tap and sets isNfcForDefaultInputSwitch so nfcSuccess runs the switch.
            // The first two confirm with a dialog first.
            case R.id.tv_restore_display:
                if (remoteFileList.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.tv_restore_display)
                            .setMessage(R.string.alert_restore_display_info)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The progress dialog is shown before the checks; the
                                    // network-failure branch hides it, and otherwise the request
                                    // callbacks hide it.
                                    progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
                                    if (!NetworkUtils.isActiveNetwork(activity)) {
                                        Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                                        progressDialogUtils.hideProgressDialog();
                                    } else if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                                        defaultInputSwitching();
                                    } else {
                                        if (profileData.getRefreshToken() != null) {
                                            try {
                                                new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                                                    @Override
                                                    public void onSuccessFully(Object data, Context context) {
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
                                                    public void onFailed(Object code, Context context) {

                                                        doSessionOut();
                                                    }

                                                    @Override
                                                    public void onFailed(Object code, String responseBody, String message, Context context) {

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
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    dialog = builder.create();
                    dialog.show();

                } else if (deviceId != null && !deviceId.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.tv_restore_display)
                            .setMessage(R.string.alert_restore_display_info)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
                                    if (!NetworkUtils.isActiveNetwork(activity)) {
                                        Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                                        progressDialogUtils.hideProgressDialog();
                                    } else if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                                        // No remote files are listed, so only the device from the
                                        // last tap is switched and no local records are deleted
                                        // afterwards.
                                        defaultInputSwitchingIfNoFiles(deviceId);
                                    } else {
                                        if (profileData.getRefreshToken() != null) {
                                            try {
                                                new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                                                    @Override
                                                    public void onSuccessFully(Object data, Context context) {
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
                                                    public void onFailed(Object code, Context context) {

                                                        doSessionOut();
                                                    }

                                                    @Override
                                                    public void onFailed(Object code, String responseBody, String message, Context context) {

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
                            })
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    dialog = builder.create();
                    dialog.show();
                } else if (!Utils.isDialogShowing()) {
                    isNfcForDefaultInputSwitch = true;
                    Utils.showInputSwitchDialog(context);
                }
                break;
            // Enters CLOSE: the document lists are hidden, fileList is cleared, the restore and
            // close-all controls appear, and the remote file list is reloaded from local storage.
            case R.id.remoteCloseImgBtn:
                remoteClose.setImageResource(R.drawable.icon_remote_selected_1x);
                nfcTime = new Date().getTime();
                fileSelectedCount = 0;
                KeyboardUtils.hideSoftKeyboard(activity, getView());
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
                updateShareBtnDisplay();
                getRemoteFiles();
                break;
            // Sharing starts by making sure every selected document has a download URL.
            case R.id.btn_share:
                if (!NetworkUtils.isActiveNetwork(activity)) {
                    Utils.showDialog(context, getString(R.string.msg_network_failure));
                } else {
                    getDownloadUrlAndShare();
                }
                break;
            // Closes every listed remote file, grouped by device, after the same network and token
            // checks as restore display.
            case R.id.btn_remote_close:
                if (!NetworkUtils.isActiveNetwork(activity)) {
                    Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                } else if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                    remoteCloseAllFiles();
                } else {
                    if (profileData.getRefreshToken() != null) {
                        try {
                            new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                                @Override
                                public void onSuccessFully(Object data, Context context) {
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
                                public void onFailed(Object code, Context context) {

                                    doSessionOut();
                                }

                                @Override
                                public void onFailed(Object code, String responseBody, String message, Context context) {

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
                break;
        }
    }

    /**
     * Fetches a download URL for each selected document that lacks one and calls share once none
     * is outstanding. The count lives in a local class because the anonymous callbacks can only
     * capture effectively final variables yet must change it. Example: three selected, one already
     * with a URL: the loop takes the count from 3 to 2, two requests start, and the second success
     * brings it to 0 and calls share. With every URL present, or nothing selected, the check after
     * the loop calls share at once; a failed fetch only logs, leaving the count above 0, so share
     * is not called.
     */
    private void getDownloadUrlAndShare() {
        class Counter{
            int count = 0;
        }

        List<Document> selectedDocs = fileList.getSelectedDocuments();
        Counter counter = new Counter();
        counter.count = selectedDocs.size();
        for(Document document : selectedDocs){
            if(document.getDownloadUrl() != null && !document.getDownloadUrl().isEmpty()){
                counter.count --;
                continue;
            }
            // Each document is fetched through the service it came from, with that service's token
            // from the active repository list.
            CloudService cloudService = CloudServiceFactory.getService(document.getService());
            String token = repositoryDataList.getTokenFromService(document.getService());
            GetCloudDocument request = cloudService.getDocument(context, token, document);
            request.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
                @Override
                public void onSuccess(Object data, Context context) {
                    String url = ((Document)data).getDownloadUrl();
                    // The URL is stored on the document itself, so sharing the same selection
                    // again skips this request.
                    document.setDownloadUrl(url);

                    counter.count --;
                    if(counter.count<=0) {
                        share();
                    }
                }

                @Override
                public void onFailure(Object errorCode, Context context) {
                    Log.d("Failed", errorCode.toString());
                }

                @Override
                public void onFailure(Object errorCode, String responseBody, String message, Context context) {
                    Log.d("Failed \n", message + ":::" + errorCode.toString());
                }
            });
            request.execute();
        }
        if(counter.count<=0) {
            share();
        }
    }

    /**
     * With manual device entry set in the profile, the device id is typed in a dialog and the
     * network and token checks here are skipped; otherwise the network check and the token check
     * with refresh guard doShare.
     */
    private void share() {
        if (profileData.getManualEdit()) {
            getIwbDeviceID();
        }else if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        } else if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
            doShare();
        } else {
            if (profileData.getRefreshToken() != null) {
                try {
                    new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                        @Override
                        public void onSuccessFully(Object data, Context context) {
                            if(profileData.getRoleModified()) {
                                profileData.setFreeVersion(true);
                                profileData.setProfileData(sharedPreferences);
                                Intent intent = new Intent(activity, MainActivity.class);
                                startActivity(intent);
                            }else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        doShare();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailed(Object code, Context context) {
                            doSessionOut();
                        }

                        @Override
                        public void onFailed(Object code, String responseBody, String message, Context context) {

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
     * Dispatches on which list was tapped: in the two document lists a tap toggles a file's
     * selection and, in the browse list, opens a folder; a repository row opens its root; a remote
     * file row acts by the icon that was tapped.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.filesListview:
                nfcTime = new Date().getTime();
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                if (position >= 0 && position < fileList.size()) {
                    Document document = fileList.get(position);
                    String mimeType = document.getMimeType();
                    long fileSize = document.getFileSize();
                    // Files rejected by isUnSupportedShareFiles, isLargerThanSupportedSize or
                    // isMsOfcTempFile ignore taps silently; a long press on them shows the reason.
                    if (Utils.isUnSupportedShareFiles(document.getService(), mimeType)) {

                    } else if (Utils.isLargerThanSupportedSize(fileSize)) {

                    } else if (Utils.isMsOfcTempFile(mimeType, document.getName())) {

                    } else {
                        boolean isSelected = document.getSelected();
                        if (isSelected) {
                            document.setSelected(false);
                            fileSelectedCount--;
                        } else {
                            // At most 10 files can be selected: with 9 selected a tap makes 10,
                            // and the next tap on an unselected file shows the limit message and
                            // returns before the adapter is refreshed. Deselecting lowers the
                            // count and frees a slot.
                            if (fileSelectedCount < 10) {
                                document.setSelected(true);
                                fileSelectedCount++;
                            } else {
                                Utils.showDialog(context, getString(R.string.msg_max_file_to_share));
                                return;
                            }
                        }
                        updateShareBtnDisplay();
                        fileAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.documentListview:
                nfcTime = new Date().getTime();
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                if (position >= 0 && position < fileList.size()) {
                    Document document = fileList.get(position);
                    // Folders open on tap and are never selected; files follow the same selection
                    // rules as in the flat list.
                    if (document.getType().equalsIgnoreCase(Documents.Type.FOLDER.toString())) {

                        currentFolderName.setText(document.getName());
                        Document parentFolder = currentFolder;
                        currentFolder = document;
                        // Linking the opened folder to the one it was opened from builds the chain
                        // that the current-folder area walks back up.
                        currentFolder.setParent(parentFolder);

                        getDocuments(currentToken, currentService, currentFolder, "600");
                    } else if (document.getType().equalsIgnoreCase(Documents.Type.FILE.toString())) {
                        String mimeType = document.getMimeType();
                        long fileSize = document.getFileSize();
                        if (Utils.isUnSupportedShareFiles(document.getService(), mimeType)) {

                        } else if (Utils.isLargerThanSupportedSize(fileSize)) {

                        } else if (Utils.isMsOfcTempFile(mimeType, document.getName())) {

                        } else {
                            boolean isSelected = document.getSelected();
                            if (isSelected) {
                                document.setSelected(false);
                                fileSelectedCount--;
                            } else {
                                if (fileSelectedCount < 10) {
                                    document.setSelected(true);
                                    fileSelectedCount++;
                                } else {
                                    Utils.showDialog(context, getString(R.string.msg_max_file_to_share));
                                    return;
                                }
                            }
                            updateShareBtnDisplay();
                            documentListAdapter.notifyDataSetChanged();

                        }
                    }
                }
                break;
            // position indexes repositoryDataList, which also backs the repository list adapter,
            // so the row and the repository match.
            case R.id.repoListView:
                nfcTime = new Date().getTime();
                browseRepoListView.setVisibility(View.GONE);
                RepositoryData repo = repositoryDataList.get(position);
                currentFolderName.setText(repo.getName());
                currentRepoIcon.setImageResource(repo.getIcon());
                documentListArea.setVisibility(View.VISIBLE);
                currentToken = repo.getToken();
                currentService = repo.getService();
                // Each repository starts at a fresh root Document. cloudService is set here and
                // getDocuments uses it, so browsing a repository goes through this step first.
                currentFolder = new Document("root", "Root");
                cloudService = CloudServiceFactory.getService(currentService);
                getDocuments(currentToken, currentService, currentFolder, "600");
                break;

            // The view passed in tells which icon on the row was tapped: the close icon closes
            // only this file, the operation icon opens the remote control screen for it.
            case R.id.remoteFilesListview:
                int viewId = view.getId();
                RemoteFileItem selectedItem = remoteFileList.get(position);
                if (viewId == R.id.img_remote_close) {
                    if (!NetworkUtils.isActiveNetwork(activity)) {
                        Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
                    } else if (!AuthUtils.isTokenExpired(profileData.getTokenExpiryDate())) {
                        // The single file is wrapped in a one-device list so it goes through the
                        // same remoteCloseFiles path as close-all.
                        ArrayList<RemoteFileDeviceList> remoteFileDeviceLists = new ArrayList<>();
                        RemoteFileDeviceList list = new RemoteFileDeviceList();
                        list.setDeviceId(selectedItem.getDeviceId());
                        list.getRemoteFileItems().add(selectedItem);
                        remoteFileDeviceLists.add(list);
                        remoteCloseFiles(remoteFileDeviceLists);
                    } else {
                        if (profileData.getRefreshToken() != null) {
                            try {
                                new Auth0Login().refreshAccessToken(context, new MobileApiCallbacks() {
                                    @Override
                                    public void onSuccessFully(Object data, Context context) {
                                        if(profileData.getRoleModified()) {
                                            profileData.setFreeVersion(true);
                                            profileData.setProfileData(sharedPreferences);
                                            Intent intent = new Intent(activity, MainActivity.class);
                                            startActivity(intent);
                                        }else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ArrayList<RemoteFileDeviceList> remoteFileDeviceLists = new ArrayList<>();
                                                    RemoteFileDeviceList list = new RemoteFileDeviceList();
                                                    list.setDeviceId(selectedItem.getDeviceId());
                                                    list.getRemoteFileItems().add(selectedItem);
                                                    remoteFileDeviceLists.add(list);
                                                    remoteCloseFiles(remoteFileDeviceLists);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailed(Object code, Context context) {

                                        doSessionOut();
                                    }

                                    @Override
                                    public void onFailed(Object code, String responseBody, String message, Context context) {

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
                } else if (viewId == R.id.img_remote_operation) {
                    if (position >= 0 && position < remoteFileList.size()) {
                        Bundle bundle = new Bundle();
                        // The chosen item is passed as a parcelable under REMOTE_FILE_ITEM, and
                        // the navigation is added to the back stack.
                        bundle.putParcelable("REMOTE_FILE_ITEM", selectedItem);
                        FragmentUtils.goToFragment((AppCompatActivity) getActivity(), R.id.homefragment, new RemoteFileControlFragment(), bundle, new ShareFragment().getClass().getName(), true);

                    }
                }
                break;
        }
    }

    /**
     * A long press shows the item's full name and, for a file that cannot be shared, the reason;
     * an unsupported type or a temp file is reported ahead of the size limit. Folders get no
     * dialog. Returning true consumes the event, so a long press does not also toggle selection.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.filesListview:
                nfcTime = new Date().getTime();
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                if (position >= 0 && position < fileList.size()) {
                    Document document = fileList.get(position);
                    if (document.getType().equalsIgnoreCase(Documents.Type.FILE.toString())) {
                        String mimeType = document.getMimeType();
                        String msg = document.getName();
                        long fileSize = document.getFileSize();
                        if (Utils.isUnSupportedShareFiles(document.getService(), mimeType) || Utils.isMsOfcTempFile(mimeType, document.getName())) {
                            String errmsg = getResources().getString(R.string.error_not_supported_file_type);
                            msg = msg + "\n\n" + errmsg;
                        } else if (Utils.isLargerThanSupportedSize(fileSize)) {
                            String errmsg = getResources().getString(R.string.error_over_max_file_size);
                            msg = msg + "\n\n" + errmsg;
                        }
                        Utils.showDialog(context, msg);
                    }

                }
                break;
            case R.id.documentListview:
                nfcTime = new Date().getTime();
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                if (position >= 0 && position < fileList.size()) {
                    Document document = fileList.get(position);
                    if (document.getType().equalsIgnoreCase(Documents.Type.FILE.toString())) {
                        String mimeType = document.getMimeType();
                        String msg = document.getName();
                        long fileSize = document.getFileSize();
                        if (Utils.isUnSupportedShareFiles(document.getService(), mimeType) || Utils.isMsOfcTempFile(mimeType, document.getName())) {
                            String errmsg = getResources().getString(R.string.error_not_supported_file_type);
                            msg = msg + "\n\n" + errmsg;
                        } else if (Utils.isLargerThanSupportedSize(fileSize)) {
                            String errmsg = getResources().getString(R.string.error_over_max_file_size);
                            msg = msg + "\n\n" + errmsg;
                        }
                        Utils.showDialog(context, msg);
                    }
                }
                break;
            case R.id.remoteFilesListview:
                nfcTime = new Date().getTime();
                KeyboardUtils.hideSoftKeyboard(activity, getView());
                if (position >= 0 && position < remoteFileList.size()) {
                    // For remote files only the file name is shown.
                    String fileName = remoteFileList.get(position).getFileName();
                    Utils.showDialog(context, fileName);
                }
                break;
        }
        return true;
    }

    /**
     * The keyboard's search action runs the same search as the search button; returning false
     * leaves the action to its default handling as well.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchFiles();
        }
        return false;
    }

    /**
     * Shows the flat list and searches for the box's text, or falls back to RECENT when the box is
     * empty; either way fileList is reloaded asynchronously and the selection count restarts at 0.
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
     * Receives the device found by a tap. Device details are stored when present; an mfp is named
     * by its device name, anything else by its agent name. With getDeviceNfcId false the tap is
     * only stored as a background tap for a later share and the progress dialog is hidden; with
     * true it is acted on now: input switching if isNfcForDefaultInputSwitch is set (an mfp gets
     * an error instead), otherwise print for an mfp and share for anything else.
     */
    @Override
    public void nfcSuccess(DeviceDataItem deviceData, NfcData nfcData, Boolean getDeviceNfcId) {
        if (deviceData != null) {
            deviceId = deviceData.getDeviceId();
            deviceIp = deviceData.getNetworkAddress();
            workspaceName = deviceData.getWorkSpaceName();
            workspaceId = deviceData.getWorkSpaceID();
            deviceLocation = deviceData.getLocation();
            deviceType = deviceData.getDeviceType();
            if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
                deviceName = deviceData.getDeviceName();
            }else {
                deviceName = deviceData.getIotAgentName();
            }
        }
        // Stored even when deviceData is null, replacing any earlier tap for every instance.
        ShareFragment.nfcData = nfcData;
        if (!getDeviceNfcId) {
            nfcTime = new Date().getTime();
            // Clearing the arguments keeps a later onViewCreated from reading older device details
            // from them.
            setArguments(null);
            isBackgroundNfcTap = true;
            progressDialogUtils.hideProgressDialog();
        } else {
            if(isNfcForDefaultInputSwitch) {
                if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
                    Utils.showDialog(context, getString(R.string.error_nfc_tap_error_mfp));
                }else {
                    defaultInputSwitchingIfNoFiles(deviceId);
                }
            }else {
                if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
                    printFilesTask(deviceId, ShareFragment.nfcData);
                } else {
                    shareFilesTask(deviceId);
                }
            }
        }
    }

    /**
     * Drops the static tap so a later instance of this screen does not start with it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        nfcData = null;

    }

    /**
     * Loads the stored repository data fresh on each call and keeps only active entries; callers
     * use it after a token refresh to pick up the new token.
     */
    private RepositoryDataList getActiveRepositories() {
        RepositoryDataList repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        return repositoryDataList.getActiveDataList();
    }

    /**
     * Same storage, filtered to initialized repositories; compared with the active list to tell
     * unconfigured from disabled.
     */
    private RepositoryDataList getInitializedRepos() {
        RepositoryDataList repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        return repositoryDataList.getInitializedDataList();
    }


    class RecentCounter {
        int count;
        public ArrayList<Document> documentDataList;
        boolean moreRecentFiles;
        boolean recently_setup;
    }

    /**
     * Requests the recently modified documents of all active repositories in one combined request
     * and fills fileList from the result. The list is cleared first, and the network is checked
     * after the request info is built; with no network or no active repository the list stays
     * empty and a dialog explains why. Failures only hide the progress dialog.
     */
    private void getRecentFiles() {
        fileList.clear();
        fileAdapter.notifyDataSetChanged();

        RepositoryDataList list = repositoryDataList.getActiveDataList();
        List<CloudServiceInfo> cloudServiceInfoList = new ArrayList<CloudServiceInfo>();
        for (RepositoryData repositoryData : list) {
            Service service = repositoryData.getService();
            String token = repositoryData.getToken();
            String tokenExpireAt = repositoryData.getTokenExpireAt();
            // Each active repository contributes its service, token and token expiry, so one
            // request can query every service.
            cloudServiceInfoList.add(new CloudServiceInfo(service, token, tokenExpireAt));
        }
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }
        if (cloudServiceInfoList.size() > 0) {
            String msg = getString(R.string.msg_please_wait);
            progressDialogUtils.showProgressDialog(msg);
            GetAllRecentCloudDocuments request = CloudServiceFactory.getServices().getRecentDocuments(getContext(), cloudServiceInfoList);
            request.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
                @Override
                public void onSuccess(Object data, Context context) {
                    progressDialogUtils.hideProgressDialog();
                    Documents documentsPage = (Documents) data;
                    // A next page that is null or the text null means no more results, and
                    // anything else turns on the more-files label; for example a next page of null
                    // as text leaves moreFiles false.
                    if (documentsPage.getNextPage() != null && !documentsPage.getNextPage().equalsIgnoreCase("null")) {
                        moreFiles = true;
                    } else {
                        moreFiles = false;
                    }
                    List<Document> allDocuments = documentsPage.getDocuments();
                    fileList.clear();
                    for (Document document : allDocuments) {
                        fileList.add(document);
                    }
                    // The list is filled in the callback, and the views are updated through
                    // runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fileList.size() <= 0) {
                                tvNoFoldersFiles.setVisibility(View.VISIBLE);
                                tvNoFoldersFiles.setText(context.getString(R.string.no_files));
                            } else {
                                tvNoFoldersFiles.setVisibility(View.GONE);
                            }
                            fileAdapter.notifyDataSetChanged();
                            updateShareBtnDisplay();
                        }
                    });
                }

                @Override
                public void onFailure(Object errorCode, Context context) {
                    progressDialogUtils.hideProgressDialog();
                }

                @Override
                public void onFailure(Object errorCode, String responseBody, String message, Context context) {
                    progressDialogUtils.hideProgressDialog();
                }

                // Reloads the repository list after a cloud token refresh so the next request uses
                // the stored new token. The active-only list is reloaded, as at startup.
                @Override
                public void onTokenUpdated(Service service, String token, String tokenExpireAt, Context context) {
                    repositoryDataList = getActiveRepositories();
                    Log.d("AuthCloudServiceCallback - ShareFragment", "onTokenUpdated: servce=" + service.toString());
                }
            });
            request.execute();
        } else {
            // With no active repository this dialog replaces the load, and fileList stays cleared.
            Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
        }
    }

    private void displayRecentDocuments(RecentCounter count) {


        DocumentSorter documentSorter = new DocumentSorter();
        documentSorter.sortList(count.documentDataList, 1);
        int icount = 0;

        for (Document documentData : count.documentDataList) {
            icount++;
            if (icount > 300) {
                moreFiles = true;
                break;
            }
            if (count.moreRecentFiles) {
                moreFiles = true;
            } else {
                moreFiles = false;
            }
            fileList.add(documentData);
        }
        if (fileList.size() <= 0) {
            tvNoFoldersFiles.setVisibility(View.VISIBLE);
            if (count.recently_setup) {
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

    /**
     * Same flow as getRecentFiles but with a search query across all active repositories; an empty
     * result shows the no-match text, and here the views are updated directly in the callback.
     */
    private void getSearchFiles(String query) {
        fileList.clear();
        fileAdapter.notifyDataSetChanged();

        RepositoryDataList list = repositoryDataList.getActiveDataList();
        List<CloudServiceInfo> cloudServiceInfoList = new ArrayList<CloudServiceInfo>();
        for (RepositoryData repositoryData : list) {
            Service service = repositoryData.getService();
            String token = repositoryData.getToken();
            String tokenExpireAt = repositoryData.getTokenExpireAt();
            cloudServiceInfoList.add(new CloudServiceInfo(service, token, tokenExpireAt));
        }
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }
        if (cloudServiceInfoList.size() > 0) {
            String msg = getString(R.string.msg_please_wait);
            progressDialogUtils.showProgressDialog(msg);
            SearchAllCloudDocuments request = CloudServiceFactory.getServices().searchDocuments(getContext(), cloudServiceInfoList, query);
            request.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
                @Override
                public void onSuccess(Object data, Context context) {
                    Documents documentsPage = (Documents) data;
                    if (documentsPage.getNextPage() != null && !documentsPage.getNextPage().equalsIgnoreCase("null")) {
                        moreFiles = true;
                    } else {
                        moreFiles = false;
                    }
                    List<Document> allDocuments = documentsPage.getDocuments();
                    fileList.clear();
                    for (Document document : allDocuments) {
                        fileList.add(document);
                    }
                    if (fileList.size() <= 0) {
                        tvNoFoldersFiles.setVisibility(View.VISIBLE);
                        tvNoFoldersFiles.setText(context.getString(R.string.no_match));
                    } else {
                        tvNoFoldersFiles.setVisibility(View.GONE);
                    }
                    fileAdapter.notifyDataSetChanged();
                    updateShareBtnDisplay();
                    // The progress dialog is hidden last, after the list and buttons are updated.
                    progressDialogUtils.hideProgressDialog();
                }

                @Override
                public void onFailure(Object errorCode, Context context) {
                    progressDialogUtils.hideProgressDialog();
                }

                @Override
                public void onFailure(Object errorCode, String responseBody, String message, Context context) {
                    progressDialogUtils.hideProgressDialog();
                }

                @Override
                public void onTokenUpdated(Service service, String token, String tokenExpireAt, Context context) {
                    repositoryDataList = getActiveRepositories();
                    Log.d("AuthCloudServiceCallback - ShareFragment", "onTokenUpdated: servce=" + service.toString());
                }
            });
            request.execute();
        } else {
            Utils.showDialog(context, getString(R.string.error_no_repos_enabled));
        }
    }

    /**
     * Decides which action button shows for the mode. In RECENT, SEARCH and BROWSE close-all is
     * hidden; the share button appears only when fileList holds files, and it is enabled and
     * styled as active only while some file is selected. In CLOSE the share button is hidden and
     * close-all appears only when remoteFileList is not empty. Nothing happens without an
     * activity.
     */
    private void updateShareBtnDisplay() {
        if (activity != null && (displayMode == Display.Mode.SEARCH || displayMode == Display.Mode.RECENT || displayMode == Display.Mode.BROWSE)) {
            btnRemoteClose.setVisibility(View.GONE);
            if (fileList.isFilesAvailable()) {
                btnShare.setVisibility(View.VISIBLE);
                if (fileList.isSelected()) {
                    btnShare.setEnabled(true);
                    btnShare.setTextColor(activity.getColor(R.color.white));
                    btnShare.setBackground(activity.getDrawable(R.drawable.button_enable));
                } else {
                    btnShare.setEnabled(false);
                    btnShare.setTextColor(activity.getColor(R.color.btn_second_selected_color));
                    btnShare.setBackground(activity.getDrawable(R.drawable.decline_button_enable));
                }
            } else {
                btnShare.setVisibility(View.GONE);
            }
        } else if (activity != null && displayMode == Display.Mode.CLOSE) {
            Boolean fileAvailable = false;
            btnShare.setVisibility(View.GONE);
            btnRemoteClose.setVisibility(View.VISIBLE);
            btnRemoteClose.setEnabled(true);
            if (remoteFileList.size() > 0) {
                btnRemoteClose.setVisibility(View.VISIBLE);
            } else {
                btnRemoteClose.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Picks the target device. Without a stored tap, it asks MainActivity to load NFC data when
     * the profile holds an NFC setting for a display or an mfp, or else shows the share dialog.
     * With a stored tap younger than the limit, it sends to that device: print for an mfp, share
     * otherwise.
     */
    private void doShare() {
        if (nfcData == null) {
            if (!profileData.getNfcForDisplay().isEmpty() || !profileData.getNfcForMfp().isEmpty()) {
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).loadNFCdata();
                }
            } else {
                if (!Utils.isDialogShowing()) {
                    Utils.showShareDialog(context);
                }
            }
        } else {
            // Whole minutes since nfcTime, by integer division: 15 minutes 59 seconds gives 15 and
            // the tap is reused; 16 minutes gives 16, so the tap is dropped and the share dialog
            // shown instead. Reusing the tap restarts the window.
            long secs = (new Date().getTime() - nfcTime) / 1000;
            long mins = secs / 60;
            if (mins > 15) {
                nfcData = null;
                isBackgroundNfcTap = false;
                if (!Utils.isDialogShowing()) {
                    Utils.showShareDialog(context);
                }
            } else {
                nfcTime = new Date().getTime();
                if (deviceType != null && deviceType.equalsIgnoreCase("mfp")) {
                    printFilesTask(deviceId, nfcData);
                } else {
                    shareFilesTask(deviceId);
                }
            }
        }
    }

    /**
     * Public hook that drops the stored tap and the launch arguments, but only for a background
     * tap; a tap acted on at once is left alone.
     */
    public void clearNfcData() {
        if (isBackgroundNfcTap) {
            nfcData = null;
            setArguments(null);
            isBackgroundNfcTap = false;
        }
    }

    /**
     * Asks for a device id in a dialog prefilled from the preferences key IWBDevioceId, which
     * reads and writes here use as spelled. OK with an empty field does nothing and keeps the
     * dialog open; otherwise the id is saved with a synchronous commit and the files are shared to
     * it, so this path shares and never prints.
     */
    private void getIwbDeviceID() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = alert.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.iwb_deviceid_prompt_dialog, null);
        final EditText edtDeviceId = (EditText) dialogLayout.findViewById(R.id.iwbDeviceId);
        String iwbDeviceid = sharedPreferences.getString("IWBDevioceId", "");
        edtDeviceId.setText(iwbDeviceid);

        Button ok = (Button) dialogLayout.findViewById(R.id.deviceOkBtn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String deviceId = edtDeviceId.getText().toString();
                if (deviceId != null && !deviceId.equalsIgnoreCase("")) {
                    alertDialog.dismiss();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("IWBDevioceId", deviceId);
                    editor.commit();
                    shareFilesTask(deviceId);
                }
            }
        });

        alertDialog.setView(dialogLayout);
        alertDialog.show();

    }

    /**
     * Builds three lists in step with the selected documents, so entry i of the token, refresh
     * token and email lists belongs to document i, each looked up by the document's service. If
     * any selected document cannot be printed from its service, one dialog is shown and nothing is
     * sent; nothing is sent either when no document is selected.
     */
    private void printFilesTask(String deviceId, NfcData nfcData) {
        String authToken = profileData.getAuth0Token();
        List<Document> documentDataList = fileList.getSelectedDocuments();
        List<String> tokenList = new ArrayList<String>();
        List<String> serviceAccountFileList = new ArrayList<String>();
        List<String> accountEmailList = new ArrayList<String>();

        Boolean isFileTypeError = false;

        for (Document documentData : documentDataList) {
            RepositoryData repoData = repositoryDataList.getRepositoryData(documentData.getService());
            String repositoryToken = repoData.getToken();
            // The repository's refresh token is what the request receives in its
            // service-account-file list.
            String serviceAccountFile = repoData.getRefreshToken();
            String accountEmail = repoData.getAccountEmail();
            tokenList.add(repositoryToken);
            serviceAccountFileList.add(serviceAccountFile);
            accountEmailList.add(accountEmail);

            String mimeType = documentData.getMimeType();
            if (Utils.isUnSupportedPrintCloudFiles(documentData.getService(), mimeType)) {
                isFileTypeError = true;
            }
        }
        if (isFileTypeError) {
            Utils.showDialog(context, getString(R.string.error_unsupported_file_for_print_from_share));
        } else if (documentDataList.size() > 0) {
            printFileTaskImpl(authToken, tokenList, serviceAccountFileList, accountEmailList, documentDataList, deviceId, nfcData);
        }
    }

    /**
     * Sends the selected documents with the printcontent operation, the workspace and device
     * details, and print settings read from preferences. On success it opens the print success
     * screen with the device details, the file list and the stored tap; on failure it maps the
     * error to a dialog.
     */
    private void printFileTaskImpl(String authToken, final List<String> tokenList, final List<String> refreshTokenList, final List<String> accountEmailList, final List<Document> documentDataList, String deviceId, NfcData nfcData) {
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        } else {
            // A tap used straight away is cleared here, while a background tap is kept for later
            // jobs.
            if (!isBackgroundNfcTap) {
                ShareFragment.nfcData = null;
            }
            String msg = getString(R.string.msg_please_wait);
            PrintFromCloudProperties printFromCloudProperties = new PrintFromCloudProperties(sharedPreferences, context);
            GetShareFilesTask getShareFilesTask = new GetShareFilesTask(context, authToken, tokenList, refreshTokenList, accountEmailList, documentDataList, deviceId, workspaceName, workspaceId, deviceIp, "printcontent", printFromCloudProperties);
            getShareFilesTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object data, Context context) {
                    Log.d("success", data.toString());

                    if (getActivity() != null) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        PrintFromCloudSuccessFragment printFromCloudSuccessFragment = new PrintFromCloudSuccessFragment();
                        ft.addToBackStack(printFromCloudSuccessFragment.getClass().getName());
                        Bundle bundle = new Bundle();
                        ArrayList<Document> fileListToDisplay = new ArrayList<>();
                        for (int i = 0; i < documentDataList.size(); i++) {
                            Document fileData = documentDataList.get(i);
                            // Files are deselected before being handed on, so they appear
                            // unselected when this screen is shown again.
                            fileData.setSelected(false);
                            fileListToDisplay.add(documentDataList.get(i));
                            if (i == 10)
                                return;
                        }
                        bundle.putString("Name", deviceName);
                        bundle.putString("Location", deviceLocation);
                        bundle.putParcelableArrayList("FileList", fileListToDisplay);
                        bundle.putString("DeviceId", ShareFragment.this.deviceId);

                        // Because of the clearing above, this is null unless the tap was a
                        // background tap.
                        bundle.putParcelable("NfcData", ShareFragment.nfcData);
                        bundle.putBoolean("IsBackgrounfTapNfc", isBackgroundNfcTap);
                        bundle.putString("WorkspaceName", workspaceName);
                        bundle.putString("WorkspaceId", workspaceId);
                        printFromCloudSuccessFragment.setArguments(bundle);
                        ft.replace(R.id.homefragment, printFromCloudSuccessFragment, new ShareFragment().getClass().getName());
                        ft.commitAllowingStateLoss();
                    }
                }

                @Override
                public void onFailed(Object errorCode, Context context) {
                    if (errorCode != null) {
                        Log.d("Failed", errorCode.toString());
                        // Volley network and no-connection errors get the network dialog; any
                        // other or missing error gets the generic server error.
                        if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                        } else {
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                        }
                    } else {
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                    }
                }

                @Override
                public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                    Log.d("Failed \n", responseBody + "::" + message + ":::" + errorCode.toString());
                    // The response body carries a result code that picks the message, and codes
                    // not listed get the generic server error. A 500 first runs the
                    // maintenance-info request, whose callback then reads the profile's mode to
                    // choose between the maintenance notice and the generic error; a 503 reads the
                    // mode already stored.
                    switch (responseBody) {
                        case "17":
                        case "21":
                            Utils.showDialog(context, context.getString(R.string.error_get_device_info_failed));
                            break;
                        case "20":
                            Utils.showDialog(context, context.getString(R.string.error_nfc_data_empty_or_incorrect));
                            break;
                        case "30":
                        case "38":
                            Utils.showDialog(context, context.getString(R.string.error_unsupported_device_type));
                            break;
                        case "32":
                        case "34":
                        case "40":
                        case "42":
                        case "44":
                        case "46":
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            break;
                        case "401":
                            Utils.showDialog(context, context.getString(R.string.error_Unauthorized));
                            break;
                        case "500": {
                            GetMaintenanceInfo getMaintenanceInfo = new GetMaintenanceInfo(context, true);
                            getMaintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                                @Override
                                public void onSuccessFully(Object data, Context context) {
                                    Log.d("GETMAINTENANCEINFO success", data.toString());
                                    if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                        Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                                    } else {
                                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                    }
                                }

                                @Override
                                public void onFailed(Object errorCode, Context context) {
                                    if (errorCode != null) {
                                        Log.d("GETMAINTENANCEINFO Failed", errorCode.toString());
                                        if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                                            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                                        } else {
                                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                        }
                                    } else {
                                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                    }
                                }

                                @Override
                                public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                                    Log.d("GETMAINTENANCEINFO Failed", responseBody + "::" + message + ":::" + errorCode.toString());
                                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                }
                            });
                            getMaintenanceInfo.execute();
                            break;
                        }
                        case "95":
                            // The server's message is formatted into the agent-not-connected text.
                            Utils.showDialog(context, String.format(context.getString(R.string.error_agent_not_connected), message));
                            break;
                        case "503": {
                            if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                            } else {
                                Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            }
                            break;
                        }
                        default:
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                    }
                }
            });
            getShareFilesTask.execute();
        }
    }

    /**
     * Logs the user out through Auth0Login; used whenever the account token cannot be refreshed.
     */
    private void doSessionOut() {
        Auth0Login auth0Login = new Auth0Login();
        auth0Login.logout(context);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Shows the more-files label only while the last row is visible, the list is not empty and
     * moreFiles is set. Example: 40 rows with rows 30 to 39 visible gives 30 plus 10 equals 40,
     * the bottom. RECENT and SEARCH use the files text, BROWSE the folders-and-files text.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        if (((firstVisibleItem + visibleItemCount) == totalItemCount) && totalItemCount != 0) {
            if (moreFiles) {
                moreFolderFiles.setVisibility(View.VISIBLE);
                if (displayMode == Display.Mode.RECENT || displayMode == Display.Mode.SEARCH) {
                    moreFolderFiles.setText(getString(R.string.more_files));
                } else {
                    moreFolderFiles.setText(getString(R.string.more_folders_files));
                }
            } else {
                moreFolderFiles.setVisibility(View.GONE);
            }
        } else {
            moreFolderFiles.setVisibility(View.GONE);
        }

    }

    /**
     * Groups the listed remote files by device id, keeping first-seen order, so one close request
     * goes to each device. Example: A on device 1, B on device 2 and C on device 1 give two
     * groups, device 1 with A and C and device 2 with B. Each item scans the groups built so far.
     */
    private void remoteCloseAllFiles() {
        ArrayList<RemoteFileItem> allRemoteFiles = new ArrayList<>();
        ArrayList<RemoteFileDeviceList> remoteFileDeviceLists = new ArrayList<>();
        for (RemoteFileItem item : remoteFileList) {
            Boolean isEntryCreated = false;
            allRemoteFiles.add(item);

            for (RemoteFileDeviceList list : remoteFileDeviceLists) {
                if (list.getDeviceId().equals(item.getDeviceId())) {
                    list.getRemoteFileItems().add(item);
                    isEntryCreated = true;
                    break;
                }
            }
            if (!isEntryCreated) {
                RemoteFileDeviceList remoteFileDeviceList = new RemoteFileDeviceList();
                remoteFileDeviceList.setDeviceId(item.getDeviceId());
                remoteFileDeviceList.getRemoteFileItems().add(item);
                remoteFileDeviceLists.add(remoteFileDeviceList);
            }
        }
        remoteCloseFiles(remoteFileDeviceLists);
    }

    /**
     * Sends one close request per device group, sharing a count of outstanding requests so the
     * progress dialog is hidden and the list reloaded only after the last answer. Example: two
     * groups start the count at 2; the first success leaves 1 and the dialog up, the second brings
     * 0, hides it and reloads from local storage. Failures also count down but show an error
     * instead of reloading.
     */
    private void remoteCloseFiles(ArrayList<RemoteFileDeviceList> remoteFileDeviceList) {

        String authToken = profileData.getAuth0Token();
        String msg = getString(R.string.msg_please_wait);
        class Counter {
            int count;
        }

        Counter counter = new Counter();
        counter.count = remoteFileDeviceList.size();
        for (RemoteFileDeviceList list : remoteFileDeviceList) {
            // The progress dialog is shown once per group; it is hidden only when the count
            // reaches 0.
            progressDialogUtils.showProgressDialog(msg);
            RemoteCloseTask remoteCloseTask = new RemoteCloseTask(context, authToken, list);
            remoteCloseTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object data, Context context) {
                    Log.d("RemoteClose Success", "");
                    // Successful results give session ids whose local records are deleted, so
                    // getRemoteFiles no longer lists them; a cast or storage error is only
                    // printed, and the count still goes down.
                    try {
                        ArrayList<RemoteOpItem> remoteOpItemList = (ArrayList<RemoteOpItem>) data;
                        ArrayList<String> closeSessions = new ArrayList<>();
                        for (RemoteOpItem item : remoteOpItemList) {
                            if (!item.getError()) {
                                String sessionId = item.getSessionId();
                                if (!sessionId.isEmpty()) {
                                    closeSessions.add(sessionId);
                                }
                            }
                        }
                        if (closeSessions.size() > 0) {
                            new RemoteCloseFiles(context).deleteCloseFiles(closeSessions);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    counter.count--;
                    if (counter.count <= 0) {
                        progressDialogUtils.hideProgressDialog();
                    }
                    // Only the first result's error code is checked: 101 shows the
                    // agent-not-connected text with its error string, and otherwise the last
                    // answer reloads the list.
                    if (data != null && !data.toString().isEmpty()) {
                        ArrayList<RemoteOpItem> remoteOpItemList = (ArrayList<RemoteOpItem>) data;
                        if (remoteOpItemList.size() > 0 && remoteOpItemList.get(0) != null) {
                            if (remoteOpItemList.get(0).errorCode.equalsIgnoreCase("101")) {
                                Utils.showDialog(context, String.format(context.getString(R.string.error_agent_not_connected), remoteOpItemList.get(0).errorStr));
                            } else if (counter.count <= 0) {
                                getRemoteFiles();
                            }
                        }
                    }
                }

                @Override
                public void onFailed(Object errorCode, Context context) {
                    counter.count--;
                    if (counter.count <= 0) {
                        progressDialogUtils.hideProgressDialog();
                    }
                    if (errorCode != null) {
                        Log.d("RemoteClose Failed", errorCode.toString());
                        if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                        } else {
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                        }
                    } else {
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                    }
                }

                @Override
                public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                    counter.count--;
                    if (counter.count <= 0) {
                        progressDialogUtils.hideProgressDialog();
                    }
                    Log.d("Failed \n", responseBody + "::" + message + ":::" + errorCode.toString());
                    switch (responseBody) {

                        case "30":
                        case "38":
                            Utils.showDialog(context, context.getString(R.string.error_unsupported_device_type));
                            break;
                        case "32":
                        case "34":
                        case "40":
                        case "42":
                        case "44":
                        case "46":
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            break;
                        case "401":
                            Utils.showDialog(context, context.getString(R.string.error_Unauthorized));
                            break;
                        case "500": {
                            GetMaintenanceInfo getMaintenanceInfo = new GetMaintenanceInfo(context, true);
                            getMaintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                                @Override
                                public void onSuccessFully(Object data, Context context) {
                                    Log.d("GETMAINTENANCEINFO success", data.toString());
                                    if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                        Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                                    } else {
                                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                    }
                                }

                                @Override
                                public void onFailed(Object errorCode, Context context) {
                                    if (errorCode != null) {
                                        Log.d("GETMAINTENANCEINFO Failed", errorCode.toString());
                                        if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                                            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                                        } else {
                                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                        }
                                    } else {
                                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                    }
                                }

                                @Override
                                public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                                    Log.d("GETMAINTENANCEINFO Failed", responseBody + "::" + message + ":::" + errorCode.toString());
                                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                }
                            });
                            getMaintenanceInfo.execute();
                            break;
                        }
                        case "503": {
                            if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                            } else {
                                Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            }
                            break;
                        }
                        default:
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                    }
                }
            });
            remoteCloseTask.execute();
        }
    }
    /**
     * Sends one input-switch request for the given device, used when no remote files are listed or
     * a tap asked for it. Success only hides the progress dialog, since no local records are
     * deleted on this path. Errors map to the same dialogs as the other device calls, plus codes
     * 101 and 114.
     */
    private void defaultInputSwitchingIfNoFiles(String deviceId) {
        String authToken = profileData.getAuth0Token();
        String msg = getString(R.string.msg_please_wait);
        progressDialogUtils.showProgressDialog(msg);
        DefaultInputSwitchTask defaultInputSwitchTask = new DefaultInputSwitchTask(context, authToken, deviceId, false);
        defaultInputSwitchTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
            @Override
            public void onResponse(Object data, Context context) {
                Log.d("Default Input Switching Success", "");
                progressDialogUtils.hideProgressDialog();

            }

            @Override
            public void onFailed(Object errorCode, Context context) {
                progressDialogUtils.hideProgressDialog();
                if (errorCode != null) {
                    Log.d("Default Input Switching Failed", errorCode.toString());
                    if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                        Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                    } else {
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                    }
                } else {
                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                }
            }

            @Override
            public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                progressDialogUtils.hideProgressDialog();
                Log.d("Default Input Switching Failed \n", responseBody + "::" + message + ":::" + errorCode.toString());
                switch (responseBody) {
                    case "101":
                        Utils.showDialog(context, String.format(context.getString(R.string.error_agent_not_connected), message));
                        break;

                    case "114":
                        Utils.showDialog(context, context.getString(R.string.error_display_info_not_configured));
                        break;

                    case "30":
                    case "38":
                        Utils.showDialog(context, context.getString(R.string.error_unsupported_device_type));
                        break;
                    case "32":
                    case "34":
                    case "40":
                    case "42":
                    case "44":
                    case "46":
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                        break;
                    case "401":
                        Utils.showDialog(context, context.getString(R.string.error_Unauthorized));
                        break;
                    case "500": {
                        GetMaintenanceInfo getMaintenanceInfo = new GetMaintenanceInfo(context, true);
                        getMaintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                            @Override
                            public void onSuccessFully(Object data, Context context) {
                                Log.d("GETMAINTENANCEINFO success", data.toString());
                                if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                    Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                                } else {
                                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                }
                            }

                            @Override
                            public void onFailed(Object errorCode, Context context) {
                                if (errorCode != null) {
                                    Log.d("GETMAINTENANCEINFO Failed", errorCode.toString());
                                    if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                                        Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                                    } else {
                                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                    }
                                } else {
                                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                }
                            }

                            @Override
                            public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                                Log.d("GETMAINTENANCEINFO Failed", responseBody + "::" + message + ":::" + errorCode.toString());
                                Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            }
                        });
                        getMaintenanceInfo.execute();
                        break;
                    }
                    case "503": {
                        if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                            Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                        } else {
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                        }
                        break;
                    }
                    default:
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                }
            }
        });
        defaultInputSwitchTask.execute();
    }

    /**
     * Switches the input back on every agent device recorded in local storage, one request each,
     * with a shared outstanding count. Each success deletes that device's input-switched records,
     * and when the last answer is a success it hides the progress dialog and reloads the remote
     * file list; failures count down and show an error without reloading.
     */
    private void defaultInputSwitching() {
        String authToken = profileData.getAuth0Token();
        String msg = getString(R.string.msg_please_wait);
        RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
        agentDeviceIds = remoteCloseFiles.getAgentId();

        class Counter {
            int count;
        }

        Counter counter = new Counter();
        counter.count = agentDeviceIds.size();

        for (int i = 0; i < agentDeviceIds.size(); i++) {
            // deviceId is a fresh local on each pass, so each callback deletes the records of its
            // own device.
            String deviceId = agentDeviceIds.get(i);
            progressDialogUtils.showProgressDialog(msg);
            DefaultInputSwitchTask defaultInputSwitchTask = new DefaultInputSwitchTask(context, authToken, deviceId, false);
            defaultInputSwitchTask.registerOnFinishCallBackListener(new MarvelApiCallbacks() {
                @Override
                public void onResponse(Object data, Context context) {
                    Log.d("Default Input Switching Success", "");
                    new RemoteCloseFiles(context).deleteInputSwitchedFiles(deviceId);
                    counter.count--;
                    if (counter.count <= 0) {
                        progressDialogUtils.hideProgressDialog();
                        getRemoteFiles();
                    }
                }

                @Override
                public void onFailed(Object errorCode, Context context) {
                    counter.count--;
                    if (counter.count <= 0) {
                        progressDialogUtils.hideProgressDialog();
                    }
                    if (errorCode != null) {
                        Log.d("Default Input Switching Failed", errorCode.toString());
                        if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                        } else {
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                        }
                    } else {
                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                    }
                }

                @Override
                public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                    counter.count--;
                    if (counter.count <= 0) {
                        progressDialogUtils.hideProgressDialog();
                    }
                    Log.d("Default Input Switching Failed \n", responseBody + "::" + message + ":::" + errorCode.toString());
                    switch (responseBody) {
                        case "101":
                            Utils.showDialog(context, String.format(context.getString(R.string.error_agent_not_connected), message));
                            break;

                        case "114":
                            Utils.showDialog(context, context.getString(R.string.error_display_info_not_configured));
                            break;

                        case "30":
                        case "38":
                            Utils.showDialog(context, context.getString(R.string.error_unsupported_device_type));
                            break;
                        case "32":
                        case "34":
                        case "40":
                        case "42":
                        case "44":
                        case "46":
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            break;
                        case "401":
                            Utils.showDialog(context, context.getString(R.string.error_Unauthorized));
                            break;
                        case "500": {
                            GetMaintenanceInfo getMaintenanceInfo = new GetMaintenanceInfo(context, true);
                            getMaintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                                @Override
                                public void onSuccessFully(Object data, Context context) {
                                    Log.d("GETMAINTENANCEINFO success", data.toString());
                                    if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                        Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                                    } else {
                                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                    }
                                }

                                @Override
                                public void onFailed(Object errorCode, Context context) {
                                    if (errorCode != null) {
                                        Log.d("GETMAINTENANCEINFO Failed", errorCode.toString());
                                        if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                                            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                                        } else {
                                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                        }
                                    } else {
                                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                    }
                                }

                                @Override
                                public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                                    Log.d("GETMAINTENANCEINFO Failed", responseBody + "::" + message + ":::" + errorCode.toString());
                                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                }
                            });
                            getMaintenanceInfo.execute();
                            break;
                        }
                        case "503": {
                            if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                            } else {
                                Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            }
                            break;
                        }
                        default:
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                    }
                }
            });
            defaultInputSwitchTask.execute();
        }
    }

    /**
     * Builds the parallel token, refresh token and email lists for the selected documents, then
     * shares them, first asking how some documents should open. The prompt appears when a selected
     * file matches isGsuiteFilesSupport while isGSuiteLogin is true, or is365doc while it is
     * false, and the profile's share setup is Prompt; if several documents match, the last one's
     * texts are used.
     */
    private void shareFilesTask(String deviceId) {
        String authToken = profileData.getAuth0Token();
        List<Document> documentDataList = fileList.getSelectedDocuments();
        List<String> tokenList = new ArrayList<String>();
        List<String> serviceAccountFileList = new ArrayList<String>();
        List<String> accountEmailList = new ArrayList<String>();
        String alertTitle = "";
        String msgOpt1 = "";
        String msgOpt2 = "";

        boolean msOnlineAppFiles = false;
        boolean gDriveAppFiles = false;

        for (Document documentData : documentDataList) {
            RepositoryData repoData = repositoryDataList.getRepositoryData(documentData.getService());
            String repositoryToken = repoData.getToken();
            String serviceAccountFile = repoData.getRefreshToken();
            String accountEmail = repoData.getAccountEmail();

            if (Utils.isGsuiteFilesSupport(documentData.getService(), documentData.getMimeType())) {
                if (Utils.isGSuiteLogin(context)) {
                    gDriveAppFiles = true;
                    alertTitle = getString(R.string.alert_info_share_to_dsiplay);
                    msgOpt1 = getString(R.string.msg_alert_share_to_display_opt1);
                    msgOpt2 = getString(R.string.msg_alert_share_to_display_opt2);
                }
            }
            if (Utils.is365doc(documentData.getService(), documentData.getMimeType())) {
                if (!Utils.isGSuiteLogin(context)) {
                    msOnlineAppFiles = true;
                    alertTitle = getString(R.string.alert_info_share_to_dsiplay_365);
                    msgOpt1 = getString(R.string.msg_alert_share_to_display_365_opt1);
                    msgOpt2 = getString(R.string.msg_alert_share_to_display_365_opt2);
                }
            }
            // Entries are added for every selected document, matched or not, so the lists stay in
            // step with documentDataList.
            tokenList.add(repositoryToken);
            serviceAccountFileList.add(serviceAccountFile);
            accountEmailList.add(accountEmail);
        }
        if (documentDataList.size() > 0) {
            // The setup text is compared ignoring case. After a choice made with the switch on,
            // the setup holds the chosen option instead of Prompt, so later shares skip the dialog
            // and go straight to shareFileTaskImpl.
            if ((msOnlineAppFiles || gDriveAppFiles) && profileData.getShareToDisplaySetup().equalsIgnoreCase("Prompt")) {
                // Any progress dialog is hidden so the prompt is usable; each button shows it
                // again before sending.
                progressDialogUtils.hideProgressDialog();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(alertTitle)
                        .setView(R.layout.share_to_display_selection)
                        .setPositiveButton(msgOpt2, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The positive button, with the second option text, stores
                                // browseredit, and the negative button, with the first, stores
                                // viewonly; the option is saved with the profile before sending.
                                profileData.setShareGDocOption("browseredit");
                                if (profileData.isAlwaysSelected()) {
                                    profileData.setShareToDisplaySetup(profileData.getShareGDocOption());
                                }
                                profileData.setProfileData(sharedPreferences);
                                progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
                                shareFileTaskImpl(authToken, tokenList, serviceAccountFileList, accountEmailList, documentDataList, deviceId);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(msgOpt1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                profileData.setShareGDocOption("viewonly");
                                if (profileData.isAlwaysSelected()) {
                                    profileData.setShareToDisplaySetup(profileData.getShareGDocOption());
                                }
                                profileData.setProfileData(sharedPreferences);
                                progressDialogUtils.showProgressDialog(R.string.msg_please_wait);
                                shareFileTaskImpl(authToken, tokenList, serviceAccountFileList, accountEmailList, documentDataList, deviceId);
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                dialog.show();
                // The buttons and the switch exist only once the dialog is shown, so they are
                // adjusted after show.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);

                shareToDisplaySelection = dialog.findViewById(R.id.switchSelect);
                // The switch starts unchecked each time; onCheckedChanged stores its state as the
                // always flag the buttons read.
                shareToDisplaySelection.setChecked(false);
                shareToDisplaySelection.setOnCheckedChangeListener(this);
            } else {

                shareFileTaskImpl(authToken, tokenList, serviceAccountFileList, accountEmailList, documentDataList, deviceId);
            }
        }
    }

    /**
     * Saves the switch state straight to the profile, so it is already stored when a prompt button
     * reads isAlwaysSelected.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switchSelect:
                if (shareToDisplaySelection.isChecked()) {
                    profileData.setAlwaysSelected(true);
                    profileData.setProfileData(sharedPreferences);
                } else {
                    profileData.setAlwaysSelected(false);
                    profileData.setProfileData(sharedPreferences);
                }
                break;
        }
    }

    /**
     * Sends the selected documents with the showcontent operation and the device details. On
     * success it opens the shared-files screen with the device and workspace names and the file
     * list, and sets displayMode to CLOSE so that coming back here shows the remote file list.
     * Errors map to dialogs; the two-argument failure shows the unsupported-device text for
     * anything but a network error.
     */
    private void shareFileTaskImpl(String authToken, final List<String> tokenList, final List<String> refreshTokenList, final List<String> accountEmailList, final List<Document> documentDataList, String deviceId) {
        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
        } else {
            // As in the print path, a tap used straight away is cleared here and a background tap
            // kept.
            if (!isBackgroundNfcTap) {
                nfcData = null;
            }
            GetShareFilesTask getShareFilesTask = new GetShareFilesTask(context, authToken, tokenList, refreshTokenList, accountEmailList, documentDataList, deviceId, workspaceName, workspaceId, deviceIp, "showcontent");
            getShareFilesTask.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                @Override
                public void onSuccessFully(Object data, Context context) {
                    Log.d("success", data.toString());
                    final ArrayList deviceNotificationList = (ArrayList) data;
                    // Launch arguments are dropped so a returning view does not reapply an older
                    // mode or device from them.
                    setArguments(null);

                    if (getActivity() != null) {
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ShareFilesFragment shareFilesFragment = new ShareFilesFragment();
                        String fragmentName = shareFilesFragment.getClass().getName();
                        ft.addToBackStack(fragmentName);
                        Bundle bundle = new Bundle();
                        ArrayList<Document> fileListToDisplay = new ArrayList<>();
                        for (int i = 0; i < documentDataList.size(); i++) {
                            Document fileData = documentDataList.get(i);
                            fileData.setSelected(false);
                            fileListToDisplay.add(documentDataList.get(i));
                            if (i == 10)
                                return;
                        }
                        bundle.putString("DeviceName", deviceName);

                        bundle.putString("WorkspaceName", workspaceName);
                        bundle.putParcelableArrayList("FileList", fileListToDisplay);
                        shareFilesFragment.setArguments(bundle);
                        displayMode = Display.Mode.CLOSE;
                        ft.replace(R.id.homefragment, shareFilesFragment, fragmentName);
                        ft.commitAllowingStateLoss();
                    }
                }

                @Override
                public void onFailed(Object errorCode, Context context) {
                    if (errorCode != null) {
                        Log.d("Failed", errorCode.toString());
                        if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                        } else {
                            Utils.showDialog(context, context.getString(R.string.error_unsupported_device_type));
                        }
                    } else {
                        Utils.showDialog(context, context.getString(R.string.error_unsupported_device_type));
                    }
                }

                @Override
                public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                    Log.d("Failed \n", responseBody + "::" + message + ":::" + errorCode.toString());
                    switch (responseBody) {
                        case "17":
                        case "21":
                            Utils.showDialog(context, context.getString(R.string.error_get_device_info_failed));
                            break;
                        case "20":
                            Utils.showDialog(context, context.getString(R.string.error_nfc_data_empty_or_incorrect));
                            break;
                        case "30":
                        case "38":
                            Utils.showDialog(context, context.getString(R.string.error_unsupported_device_type));
                            break;
                        case "32":
                        case "34":
                        case "40":
                        case "42":
                        case "44":
                        case "46":
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            break;
                        case "401":
                            Utils.showDialog(context, context.getString(R.string.error_Unauthorized));
                            break;
                        case "500": {
                            GetMaintenanceInfo getMaintenanceInfo = new GetMaintenanceInfo(context, true);
                            getMaintenanceInfo.registerOnFinishCallBackListener(new MobileApiCallbacks() {
                                @Override
                                public void onSuccessFully(Object data, Context context) {
                                    Log.d("GETMAINTENANCEINFO success", data.toString());
                                    if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                        Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                                    } else {
                                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                    }
                                }

                                @Override
                                public void onFailed(Object errorCode, Context context) {
                                    if (errorCode != null) {
                                        Log.d("GETMAINTENANCEINFO Failed", errorCode.toString());
                                        if (errorCode instanceof NetworkError || errorCode instanceof NoConnectionError) {
                                            Utils.showNetworkErrorDialog(context, context.getString(R.string.msg_network_failure));
                                        } else {
                                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                        }
                                    } else {
                                        Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                    }
                                }

                                @Override
                                public void onFailed(Object errorCode, String responseBody, String message, Context context) {
                                    Log.d("GETMAINTENANCEINFO Failed", responseBody + "::" + message + ":::" + errorCode.toString());
                                    Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                                }
                            });
                            getMaintenanceInfo.execute();
                            break;
                        }
                        // Codes 59 and 101 both show the agent-not-connected text with the server
                        // message.
                        case "59":
                        case "101":
                            Utils.showDialog(context, String.format(context.getString(R.string.error_agent_not_connected), message));
                            break;
                        case "503": {
                            if (profileData.getmMode() != null && profileData.getmMode().equalsIgnoreCase("MAINTENANCE")) {
                                Utils.showMaintenanceInfo(context, context.getString(R.string.maintenance_info));
                            } else {
                                Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                            }
                            break;
                        }
                        default:
                            Utils.showDialog(context, context.getString(R.string.error_unexpected_server_error_connecting_to_iot_hub));
                    }
                }
            });
            getShareFilesTask.execute();
        }
    }

    /**
     * Loads one folder of the browsed repository through cloudService, which a repository tap must
     * already have set. With no network it returns before touching the list; otherwise it clears
     * fileList, shows progress, and on success fills the list with folders before files, up to 600
     * entries. Failures only hide the progress dialog, leaving the list empty.
     */
    private void getDocuments(String cloudToken, Service service, Document document, String perPage) {

        // Focusing the root keeps the back-key listener from onResume working after the list
        // changes.
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
        }

        if (!NetworkUtils.isActiveNetwork(activity)) {
            Utils.showNetworkErrorDialog(context, getString(R.string.msg_network_failure));
            return;
        }

        moreFiles = false;
        String msg = getString(R.string.msg_please_wait);
        fileList.clear();
        fileAdapter.notifyDataSetChanged();
        documentListAdapter.notifyDataSetChanged();
        progressDialogUtils.showProgressDialog(msg);
        GetCloudDocuments request = cloudService.getDocuments(context, cloudToken, document);
        request.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
            @Override
            public void onSuccess(Object data, Context context) {
                Log.d("files", data.toString());
                Documents documentsPage = (Documents) data;
                if (documentsPage.getNextPage() != null && !documentsPage.getNextPage().equalsIgnoreCase("null")) {
                    moreFiles = true;
                } else {
                    moreFiles = false;
                }
                List<Document> documentList = documentsPage.getDocuments();
                ArrayList<Document> orderedDocumentList = new ArrayList<Document>();
                int fileCount = 0;

                fileList.clear();
                // Loading a folder drops any selection from the previous one, so the count
                // restarts at 0.
                fileSelectedCount = 0;
                // For an empty folder the progress dialog is hidden here as well as at the end.
                if (documentList.size() == 0) {
                    progressDialogUtils.hideProgressDialog();
                    tvNoFoldersFiles.setVisibility(View.VISIBLE);
                    tvNoFoldersFiles.setText(context.getString(R.string.no_files_folders));
                } else {
                    tvNoFoldersFiles.setVisibility(View.GONE);
                }
                for (Document document : documentList) {
                    // Each document is tagged with the service it was loaded from, which the share
                    // and print paths later use to find its repository and token.
                    document.setService(service);
                    if (document.getType().equalsIgnoreCase(Documents.Type.FOLDER.toString())) {
                        orderedDocumentList.add(0, document);
                    } else {
                        orderedDocumentList.add(document);
                    }
                }
                // After sorting, findIndexOfFirstFile gives where files start, or -1 when there
                // are none; the entries before it are folders.
                DocumentSorter documentSorter = new DocumentSorter();
                documentSorter.sortList(orderedDocumentList, 0);
                int index = documentSorter.findIndexOfFirstFile(orderedDocumentList);
                if (index == -1) {
                    for (Document dcmt : orderedDocumentList) {
                        fileCount++;
                        if (fileCount > 600) {
                            moreFiles = true;
                            break;
                        }
                        fileList.add(dcmt);
                    }
                } else {
                    // folders first, then files; at most 600 entries in total
                    int nCount = 0;
                    // Both loops share nCount, so the cap is on the total. Example: 650 entries
                    // with 100 folders add all 100 folders and 500 files; the 601st entry sets
                    // moreFiles and stops.
                    for (int i = 0; i < index; i++) {
                        nCount++;
                        if (nCount > 600) {
                            moreFiles = true;
                            break;
                        }
                        fileList.add(orderedDocumentList.get(i));
                    }
                    for (int i = index; i < orderedDocumentList.size(); i++) {
                        nCount++;
                        if (nCount > 600) {
                            moreFiles = true;
                            break;
                        }
                        fileList.add(orderedDocumentList.get(i));
                    }
                }
                DocumentDataList dList = new DocumentDataList();
                for (Document document : fileList) {
                    dList.add(document);
                }
                documentListAdapter.notifyDataSetChanged();
                updateShareBtnDisplay();
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Object errorCode, Context context) {
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Object errorCode, String responseBody, String message, Context context) {
                progressDialogUtils.hideProgressDialog();
            }

            // A refreshed token reloads the active repositories and updates currentToken for the
            // browsed service, so the next folder request uses it.
            @Override
            public void onTokenUpdated(Service service, String token, String tokenExpireAt, Context context) {
                repositoryDataList = getActiveRepositories();
                RepositoryData data = repositoryDataList.getRepositoryData(service);
                currentToken = data.getToken();
                Log.d("AuthCloudServiceCallback - ShareFragment", "onTokenUpdated: servce=" + service.toString());
            }

        });
        request.execute();
    }

    /**
     * Clears the icon grid and waits for the next layout pass, when its measured size is known,
     * before filling it; the listener removes itself so it runs once per call.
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
     * Refills the grid with one icon per active repository, sized from the grid's measured size.
     * In portrait, 1 or 2 share one row at full height, 3 or 4 use two columns at half height, 5
     * or 6 three columns, 7 or more four columns. Example: 5 repositories in a 900 by 200 grid
     * give 3 columns of 300 by 100 cells. In landscape the icons sit in one row at full height.
     */
    private void setRepoIconViews(int height, int width) {
        // The grid is found through the activity, so nothing is drawn when the fragment's view is
        // not attached to it.
        GridLayout gridLayout = activity.findViewById(R.id.active_repo_icons);
        if (gridLayout != null) {
            gridLayout.removeAllViews();
            RepositoryDataList activeRepos = getActiveRepositories();
            int size = activeRepos.size();
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (size > 6) {
                    gridLayout.setColumnCount(4);
                } else if (size > 4) {
                    gridLayout.setColumnCount(3);
                } else if (size == 4) {
                    gridLayout.setColumnCount(2);
                } else if (size == 3) {
                    gridLayout.setColumnCount(2);
                } else {
                    gridLayout.setColumnCount(size);
                }
                if (size > 1) {
                    if (size == 2) {
                        width = width / 2;
                    } else if (size == 3) {
                        width = width / 2;
                        height = height / 2;
                    } else if (size == 4) {
                        width = width / 2;
                        height = height / 2;
                    } else if (size == 5 || size == 6) {
                        width = width / 3;
                        height = height / 2;
                    } else {
                        width = width / 4;
                        height = height / 2;
                    }
                }
            } else {
                gridLayout.setRowCount(1);
            }

            // Indexes the freshly loaded active list, so every index has an icon, in order.
            for (int i = 0; i < size; i++) {
                RepositoryData repo = activeRepos.get(i);
                if (repo.isActive()) {
                    int imgId = repo.getIcon();
                    Drawable drawable = getResources().getDrawable(imgId, null);
                    ImageView imageView = new ImageView(context);
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape each icon is 50 pixels narrower than the drawable's minimum
                        // width and as tall as the grid, with no padding.
                        params.width = drawable.getMinimumWidth() - 50;
                        params.height = height;
                        imageView.setPadding(0, 0, 0, 0);
                    } else {
                        params.width = width;
                        params.height = height;
                        imageView.setPadding(5, 0, 0, 0);
                    }
                    imageView.setLayoutParams(params);
                    imageView.setImageDrawable(drawable);
                    gridLayout.addView(imageView, i);
                }
            }
        }
    }

    /**
     * Reloads remoteFileList synchronously from the local history of remotely opened files, then
     * updates the empty text, the adapter and the action buttons, and refocuses the root view for
     * the back key. It calls getView without a null check, so it needs the view to exist.
     */
    private void getRemoteFiles() {
        RemoteCloseFiles remoteCloseFiles = new RemoteCloseFiles(context);
        remoteFileList.clear();
        remoteFileList.addAll(remoteCloseFiles.getAllHistory());

        if (remoteFileList.size() == 0) {
            tvNoFoldersFiles.setVisibility(View.VISIBLE);
            tvNoFoldersFiles.setText(getString(R.string.no_files));
        } else {
            tvNoFoldersFiles.setVisibility(View.GONE);
        }
        remoteFileAdapter.notifyDataSetChanged();
        updateShareBtnDisplay();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
    }
}
