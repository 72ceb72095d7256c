package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Drives the app as Android would: the launcher intent from the manifest, each activity the
 * current one starts, the main looper's time passing, and what the screen shows.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-ins in stubs/host, started once. */
    public static StandInServer standIns() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the manifest's launcher intent names, on a phone with a web browser. */
    public static Activity launch() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://www.example.com")), browser);
        startProviders();
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /** Whether the app's process has started (its content providers made) since the last endProcess. */
    private static boolean processStarted;

    /**
     * Creates the content providers the manifest declares, as Android does when the app's process
     * starts (Robolectric creates them only when first asked for); once a process.
     */
    @SuppressWarnings("unchecked")
    private static void startProviders() {
        if (processStarted) {
            return;
        }
        processStarted = true;
        try {
            android.content.pm.PackageInfo app = context().getPackageManager().getPackageInfo(context().getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS);
            for (android.content.pm.ProviderInfo provider : app.providers) {
                Robolectric.buildContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(provider.name))
                        .create(provider);
            }
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the activity the intent's component names, through its whole start-up, and moves
     * the one it covers to the background; an intent with FLAG_ACTIVITY_CLEAR_TOP, SINGLE_TOP or
     * REORDER_TO_FRONT goes to a running instance of that activity (onNewIntent) when there is one.
     */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
            ActivityController<? extends Activity> running = RUNNING.get(type);
            if ((intent.getFlags() & reuse) != 0 && running != null && !running.get().isFinishing()) {
                if (running == top) {
                    running.pause().newIntent(intent).resume();
                } else {
                    background();
                    running.newIntent(intent).restart().resume();
                    top = running;
                }
            } else {
                background();
                top = Robolectric.buildActivity(type, intent).setup();
                RUNNING.put(type, top);
                STARTED.add(top);
            }
            idle();
            return top.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Moves the activity on top to the background (or ends it when it has finished). */
    public static void background() {
        if (top != null) {
            top.pause().stop();
            if (top.get().isFinishing()) {
                top.destroy();
            }
            top = null;
        }
    }

    private static ActivityController<? extends Activity> top;

    /** The activity on top has finished (or is left): the given one below comes back to the front. */
    public static Activity resume(Activity below) {
        background();
        top = RUNNING.get(below.getClass());
        top.restart().resume();
        idle();
        return top.get();
    }

    /**
     * Returns from the activity on top, which has finished, to the given one below it: that one
     * comes back to the front and gets the result the finished one set, as Android hands it on.
     */
    public static Activity back(Activity below) {
        Activity finished = top.get();
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
        }
        background();
        top = RUNNING.get(below.getClass());
        top.restart();
        shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        top.resume();
        idle();
        return below;
    }

    /**
     * Ends the app's process: the JVM keeps the app's classes between tests, so their
     * process-wide singletons are cleared, and the next test starts the app afresh.
     */
    public static void endProcess() {
        processStarted = false;
        // the activities still alive end with the process, and so do their timers' threads (a
        // failed test leaves them running; the JVM runs on, so they are destroyed here)
        for (ActivityController<? extends Activity> activity : STARTED) {
            try {
                if (activity == top) {
                    activity.pause().stop();
                }
                if (!activity.get().isDestroyed()) {
                    activity.destroy();
                }
            } catch (RuntimeException e) {
                // Android calls no onDestroy when it ends a process: what fails here is no fault of the app
            }
        }
        STARTED.clear();
        RUNNING.clear();
        top = null;
        String app = "jp.co.welrirel.bs.smartoffice.synappxgomobile.";
        clear(app + "common.ProfileData", "profileData", null);
        clear(app + "navigation.NavManager", "manager", null);
        clear(app + "navigation.Navigator", "navigator", null);
        clear(app + "backend.db.UnifiedScanDestinationList", "destinationList", null);
        clear(app + "common.GoLiteFavoriteItem", "goLiteFavoriteItem", null);
        clear(app + "backend.DataReader", "nfcCallback", null);
        clear(app + "common.DataTransferFileInfo", "instance", null);
        clear(app + "managers.errorServices.ErrorDebugManager", "instance", null);
        clear(app + "managers.unifiedCommonServices.CommonServiceManager", "serviceManager", null);
        clear(app + "common.GoLiteFavoriteItemList", "goLiteFavoriteItemList", null);
        clear(app + "common.Utils", "goLiteFavoriteItemList",
                jp.co.welrirel.bs.smartoffice.synappxgomobile.common.GoLiteFavoriteItemList.getInstance());
        clear(app + "FirebaseService", "ctx", null);
        clear(app + "views.models.DocumentListViewModel", "dataList", new jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DocumentDataList());
        clear(app + "views.models.DocumentListViewModel", "isCached", false);
        com.google.firebase.FirebaseApp.clearInstancesForTest();
        clear("com.microsoft.windowsazure.messaging.NotificationHub", "listener", null);
        clear(app + "backend.NfcReader", "dialog", null);
        for (String dialog : new String[] {"nfcDialog", "nfcDialogForRestoreDisplay", "dialog", "networkErrorDialog"}) {
            clear(app + "common.Utils", dialog, null);
        }
        for (String dialog : new String[] {"progressDialog", "meetProgressDialog", "fileShareProgressDialog"}) {
            clear(app + "common.ProgressDialogUtils", dialog, null);
        }
        for (String activity : new String[] {"MainActivity", "MeetActivity", "ShareActivity", "TrackpadControlActivity"}) {
            clear(app + "views.activities." + activity, "isVisible", false);
        }
        // the file provider's roots (under this process's app folders)
        clear("androidx.core.content.FileProvider", "sCache", new HashMap<>());
        // ML Kit's context, made by its start-up provider (obfuscated field: found by its type)
        for (java.lang.reflect.Field f : com.google.mlkit.common.sdkinternal.MlKitContext.class.getDeclaredFields()) {
            if (f.getType() == com.google.mlkit.common.sdkinternal.MlKitContext.class) {
                clear(f.getDeclaringClass().getName(), f.getName(), null);
            }
        }
    }

    private static void clear(String className, String field, Object value) {
        try {
            java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity started last of each class. */
    private static final Map<Class<?>, ActivityController<? extends Activity>> RUNNING = new HashMap<>();
    /** Every activity started since the process started. */
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /** Taps a view of the activity and lets the main looper run. */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle();
    }

    /**
     * Plays the browser for the sign-in page the app opened from the given activity: fetches the
     * page from the sign-in stand-in and hands its redirect back to the app, as a browser would.
     */
    public static void browseSignIn(Activity from) throws Exception {
        Activity auth = next(from);
        until(() -> shadowOf(auth).peekNextStartedActivity() != null);
        Intent view = shadowOf(auth).getNextStartedActivity();
        background();
        if (view == null || !Intent.ACTION_VIEW.equals(view.getAction())) {
            throw new AssertionError("no sign-in page opened: " + view);
        }
        String redirect = standin.SignInStandIn.browse(view.getDataString());
        Activity redirectActivity = start(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(redirect))
                .setClassName(context(), "com.auth0.android.provider.RedirectActivity"));
        next(redirectActivity);
    }

    /**
     * Hands the caller the result of the activity it started last for one (that screen, when it
     * was started, ends): the caller comes back to the front and gets the result before it
     * resumes, as on a phone.
     */
    public static void returnResult(Activity caller, int resultCode, Intent data) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        Intent started = shadowOf(caller).peekNextStartedActivity();
        if (started != null && started.filterEquals(request)) {
            shadowOf(caller).getNextStartedActivity();
        }
        background();
        ActivityController<? extends Activity> running = RUNNING.get(caller.getClass());
        running.restart();
        shadowOf(caller).receiveResult(request, resultCode, data);
        running.resume();
        top = running;
        idle();
    }

    /** Runs the main looper until an activity has been started. */
    public static Activity awaitNext(Activity from) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Turns the phone: the system destroys the activity and creates it again from its saved state. */
    public static Activity rotate(Activity activity) {
        ActivityController<? extends Activity> running = RUNNING.get(activity.getClass());
        running.recreate();
        idle();
        return running.get();
    }

    /** Launches the app and lets the splash screen lead on; returns the screen it comes to. */
    public static Activity launchToScreen() {
        Activity splash = launch();
        advance(1500);
        return follow(splash);
    }

    /** A fresh install used without an account: intro, licence agreement, the free main screen. */
    public static Activity free() {
        Activity intro = launchToScreen();
        tap(intro, R.id.go_no_login);
        Activity eula = next(intro);
        tap(eula, R.id.btnAccept);
        return follow(eula);
    }

    /**
     * Signs the user in as a person would from a fresh install: the intro's sign-in button, the
     * licence agreement, the sign-in page; returns the screen the app comes to.
     */
    public static Activity signIn(String email) throws Exception {
        standIns().signIn.signInAtBrowser(email);
        Activity intro = launchToScreen();
        tap(intro, R.id.go_login);
        Activity introduction = next(intro);
        tap(introduction, R.id.btnOk);
        Activity eula = next(introduction);
        tap(eula, R.id.btnAccept);
        browseSignIn(eula);
        return follow(awaitNext(eula));
    }

    /** The profile as the app has stored it. */
    public static jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData profile() {
        return jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData.getInstance(
                context().getSharedPreferences("MarvelMobile", Context.MODE_PRIVATE));
    }

    /**
     * Runs the services the app started, as Android does: created and started with the intent (an
     * intent service handles it on its own worker thread, not on the main one), and waits until
     * each has stopped itself, the main looper running meanwhile.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws ClassNotFoundException {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            android.app.Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            until(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    /** The phone has an NFC reader (set before the app starts). */
    public static void nfcPhone() {
        shadowOf(context().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
    }

    /**
     * The NFC tag of a display, an MFP or a check-in point: one URI record
     * https://nfc_url_domain nfc_url_prefix?id=tagId.
     */
    public static NdefMessage deviceTag(String tagId) {
        return new NdefMessage(NdefRecord.createUri("https://" + context().getString(R.string.nfc_url_domain)
                + context().getString(R.string.nfc_url_prefix) + "?id=" + tagId));
    }

    /** An MFP's own tag: its wireless-settings record (MIME type and JSON naming its MAC address) as the MFP writes it. */
    public static NdefMessage mfpTag(String mac, String name) {
        String json = "{\"mfp\":{\"macaddress\":\"" + mac + "\"},\"property\":{\"name\":\"" + name + "\"}}";
        return new NdefMessage(NdefRecord.createMime("application/x-vnd.sharp.mfp-wireless-settings",
                json.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    /**
     * The ACTION_NDEF_DISCOVERED intent the NFC service makes for a tag holding the message: an NFC
     * Forum type 2 tag (technology NDEF, with the message and the tag's sizes in the NDEF extras,
     * where Ndef.get reads them).
     */
    public static Intent discovered(NdefMessage message) {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 137);
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3, 4, 5, 6}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0L);
        NdefRecord first = message.getRecords()[0];
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        if (first.getTnf() == NdefRecord.TNF_MIME_MEDIA) {
            intent.setType(first.toMimeType());
        } else {
            intent.setData(first.toUri());
        }
        return intent.putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {message});
    }

    /**
     * Holds a tag to the phone while the app is not in front: the NFC service starts the activity
     * whose manifest filter matches the tag.
     */
    public static Activity launchByTag(NdefMessage message) {
        startProviders();
        Intent intent = discovered(message);
        ResolveInfo app = context().getPackageManager().resolveActivity(intent, 0);
        return start(intent.setClassName(app.activityInfo.packageName, app.activityInfo.name));
    }

    /** Holds a device's tag (see {@link #deviceTag}) to the phone. */
    public static Activity tapTag(Activity activity, String tagId) {
        return tapTag(activity, deviceTag(tagId));
    }

    /**
     * Holds a tag to the phone while the activity is in front: the NFC service fills the tag into
     * the pending intent of the activity's foreground dispatch when one of its filters matches.
     */
    public static Activity tapTag(Activity activity, NdefMessage message) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        if (nfc.getEnabledActivity() != activity) {
            throw new AssertionError("no NFC foreground dispatch on " + activity);
        }
        Intent tapped = discovered(message);
        boolean matches = false;
        for (IntentFilter filter : nfc.getFilters()) {
            matches |= filter.match(activity.getContentResolver(), tapped, false, "nfc") >= 0;
        }
        if (!matches) {
            throw new AssertionError("no NFC filter of " + activity + " matches " + tapped);
        }
        Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent());
        intent.fillIn(tapped, Intent.FILL_IN_DATA);
        return start(intent);
    }

    /** Lets the given time pass on the main looper. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the app's background work end: runs the main looper until the stand-ins have had no
     * request for half a second, so that nothing of this test reaches the next one.
     */
    public static void settle() {
        StandInServer server = standIns();
        long end = System.currentTimeMillis() + 20000;
        int seen = -1;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            int now = server.received.size();
            quiet = now == seen && server.answering.get() == 0 ? quiet + 1 : 0;
            seen = now;
            advance(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper until the condition holds (answers from the stand-ins arrive on it). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            advance(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Starts the activity started last (the one on top), or returns null when none was started.
     * Activities started before it stay below, not yet created, as on a phone.
     */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (shadowOf(from).getNextStartedActivity() != null) {
            // below the top one
        }
        return intent == null ? null : start(intent);
    }

    /** Follows the chain of started activities until one starts no other. */
    public static Activity follow(Activity from) {
        Activity current = from;
        for (Activity n = next(current); n != null; n = next(n)) {
            current = n;
        }
        return current;
    }

    /** The texts the visible views of the screen show, in order. */
    public static List<String> texts(Activity activity) {
        return textsOf(activity.getWindow().getDecorView());
    }

    /** The texts the visible views under the given view show, in order. */
    public static List<String> textsOf(View view) {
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
        } else if (view.getContentDescription() != null) {
            texts.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
