package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
 * Implemented by the screens that take a device from an NFC tag or QR code. The flag means what
 * each screen makes of it (background tap, foreground, single, admin).
 */
public interface NfcApiCallback {

    /**
     * Boxed, so a caller may pass null. Unboxing it would then throw.
     */
    void nfcSuccess(DeviceDataItem deviceDataItem, NfcData nfcData, Boolean flag);
}
