/*
 * Walks the scan-to-e-mail list editors reached from the setup wizard's scan step and checks them
 * against the asset database. add() types an address and taps add. shown() reads the addresses
 * from the RecyclerView. stored() flattens each saved list to one string, so a whole database
 * state can be compared with a single assertEquals. The steps depend on order: the first list is
 * made and edited, and only then are multiple lists switched on, so a second group can be added
 * and deleted.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.backend.db.ScanDestinationEmailsList;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.ScanEmailListProperties;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanEmailListFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanMultiEmailListFragment;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.fragments.ScanSetupFragment;

public class EmailListTest extends AppTest {

    /**
     * From the wizard's scan step the user makes an e-mail list (an empty or malformed
     * address is not added, a repeated one is refused), edits it (removes an address), turns on
     * multiple lists, adds a second group (no more than ten addresses, a repeated group name is
     * refused) and deletes it; the asset database holds what the screens show.
     */
    @Test
    public void emailListsAreAddedEditedAndDeleted() throws Exception {
        AppDriver.standIns().signIn.registerUser("finn@example.com", "user", "waad", false);
        Activity main = AppDriver.signIn("finn@example.com");
        Screen.setUp(main, R.id.setup_option_collab, ScanSetupFragment.class);
        assertTrue(Screen.current(main) instanceof ScanSetupFragment);
        assertEquals(main.getString(R.string.tv_configure), SetupScreens.text(main, R.id.tv_emailList_config));

        AppDriver.tap(main, R.id.tv_emailList_config);
        assertTrue(Screen.current(main) instanceof ScanEmailListFragment);
        // An empty entry, one without @, and one whose domain has no dot: the assertion below
        // requires that none of the three is added.
        add(main, "");
        add(main, "not-an-address");
        add(main, "ann@example");
        assertEquals(0, shown(main).size());
        add(main, "ann@example.com");
        add(main, "bob@example.com");
        // An upper-case repeat of an existing address is refused with the duplicate message, so
        // the duplicate check ignores case.
        add(main, "ANN@example.com");
        assertEquals(main.getString(R.string.msg_duplicate_email), Screen.message());
        Screen.tapButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("ann@example.com", "bob@example.com"), shown(main));
        SetupScreens.type(main, R.id.edt_name, "Team");
        AppDriver.tap(main, R.id.btnDone);
        assertTrue(Screen.current(main) instanceof ScanSetupFragment);
        // The first list is stored as selected (true), with its addresses in the order they were
        // added.
        assertEquals(List.of("Team:true:ann@example.com,bob@example.com"), stored());
        assertEquals("Team", SetupScreens.text(main, R.id.emailList));
        assertEquals(main.getString(R.string.tv_edit), SetupScreens.text(main, R.id.tv_emailList_config));

        AppDriver.tap(main, R.id.tv_emailList_config);
        assertEquals("Team", SetupScreens.text(main, R.id.edt_name));
        RecyclerView list = main.findViewById(R.id.email_list);
        list.getChildAt(0).findViewById(R.id.emailMinus).performClick();
        AppDriver.idle();
        AppDriver.tap(main, R.id.btnDone);
        assertEquals(List.of("Team:true:bob@example.com"), stored());

        // Turning on multiple lists in the multi-scan settings and going back makes the same
        // config row open ScanMultiEmailListFragment instead.
        AppDriver.tap(main, R.id.img_btn_multi_scan_settings);
        AppDriver.tap(main, R.id.emailMultiList);
        SetupScreens.back(main);
        AppDriver.tap(main, R.id.tv_emailList_config);
        assertTrue(Screen.current(main) instanceof ScanMultiEmailListFragment);
        assertEquals("Team", SetupScreens.text(main, R.id.firstEmailList));
        AppDriver.tap(main, R.id.addEmailListEnable);
        // Eleven adds: the eleventh raises the limit message, and only ten stay shown.
        for (int i = 1; i <= 11; i++) {
            add(main, "member" + i + "@example.com");
        }
        assertEquals(main.getString(R.string.msg_error_limit_email), Screen.message());
        Screen.tapButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(10, shown(main).size());
        AppDriver.tap(main, R.id.btnClear);
        add(main, "cy@example.com");
        // Reusing "Team" as a group name is refused; renaming it to "Sales" then saves.
        SetupScreens.type(main, R.id.edt_name, "Team");
        AppDriver.tap(main, R.id.btnDone);
        assertEquals(main.getString(R.string.msg_duplicate_email_group_name), Screen.message());
        Screen.tapButton(DialogInterface.BUTTON_POSITIVE);
        SetupScreens.type(main, R.id.edt_name, "Sales");
        AppDriver.tap(main, R.id.btnDone);
        assertTrue(Screen.current(main) instanceof ScanMultiEmailListFragment);
        assertEquals("Sales", SetupScreens.text(main, R.id.secondEmailList));
        // The second group is stored after the first and is not selected (false).
        assertEquals(List.of("Team:true:bob@example.com", "Sales:false:cy@example.com"), stored());

        AppDriver.tap(main, R.id.rl_scan_to_second_email_list);
        AppDriver.tap(main, R.id.deleteEmailListEnable);
        Screen.tapButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Team:true:bob@example.com"), stored());
        // After the delete is confirmed, the second-list row is hidden as INVISIBLE, and no dialog
        // is left open.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_scan_to_second_email_list).getVisibility());
        assertNull(Screen.message());
    }

    /** Types an address and taps the add button. */
    private static void add(Activity main, String address) {
        SetupScreens.type(main, R.id.edt_email, address);
        AppDriver.tap(main, R.id.emailAdd);
    }

    /** The addresses the list editor shows. */
    private static List<String> shown(Activity main) {
        RecyclerView list = main.findViewById(R.id.email_list);
        // Measuring and laying the list out creates its rows as child views, which the loop below
        // then reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> emails = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            emails.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.emailListItem)).getText().toString());
        }
        return emails;
    }

    /** The lists in the asset database: "group:selected:address,address". */
    private static List<String> stored() {
        List<String> lists = new ArrayList<>();
        // Lists come in the order getAllHistory returns them, and the assertions compare that
        // order as is.
        for (ScanEmailListProperties list : new ScanDestinationEmailsList(AppDriver.context()).getAllHistory()) {
            List<String> emails = new ArrayList<>();
            for (ScanEmailItem item : list.getEmails()) {
                emails.add(item.getEmail());
            }
            lists.add(list.getEmailGrpName() + ":" + list.getSelected() + ":" + String.join(",", emails));
        }
        return lists;
    }
}
