package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import android.app.Activity;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanSetupFragment;

/**
 * Steps of the MFP jobs: a licensed user signed in and through the setup wizard to home,
 * and the lists of the MFP screens.
 */
final class MfpSteps {

    private MfpSteps() {
    }

    /**
     * Signs the user in and walks the setup wizard with the "Print, Scan and Copy" option only,
     * choosing on the scan setup page whether held print jobs are picked one by one; returns
     * MainActivity showing home.
     */
    static Activity signInToHome(String email, boolean printSelectedFiles) throws Exception {
        return signInToHome(email, printSelectedFiles, main -> { });
    }

    /** As above; atScanSetup acts on the scan setup page of the wizard first. */
    static Activity signInToHome(String email, boolean printSelectedFiles, java.util.function.Consumer<Activity> atScanSetup)
            throws Exception {
        AppDriver.nfcPhone();
        Activity main = AppDriver.signIn(email);
        // The sign-in is let to finish before the wizard is driven.
        AppDriver.settle();
        Screen.setUp(main, R.id.setup_option_collab, ScanSetupFragment.class);
        // The hook runs before the print choice below is tapped.
        atScanSetup.accept(main);
        AppDriver.tap(main, printSelectedFiles ? R.id.print_selected_files : R.id.print_all_files);
        Screen.walkSetup(main, HomeFragment.class);
        return main;
    }

    /**
     * Taps the row of a list that shows the given name (a held print job, a cloud file, folder or
     * repository) and waits for what it starts.
     */
    static void pick(Activity activity, int listId, String name) {
        ListView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Lists hold Documents, repositories or held print jobs, each naming itself
            // differently. Anything else is matched by its toString.
            String shown = item instanceof Document ? ((Document) item).getName()
                    : item instanceof RepositoryData ? ((RepositoryData) item).getName()
                    : item instanceof PrintFileData ? ((PrintFileData) item).getFileName() : String.valueOf(item);
            if (name.equals(shown)) {
                // getChildAt counts visible rows only, hence the offset by the first visible
                // position. An item scrolled out of view gives a null view.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                AppDriver.settle();
                return;
            }
            // Only names seen before a match are collected, so the failure lists the whole list.
            names.add(shown);
        }
        throw new AssertionError("no " + name + " in " + names);
    }

    /** The names the rows of a list of cloud files show. */
    static List<String> names(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item must be a Document; any other item type throws ClassCastException.
            names.add(((Document) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static String fragmentName(Activity activity) {
        Fragment f = Screen.current(activity);
        // Null while no fragment shows.
        return f == null ? null : f.getClass().getSimpleName();
    }

    /** Runs the main looper until the given screen shows. */
    static void awaitFragment(Activity activity, String name) {
        try {
            AppDriver.until(() -> name.equals(fragmentName(activity)));
        } catch (AssertionError e) {
            // The failure reports the fragment actually showing and its texts, plus any dialog
            // texts.
            throw new AssertionError("expected " + name + " but " + fragmentName(activity) + " shows "
                    + AppDriver.texts(activity) + " " + Screen.showingTexts(), e);
        }
    }
}
