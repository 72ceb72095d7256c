package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;

/** What the admin and settings tests do on the phone: lists, the drawer, NFC tags, the PIN. */
final class AdminDriver {

    private AdminDriver() {
    }

    /** The phone has an NFC reader (before the app starts). */
    static void nfcPhone() {
        shadowOf(AppDriver.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    /** Runs the services the app started, as the phone would (each intent service's one intent). */
    static void runStartedServices() throws ClassNotFoundException {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
            }
        }
    }

    /** The screen shown in MainActivity's navigation host. */
    static Fragment current(Activity activity) {
        return FragmentUtils.getCurrentFragment((AppCompatActivity) activity);
    }

    /** Waits until the screen shown is of the given class. */
    static Fragment await(Activity activity, Class<? extends Fragment> screen) {
        AppDriver.until(() -> screen.isInstance(current(activity)));
        return current(activity);
    }

    /**
     * Taps the row of a list that shows the text, scrolling the list to it first; waits for the
     * row while the list is being loaded.
     */
    static void tapRow(Activity activity, int listId, String text) {
        AppDriver.until(() -> tryTapRow(activity.findViewById(listId), text));
    }

    private static boolean tryTapRow(AbsListView list, String text) {
        for (int first = 0; first < list.getCount(); first++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (AppDriver.textsOf(row).contains(text)) {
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
        for (standin.StandInServer.Request r : all.subList(from, all.size())) {
            if (r.path.contains(pathPart)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The message of the dialog shown last, or null. */
    static String dialog() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Opens Settings from the drawer. */
    static void openSettings(Activity main) {
        AppDriver.tap(main, R.id.btnmenu);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        AppDriver.idle();
    }

    /** The developer-settings PIN as the app computes it: today, formatted ddYYMMYY. */
    static String pin() {
        return new SimpleDateFormat("ddYYMMYY").format(new Date());
    }

    /**
     * Holds an NFC tag carrying one URI record to the phone: the NFC service hands it to the
     * foreground activity's dispatch as an NDEF_DISCOVERED intent when one of its filters matches.
     */
    static void tapTag(Activity activity, String uri) {
        NdefMessage message = new NdefMessage(NdefRecord.createUri(uri));
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        byte[] uid = {4, 17, 34, 51, 68, 85, 102};
        Tag tag = Tag.createMockTag(uid, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0L);
        Intent discovered = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse(uri))
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, uid)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        if (nfc.getEnabledActivity() != activity) {
            throw new AssertionError("no foreground dispatch on " + activity);
        }
        boolean matched = false;
        for (IntentFilter filter : nfc.getFilters()) {
            matched |= filter.match(activity.getContentResolver(), discovered, false, "nfc") >= 0;
        }
        if (!matched) {
            throw new AssertionError("no NFC filter of " + activity + " matches " + uri);
        }
        try {
            nfc.getIntent().send(activity, 0, discovered);
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        AppDriver.next(activity);
    }
}
