/*
 * Fixed device name, GATT service and characteristic UUID strings, manufacturer ID and advertising
 * data for another device type.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.bleServices;

public class RFIDeas {
    public static final String DeviceName = "RFIDeas";
    public static final String ServiceId = "0000a800-0000-1000-8000-00805f9b0c27";
    public static final String WriteCharacteristic = "0000aa00-0000-1000-8000-00805f9b0c27";
    public static final String ReadCharacteristic = "0000ac00-0000-1000-8000-00805f9b0c27";
    public static final int ManufacturerId = 0xff02;
    /**
     * Not final, so any code can reassign this array or edit its elements, and every user of the
     * field sees the change.
     */
    public static byte[] ManufacturerData = new byte[] {0x00, 0x11, 0x22, 0x33,
            0x44, 0x55, 0x66, 0x77,
            (byte)0x88, (byte)0x99, (byte)0xAA, (byte)0xBB,
            (byte)0xCC, (byte)0xDD, (byte)0xEE, (byte)0xFF,
            0x00, 0x01};
}
