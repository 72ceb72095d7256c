package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.activities.MainActivity;

public class SignInTest extends AppTest {

    /** Job 4: a licensed user signs in through the sign-in page and comes to the main screen. */
    @Test
    public void licensedUserSignsIn() throws Exception {
        AppDriver.standIns().signIn.registerUser("ann@example.com", "user", "waad", true);
        Activity screen = AppDriver.signIn("ann@example.com");
        assertEquals(MainActivity.class, screen.getClass());
    }
}
