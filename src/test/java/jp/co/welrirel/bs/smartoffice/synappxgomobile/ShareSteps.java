package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ControlFragment;
import standin.BackendStandIn;

/**
 * Steps of the share jobs (32-36) as a person takes them: a licensed Microsoft user signs in and
 * walks the setup wizard (Meet and Share only, displays identified by NFC), opens Share on the
 * home screen, picks files, and taps displays' NFC tags.
 */
final class ShareSteps {

    private ShareSteps() {
    }

    /** A display (iwbagent) in a licensed room of the backend stand-in; returns its NFC tag id. */
    static String display(String id, String name, String agentVersion) {
        BackendStandIn backend = AppDriver.standIns().backend;
        backend.addRoom("room-" + id, "Room of " + name, true);
        BackendStandIn.Device d = backend.addDevice(id, "iwbagent", name, "room-" + id);
        d.agentVersion = agentVersion;
        d.nfcTagId = UUID.randomUUID().toString();
        return d.nfcTagId;
    }

    /**
     * A licensed Microsoft ("waad") user signs in on a phone with NFC and finishes the setup
     * wizard: Meet and Share only, every step's default, NFC to identify devices. Returns the
     * main screen showing home.
     */
    static Activity home(String email) throws Exception {
        shadowOf(AppDriver.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        AppDriver.standIns().signIn.registerUser(email, "user", "waad", true);
        Activity main = AppDriver.signIn(email);
        AppDriver.tap(main, R.id.setup_option_doc);
        AppDriver.tap(main, R.id.next_button);
        AppDriver.tap(main, R.id.btnNext);
        AppDriver.tap(main, R.id.btnNext);
        AppDriver.tap(main, R.id.btnNext);
        AppDriver.tap(main, R.id.data_entry_nfc);
        AppDriver.tap(main, R.id.data_entry_next);
        AppDriver.advance(2500);
        return main;
    }

    /** Taps Share on home; returns the share screen once it lists the recent cloud files. */
    static ShareActivity openShare(Activity main) {
        AppDriver.tap(main, R.id.btn_home_share);
        ShareActivity share = (ShareActivity) AppDriver.next(main);
        ListView files = share.findViewById(R.id.filesListview);
        AppDriver.settle();
        AppDriver.until(() -> files.getCount() > 0);
        return share;
    }

    /** Selects the Files (0) or Control (1) tab. */
    static void tab(ShareActivity share, int position) {
        tabs(share).getTabAt(position).select();
        AppDriver.idle();
    }

    static TabLayout tabs(ShareActivity share) {
        return share.findViewById(R.id.sliding_tabs);
    }

    /** Taps the file of that name in the Files tab's list. */
    static void pick(ShareActivity share, String name) {
        ListView files = share.findViewById(R.id.filesListview);
        for (int i = 0; i < files.getCount(); i++) {
            if (((Document) files.getItemAtPosition(i)).getName().equals(name)) {
                files.performItemClick(null, i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no " + name + " in the file list");
    }

    /**
     * Picks a file the first time: the app asks for a display's tag, the tag is tapped, and the
     * share ends on the Control tab.
     */
    static void shareWithTap(ShareActivity share, String name, String tagId) {
        pick(share, name);
        AppDriver.until(() -> openDialog().contains(share.getString(R.string.tv_tap_nfc_for_share)));
        tapTag(share, tagId);
        AppDriver.until(() -> tabs(share).getSelectedTabPosition() == 1);
    }

    /** The name of the file the Control tab operates. */
    static String controlledFile(ShareActivity share) {
        ControlFragment control = fragment(share, ControlFragment.class);
        return ((TextView) control.getView().findViewById(R.id.file_name)).getText().toString();
    }

    /** The files the app keeps as shown on displays (asset database table remote_files). */
    static List<String> history() {
        List<String> names = new ArrayList<>();
        for (RemoteFileItem item : new RemoteCloseFiles(AppDriver.context()).getAllHistory()) {
            names.add(item.getFileName());
        }
        return names;
    }

    /** Confirms the dialog shown last; returns its message. */
    static String confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        return message;
    }

    /** The fragment of that class the activity holds. */
    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Holds the phone to a display's tag while the activity is in front: the NDEF record
     * https://nfc_url_domain/nfc_url_prefix?id=tag reaches it through NFC foreground dispatch.
     */
    static void tapTag(Activity activity, String tagId) {
        String url = "https://" + activity.getString(R.string.nfc_url_domain)
                + activity.getString(R.string.nfc_url_prefix) + "?id=" + tagId;
        deliver(activity, new NdefMessage(NdefRecord.createUri(url)));
    }

    /** Holds the phone to an MFP's NFC tag: its wireless-settings record names its MAC address. */
    static void tapMfp(Activity activity, String mac, String name) {
        String json = "{\"mfp\":{\"macaddress\":\"" + mac + "\"},\"property\":{\"name\":\"" + name + "\"}}";
        deliver(activity, new NdefMessage(NdefRecord.createMime("application/x-vnd.sharp.mfp-wireless-settings",
                json.getBytes(StandardCharsets.UTF_8))));
    }

    private static void deliver(Activity activity, NdefMessage message) {
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 888);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3, 4, 5, 6}, new int[] {TagTechnology.NDEF},
                new Bundle[] {ndef}, 0L);
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message})
                .setClassName(activity, activity.getClass().getName())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The app ignores a second tap within 5 s of the last one.
        AppDriver.advance(5001);
        AppDriver.start(intent);
    }

    /** The texts of every dialog shown so far in this test, in order. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            collect(d.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The texts of the dialog shown last, while it shows. */
    static List<String> openDialog() {
        List<String> texts = new ArrayList<>();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
