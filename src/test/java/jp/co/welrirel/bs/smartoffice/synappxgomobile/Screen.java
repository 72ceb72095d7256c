package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SetupSuccessFragment;

/**
 * What the tests read and tap on the app's screens: the screen (fragment) shown, controls as a
 * user can tap them, the setup wizard, the drawer, and dialogs.
 */
final class Screen {

    /**
     * Only static helpers; no instances.
     */
    private Screen() {
    }

    /** The screen (fragment) the activity's navigation shows, once the main looper has run. */
    static Fragment current(Activity activity) {
        // Idling first commits pending fragment transactions, so the screen read is the one being
        // shown.
        AppDriver.idle();
        return FragmentUtils.getCurrentFragment((AppCompatActivity) activity);
    }

    /** Waits until the screen shown is of the given class, and returns it. */
    static Fragment await(Activity activity, Class<? extends Fragment> screen) {
        // current idles on each poll, so pending transitions keep moving while this waits.
        AppDriver.until(() -> screen.isInstance(current(activity)));
        return current(activity);
    }

    /** Taps a control as a person can: only one that is shown and enabled. */
    static void press(Activity activity, int id) {
        if (!usable(activity, id)) {
            // The message names the control and lists the screen's texts to show where the test
            // stands.
            throw new AssertionError(activity.getResources().getResourceEntryName(id) + " cannot be tapped (hidden or disabled) in "
                    + AppDriver.texts(activity));
        }
        AppDriver.tap(activity, id);
    }

    private static boolean usable(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown is false when the view or any ancestor is hidden or detached.
        return view != null && view.isShown() && view.isEnabled();
    }

    /** Taps the view of the screen that shows the given text (a switch, a row). */
    static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + AppDriver.texts(activity));
        }
        view.performClick();
        // Settle so work started by the click completes before the next step.
        AppDriver.settle();
    }

    private static View find(View view, String text) {
        // Depth-first; the first match in child order wins. contentEquals also matches styled
        // CharSequence text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The setup wizard's first step: picks the option (R.id.setup_option_collab: print, scan and
     * copy; setup_option_doc: meet and share), then walks on as {@link #walkSetup} does.
     */
    static void setUp(Activity main, int option, Class<? extends Fragment> to) {
        press(main, option);
        press(main, R.id.next_button);
        walkSetup(main, to);
    }

    /**
     * Walks the setup wizard on as a user who takes each step as it is: Next where the step offers
     * it, else Skip, and past the success page, until the given screen (HomeFragment: the end)
     * shows.
     */
    static void walkSetup(Activity main, Class<? extends Fragment> to) {
        // At most 12 steps, so a step that offers none of the buttons ends in the error below
        // instead of looping forever.
        for (int step = 0; step < 12 && !to.isInstance(current(main)); step++) {
            Fragment shown = current(main);
            if (shown instanceof SetupSuccessFragment) {
                // The success page has no button to tap; the clock moves on 2500 ms and the loop
                // checks again.
                AppDriver.advance(2500);
                continue;
            }
            // Order matters: Next before Skip, so a step's content is kept when it can be.
            for (int id : new int[] {R.id.btnNext, R.id.data_entry_next, R.id.btnSkip, R.id.adminSkip}) {
                if (usable(main, id)) {
                    AppDriver.tap(main, id);
                    break;
                }
            }
            // Waits until the step is replaced; otherwise the next pass would tap the same step
            // again.
            AppDriver.until(() -> current(main) != shown);
        }
        if (!to.isInstance(current(main))) {
            throw new AssertionError("the wizard did not come to " + to.getSimpleName() + ": " + current(main));
        }
    }

    /** Home's menu button, then Settings in the drawer. */
    static void openSettings(Activity main) {
        AppDriver.tap(main, R.id.btnmenu);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Runs the drawer item's handler as a tap on it would.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppDriver.idle();
    }

    // ---- dialogs ----

    /** The texts the visible views of the dialog show. */
    static List<String> texts(Dialog dialog) {
        return AppDriver.textsOf(dialog.getWindow().getDecorView());
    }

    /** The texts of the dialog shown last, while it shows (empty when none is showing). */
    static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty rather than null when no dialog shows.
        return d != null && d.isShowing() ? texts(d) : new ArrayList<>();
    }

    /** The texts of the dialogs showing now. */
    static List<String> showingTexts() {
        List<String> texts = new ArrayList<>();
        // getShownDialogs also holds dismissed dialogs, so only those still showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                texts.addAll(texts(d));
            }
        }
        return texts;
    }

    /** The texts of every dialog shown so far in this test, in order. */
    static List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            texts.addAll(texts(d));
        }
        return texts;
    }

    /** The message of the alert dialog showing last that has one, or null. */
    static String message() {
        String message = null;
        // Later matches overwrite earlier ones, so the dialog shown last wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                CharSequence text = shadowOf((AlertDialog) d).getMessage();
                if (text != null && text.length() > 0) {
                    message = text.toString();
                }
            }
        }
        return message;
    }

    /** The alert dialog showing last that offers a button (not a wait dialog), or null. */
    static AlertDialog alert() {
        AlertDialog alert = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A visible positive button tells an alert apart from a wait dialog.
            Button ok = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            if (d.isShowing() && ok != null && ok.getVisibility() == View.VISIBLE) {
                alert = (AlertDialog) d;
            }
        }
        return alert;
    }

    /** The showing alert dialog whose texts hold the given text, or null. */
    static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches on the text list's toString, so part of a single text is enough.
            if (d instanceof AlertDialog && d.isShowing() && texts(d).toString().contains(text)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** Waits for the dialog with the given text (answers of the stand-ins arrive on the main looper). */
    static AlertDialog awaitDialog(String text) {
        AppDriver.until(() -> dialog(text) != null);
        return dialog(text);
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog. */
    static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppDriver.idle();
    }

    static void ok(AlertDialog dialog) {
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert dialog showing last. */
    static void tapButton(int which) {
        AlertDialog dialog = alert();
        if (dialog == null) {
            throw new AssertionError("no dialog shows");
        }
        tap(dialog, which);
    }

    /** Taps OK on the alert dialog showing last; returns its message. */
    static String confirm() {
        AlertDialog dialog = alert();
        if (dialog == null) {
            throw new AssertionError("no dialog shows");
        }
        // The message is read before OK, which closes the dialog.
        CharSequence message = shadowOf(dialog).getMessage();
        ok(dialog);
        return message == null ? null : message.toString();
    }

    /**
     * Waits for an alert dialog with a message to show (not a wait dialog) and returns its title
     * and message; the user taps OK.
     */
    static String closeDialog() {
        // Dialogs without a message, such as wait dialogs, are passed over.
        AppDriver.until(() -> alert() != null && shadowOf(alert()).getMessage() != null
                && shadowOf(alert()).getMessage().length() > 0);
        AlertDialog dialog = alert();
        CharSequence title = shadowOf(dialog).getTitle();
        // "Title: message", e.g. "Scan: Your scan was sent.", or only the message when there is no
        // title.
        String text = (title == null || title.length() == 0 ? "" : title + ": ") + shadowOf(dialog).getMessage();
        ok(dialog);
        return text;
    }

    /** Closes the dialog shown last. */
    static void dismiss() {
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.idle();
    }

    /** Chooses the option with the given text in the dialog on top (an entry of its list, a radio button). */
    static void choose(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first, so the dialog on top is searched before those below it.
        for (int d = shown.size() - 1; d >= 0; d--) {
            Dialog dialog = shown.get(d);
            if (!dialog.isShowing()) {
                continue;
            }
            // An alert's own list, else the list of the custom layout.
            ListView list = dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null
                    ? ((AlertDialog) dialog).getListView() : dialog.findViewById(R.id.common_list);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // getView with no view to reuse builds the row afresh, so its texts can be read.
                if (AppDriver.textsOf(list.getAdapter().getView(i, null, list)).contains(text)) {
                    shadowOf(list).performItemClick(i);
                    AppDriver.idle();
                    return;
                }
            }
            // No list entry matched: a view with that text, such as a radio button.
            View option = find(dialog.getWindow().getDecorView(), text);
            if (option != null) {
                option.performClick();
                AppDriver.idle();
                return;
            }
        }
        // The failure lists what the showing dialogs hold.
        throw new AssertionError("no option " + text + " in " + showingTexts());
    }
}
