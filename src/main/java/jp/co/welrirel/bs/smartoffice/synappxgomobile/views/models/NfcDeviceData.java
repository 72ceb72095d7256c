/*
 * Pairs NFC read data with the matching device item so both can travel as one value. The fields
 * are set only in the constructor and have no setters.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.DeviceDataItem;
import jp.co.welrirel.bs.smartoffice.synappxgomobile.common.NfcData;

public class NfcDeviceData {
    private NfcData nfcData;

    public NfcData getNfcData() {
        return nfcData;
    }

    public DeviceDataItem getDeviceDataItem() {
        return deviceDataItem;
    }

    private DeviceDataItem deviceDataItem;

    public NfcDeviceData(NfcData data, DeviceDataItem item) {
        nfcData = data;
        deviceDataItem = item;
    }
}
