package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Field;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.WizardProgressView;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SetupSuccessFragment;

/** What the setup and settings tests read from the main screen, and how they reach Settings. */
final class SetupScreens {

    private SetupScreens() {
    }

    /** The screen the main activity shows now. */
    static Fragment current(Activity main) {
        AppDriver.idle();
        return FragmentUtils.getCurrentFragment((AppCompatActivity) main);
    }

    /** The step bubbles the screen's wizard progress view draws: "current/total". */
    static String step(Activity main, int viewId) {
        WizardProgressView view = main.findViewById(viewId);
        if (view == null || !view.isShown()) {
            return "hidden";
        }
        return field(view, "index") + "/" + field(view, "total");
    }

    private static Object field(Object target, String name) {
        try {
            Field f = WizardProgressView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the text view shows its text in bold (the screens mark the current choice so). */
    static boolean bold(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    /** Home's menu button, then Settings in the drawer. */
    static void openSettings(Activity main) {
        AppDriver.tap(main, R.id.btnmenu);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppDriver.idle();
    }

    /**
     * Goes on through the remaining wizard steps as they are (Skip where a step offers it, else
     * Next) to the success page and home.
     */
    static void finishWizard(Activity main) {
        for (int i = 0; i < 12; i++) {
            Fragment screen = current(main);
            if (screen instanceof HomeFragment) {
                return;
            }
            if (screen instanceof SetupSuccessFragment) {
                AppDriver.advance(2500);
                continue;
            }
            for (int id : new int[] {R.id.btnSkip, R.id.btnNext, R.id.data_entry_next, R.id.adminSkip, R.id.next_button}) {
                View button = main.findViewById(id);
                if (button != null && button.isShown() && button.isEnabled()) {
                    AppDriver.tap(main, id);
                    break;
                }
            }
        }
        throw new AssertionError("the wizard did not end at home: " + current(main));
    }

    /**
     * Taps Configure on a repository of the cloud setup screen and plays the browser for the
     * sign-in page it opens; returns the main activity, back in front, once the backend has handed
     * out the service's token.
     */
    static Activity connect(Activity main, String repository) throws Exception {
        standin.StandInServer server = AppDriver.standIns();
        int tokenCalls = server.received("/rmi/v1/token").size();
        row(main, R.id.repository_list, repository).findViewById(R.id.repository_config).performClick();
        AppDriver.idle();
        AppDriver.browseSignIn(main);
        Activity back = AppDriver.resume(main);
        AppDriver.until(() -> server.received("/rmi/v1/token").size() > tokenCalls);
        AppDriver.settle();
        return back;
    }

    /** The row of a list on the screen whose repository_name or folderName shows the text. */
    static View row(Activity main, int listId, String name) {
        android.widget.ListView list = main.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[] {R.id.repository_name, R.id.folderName}) {
                TextView label = row.findViewById(id);
                if (label != null && name.contentEquals(label.getText())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + name + " in " + main.getResources().getResourceEntryName(listId));
    }

    /** Clicks a row of a list as a tap on it would. */
    static void click(Activity main, int listId, String name) {
        android.widget.ListView list = main.findViewById(listId);
        View row = row(main, listId, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.idle();
    }

    /** The message of the dialog showing now, or null when none shows. */
    static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || !(dialog instanceof android.app.AlertDialog)) {
            return null;
        }
        return String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getMessage());
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog showing now. */
    static void press(int button) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog shows");
        }
        dialog.getButton(button).performClick();
        AppDriver.idle();
    }

    /** Types text into a text field of the screen. */
    static void type(Activity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
        AppDriver.idle();
    }

    static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The toolbar's back button. */
    static void back(Activity main) {
        View back = main.findViewById(R.id.btnback);
        back.performClick();
        AppDriver.idle();
    }
}
