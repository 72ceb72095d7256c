/*
 * Shows the setup-complete screen and marks the setup steps finished in the stored profile as soon
 * as the view is created. After a delay it moves on by itself. The delayed task runs 2500 ms later
 * on the thread that created the Handler. It advances through NavManager only if the activity is
 * still attached and this fragment is the first child of the navigation host. Once attached, it
 * records card setup as done and saves again, even if navigation throws.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.R;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation.NavManager;

public class SetupSuccessFragment extends ConfigurableFragment implements View.OnClickListener {

    private ImageView buttonMenu;
    private ImageView buttonBack;
    private ImageView buttonPrintSettings;
    private TextView tittle;
    private SharedPreferences sharedPrefrences;
    private ProfileData profileData;
    private TextView settings;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_success, container, false);
        activity = getActivity();
        tittle = activity.findViewById(R.id.tvTitleScreen);
        tittle.setText(R.string.setup_complete_title);

        buttonMenu = activity.findViewById(R.id.btnmenu);
        buttonBack = activity.findViewById(R.id.btnback);
        buttonMenu.setVisibility(View.GONE);
        buttonBack.setVisibility(View.GONE);
        buttonPrintSettings = activity.findViewById(R.id.btn_PrintSettings);
        buttonPrintSettings.setVisibility(View.GONE);


        sharedPrefrences = activity.getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE);
        profileData = ProfileData.getInstance(sharedPrefrences);

        profileData.setScanSetup(true);
        profileData.setAdminSetup(true);
        profileData.setCloudSetup(true);
        profileData.setShareSetup(true);
        profileData.setCopySetup(true);
        profileData.setIsMeetShareSetup(true);
        profileData.setIsDataEntrySetup(true);
        // All seven flags set above are written in one save; card setup is left for the delayed
        // task.
        profileData.setProfileData(sharedPrefrences);

        // Move on automatically once the success screen has been shown for a moment
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A detached fragment has no activity; in that case the task does nothing at all,
                // card setup included.
                if (getActivity() != null) {
                    try {
                        Fragment f =  getActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

                        // The nav host's first child is taken as the screen being shown; if the
                        // user has already moved on, nothing navigates. An empty child list
                        // throws, and the catch below absorbs it.
                        Fragment currentFragment = f == null ? null : f.getChildFragmentManager().getFragments().get(0);
                        if (currentFragment instanceof SetupSuccessFragment) {
                            NavManager.getInstance().navigateToNextView(SetupSuccessFragment.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether navigation succeeded, was skipped or threw, so card setup
                        // is saved in every attached case.
                        profileData.setCardSetup(true);
                        profileData.setProfileData(sharedPrefrences);
                    }
                }

            }
        }, 2500);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }

    private void clearStack(String fromApi) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Re-reads the fragment count on each pass; whenever a fragment sits in the
            // homefragment container, that pass removes it and pops one back-stack entry.
            for (int i = 0; i <= fragmentManager.getFragments().size(); i++) {
                Fragment fragment = fragmentManager.findFragmentById(R.id.homefragment);
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commit();
                    fragmentManager.popBackStack();
                }
            }
        }
    }
}
