package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;

/** Steps the tests of jobs 1–7 share: dialogs, the stored profile, the setup wizard. */
final class GettingIn {

    private GettingIn() {
    }

    /** The profile as the app has stored it. */
    static ProfileData profile() {
        return ProfileData.getInstance(AppDriver.context().getSharedPreferences("MarvelMobile", 0));
    }

    /** The screen the navigation host of the main screen shows. */
    static Fragment screen(Activity main) {
        return FragmentUtils.getCurrentFragment((AppCompatActivity) main);
    }

    /** The showing dialog whose texts hold the given text, or null. */
    static AlertDialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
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

    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(android.view.View view, List<String> texts) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Taps a button of the dialog (DialogInterface.BUTTON_POSITIVE, ...). */
    static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppDriver.idle();
    }

    static void ok(AlertDialog dialog) {
        tap(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** The activities the given one has started, the last one first, taken from it. */
    static List<Intent> started(Activity from) {
        List<Intent> intents = new ArrayList<>();
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            intents.add(i);
        }
        return intents;
    }

    /**
     * The first-time setup wizard of a signed-in user, as the user walks it: only print, scan and
     * copy, then Next on every step, until the wizard hands over to the home screen.
     */
    static void setUpCard(Activity main) {
        walkSetup(main, HomeFragment.class);
    }

    /** Walks the setup wizard as setUpCard does, up to the given step. */
    static void walkSetup(Activity main, Class<? extends Fragment> step) {
        AppDriver.tap(main, R.id.setup_option_collab);
        AppDriver.tap(main, R.id.next_button);
        while (!step.isInstance(screen(main))) {
            Fragment shown = screen(main);
            if (main.findViewById(R.id.btnNext) != null) {
                AppDriver.tap(main, R.id.btnNext);
            }
            AppDriver.until(() -> screen(main) != shown);
        }
    }
}
