package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/** What the admin and settings tests do on the phone: lists, the error-injection rows, the PIN. */
final class AdminDriver {

    private AdminDriver() {
    }

    /**
     * Taps the row of a list that shows the text, scrolling the list to it first; waits for the
     * row while the list is being loaded.
     */
    static void tapRow(Activity activity, int listId, String text) {
        AppDriver.until(() -> tryTapRow(activity.findViewById(listId), text));
    }

    /**
     * Returns false so that until() calls again while the list is still loading; the list is reset
     * to the top first.
     */
    private static boolean tryTapRow(AbsListView list, String text) {
        // At most getCount() scroll steps, one row at a time, so every row passes through the
        // visible children.
        for (int first = 0; first < list.getCount(); first++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (AppDriver.textsOf(row).contains(text)) {
                    // Child index counts from the first visible row: with the first visible row at
                    // 3, child 2 is adapter position 5.
                    int position = list.getFirstVisiblePosition() + i;
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                    AppDriver.idle();
                    return true;
                }
            }
            list.setSelection(first + 1);
            AppDriver.advance(20);
        }
        list.setSelection(0);
        return false;
    }

    /**
     * Types a status code into the error-injection row of the given task, scrolling the list of
     * the developer settings down to it as a person would.
     */
    static void injectError(ListView list, String task, String status) {
        // No retry here: the list must already be filled, otherwise the row is not found and the
        // call fails.
        for (int first = 0; first < list.getCount(); first++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (task.equals(((TextView) row.findViewById(R.id.class_name)).getText().toString())) {
                    ((TextView) row.findViewById(R.id.status_code)).setText(status);
                    return;
                }
            }
            list.setSelection(first + 1);
            AppDriver.advance(20);
        }
        throw new AssertionError("no error-injection row " + task);
    }

    /** The requests the stand-ins received after the first {@code from}, whose path holds the text. */
    static java.util.List<standin.StandInServer.Request> received(int from, String pathPart) {
        java.util.List<standin.StandInServer.Request> all = AppDriver.standIns().received;
        java.util.List<standin.StandInServer.Request> list = new java.util.ArrayList<>();
        // from is an index into all received requests, usually their count taken before the
        // action; more than that count throws.
        for (standin.StandInServer.Request r : all.subList(from, all.size())) {
            if (r.path.contains(pathPart)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The developer-settings PIN as the app computes it: today, formatted ddYYMMYY. */
    static String pin() {
        // Formatted on every call from the current clock, so the date of the JVM decides the PIN.
        return new SimpleDateFormat("ddYYMMYY").format(new Date());
    }
}
