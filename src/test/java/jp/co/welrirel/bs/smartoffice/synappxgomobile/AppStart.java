package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app under Robolectric as Android launches it, with the
 * stand-ins running, prints the texts of the screen it comes to and saves a screenshot of it.
 * Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Not a real test: JUnit starts it so that Robolectric can run the app, and it asserts
     * nothing.
     */
    @Test
    public void start() throws Exception {
        AppDriver.standIns();
        Activity splash = AppDriver.launch();
        // The clock moves 1.5 s before follow, so the splash screen's delayed start of the next
        // screen has already run.
        AppDriver.advance(1500);
        Activity screen = AppDriver.follow(splash);
        // 3 s more lets that screen load before its texts are read and it is drawn.
        AppDriver.advance(3000);
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppDriver.texts(screen)) {
            System.out.println("   " + text);
        }
        // The path is relative to the working directory, so the file lands in the build's target
        // folder.
        File png = AppDriver.screenshot(screen, new File("target/screenshot.png"));
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
