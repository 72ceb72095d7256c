/*
 * Checked exception for QR code errors, with or without a message.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.common;

public class QrException extends Exception{

    public QrException() { super(); }
    public QrException(String message) { super(message); }

}
