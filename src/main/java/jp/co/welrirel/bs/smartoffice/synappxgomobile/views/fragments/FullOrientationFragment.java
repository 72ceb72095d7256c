/*
 * Fragments extending this let the activity rotate to any orientation the user allows,
 * re-requesting it on every resume.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.content.pm.ActivityInfo;

public abstract class FullOrientationFragment extends ConfigurableFragment {

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
    }

}
