package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.IconUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCloudServices.CloudServiceType;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryData;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.unifiedCommonData.RepositoryDataUtils;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.CloudSetupFragment;

public class CloudSetupTest extends AppTest {

    /**
     * Job 9: in the wizard's cloud step the user connects Dropbox through the sign-in page (its
     * Dropbox connection), the backend hands out the service's token, the row turns active; a long
     * press and Remove clear it again.
     */
    @Test
    public void connectAndRemoveDropbox() throws Exception {
        standin.StandInServer server = AppDriver.standIns();
        server.signIn.registerUser("cleo@example.com", "user", "waad", false);
        Activity main = AppDriver.signIn("cleo@example.com");
        AppDriver.tap(main, R.id.next_button);
        assertTrue(SetupScreens.current(main) instanceof CloudSetupFragment);

        int tokenCalls = server.received("/rmi/v1/token").size();
        row(main, "Dropbox").findViewById(R.id.repository_config).performClick();
        AppDriver.idle();
        AppDriver.browseSignIn(main);
        main = AppDriver.resume(main);
        assertTrue(server.received("/authorize").get(server.received("/authorize").size() - 1).query
                .contains("connection=Dropbox"));
        AppDriver.until(() -> server.received("/rmi/v1/token").size() > tokenCalls);
        AppDriver.settle();

        RepositoryData dropbox = stored(CloudServiceType.Service.DROPBOX);
        assertTrue(dropbox.isActive());
        assertTrue(dropbox.getToken().startsWith("idp-dropbox-"));
        assertEquals(new IconUtils().getRepoIconResId(dropbox.getId(), true), dropbox.getIcon());
        assertEquals("Edit", ((TextView) row(main, "Dropbox").findViewById(R.id.repository_config)).getText().toString());

        ListView list = main.findViewById(R.id.repository_list);
        View row = row(main, "Dropbox");
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        dropbox = stored(CloudServiceType.Service.DROPBOX);
        assertFalse(dropbox.isActive());
        assertNull(dropbox.getToken());
        assertEquals("Configure", ((TextView) row(main, "Dropbox").findViewById(R.id.repository_config)).getText().toString());
    }

    private static RepositoryData stored(CloudServiceType.Service service) {
        return RepositoryDataUtils.getRepositoryDataList(AppDriver.context(), "repository_data").getRepositoryData(service);
    }

    /** The row of the repository list that shows the given name. */
    private static View row(Activity main, String name) {
        ListView list = main.findViewById(R.id.repository_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.repository_name);
            if (name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }
}
