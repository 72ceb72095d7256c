package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.content.pm.ActivityInfo;

/** Locks the screen to landscape while the fragment is resumed */
public abstract class LandscapeFragment extends ConfigurableFragment {
    @Override
    public void onResume() {
        super.onResume();
        // Requested in onResume so the lock applies each time the fragment comes back to the
        // foreground.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Released on pause so screens shown afterwards rotate as the user's rotation setting
        // allows.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

}
