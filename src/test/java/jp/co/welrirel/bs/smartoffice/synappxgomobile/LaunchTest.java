package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.GoLiteIntroductionActivity;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.SplashActivity;

public class LaunchTest extends AppTest {

    /** Job 1: the launcher intent on a fresh install: the splash, then the screen it routes to. */
    @Test
    public void freshInstallShowsFirstScreen() {
        Activity splash = AppDriver.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        AppDriver.advance(1500);
        Activity first = AppDriver.follow(splash);
        assertEquals(GoLiteIntroductionActivity.class, first.getClass());
    }
}
