package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;

/** What the unlock, free-mode and push tests read off the screen. */
final class Screen {

    private Screen() {
    }

    /** The screen (fragment) the activity's navigation shows. */
    static Fragment current(Activity activity) {
        return FragmentUtils.getCurrentFragment((AppCompatActivity) activity);
    }

    /**
     * Waits for an alert dialog with a message to show (not a wait dialog) and returns its title
     * and message; the user taps OK.
     */
    static String closeDialog() {
        AppDriver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence title = shadowOf(dialog).getTitle();
        String text = (title == null || title.length() == 0 ? "" : title + ": ") + shadowOf(dialog).getMessage();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        return text;
    }
}
