/*
 * Shows the copy step of the setup wizard, or the same screen as plain copy settings when it was
 * added with SettingsMainFragment's class name as its tag or copy setup is already recorded in
 * ProfileData. onCreateView reads shared profile state and toggles views that live in the host
 * activity's layout (title, back, menu and print-settings buttons), so the fragment must be
 * attached to an activity that contains them. Clicks either advance the wizard through NavManager
 * or open CopySettingsFragment.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavWizardData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.WizardProgressView;

public class CopySetupFragment extends ConfigurableFragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Activity activity;
    private Context context;
    private SharedPreferences sharedPreferences;
    private ProfileData profileData;
    private ImageView buttonMenu, buttonBack, buttonPrintSettings;
    private Button buttonNext;
    private ImageButton btnCopySettings;
    private TextView tittle;
    WizardProgressView copyWizard;
    /**
     * Read once from ProfileData when the view is built; it decides both whether the back button
     * shows and whether the screen runs in settings mode or wizard mode.
     */
    private Boolean isCopySetup;

    public CopySetupFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the arguments Bundle, so they come back in onCreate even after the
     * system recreates the fragment.
     */
    public static CopySetupFragment newInstance(String param1, String param2) {
        CopySetupFragment fragment = new CopySetupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_copy_setup, container, false);
        context = getContext();
        activity = getActivity();
        // Looked up on the activity, not on the inflated view, because the title bar belongs to
        // the host layout; a host without this id would make the later setText throw.
        tittle = activity.findViewById(R.id.tvTitleScreen);
        buttonNext = view.findViewById(R.id.btnNext);
        buttonNext.setOnClickListener(this);
        // ProfileData is built over the app's private shared preferences file, the same one the
        // other fragments here open.
        sharedPreferences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPreferences);
        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        copyWizard = (WizardProgressView) view.findViewById(R.id.copy_wizard);
        isCopySetup = profileData.isCopySetup();
        if (isCopySetup){
            buttonBack.setVisibility(View.VISIBLE);
        } else {
            buttonBack.setVisibility(View.GONE);
        }
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);
        btnCopySettings = (ImageButton) view.findViewById(R.id.img_btn_scan_settings);
        btnCopySettings.setOnClickListener(this);

        // The tag is whatever string was given when the fragment was added; below it is compared,
        // ignoring case, with the full class name of SettingsMainFragment, and either that match
        // or isCopySetup selects settings mode.
        String currentFragmentTag = this.getTag();

        // Define the target fragment class name
        String targetFragmentClassName = SettingsMainFragment.class.getName();

        // Check if the running previous fragment (using the tag) matches the target fragment's class
        if ((currentFragmentTag != null && currentFragmentTag.equalsIgnoreCase(targetFragmentClassName)) || isCopySetup) {
            // Opened as settings: hide the wizard controls
            buttonNext.setVisibility(View.GONE);
            // In settings mode the Next button and the progress bar are hidden, so the only way
            // forward is the settings button or the host's back button.
            copyWizard.setVisibility(View.GONE);
            tittle.setText(R.string.copy_settings);

        }else{
            // Set the title for other cases
            tittle.setText(R.string.copy_setup);

            // Update the wizard progress using NavManager
            NavWizardData wizardData = NavManager.getInstance().getWizardData(getContext());
            // NavManager computes the wizard's step data from the context, and the progress view
            // draws the current position from it.
            copyWizard.setConfig(wizardData);   // Set the configuration for the wizard
            copyWizard.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnNext) {
            // The toast appears only when meet-share setup is already done and the setup option is
            // "ALL" in any letter case; navigation to the next view happens in every case.
            if (profileData.isMeetShareSetup() && profileData.getSetupOption().equalsIgnoreCase("ALL")) {
                Toast.makeText(context, getString(R.string.skip_meet_setup), Toast.LENGTH_LONG).show();
            }
            NavManager.getInstance().navigateToNextView(this);
        } else if (id == R.id.img_btn_scan_settings) {
            // Opens the detailed copy settings screen by class rather than by a navigation action
            // id.
            NavManager.getInstance().navigateToView(CopySettingsFragment.class);
        }
    }

    /**
     * Each pass removes whatever fragment currently sits in the homefragment container and pops
     * one back-stack entry; the loop runs size()+2 times, so with 3 fragments it makes 5 passes,
     * and passes that find no fragment do nothing.
     */
    private void clearStack(String fragmentNameToKeep) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            for (int i = 0; i <= fragmentManager.getFragments().size() + 1; i++) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.homefragment);
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                    fragmentManager.popBackStack();
                }
            }
        }
    }
}
