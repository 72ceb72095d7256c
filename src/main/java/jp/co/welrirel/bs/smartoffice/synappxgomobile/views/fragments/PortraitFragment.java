package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.content.pm.ActivityInfo;

import androidx.fragment.app.Fragment;

/**
 * This class forces portrait orientation whenever the fragment is resumed
 */
public abstract class PortraitFragment extends Fragment {

    /**
     * Runs on every resume, so the orientation is reapplied after returning from a screen that
     * changed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is null if the fragment is not attached, and this call would then throw.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
