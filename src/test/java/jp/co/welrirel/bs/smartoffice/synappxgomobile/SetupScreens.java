package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.WizardProgressView;

/** What the setup and settings tests read from the main screen: wizard steps, rows, fields. */
final class SetupScreens {

    /**
     * Only static helpers; no instances.
     */
    private SetupScreens() {
    }

    /** The step bubbles the screen's wizard progress view draws: "current/total". */
    static String step(Activity main, int viewId) {
        WizardProgressView view = main.findViewById(viewId);
        // A missing or hidden progress view reads as "hidden", so a test can assert that a screen
        // shows no wizard instead of failing on null.
        if (view == null || !view.isShown()) {
            return "hidden";
        }
        return field(view, "index") + "/" + field(view, "total");
    }

    private static Object field(Object target, String name) {
        try {
            // Reads private fields of WizardProgressView; renaming index or total there makes
            // every step() call throw IllegalStateException.
            Field f = WizardProgressView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the text view shows its text in bold (the screens mark the current choice so). */
    static boolean bold(Activity main, int id) {
        // Compares by identity with Typeface.DEFAULT_BOLD, so a bold typeface built any other way
        // reads as not bold.
        return ((TextView) main.findViewById(id)).getTypeface() == Typeface.DEFAULT_BOLD;
    }

    /**
     * Taps Configure on a repository of the cloud setup screen and plays the browser for the
     * sign-in page it opens; returns the main activity, back in front, once the backend has handed
     * out the service's token.
     */
    static Activity connect(Activity main, String repository) throws Exception {
        standin.StandInServer server = AppDriver.standIns();
        // Counted before the tap, so the wait below needs a token request made by this sign-in,
        // not an earlier one.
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
        // A ListView in a test has no child rows until it is measured and laid out; at 1080 wide
        // and at most 4000 high, rows past that height are never built and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[] {R.id.repository_name, R.id.folderName}) {
                TextView label = row.findViewById(id);
                // contentEquals, because getText() may return a CharSequence that is not a String.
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

    /** Types text into a text field of the screen. */
    static void type(Activity main, int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
        AppDriver.idle();
    }

    /**
     * The text the view shows now; the id must name a TextView.
     */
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
