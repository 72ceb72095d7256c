package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

/**
 * This interface is used to communicate between activity class and QrCodeScanFragment.
 * It is used to receive the QR decoded data to the activity class
 *
 */
public interface QrDataReceiver {
    /**
     * This abstract method is used to receive the QR code data
     * @param qrCodeData Decoded data fetched from QR code
     */
    void qrResultData(String qrCodeData, String from);

    /**
     * This abstract method is to pass the exception
     */
    void qrResultData(QrException mqrException);

}
