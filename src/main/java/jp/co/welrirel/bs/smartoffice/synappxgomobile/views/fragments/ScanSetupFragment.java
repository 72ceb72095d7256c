/*
 * Runs the scan setup screen, where the user picks where scans go (me, the selected email group,
 * the selected cloud folder, or choose at scan time) and whether cloud printing uses all files or
 * only selected files. onCreateView binds the views, reads the saved choices from the
 * "MarvelMobile" preferences through ScanProperties and ProfileData, and marks the active choice
 * in bold. onResume refreshes the email group and cloud storage labels each time the screen comes
 * back to the front. onClick saves a new choice and re-bolds the labels, or hands navigation to
 * NavManager. Every field is assigned in onCreateView, so onResume and onClick depend on it having
 * run first.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmailsList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.UnifiedScanDestinationList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailListProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.Utils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavWizardData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.WizardProgressView;

/**
 * Scan Setup
 */
public class ScanSetupFragment extends FullOrientationFragment implements View.OnClickListener {



    /**
     * Singleton holding the cloud scan destinations; its getSelected returns -1 when no
     * destination is selected, and both lifecycle methods check for that before looking one up.
     */
    private UnifiedScanDestinationList scanDestinationList = UnifiedScanDestinationList.getInstance();
    /**
     * Left null when no cloud destination is selected; in onCreateView a null or empty folder
     * makes the "cloudfolder" case show "Me" in bold instead.
     */
    private Document selectedDestinationFolder;
    private Activity activity;
    private Context context;
    /**
     * Loaded once in onCreateView; onResume walks this same list and does not reload it.
     */
    private ArrayList<ScanEmailListProperties> scanEmailLists;
    private ScanDestinationEmailsList scanDestinationEmailsList;
    private ImageButton buttonScanMultiListSelction,buttonScanProperties, btnPrintCloudProperties, buttonMultiEmailList, btnMultiCloudList, btnAdminSkip;
    private Button buttonNext, buttonSkip;
    private ProfileData profileData;
    /**
     * The four destination labels scanDestEmail, emailListGroupName, cloudStorageName and
     * selectAtScanTime are kept so that at most one is bold; each branch below sets all four.
     */
    private TextView emailListGroupName, cloudStorageName, emailListConfig, emailListConfiguration, scanDestEmail, cloudStorageConfig, printAllfiles, printselectedFiles, settings,selectAtScanTime,tittle;
    private RepositoryDataList repositoryDataList;
    private View rlScanDestMe, rlScanDestCloudFolder,rlSelectAtScanTime;
    private ImageView buttonMenu,buttonBack,buttonPrintSettings;
    private RelativeLayout print_option1, print_option2;
    private ScanProperties scanProperties;
    /**
     * Cached from ProfileData; true hides the back-button-less wizard flow and shows the settings
     * title and back button instead.
     */
    private Boolean isScanSetup;
    private WizardProgressView scanWizard;
    /**
     * Emails of the first selected email list, or empty when no list is selected; an empty list
     * blocks choosing the email group destination.
     */
    private ArrayList<ScanEmailItem> selectedScanItemList;

    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scan_setup, container, false);

        context = getContext();
        activity = getActivity();
        // The same preferences file backs ProfileData, ScanProperties and the "print_settings"
        // key, so all of them see one shared store.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        // The title, menu, back and print-settings views are looked up on the activity rather than
        // this fragment's view because they belong to the activity's header.
        tittle=activity.findViewById(R.id.tvTitleScreen);
        profileData = ProfileData.getInstance(sharedPreferences);
        buttonMenu=activity.findViewById(R.id.btnmenu);
        buttonBack=activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        isScanSetup = profileData.isScanSetup();
        if (isScanSetup) {
            buttonBack.setVisibility(View.VISIBLE);
        } else {
            buttonBack.setVisibility(View.GONE);
        }
        buttonBack.setOnClickListener(this);
        // Called before the email list database is read on the next lines.
        Utils.dbUpgrade(context);

        scanDestinationEmailsList = new ScanDestinationEmailsList(context);
        scanEmailLists = scanDestinationEmailsList.getAllHistory();
        buttonPrintSettings=activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        emailListGroupName = view.findViewById(R.id.emailList);
        buttonNext = view.findViewById(R.id.btnNext);
        buttonSkip = view.findViewById(R.id.btnSkip);
        buttonScanProperties = view.findViewById(R.id.img_btn_scan_settings);
        scanWizard = view.findViewById(R.id.scan_wizard);
        scanDestEmail = view.findViewById(R.id.scanEmail);
        rlScanDestMe = view.findViewById(R.id.rl_scan_to_me);
        rlScanDestCloudFolder = view.findViewById(R.id.rl_cloud_storage);
        printAllfiles = view.findViewById(R.id.print_all_files);
        printselectedFiles = view.findViewById(R.id.print_selected_files);
        btnPrintCloudProperties = view.findViewById(R.id.img_btn_print_cloud_settings);
        buttonScanMultiListSelction=view.findViewById(R.id.img_btn_multi_scan_settings);
        buttonMultiEmailList = view.findViewById(R.id.img_btn_multi_email_list_settings);
        btnMultiCloudList = view.findViewById(R.id.img_btn_multi_cloud_list_settings);
        selectAtScanTime=view.findViewById(R.id.selectScanTime);
        rlSelectAtScanTime=view.findViewById(R.id.rl_selct_scan_time);


        emailListGroupName.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        buttonSkip.setOnClickListener(this);
        buttonScanProperties.setOnClickListener(this);
        rlScanDestMe.setOnClickListener(this);
        printselectedFiles.setOnClickListener(this);
        printAllfiles.setOnClickListener(this);
        btnPrintCloudProperties.setOnClickListener(this);
        buttonScanMultiListSelction.setOnClickListener(this);
        rlSelectAtScanTime.setOnClickListener(this);

        scanProperties = ScanProperties.getInstance(sharedPreferences, context);
        // When getSelected returns -1 the lookup is skipped and selectedDestinationFolder stays
        // null.
        int selected = scanDestinationList.getSelected(context);
        if (selected != -1)
            selectedDestinationFolder = scanDestinationList.getDestination(context, selected);
        selectedScanItemList = new ArrayList<>();
        // Takes only the first list flagged as selected; for lists [A unselected, B selected with
        // 2 emails] the result is B's 2 emails.
        for (int i = 0; i < scanEmailLists.size(); i++) {

            if (scanEmailLists.get(i).getSelected()) {
                selectedScanItemList = scanEmailLists.get(i).getEmails();
                break;
            }
        }
        // An email group destination without any emails falls back to scanning to me
        if (scanProperties.getScanDestination()!=null && scanProperties.getScanDestination().equalsIgnoreCase("emailgroup")
                && selectedScanItemList.size() == 0) {
            scanProperties.setScanDestination("Me");
            // The fallback is written back to preferences, so later screens also read "Me" rather
            // than an empty email group.
            scanProperties.setScanProperties(sharedPreferences);
        }

        // INVISIBLE keeps the icon's layout space, so the row does not shift when multi-list mode
        // changes.
        if (scanProperties.getMultiEmailList())
            buttonMultiEmailList.setVisibility(View.VISIBLE);
        else
            buttonMultiEmailList.setVisibility(View.INVISIBLE);

        if (scanProperties.getMultiCloudList())
            btnMultiCloudList.setVisibility(View.VISIBLE);
        else
            btnMultiCloudList.setVisibility(View.INVISIBLE);


        btnAdminSkip = activity.findViewById(R.id.adminSkip);
        btnAdminSkip.setVisibility(View.GONE);
        emailListConfig = view.findViewById(R.id.tv_emailList_config);
        // Looked up with the same id as emailListConfig, so both fields refer to one view: the
        // click listener goes through this field and onResume sets the text through the other.
        emailListConfiguration = view.findViewById(R.id.tv_emailList_config);
        emailListConfiguration.setOnClickListener(this);
        cloudStorageName = view.findViewById(R.id.cloudStorage);
        cloudStorageConfig = view.findViewById(R.id.tv_cloudstorage_config);
        cloudStorageConfig.setOnClickListener(this);
        cloudStorageName.setOnClickListener(this);
        print_option1 = view.findViewById(R.id.rl_print_opt_1);
        print_option2 = view.findViewById(R.id.rl_print_opt_2);
        print_option1.setOnClickListener(this);
        print_option2.setOnClickListener(this);
        // The comparisons ignore case; a null or unrecognised destination, including "Me", falls
        // to the final else and bolds scanDestEmail.
        if (scanProperties.getScanDestination()!=null && scanProperties.getScanDestination().equalsIgnoreCase("emailgroup")) {
            scanDestEmail.setTypeface(Typeface.DEFAULT);
            emailListGroupName.setTypeface(Typeface.DEFAULT_BOLD);
            cloudStorageName.setTypeface(Typeface.DEFAULT);
            selectAtScanTime.setTypeface(Typeface.DEFAULT);
        }
        else if (scanProperties.getScanDestination()!=null && scanProperties.getScanDestination().equalsIgnoreCase("cloudfolder")) {
            scanDestEmail.setTypeface(Typeface.DEFAULT);
            emailListGroupName.setTypeface(Typeface.DEFAULT);
            cloudStorageName.setTypeface(Typeface.DEFAULT_BOLD);
            selectAtScanTime.setTypeface(Typeface.DEFAULT);
            // Only the bold styling falls back to "Me" here; the stored destination stays
            // "cloudfolder".
            if (selectedDestinationFolder == null || selectedDestinationFolder.toString().equalsIgnoreCase("")) {
                scanDestEmail.setTypeface(Typeface.DEFAULT_BOLD);
                emailListGroupName.setTypeface(Typeface.DEFAULT);
                cloudStorageName.setTypeface(Typeface.DEFAULT);
                selectAtScanTime.setTypeface(Typeface.DEFAULT);
            }
        } else if (scanProperties.getScanDestination()!=null && scanProperties.getScanDestination().equalsIgnoreCase("selectatscantime")) {
            scanDestEmail.setTypeface(Typeface.DEFAULT);
            emailListGroupName.setTypeface(Typeface.DEFAULT);
            cloudStorageName.setTypeface(Typeface.DEFAULT);
            selectAtScanTime.setTypeface(Typeface.DEFAULT_BOLD);

        }
        else {
            scanDestEmail.setTypeface(Typeface.DEFAULT_BOLD);
            emailListGroupName.setTypeface(Typeface.DEFAULT);
            cloudStorageName.setTypeface(Typeface.DEFAULT);
            selectAtScanTime.setTypeface(Typeface.DEFAULT);
        }
        // A missing key (null) is treated as "print all files", so a fresh install bolds the
        // all-files option.
        String printSettings = sharedPreferences.getString("print_settings", null);
        if (printSettings != null && printSettings.equalsIgnoreCase("printSelectedFiles")) {
            printAllfiles.setTypeface(Typeface.DEFAULT);
            printselectedFiles.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            printAllfiles.setTypeface(Typeface.DEFAULT_BOLD);
            printselectedFiles.setTypeface(Typeface.DEFAULT);
        }
        // The fragment tag is compared with class names of the settings screens to tell whether
        // this screen was opened from settings rather than from the setup wizard.
        String fragmentName =   getTag();


        // Reached from settings or after setup is done, the screen acts as a settings page: Next
        // and the wizard progress are hidden and the settings title is shown.
        if (isScanSetup || (fragmentName != null && (fragmentName.equalsIgnoreCase(SettingsMainFragment.class.getName())||
                fragmentName.equalsIgnoreCase(ScanDestinationSettingsFragment.class.getName())))) {
            buttonNext.setVisibility(View.GONE);
            scanWizard.setVisibility(View.GONE);
            tittle.setText(R.string.mfp_settings);
        } else {
            tittle.setText(R.string.title_scan_setup);

            // Outside settings mode the wizard progress is configured from NavManager's current
            // wizard data before being shown.
            NavWizardData navWizardData = NavManager.getInstance().getWizardData(getContext());
            scanWizard.setConfig(navWizardData);
            scanWizard.setVisibility(View.VISIBLE);
        }


        // With no initialized repositories the cloud storage row is disabled; the configure link
        // still responds but shows an error dialog instead.
        repositoryDataList = getInitializedRepos();
        if (repositoryDataList.size() == 0) {
            rlScanDestCloudFolder.setEnabled(false);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every view given this listener in onCreateView has
        // a case here.
        switch (v.getId()) {
            case R.id.btnback: {
                activity.onBackPressed();
                break;
            }

            // Skip and Next share one path: both move to the next wizard view without saving
            // anything extra.
            case R.id.btnSkip:
            case R.id.btnNext: {

                NavManager.getInstance().navigateToNextView(this);
                break;
            }
            // The getActivity check skips navigation when the fragment is no longer attached.
            case R.id.tv_emailList_config: {
                if (getActivity() != null) {
                    if (scanProperties.getMultiEmailList())
                        NavManager.getInstance().navigateToView(ScanMultiEmailListFragment.class);
                    else {
                        Bundle args = new Bundle();
                        // ListNo 0 opens the first existing list for editing; with no lists it
                        // passes -1, for example 0 lists gives -1.
                        if (scanEmailLists.size() >= 1) {
                            args.putInt("ListNo", 0);
                        } else {
                            args.putInt("ListNo", -1);
                        }
                        NavManager.getInstance().navigateToView(R.id.action_scanSetupFragment_to_ScanEmailListFragment, args);

                    }

                }
                break;
            }
            case R.id.tv_cloudstorage_config: {
                // Mirrors the disabled row in onCreateView: with zero repositories an error dialog
                // is shown rather than navigating.
                if (repositoryDataList.size() > 0) {
                    if (getActivity() != null) {

                        if(scanProperties.getMultiCloudList())
                            NavManager.getInstance().navigateToView(ScanMultiCloudStorageFragment.class);

                        else {
                            Bundle args = new Bundle();
                            // Single-list mode always edits list 0.
                            args.putInt("ListNo", 0);
                            NavManager.getInstance().navigateToView(R.id.action_scanSetupFragment_to_ScanCloudStorageFragment, args);
                        }
                    }
                } else {
                    Utils.showDialog(context, context.getString(R.string.error_no_repos_configured));
                }

                break;
            }


            // Choosing the email group is ignored when the selected list has no emails, matching
            // the fallback to "Me" in onCreateView; selectedScanItemList is computed only in
            // onCreateView.
            case R.id.emailList: {
                if (selectedScanItemList.size() != 0) {
                    scanProperties.setScanDestination("emailgroup");
                    scanProperties.setScanProperties(sharedPreferences);
                    scanDestEmail.setTypeface(Typeface.DEFAULT);
                    emailListGroupName.setTypeface(Typeface.DEFAULT_BOLD);
                    cloudStorageName.setTypeface(Typeface.DEFAULT);
                    selectAtScanTime.setTypeface(Typeface.DEFAULT);
                }
                break;
            }
            case R.id.cloudStorage: {

                // No folder check is made here; onResume disables this label when no cloud storage
                // is selected, and a disabled view does not receive clicks.
                scanProperties.setScanDestination("cloudfolder");
                scanProperties.setScanProperties(sharedPreferences);
                cloudStorageName.setTypeface(Typeface.DEFAULT_BOLD);
                emailListGroupName.setTypeface(Typeface.DEFAULT);
                scanDestEmail.setTypeface(Typeface.DEFAULT);
                selectAtScanTime.setTypeface(Typeface.DEFAULT);
                break;
            }

            case R.id.rl_scan_to_me: {
                // Each destination case saves through ScanProperties first, then updates the four
                // labels so exactly one is bold.
                scanProperties.setScanDestination("Me");
                scanProperties.setScanProperties(sharedPreferences);
                scanDestEmail.setTypeface(Typeface.DEFAULT_BOLD);
                emailListGroupName.setTypeface(Typeface.DEFAULT);
                cloudStorageName.setTypeface(Typeface.DEFAULT);
                selectAtScanTime.setTypeface(Typeface.DEFAULT);
                break;
            }

            case R.id.rl_selct_scan_time:

                scanProperties.setScanDestination("selectatscantime");
                scanProperties.setScanProperties(sharedPreferences);
                selectAtScanTime.setTypeface(Typeface.DEFAULT_BOLD);
                scanDestEmail.setTypeface(Typeface.DEFAULT);
                emailListGroupName.setTypeface(Typeface.DEFAULT);
                cloudStorageName.setTypeface(Typeface.DEFAULT);
                break;





            // Both the row and its label select the option, so a tap anywhere on the row works;
            // the value is read back from "print_settings" in onCreateView.
            case R.id.rl_print_opt_1:
            case R.id.print_all_files: {
                printAllfiles.setTypeface(Typeface.DEFAULT_BOLD);
                printselectedFiles.setTypeface(Typeface.DEFAULT);
                SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
                sharedPreferenceEditor.putString("print_settings", "printAllFiles");
                // apply writes the preference asynchronously; the in-memory preferences reflect
                // the change at once.
                sharedPreferenceEditor.apply();
                break;
            }
            case R.id.rl_print_opt_2:
            case R.id.print_selected_files: {
                printAllfiles.setTypeface(Typeface.DEFAULT);
                printselectedFiles.setTypeface(Typeface.DEFAULT_BOLD);
                SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
                sharedPreferenceEditor.putString("print_settings", "printSelectedFiles");
                sharedPreferenceEditor.apply();
                break;
            }

            // Opens the settings screen for printing from cloud, guarded against a detached
            // fragment.
            case R.id.img_btn_print_cloud_settings: {
                if (getActivity() != null) {
                    NavManager.getInstance().navigateToView(PrintFromCloudSettingsChangeFragment.class);
                }
                break;

            }

            case R.id.img_btn_scan_settings: {
                if (getActivity() != null) {
                    NavManager.getInstance().navigateToView(ScanSettingsChangeFragment.class);
                }
                break;
            }

            case R.id.img_btn_multi_scan_settings: {
                if (getActivity() != null) {
                    NavManager.getInstance().navigateToView(ScanMultiListSelectionFragment.class);
                }

                break;
            }

        }

    }

    /**
     * Runs after onCreateView and again on each return to this screen, so label text reflects the
     * selections held in scanEmailLists and scanDestinationList at that moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        String selectedEmailList = "";
        // Picks the name of the first selected email list; it stays "" when none is selected.
        for (ScanEmailListProperties emailList: scanEmailLists) {
            if (emailList.getSelected()) {
                selectedEmailList = emailList.getEmailGrpName();
                break;
            }
        }
        // A missing or empty name shows the placeholder text greyed and disabled, and the link
        // reads "configure" instead of "edit".
        if (selectedEmailList == null || selectedEmailList.equals("")) {
            emailListGroupName.setText(R.string.tv_scan_emails);
            emailListGroupName.setEnabled(false);
            emailListGroupName.setTextColor(activity.getColor(R.color.btn_disable_grey));
            emailListConfig.setText(getString(R.string.tv_configure));
        }
        else {
            emailListGroupName.setText(selectedEmailList);
            emailListGroupName.setEnabled(true);
            emailListGroupName.setTextColor(activity.getColor(R.color.black));
            emailListConfig.setText(getString(R.string.tv_edit));
        }
        // The cloud storage name is read fresh from scanDestinationList, unlike the email lists.
        int selected = scanDestinationList.getSelected(context);
        String selectedCloudStorage = null;
        if (selected != -1)
            selectedCloudStorage = scanDestinationList.getDestinationName(context, selected);

        // Same pattern as the email group: no selected storage gives the grey, disabled
        // placeholder and a "configure" link.
        if (selectedCloudStorage == null || selectedCloudStorage.equals("")) {
            cloudStorageName.setText(R.string.tv_cloud_storage);
            cloudStorageName.setTextColor(activity.getColor(R.color.btn_disable_grey));
            cloudStorageConfig.setText(getString(R.string.tv_configure));
            cloudStorageName.setEnabled(false);
        }
        else {
            cloudStorageName.setText(selectedCloudStorage);
            cloudStorageName.setEnabled(true);
            cloudStorageName.setTextColor(activity.getColor(R.color.black));
            cloudStorageConfig.setText(getString(R.string.tv_edit));
        }

    }


    /**
     * Removes whatever fragment sits in the homefragment container and pops the back stack once
     * per pass; the loop runs the fragment count plus two times, for example 5 passes with 3
     * fragments.
     */
    private void clearStack(String fragmentTag) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

            for (int i = 0; i <= fragmentManager.getFragments().size()+1; i++) {
                // Re-queried each pass because the previous remove and pop change what the
                // container holds.
                Fragment fragment = fragmentManager.findFragmentById(R.id.homefragment);

                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                    fragmentManager.popBackStack();
                }
            }
        }
    }

    /**
     * Loads the repository list stored under "repository_data" and keeps only the initialized
     * entries; its size decides whether cloud storage can be configured.
     */
    private RepositoryDataList getInitializedRepos() {
        RepositoryDataList repositoryDataList = RepositoryDataUtils.getRepositoryDataList(context, "repository_data");

        return repositoryDataList.getInitializedDataList();
    }

}
