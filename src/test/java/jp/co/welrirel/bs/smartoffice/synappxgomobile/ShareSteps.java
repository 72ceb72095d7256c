package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.RemoteCloseFiles;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.RemoteFileItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.ShareActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ControlFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.NfcQrCodeSetupFragment;
import standin.BackendStandIn;

/**
 * Steps of the share jobs as a person takes them: a licensed Microsoft user signs in and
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
        // A fresh random tag per display, so displays in one run never share a tag.
        d.nfcTagId = UUID.randomUUID().toString();
        return d.nfcTagId;
    }

    /**
     * A licensed Microsoft ("waad") user signs in on a phone with NFC and finishes the setup
     * wizard: Meet and Share only, every step's default, NFC to identify devices. Returns the
     * main screen showing home.
     */
    static Activity home(String email) throws Exception {
        // Set before sign-in, so the wizard and Share run on a phone that reports NFC.
        AppDriver.nfcPhone();
        AppDriver.standIns().signIn.registerUser(email, "user", "waad", true);
        Activity main = AppDriver.signIn(email);
        // Runs the wizard up to the NFC/QR step; NFC is chosen there, then every later step keeps
        // its default.
        Screen.setUp(main, R.id.setup_option_doc, NfcQrCodeSetupFragment.class);
        AppDriver.tap(main, R.id.data_entry_nfc);
        Screen.walkSetup(main, HomeFragment.class);
        return main;
    }

    /** Taps Share on home; returns the share screen once it lists the recent cloud files. */
    static ShareActivity openShare(Activity main) {
        AppDriver.tap(main, R.id.btn_home_share);
        ShareActivity share = (ShareActivity) AppDriver.next(main);
        ListView files = share.findViewById(R.id.filesListview);
        AppDriver.settle();
        // Waits until at least one file is listed; a user with no recent files makes this wait
        // fail.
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
            // Every list item must be a Document, or this cast throws.
            if (((Document) files.getItemAtPosition(i)).getName().equals(name)) {
                // No row view is passed and the id equals the position, so the click only works
                // while the list's listener ignores the view.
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
        // The tag is tapped only after the prompt shows, so the app is listening for it.
        AppDriver.until(() -> Screen.dialogTexts().contains(share.getString(R.string.tv_tap_nfc_for_share)));
        tapTag(share, tagId);
        // Tab 1 is Control.
        AppDriver.until(() -> tabs(share).getSelectedTabPosition() == 1);
    }

    /** The name of the file the Control tab operates. */
    static String controlledFile(ShareActivity share) {
        ControlFragment control = fragment(share, ControlFragment.class);
        // The Control fragment must have its view created by now.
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

    /** The fragment of that class the activity holds. */
    static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // Returns the first match when the activity holds several.
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Holds the phone to a display's tag (the app ignores a second tap within 5 s of the last one). */
    static void tapTag(Activity activity, String tagId) {
        // 5001 ms is just past the 5 s window, so every tap counts, even one right after another.
        AppDriver.advance(5001);
        AppDriver.tapTag(activity, tagId);
    }

    /** Holds the phone to an MFP's NFC tag: its wireless-settings record names its MAC address. */
    static void tapMfp(Activity activity, String mac, String name) {
        AppDriver.advance(5001);
        AppDriver.tapTag(activity, AppDriver.mfpTag(mac, name));
    }
}
