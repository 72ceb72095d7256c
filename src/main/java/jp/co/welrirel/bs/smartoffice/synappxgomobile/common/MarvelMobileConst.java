package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

import android.os.Build;

/**
 * Device values sent with the API requests (x-device-name, x-os-version).
 */
public class MarvelMobileConst {

    /**
     * Maker and model of the phone, e.g. "Google Pixel 4".
     */
    public static final String deviceInfo = Build.MANUFACTURER + " " + Build.MODEL;

    /**
     * Android version of the phone, e.g. "10".
     */
    public static final String deviceOSVersion = Build.VERSION.RELEASE;
}
