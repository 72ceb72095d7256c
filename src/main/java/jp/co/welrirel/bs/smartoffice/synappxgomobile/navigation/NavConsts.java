/*
 * Declares the tab destinations that Navigator and TabInfo use to identify tabs, plus five shared
 * string key constants.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.navigation;

public interface NavConsts {
    enum Destination {
        MEET_TAB,
        SHARE_TAB,
        CONTROL_TAB
    }

    String DESTINATION = "Destination";
    String MEET_ACTION = "MeetAction";
    String MEET_ITEM = "MeetItem";
    String NFC_DATA = "NfcData";
    String DEVICE_DATA_ITEM = "DeviceDataItem";
}
