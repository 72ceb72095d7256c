package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the job tests: each ends the app's process once its background work has ended, and puts
 * the stand-ins back to their start state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void endProcess() {
        AppDriver.settle();
        AppDriver.endProcess();
        AppDriver.standIns().reset();
    }
}
