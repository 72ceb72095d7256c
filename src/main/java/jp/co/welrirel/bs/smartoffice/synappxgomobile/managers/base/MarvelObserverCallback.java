/*
 * Callback interface through which observers receive changed NfcDeviceData.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.base;

import jp.co.welrirel.bs.smartoffice.synappxgomobile.views.models.NfcDeviceData;

public interface MarvelObserverCallback {
    void onChanged(NfcDeviceData nfcDeviceData);
}
