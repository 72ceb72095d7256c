/*
 * Constants for advertising and serving a card-number peripheral, plus a factory for its GATT
 * service. The service holds one characteristic that remote devices may only write.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.bleServices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;

public class Elatec {
    public static final int ManufacturerId = 1874;
    /**
     * final fixes only the array reference; any caller can still change its elements.
     */
    public static final byte[] ManufacturerData = new byte[] { 0x01, 0x02, 0x01, 0x01, 0x01, /*TX_POWER*/(byte)0x00};

    public static final byte APPLICATION_SPECIFIC_CODE = 0x01;
    public static final byte APPLICATION_TYPE          = 0x01;
    public static final byte BLOCK_VERSION             = 0x01;
    public static final byte DEVICE_TYPE               = 0x01;
    public static final byte TX_POWER                  = 0x00;
    public static final byte FW_VERISION_COMPAT_INDEX  = 0x02;

    /**
     * Service and card number addresses
     */
    public static ParcelUuid CARD_SERVICE = ParcelUuid.fromString("0000b81d-0000-1000-8000-00805f9b34f0");
    public static ParcelUuid CARD_NUMBER = ParcelUuid.fromString("0000b81d-0000-1000-8000-00805f9b34f1");

    /**
     * Parses to the same UUID as CARD_SERVICE, because hex digits are read without regard to case.
     */
    public static ParcelUuid SERVICE_UUID = ParcelUuid.fromString("0000B81D-0000-1000-8000-00805F9B34F0");

    /**
     * Returns a new primary service on every call, so each caller gets its own characteristic
     * instance rather than a shared one.
     */
    public static BluetoothGattService createIdCardService(){
        BluetoothGattService service = new BluetoothGattService(Elatec.CARD_SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);

        BluetoothGattCharacteristic cardNumber = new BluetoothGattCharacteristic(
                Elatec.CARD_NUMBER.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE
        );
        service.addCharacteristic(cardNumber);
        return service;
    }
}
