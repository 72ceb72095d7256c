/*
 * Lets the user pick a cloud storage folder as a scan destination: choose a repository from the
 * stored list, browse its folders through asynchronous cloud listings, select a folder that
 * accepts uploads, and save it into the shared destination list at slot listNo. The click,
 * item-click and scroll handlers and the listing callbacks all read and update the same state:
 * token, service, current folder, selected folder and the more-folders flag. onCreateView builds
 * the views and adapters and reads the slot number. onViewCreated then either restores the saved
 * destination or hides the folder area. Every listing goes through getDocuments, which needs
 * cloudService to be set first.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FolderDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NetworkUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProgressDialogUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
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
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.SetupFolderListAdapter;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.adapters.SetupRepositoryListAdapter;

/**
 * The fragment is its own click, item-click and scroll listener, so onClick and onItemClick tell
 * their sources apart by view id or by parent view.
 */
public class ScanCloudStorageFragment extends PortraitFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private ProgressDialogUtils progressDialogUtils;
    private TextView tittle;
    private ImageView buttonMenu;
    private ImageView buttonBack;
    private ImageView buttonPrintSettings;
    private TextView settings;
    private Button clearBtn;
    private Button saveBtn;
    private ImageView buttonScanSettings;
    private ListView repositoryListView;
    private ListView folderListView;
    private TextView tvFolderPath;
    private TextView tvMoreFolders;
    /**
     * Set when the service reports another page or when more than 300 folders pass the filter. It
     * controls whether tvMoreFolders may be shown.
     */
    private boolean moreFolders;
    private TextView tvNoFolders;
    private View folderPathView;
    private View folderPathViewLine;
    private ImageView folderUp;
    private RepositoryDataList repositoryDataList;
    private SetupRepositoryListAdapter repositoryListAdapter;
    private FolderDataList folderList;
    private SetupFolderListAdapter setupFolderListAdapter;
    /**
     * Null means no repository is chosen; isTokenEmpty relies on this to decide the Save and Clear
     * button states.
     */
    private String currentToken = null;
    private CloudServiceType.Service currentService = null;
    private Document currentFolder = null;
    private CloudService cloudService;
    private UnifiedScanDestinationList destinationList = UnifiedScanDestinationList.getInstance();
    /**
     * Passed as the default selection to each listing, so the saved or chosen folder stays
     * highlighted when its parent is listed again; on Done it is replaced by the selected row.
     */
    private Document selectedFolder = null;
    /**
     * Set only by tapping an eligible folder row. Save stays disabled until then, so reopening
     * with a restored destination does not allow saving without a new pick.
     */
    private boolean folderSelectionChanged = false;
    /**
     * Stays -1 unless the arguments carry "ListNo".
     */
    private int listNo = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_cloud_storage, container, false);
        context = this.getContext();
        activity = getActivity();
        // The preferences are later handed to ScanProperties when saving.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Activity.MODE_PRIVATE);
        progressDialogUtils = new ProgressDialogUtils(activity);
        // The title, menu, back and print-settings views are looked up in the host activity, not
        // in this fragment's layout, so that layout must contain them.
        tittle = (TextView) activity.findViewById(R.id.tvTitleScreen);
        buttonMenu = (ImageView) activity.findViewById(R.id.btnmenu);
        buttonBack = (ImageView) activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);
        buttonPrintSettings = (ImageView) activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);

        repositoryListView = (ListView)view.findViewById(R.id.setup_repositories);
        folderListView = (ListView)view.findViewById(R.id.setup_folders);
        folderPathView = (View)view.findViewById(R.id.ll_folder_area);
        folderPathViewLine = (View)view.findViewById(R.id.folder_path_view_line);
        tvFolderPath = (TextView)view.findViewById(R.id.folder_text);
        folderUp = (ImageView ) view.findViewById(R.id.folder_up);
        clearBtn = (Button) view.findViewById(R.id.btnClear);
        saveBtn = (Button) view.findViewById(R.id.btnDone);
        tvNoFolders = (TextView)view.findViewById(R.id.tv_no_folders);
        tvMoreFolders = (TextView)view.findViewById(R.id.moreFolders);
        // Hidden until a listing reports more folders than it shows.
        tvMoreFolders.setVisibility(View.GONE);
        moreFolders = false;

        repositoryDataList = getInitializedRepos();
        repositoryListAdapter = new SetupRepositoryListAdapter(this.context, repositoryDataList);
        repositoryListView.setAdapter(repositoryListAdapter);
        repositoryListView.setOnItemClickListener(this);
        clearBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        folderList = new FolderDataList();
        // The folder adapter also receives this fragment.
        setupFolderListAdapter = new SetupFolderListAdapter(context, folderList, this);
        folderListView.setAdapter(setupFolderListAdapter);
        folderListView.setOnItemClickListener(this);
        folderPathView.setOnClickListener(this);
        folderListView.setOnScrollListener(this);
        // Save and Clear start disabled while the folder list is empty; updateDisplayStates
        // re-evaluates them later.
        if (folderList.size() <= 0) {
            saveBtn.setEnabled(false);
            clearBtn.setEnabled(false);
        }
        Bundle bundle=getArguments();
        if(bundle != null) {
            listNo = bundle.getInt("ListNo");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Looks up the destination already saved for this slot, if there is one.
        Document document = destinationList.getDestination(getContext(), listNo);
        if(document != null){
            currentService = document.getService();

            // The repository entry supplies the token and service used for browsing; its service
            // replaces the one read from the saved document.
            int index = repositoryDataList.getRepositoryFromService(currentService);
            repositoryDataList.setSelection(index);
            RepositoryData repositoryData = repositoryDataList.get(index);
            tvFolderPath.setText(repositoryData.getName());
            currentToken = repositoryData.getToken();
            currentService = repositoryData.getService();
            // Browsing opens on the parent of the saved folder, so the saved folder appears as a
            // row and gets highlighted. For example, with a saved folder "Reports" inside "Work",
            // the list opens on "Work" with "Reports" selected.
            currentFolder = document.getParent();
            selectedFolder = document;

            // cloudService must be assigned before getDocuments, which calls it directly.
            cloudService = CloudServiceFactory.getService(currentService);
            getDocuments(currentToken, currentFolder, selectedFolder, "1000");
        }else{
            // Nothing is saved for this slot: the folder path area is hidden and the buttons are
            // set for the empty state.
            updateDisplayStates(false);
        }
    }

    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                activity.onBackPressed();
                break;
            // Resets the repository and folder selection and the token, so updateDisplayStates
            // disables Save. currentFolder is left as it was.
            case R.id.btnClear: {
                repositoryDataList.clearSelection();
                repositoryListAdapter.notifyDataSetChanged();
                folderList.clear();
                setupFolderListAdapter.notifyDataSetChanged();
                currentToken = null;
                currentService = null;
                selectedFolder = null;
                folderSelectionChanged = false;
                updateDisplayStates(false);
            } break;
            case R.id.btnDone: {
                // Done acts only when a folder row is selected. Otherwise nothing happens and the
                // screen stays open.
                int selection = folderList.getSelection();
                if(selection >= 0){
                    selectedFolder = folderList.get(selection);
                    if(selectedFolder != null){
                        destinationList.setDestination(getContext(), selectedFolder, listNo);

                        ScanProperties scanProperties = ScanProperties.getInstance(sharedPreferences, context);
                        // When the multi-cloud list option is off, entry 0 of the destination list
                        // is marked as selected after saving.
                        if ( scanProperties.getMultiCloudList() == false ) {
                            destinationList.setSelected(context, 0);
                        }
                        activity.onBackPressed();
                    }
                }
            }
            break;
            case R.id.ll_folder_area: {
                //Move to parent folder
                if(currentFolder != null) {
                    // Tapping the path bar moves up one level. When the current folder has no
                    // parent, nothing is reloaded.
                    Document parent = currentFolder.getParent();
                    if(parent != null) {
                        currentFolder = parent;
                        getDocuments(currentToken, currentFolder, selectedFolder, "1000");
                    }
                }
            }
            break;
        }
    }

    /* (非 Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any tap clears the flag; a new listing sets it again if needed.
        moreFolders = false;
        if(parent == repositoryListView) {
            // Setup - repositories
            repositoryDataList.setSelection(position);
            RepositoryData repositoryData = repositoryDataList.get(position);
            repositoryListAdapter.notifyDataSetChanged();
            tvFolderPath.setText(repositoryData.getName());
            currentToken = repositoryData.getToken();
            currentService = repositoryData.getService();
            currentFolder = new Document("root", "Root");

            cloudService = CloudServiceFactory.getService(currentService);
            getDocuments(currentToken, currentFolder, selectedFolder, "1000");
        } else if(parent == folderListView) {
            Document document = folderList.get(position);
            // Only folders that accept uploads and are not virtual can be selected; taps on other
            // rows are ignored. Selecting a row does not open it.
            if (document.getCanUploadFiles()==true && document.getVirtual()==false) {
                folderList.setSelection(position);
                folderSelectionChanged = true;
                setupFolderListAdapter.notifyDataSetChanged();
                updateDisplayStates(true); ///finding the state to display
            }
        }else {
            // get the item from List Adapter at current position
            Document document = folderList.get(position);
            // Any other parent view opens the folder at position instead of selecting it, and
            // makes it the current folder.
            tvFolderPath.setText(document.getName());
            currentFolder = document;
            getDocuments(currentToken, document, selectedFolder, "1000");
        }
    }

    /**
     * Get Documents
     *
     * @param token access token of the repository
     * @param document folder whose sub folders are listed
     * @param default_selection folder to select after loading
     * @param pageSize page size
     */
    private void getDocuments(String token, Document document, Document default_selection, String pageSize) {
        // When there is no network, an error dialog is shown and the method returns before
        // clearing anything, so the current listing stays on screen.
        if (!(NetworkUtils.isActiveNetwork(activity))) {
            String error_message = getString(R.string.msg_network_failure);
            Utils.showNetworkErrorDialog(context, error_message);
            return;
        }
        moreFolders = false;
        tvMoreFolders.setVisibility(View.GONE);
        // Clearing before the request keeps stale folders from showing while the new listing
        // loads.
        folderList.clear();
        setupFolderListAdapter.notifyDataSetChanged();
        final String msg = getString(R.string.msg_please_wait);
        progressDialogUtils.showProgressDialog(msg);

        // The request runs asynchronously. The callback is registered before execute(), and all
        // view updates happen inside it.
        GetCloudDocuments getCloudDocuments = cloudService.getDocuments(context, currentToken, document);
        getCloudDocuments.registerOnFinishCallBackListener(new AuthCloudServiceCallbacks() {
            @Override
            public void onSuccess(Object responseObj, Context context) {
                Log.d("files", responseObj.toString());

                Documents documents = (Documents) responseObj;
                List<Document> documentList=(List<Document>) documents.getDocuments(Documents.Type.FOLDER);
                // At the root, the path label shows the repository name; otherwise it shows the
                // folder name.
                String tvFolderPathText = getFolderName(document, currentService);
                tvFolderPath.setText(tvFolderPathText);

                // A next-page value that is null, or the text "null" in any case, means the
                // listing is complete.
                if (documents.getNextPage() == null || documents.getNextPage().equalsIgnoreCase("null")) {
                    moreFolders = false;
                }else {
                    // Display "More Folders"
                    moreFolders = true;;
                }

                int visibility = View.VISIBLE;
                // The condition is always true, so the path area is shown. The Save state still
                // depends on folderSelectionChanged.
                updateDisplayStates(visibility== View.VISIBLE); ///set the display visibility

                folderList.clear();
                // For an empty listing, the no-folders notice is shown and the method returns
                // early, so no default selection is applied.
                if (documentList.size() == 0) {
                    progressDialogUtils.hideProgressDialog();
                    tvNoFolders.setVisibility(View.VISIBLE);
                    folderListView.setVisibility(View.GONE);
                    return;
                }
                else {
                    tvNoFolders.setVisibility(View.GONE);
                    folderListView.setVisibility(View.VISIBLE);
                }
                // Each folder is stamped with the current service, then the copy is sorted with
                // mode 0 before filtering.
                ArrayList<Document> allDocumentList =new ArrayList<Document>();
                for (int i = 0; i < documentList.size(); i++) {
                    Document doc = documentList.get(i);
                    doc.setService(currentService);
                    allDocumentList.add(doc);
                }
                DocumentSorter documentSorter = new DocumentSorter();
                documentSorter.sortList(allDocumentList, 0);

                Iterator it = allDocumentList.iterator();
                int count = 0;
                while (it.hasNext()) {
                    Document outputdoc = (Document) it.next();
                    // Keeps folders accepted by Utils.canAddFolderToList, except those with id
                    // "999999". The 301st accepted folder stops the loop and sets moreFolders. For
                    // example, with 350 eligible folders, 300 are listed. Because
                    // updateDisplayStates already ran, the notice appears only through onScroll.
                    if (Utils.canAddFolderToList(outputdoc) && !(outputdoc.getId().equals("999999"))) {
                        count++;
                        if(count > 300 ) {
                            moreFolders = true;
                            break;
                        }
                        outputdoc.setService(currentService);
                        folderList.add(outputdoc);
                    }
                }
                if(default_selection != null) {
                    // Re-highlights the default selection by matching its id among the loaded
                    // rows.
                    folderList.setSelection(default_selection.getId());
                }
                setupFolderListAdapter.notifyDataSetChanged();
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onFailure(Object responseObj, Context context) {
                // folderList was cleared before the request, so this path normally ends by showing
                // the no-folders notice.
                if (responseObj != null) {
                    Log.d("files", responseObj.toString());
                } else {
                    Log.d("files", "");
                }
                progressDialogUtils.hideProgressDialog();
                int visibility = View.VISIBLE;
                updateDisplayStates(visibility== View.VISIBLE); ///set the display visibility
                if (folderList.size() == 0) {
                    tvNoFolders.setVisibility(View.VISIBLE);
                    folderListView.setVisibility(View.GONE);
                    return;
                }
                else {
                    tvNoFolders.setVisibility(View.GONE);
                    folderListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Object responseObj, String errorMessage, String statusCode, Context context) {
                // This failure variant only logs and hides the progress dialog, leaving the folder
                // area as it is.
                if (responseObj != null) {
                    Log.d("files", responseObj.toString());
                } else {
                    Log.d("files", "");
                }
                progressDialogUtils.hideProgressDialog();
            }

            @Override
            public void onTokenUpdated(CloudServiceType.Service service, String token, String tokenExpiredDate, Context context) {
                // Reloads the stored repository data and copies the refreshed tokens and their
                // expiry times into the in-memory entry for the service. Later listings and the
                // Save button state then use the new token through currentToken.
                RepositoryDataList updatedRepositoryDataList = getInitializedRepos();
                RepositoryData updatedRepositoryData = updatedRepositoryDataList.getRepositoryData(service);

                RepositoryData repositoryData = repositoryDataList.getRepositoryData(service);
                repositoryData.setToken(updatedRepositoryData.getToken());
                repositoryData.setTokenExpireAt(updatedRepositoryData.getTokenExpireAt());
                repositoryData.setLoginToken(updatedRepositoryData.getLoginToken());
                repositoryData.setLoginTokenExpireAt(updatedRepositoryData.getLoginTokenExpireAt());
                currentToken = repositoryData.getToken();
                Log.d("AuthCloudServiceCallback - ScanCloudStorageFragment", "onTokenUpdated: servce=" + service.toString());
            }
        });
        getCloudDocuments.execute();
    }
    /**
     * Resolves the label for a folder: its own name, or the repository's name when its id equals
     * "root", compared without regard to case.
     */
    private String getFolderName(Document document, CloudServiceType.Service currentService){
        String tvFolderPathText = document.getName();
        int index = repositoryDataList.getRepositoryFromService(currentService);
        RepositoryData repositoryData = repositoryDataList.get(index);
        if (document.getId().equalsIgnoreCase("root")) {
            tvFolderPathText = repositoryData.getName();
        }
        return tvFolderPathText;
    }
    private void updateDisplayStates(boolean display) {
        // Returns early when the fragment is detached, since the rest reads colours and drawables
        // from the activity.
        if(getActivity() == null){
            return;
        }

        if (display == true) {
            folderPathView.setVisibility(View.VISIBLE);
            folderPathViewLine.setVisibility(View.VISIBLE);
        } else {
            folderPathView.setVisibility(View.GONE);
            folderPathViewLine.setVisibility(View.GONE);
            // Hiding the area also clears moreFolders, so the notice below is hidden.
            moreFolders=false;
        }

        // The up arrow is greyed at the root, where going up does nothing.
        if (isRootFolder()) {
            folderUp.setImageResource(R.drawable.icon_arrow_grey_1x);
		}else{
            folderUp.setImageResource(R.drawable.icon_arrow_left);
        }

        if (moreFolders) {
            tvMoreFolders.setVisibility(View.VISIBLE);
        }else{
            tvMoreFolders.setVisibility(View.GONE);
        }
        
        // Save is enabled only with a token, a selected repository, a selected folder and a fresh
        // folder pick.
        if((isTokenEmpty() == false) && isRepositorySelected() && isFolderSelected() && folderSelectionChanged){
            saveBtn.setEnabled(true);
            saveBtn.setTextColor(this.activity.getColor(R.color.white));
            saveBtn.setBackground(this.activity.getDrawable(R.drawable.button_enable));
        }else{
            saveBtn.setEnabled(false);
            saveBtn.setTextColor(this.activity.getColor(R.color.btn_second_selected_color));
            saveBtn.setBackground(this.activity.getDrawable(R.drawable.decline_button_enable));
        }
        // Clear is disabled only when the token, the repository selection and the folder selection
        // are all empty.
        if((isTokenEmpty() == true) && (isRepositorySelected() == false) && (isFolderSelected() == false)) {
            clearBtn.setEnabled(false);
            clearBtn.setTextColor(this.activity.getColor(R.color.btn_second_selected_color));

        }else{
            clearBtn.setEnabled(true);
            clearBtn.setTextColor(this.activity.getColor(R.color.black));
        }
    }

    private boolean isTokenEmpty() {
        return (currentToken == null);
    }
    private boolean isRepositorySelected() {
        return (repositoryDataList != null && repositoryDataList.getSelection() >= 0);
    }
    private boolean isFolderSelected() {
        return (folderList != null && folderList.getSelection() >= 0);
    }
    private Boolean isRootFolder() {
        // Matches "root" case-sensitively, unlike getFolderName, which ignores case.
        return ((currentFolder != null) && (currentFolder.getId().equals("root")) );
    }

    private RepositoryDataList getInitializedRepos() {
        // Loads the stored repository data under the key "repository_data" and returns its
        // initialized form. The same call also supplies refreshed tokens in onTokenUpdated.
        RepositoryDataList repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");
        repositoryDataList = repositoryDataList.getInitializedDataList();
        return repositoryDataList;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The end of the list is reached when the first visible index plus the visible count
        // equals the total. For example, with 300 rows, first visible 290 and 10 visible, 290 + 10
        // = 300, so the notice shows if moreFolders is set. An empty list always hides it.
        if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount!=0)
        {
            // Show the "more folders" notice at the end of the list
            if(moreFolders) {
                tvMoreFolders.setVisibility(View.VISIBLE);
            } else {
                tvMoreFolders.setVisibility(View.GONE);
            }
        } else {
            tvMoreFolders.setVisibility(View.GONE);
        }
    }
}
