package standin;

import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's shadow of the phone's BluetoothManager, which also keeps the GATT servers the app
 * opens, so that a card reader near the phone ({@link CardReaderStandIn}) can connect to them as
 * a real reader does. Everything else is Robolectric's own ShadowBluetoothManager. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(BluetoothManager.class)
public class ShadowPhoneBluetoothManager extends ShadowBluetoothManager {

    private static final List<BluetoothGattServer> servers = new ArrayList<>();

    @Implementation(minSdk = 31)
    @Override
    protected BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback, int transport,
            boolean eattSupport) {
        BluetoothGattServer server = super.openGattServer(context, callback, transport, eattSupport);
        synchronized (servers) {
            servers.add(server);
        }
        return server;
    }

    /** The GATT server the app opened last, or null. */
    public static BluetoothGattServer latestServer() {
        synchronized (servers) {
            return servers.isEmpty() ? null : servers.get(servers.size() - 1);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (servers) {
            servers.clear();
        }
        ShadowBluetoothManager.reset();
    }
}
