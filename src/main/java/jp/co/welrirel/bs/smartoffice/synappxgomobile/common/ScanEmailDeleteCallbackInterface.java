package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import java.util.ArrayList;

/**
 * Email削除コールバック
 */
public interface ScanEmailDeleteCallbackInterface {

    /**
     * Email削除ボタンクリック
     * @param delEmails 削除対象リスト
     */
    public void onClickDeleteEmail(final ArrayList<ScanEmailItem> delEmails);

}
