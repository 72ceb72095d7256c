package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGattServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the ID-card reader of an MFP, which the phone reaches over Bluetooth LE. It plays
 * the reader's side through Robolectric's Bluetooth shadows: it advertises (a scan result the
 * phone's LE scanner reports), answers the phone's GATT connection, and keeps the card numbers it
 * receives. Two kinds of reader, as they advertise and talk:
 * <ul>
 * <li>RFIDeas: named "RFIDeas", manufacturer data under id 0xFF02. It offers service
 * 0000a800-0000-1000-8000-00805f9b0c27; the phone writes the card number to its characteristic
 * 0000aa00-0000-1000-8000-00805f9b0c27 as one byte with the number's length in bits, then the
 * number's bytes.</li>
 * <li>Elatec: advertises service 0000b81d-0000-1000-8000-00805f9b34f0 and manufacturer data under
 * id 1874. Once the phone has connected, the reader connects back to the GATT server the phone
 * opens and writes to its card-number characteristic (0000b81d-…34f1) three times: its own
 * 16-byte challenge, which the phone must answer encrypted with the shared key; a request for the
 * phone's challenge; that challenge encrypted with the shared key. The phone then notifies the
 * card number: 10 bytes (20 hex digits, zero-padded on the left) at the start of a 16-byte
 * block. A phone that answers the first challenge wrongly is refused and disconnected.</li>
 * </ul>
 * The shared key (AES-128/192/256, ECB, no padding) is MASTER_KEY of the app's
 * src/main/assets/app.properties, the key the readers are set up with. Robolectric's GATT server
 * shadow keeps no notifications: the reader reads each one as the value the phone set on the
 * characteristic it notified.
 */
public final class CardReaderStandIn {

    public enum Kind { RFIDEAS, ELATEC }

    private static final UUID RFIDEAS_SERVICE = UUID.fromString("0000a800-0000-1000-8000-00805f9b0c27");
    private static final UUID RFIDEAS_CARD_NUMBER = UUID.fromString("0000aa00-0000-1000-8000-00805f9b0c27");
    private static final int RFIDEAS_MANUFACTURER = 0xFF02;
    private static final byte[] RFIDEAS_DATA = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88,
            (byte) 0x99, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF, 0x00, 0x01};
    private static final UUID ELATEC_SERVICE = UUID.fromString("0000b81d-0000-1000-8000-00805f9b34f0");
    private static final UUID ELATEC_CARD_NUMBER = UUID.fromString("0000b81d-0000-1000-8000-00805f9b34f1");
    private static final int ELATEC_MANUFACTURER = 1874;
    private static final byte[] ELATEC_DATA = {0x01, 0x02, 0x01, 0x01, 0x01, 0x00};

    public final Kind kind;
    public final String address;
    public final int rssi;
    /** The card numbers received, in hex digits as they came. */
    public final List<String> cardNumbers = new CopyOnWriteArrayList<>();
    /** Why the reader refused a phone, one line each. */
    public final List<String> refusals = new CopyOnWriteArrayList<>();
    private final SecretKeySpec key;
    private final BluetoothDevice device;
    private int requestId;

    private CardReaderStandIn(Kind kind, String address, int rssi, byte[] key) {
        this.kind = kind;
        this.address = address;
        this.rssi = rssi;
        this.key = new SecretKeySpec(key, "AES");
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(kind == Kind.RFIDEAS ? "RFIDeas" : "Card reader");
        shadowOf(device).setGattConnectionInterceptor(this::phoneConnected);
    }

    /** An RFIDeas reader at the given signal strength (dBm) as the phone receives it. */
    public static CardReaderStandIn rfideas(String address, int rssi) throws Exception {
        return new CardReaderStandIn(Kind.RFIDEAS, address, rssi, masterKey());
    }

    /** An Elatec reader at the given signal strength (dBm), set up with the shared key. */
    public static CardReaderStandIn elatec(String address, int rssi) throws Exception {
        return new CardReaderStandIn(Kind.ELATEC, address, rssi, masterKey());
    }

    /** An Elatec reader set up with another key (hex digits) than the shared one. */
    public static CardReaderStandIn elatec(String address, int rssi, String keyHex) {
        return new CardReaderStandIn(Kind.ELATEC, address, rssi, hex(keyHex));
    }

    /** MASTER_KEY of the app's app.properties. */
    public static byte[] masterKey() throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/app.properties")) {
            properties.load(in);
        }
        return hex(properties.getProperty("MASTER_KEY").trim());
    }

    /**
     * Advertises: the phone's LE scanner reports this reader to every scan started from now on
     * (Bluetooth must be on on the phone).
     */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth is off on the phone");
        }
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        field(ad, 0x01, new byte[] {0x06});
        if (kind == Kind.RFIDEAS) {
            field(ad, 0x09, "RFIDeas".getBytes(StandardCharsets.US_ASCII));
            field(ad, 0xFF, manufacturer(RFIDEAS_MANUFACTURER, RFIDEAS_DATA));
        } else {
            field(ad, 0x07, littleEndian(ELATEC_SERVICE));
            field(ad, 0xFF, manufacturer(ELATEC_MANUFACTURER, ELATEC_DATA));
        }
        ScanRecord record = ScanRecord.parseFromBytes(ad.toByteArray());
        // The phone gets one scan result with a fixed RSSI and timestamp, unlike a real reader,
        // which advertises again and again with a fresh signal reading each time.
        shadowOf(scanner).addScanResult(new ScanResult(device, record, rssi, SystemClock.elapsedRealtimeNanos()));
    }

    /** The phone connects as a GATT client; the link comes up a moment later, as over the air. */
    private void phoneConnected(BluetoothGatt gatt) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (kind == Kind.RFIDEAS) {
                BluetoothGattService service = new BluetoothGattService(RFIDEAS_SERVICE,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                service.addCharacteristic(new BluetoothGattCharacteristic(RFIDEAS_CARD_NUMBER,
                        BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
                shadowOf(gatt).addDiscoverableService(service);
                // The phone discovers the service and writes the card number while connected.
                shadowOf(gatt).notifyConnection(address);
                // Only the phone's last write is read, and only once, right after connecting,
                // unlike a real reader, which receives every write request.
                byte[] written = shadowOf(gatt).getLatestWrittenBytes();
                if (written != null && written.length > 0) {
                    int length = (written[0] & 0xFF) / 8;
                    cardNumbers.add(hex(Arrays.copyOfRange(written, 1, 1 + length)));
                }
            } else {
                shadowOf(gatt).notifyConnection(address);
                authenticate();
            }
        });
    }

    /** The Elatec reader's side of the challenge exchange with the phone's GATT server. */
    private void authenticate() {
        BluetoothGattServer server = ShadowPhoneBluetoothManager.latestServer();
        BluetoothGattService service = server == null ? null : server.getService(ELATEC_SERVICE);
        if (service == null || service.getCharacteristic(ELATEC_CARD_NUMBER) == null) {
            refusals.add("the phone offers no card-number service");
            return;
        }
        BluetoothGattCharacteristic cardNumber = service.getCharacteristic(ELATEC_CARD_NUMBER);
        ShadowBluetoothGattServer phone = shadowOf(server);
        phone.notifyConnection(device);
        try {
            byte[] challenge = new byte[16];
            new SecureRandom().nextBytes(challenge);
            byte[] answer = write(phone, cardNumber, challenge);
            if (!Arrays.equals(answer, aes(Cipher.ENCRYPT_MODE, challenge))) {
                refusals.add("the phone answered the challenge wrongly");
                phone.notifyDisconnection(device);
                return;
            }
            byte[] phoneChallenge = write(phone, cardNumber, new byte[16]);
            byte[] card = write(phone, cardNumber, aes(Cipher.ENCRYPT_MODE, phoneChallenge));
            if (card == null || card.length < 10) {
                refusals.add("the phone sent no card number");
                return;
            }
            cardNumbers.add(hex(Arrays.copyOf(card, 10)));
        } catch (Exception e) {
            refusals.add(e.toString());
        }
    }

    /** Writes to the phone's characteristic; returns what the phone notified back (its value). */
    private byte[] write(ShadowBluetoothGattServer phone, BluetoothGattCharacteristic characteristic, byte[] value) {
        byte[] before = characteristic.getValue();
        phone.notifyOnCharacteristicWriteRequest(device, ++requestId, characteristic, false, true, 0, value);
        byte[] after = characteristic.getValue();
        return after == before ? null : after;
    }

    private byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static void field(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }

    private static byte[] manufacturer(int id, byte[] data) {
        byte[] field = new byte[data.length + 2];
        field[0] = (byte) id;
        field[1] = (byte) (id >> 8);
        System.arraycopy(data, 0, field, 2, data.length);
        return field;
    }

    private static byte[] littleEndian(UUID uuid) {
        byte[] b = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        for (int i = 0; i < 8; i++) {
            byte t = b[i];
            b[i] = b[15 - i];
            b[15 - i] = t;
        }
        return b;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x & 0xFF));
        }
        return s.toString();
    }
}
