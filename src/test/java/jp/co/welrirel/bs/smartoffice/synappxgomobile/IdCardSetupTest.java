package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ProfileData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.IdCardSetupFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.SetupSuccessFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.HomeFragment;

public class IdCardSetupTest extends AppTest {

    /**
     * In the wizard's ID card step a typed number of the wrong length, and one another user
     * has, are refused by the backend (dialog, field reset); the user photographs the card instead,
     * the recognised number fills the field, the reader sensitivity is dragged and stored, and Next
     * sends the number to the backend before the wizard ends; Settings shows both again.
     */
    @Test
    public void cardNumberFromPhotoIsSentAndSensitivityStored() throws Exception {
        standin.StandInServer server = AppDriver.standIns();
        server.backend.addDevice("mfp-id-card", "mfp", "Copier 1F", null);
        // Giving lee this number makes the same number conflict when ivy enters it below.
        server.signIn.registerUser("lee@example.com", "user", "waad", false).cardNumber = "99990000";
        server.signIn.registerUser("ivy@example.com", "user", "waad", false);
        Activity main = AppDriver.signIn("ivy@example.com");
        Screen.setUp(main, R.id.setup_option_collab, IdCardSetupFragment.class);
        assertTrue(Screen.current(main) instanceof IdCardSetupFragment);

        // Two digits is far short of the eight-digit numbers used later, so Next must answer with
        // the length error.
        SetupScreens.type(main, R.id.card_number, "12");
        AppDriver.tap(main, R.id.btnNext);
        awaitDialog(main.getString(R.string.error_id_card_invalid_length));
        Screen.tapButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", SetupScreens.text(main, R.id.card_number));
        SetupScreens.type(main, R.id.card_number, "99990000");
        AppDriver.tap(main, R.id.btnNext);
        awaitDialog(main.getString(R.string.error_id_card_conflict));
        Screen.tapButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", SetupScreens.text(main, R.id.card_number));

        // The permission and a resolvable activity for ACTION_IMAGE_CAPTURE let the app find a
        // camera app in the shadow package manager and start it.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "org.example.camera";
        camera.activityInfo.name = "org.example.camera.Camera";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        AppDriver.tap(main, R.id.camera);
        // Confirms the dialog that the camera tap opens before the capture is started.
        Screen.tapButton(DialogInterface.BUTTON_POSITIVE);
        // The shadow records the started intent; its EXTRA_OUTPUT URI is where the faked photo
        // must be written.
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        takePhoto(main, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), "47110815");
        // The result carries no data, so the app can only find the photo at the output URI it
        // chose itself.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        // Recognition fills the field asynchronously, so this polls instead of asserting at once.
        AppDriver.until(() -> "47110815".equals(SetupScreens.text(main, R.id.card_number)));

        View slider = main.findViewById(R.id.card_reader_slider);
        drag(slider, 0.8f);
        String threshold = SetupScreens.text(main, R.id.card_reader_threshold);
        // -65 is the value the reset restores at the end, so the drag must have moved the
        // threshold away from it.
        assertNotEquals("-65", threshold);
        // The shown text must parse to the same integer the profile stores.
        assertEquals(Integer.valueOf(threshold), ProfileData.getInstance(null).getCardReaderThreshold());

        AppDriver.tap(main, R.id.btnNext);
        AppDriver.until(() -> Screen.current(main) instanceof SetupSuccessFragment);
        assertEquals("47110815", server.signIn.user("ivy@example.com").cardNumber);
        assertEquals("47110815", ProfileData.getInstance(null).getIdCardNumber());

        Screen.walkSetup(main, HomeFragment.class);
        Screen.openSettings(main);
        AppDriver.tap(main, R.id.ll_id_card_settings);
        assertTrue(Screen.current(main) instanceof IdCardSetupFragment);
        assertEquals("47110815", SetupScreens.text(main, R.id.card_number));
        // The dragged threshold survives leaving the wizard and reopening the screen from
        // Settings.
        assertEquals(threshold, SetupScreens.text(main, R.id.card_reader_threshold));
        AppDriver.tap(main, R.id.card_reader_reset);
        assertEquals(Integer.valueOf(-65), ProfileData.getInstance(null).getCardReaderThreshold());
    }

    /** Waits for the backend's answer: a dialog with the message. */
    private static void awaitDialog(String message) {
        // The condition compares by message.equals, so a null from Screen.message() just keeps the
        // wait going.
        AppDriver.until(() -> message.equals(Screen.message()));
    }

    /**
     * The camera app: writes a photo of the card where the app's FileProvider URI points; the text
     * recognition stand-in reads the number from the photo's EXIF user comment.
     */
    private static void takePhoto(Activity main, Uri output, String number) throws Exception {
        // The pixels only give the JPEG some content; the number travels in the EXIF user comment.
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 20; x < 300; x++) {
            image.setRGB(x, 100, 0xffffff);
        }
        // ExifInterface is built here from a file path, so the JPEG goes to a temp file first.
        File photo = File.createTempFile("card", ".jpg");
        ImageIO.write(image, "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, number);
        // The comment is saved into the file before its bytes are copied, otherwise the URI would
        // get a photo without it.
        exif.saveAttributes();
        // Writing through the content resolver to the given URI is what a camera app does;
        // try-with-resources closes the stream.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(photo.toPath()));
        }
        photo.delete();
    }

    /** Drags the slider's thumb from its place to the given fraction of its width. */
    private static void drag(View slider, float fraction) {
        // All events share down time t and step 50 ms apart, forming one gesture that starts
        // mid-width and passes a halfway point. For example, a width of 400 and fraction 0.8 gives
        // from 200, a move at 260, and to 320.
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        float from = slider.getWidth() / 2f;
        float to = slider.getWidth() * fraction;
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
        // Runs posted work so the slider's change is handled before the caller reads the
        // threshold.
        AppDriver.idle();
    }
}
