package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides and shows the soft keyboard.
 */
public class KeyboardUtils {

    /**
     * Hides the keyboard from the view's window; without a view the focused view of the activity
     * is used, and with neither nothing happens.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        if (view == null) {
            // Falls back to the focused view. That is null when nothing in the activity has focus.
            view = activity.getCurrentFocus();
        }
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Flag 0 hides the keyboard however it was opened, whether explicitly or implicitly.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showSoftKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        // Focus comes first because showSoftInput only acts on the view that holds input focus.
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // SHOW_IMPLICIT marks the request as not made directly by the user, so a later
            // implicit-only hide can close it.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
