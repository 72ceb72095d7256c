package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments;

import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the screens that lay themselves out again on a configuration change (rotation) while
 * the fragment instance and its fields survive. Needs a host activity that handles the
 * configuration change itself (android:configChanges).
 */
public class ConfigurableFragment extends Fragment {

    /**
     * Rebuilds the view for the new configuration: detach then attach, as two transactions so
     * the view is really destroyed and created again. Both are only scheduled, so subclass code
     * that runs after this call still sees the old view.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Skipped when the fragment is not added: getParentFragmentManager would throw, and there
        // is no view to rebuild.
        super.onConfigurationChanged(newConfig);
        if (isAdded()) {
            FragmentManager fragmentManager = getParentFragmentManager();
            // After state is saved a commit throws, so the rebuild is dropped and the old layout
            // stays until the view is next created.
            if (!fragmentManager.isStateSaved()) {
                // Detach comes first so onDestroyView runs before attach calls onCreateView for
                // the new configuration.
                fragmentManager.beginTransaction().detach(this).commit();
                fragmentManager.beginTransaction().attach(this).commit();
            }
        }
    }
}
