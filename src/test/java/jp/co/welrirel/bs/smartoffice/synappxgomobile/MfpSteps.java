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
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.FragmentUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.PrintFileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.Document;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;

/**
 * Steps of the MFP jobs (38-42): a licensed user signed in and through the setup wizard to home,
 * and an MFP's NFC tag tapped on the phone while the app asks for it.
 */
final class MfpSteps {

    private MfpSteps() {
    }

    /**
     * Signs the user in and walks the setup wizard with the "Print, Scan and Copy" option only,
     * choosing on the scan setup page whether held print jobs are picked one by one; returns
     * MainActivity showing home.
     */
    static Activity signInToHome(String email, boolean printSelectedFiles) throws Exception {
        return signInToHome(email, printSelectedFiles, main -> { });
    }

    /** As above; atScanSetup acts on the scan setup page of the wizard first. */
    static Activity signInToHome(String email, boolean printSelectedFiles, java.util.function.Consumer<Activity> atScanSetup)
            throws Exception {
        // a phone with NFC
        shadowOf(AppDriver.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        Activity main = AppDriver.signIn(email);
        AppDriver.settle();
        press(main, R.id.setup_option_collab);
        press(main, R.id.next_button);
        for (int i = 0; i < 8 && !"HomeFragment".equals(fragmentName(main)); i++) {
            if ("ScanSetupFragment".equals(fragmentName(main))) {
                atScanSetup.accept(main);
                AppDriver.tap(main, printSelectedFiles ? R.id.print_selected_files : R.id.print_all_files);
            }
            if (usable(main, R.id.btnNext)) {
                AppDriver.tap(main, R.id.btnNext);
            } else if (usable(main, R.id.btnSkip)) {
                AppDriver.tap(main, R.id.btnSkip);
            } else {
                AppDriver.advance(3000);
            }
            AppDriver.settle();
        }
        return main;
    }

    private static boolean usable(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown() && view.isEnabled();
    }

    /** Taps a control as a person can: only when it shows and is enabled. */
    static void press(Activity activity, int id) {
        if (!usable(activity, id)) {
            throw new AssertionError(activity.getResources().getResourceEntryName(id) + " cannot be tapped on "
                    + fragmentName(activity) + " " + AppDriver.texts(activity));
        }
        AppDriver.tap(activity, id);
    }

    /**
     * Taps the row of a list that shows the given name (a held print job, a cloud file, folder or
     * repository) and waits for what it starts.
     */
    static void pick(Activity activity, int listId, String name) {
        ListView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String shown = item instanceof Document ? ((Document) item).getName()
                    : item instanceof RepositoryData ? ((RepositoryData) item).getName()
                    : item instanceof PrintFileData ? ((PrintFileData) item).getFileName() : String.valueOf(item);
            if (name.equals(shown)) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                AppDriver.settle();
                return;
            }
            names.add(shown);
        }
        throw new AssertionError("no " + name + " in " + names);
    }

    /** The names the rows of a list of cloud files show. */
    static List<String> names(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Document) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Chooses the option with the given text in the dialog on top (a list or radio buttons). */
    static void choose(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int d = shown.size() - 1; d >= 0; d--) {
            Dialog dialog = shown.get(d);
            if (!dialog.isShowing()) {
                continue;
            }
            ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                    AppDriver.idle();
                    return;
                }
            }
            View option = find(dialog.getWindow().getDecorView(), text);
            if (option != null) {
                option.performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no option " + text + " in " + dialogTexts());
    }

    /** Taps the view of the screen that shows the given text (a switch, a row). */
    static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + AppDriver.texts(activity));
        }
        view.performClick();
        AppDriver.settle();
    }

    /** Taps OK on the dialog on top. */
    static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int d = shown.size() - 1; d >= 0; d--) {
            if (shown.get(d).isShowing() && shown.get(d) instanceof AlertDialog) {
                ((AlertDialog) shown.get(d)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Fragment fragment(Activity activity) {
        return FragmentUtils.getCurrentFragment((AppCompatActivity) activity);
    }

    static String fragmentName(Activity activity) {
        Fragment f = fragment(activity);
        return f == null ? null : f.getClass().getSimpleName();
    }

    /** Runs the main looper until the given screen shows. */
    static void awaitFragment(Activity activity, String name) {
        try {
            AppDriver.until(() -> name.equals(fragmentName(activity)));
        } catch (AssertionError e) {
            throw new AssertionError("expected " + name + " but " + fragmentName(activity) + " shows "
                    + AppDriver.texts(activity) + " " + dialogTexts(), e);
        }
    }

    /**
     * Taps an NFC tag holding the URI record https://nfc_url_domain nfc_url_prefix?id=tagId on the
     * phone: Android fills the tag into the pending intent the app registered for foreground
     * dispatch and sends it.
     */
    static void tapTag(Activity activity, String tagId) {
        String uri = "https://" + activity.getString(R.string.nfc_url_domain)
                + activity.getString(R.string.nfc_url_prefix) + "?id=" + tagId;
        NdefMessage message = new NdefMessage(NdefRecord.createUri(uri));
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        android.app.PendingIntent pending = shadowOf(adapter).getIntent();
        if (pending == null || shadowOf(adapter).getEnabledActivity() != activity) {
            throw new AssertionError("the app does not listen for NFC tags");
        }
        Intent intent = new Intent(shadowOf(pending).getSavedIntent())
                .setAction(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setData(message.getRecords()[0].toUri())
                .putExtra(NfcAdapter.EXTRA_TAG, tag(tagId.getBytes(StandardCharsets.UTF_8), message))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
        AppDriver.start(intent);
    }

    /**
     * An NFC Forum type 2 tag with one NDEF message, as the NFC service hands it to apps: the
     * framework's own (hidden) Tag.createMockTag with the NDEF technology (6) and the extras
     * android.nfc.tech.Ndef reads (its EXTRA_NDEF_MSG, _MAXLENGTH, _CARDSTATE read-only, _TYPE).
     */
    private static Tag tag(byte[] id, NdefMessage message) {
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 137);
        ndef.putInt("ndefcardstate", 1);
        ndef.putInt("ndeftype", 2);
        return ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, id),
                ClassParameter.from(int[].class, new int[] {6}),
                ClassParameter.from(Bundle[].class, new Bundle[] {ndef}),
                ClassParameter.from(long.class, 0L));
    }

    /** The texts of the dialogs showing now. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                collect(d.getWindow().getDecorView(), texts);
            }
        }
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
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
