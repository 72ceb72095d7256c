package jp.co.welrirel.bs.smartoffice.synappxgomobile.common.meet;

import java.util.ArrayList;

/**
 * This interface is used for Inflating UserDeleteCallBackAlertDialog
 */
public interface UserDeleteCallbackInterface {
    /**
     * performs action on click on Delete user button
     * @param userItems ArrayList of UserItem
     */
    void onClickDeleteUser(ArrayList<UserItem> userItems);


}
