/*
 * Simulates the wearable under Robolectric's Bluetooth shadows for the screen and service tests.
 * The constructor enables the adapter, names the device and installs a connection interceptor. The
 * gatt field therefore only exists once MDService has called connectGatt, so start (or connect)
 * has to run before linkUp, notify or send. start builds MDService from an Intent and routes its
 * bindService to it. send packs one reading into the 20-byte layout and delivers it through TX.
 */
package tw.com.telnorio.gloryknit.plusmd;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import tw.com.telnorio.gloryknit.plusmd.service.MDService;

/**
 * The wearable as Robolectric's Bluetooth shadows give it: an LE device named with "+MD" whose
 * GATT server holds the UART service (RX, and TX with its 0x2902 descriptor) and the battery
 * service. Its notifications reach the GATT callback that MDService hands to connectGatt.
 */
public class Sensor {
    public static final String MAC = "C0:FF:EE:00:00:01";
    public static final String NAME = "PLUS+MD01";
    /**
     * This is the standard Client Characteristic Configuration descriptor, which a client writes
     * to switch notifications on.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    /**
     * RX can only be written and has no descriptor, because the app only ever writes to it.
     */
    public final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(MDService.RX_CHAR_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    public final BluetoothGattCharacteristic tx = notifying(MDService.TX_CHAR_UUID);
    public final BluetoothGattCharacteristic battery = notifying(UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb"));
    /**
     * The interceptor assigns this when MDService connects. It stays null until then, so calling
     * linkUp or notify first throws NullPointerException.
     */
    public BluetoothGatt gatt;
    public ServiceController<MDService> service;
    private final Context app;

    public Sensor(Context app) {
        this.app = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);

        final BluetoothGattService uart = new BluetoothGattService(MDService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        uart.addCharacteristic(rx);
        uart.addCharacteristic(tx);
        final BluetoothGattService batteryService = new BluetoothGattService(
                UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryService.addCharacteristic(battery);
        // The interceptor runs on every connection attempt. Each new connectGatt therefore
        // replaces gatt and registers both services again for discovery.
        shadowOf(device).setGattConnectionInterceptor(g -> {
            shadowOf(g).addDiscoverableService(uart);
            shadowOf(g).addDiscoverableService(batteryService);
            gatt = g;
        });
    }

    private static BluetoothGattCharacteristic notifying(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** Starts MDService with the Intent that a screen sent, answering its binding to itself. */
    public void start(Intent started) {
        service = Robolectric.buildService(MDService.class, started).create();
        // The binder comes from onBind with the same Intent and is registered before startCommand
        // runs.
        shadowOf(service.get().getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, MDService.class), service.get().onBind(started));
        service.startCommand(0, 1);
        // settle waits for the threads the service started and runs what they posted to the main
        // looper, so the test sees the service's state afterwards.
        AppTest.settle();
    }

    /** Starts MDService for this sensor and lets the link come up. */
    public Sensor connect() {
        start(new Intent(app, MDService.class).putExtra(MDService.MAC_KEY, MAC));
        linkUp();
        return this;
    }

    public void linkUp() {
        // notifyConnection reports MAC as connected, which fires the onConnectionStateChange of
        // the callback MDService registered.
        shadowOf(gatt).notifyConnection(MAC);
        AppTest.settle();
    }

    public void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        // The value is set first because the callback reads it off the characteristic. settle then
        // lets the handling threads finish.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        AppTest.settle();
    }

    /** One 20-byte packet in the sensor's layout; x, y and z in thousandths of g. */
    public void send(String temperature, String humidity, int motion, int x, int y, int z) {
        byte[] p = new byte[20];
        // Temperature text fills bytes 0 to 5 and humidity text fills bytes 6 to 10. Strings
        // shorter than that make arraycopy throw. Bytes 11 and 13 stay zero.
        System.arraycopy(temperature.getBytes(StandardCharsets.US_ASCII), 0, p, 0, 6);
        System.arraycopy(humidity.getBytes(StandardCharsets.US_ASCII), 0, p, 6, 5);
        // Only the low 8 bits of motion are kept, so 256 is sent as 0.
        p[12] = (byte) motion;
        int[] g = {x, y, z};
        for (int i = 0; i < 3; i++) {
            // Each axis is stored as a big-endian 16-bit value in bytes 14 to 19. For example, x =
            // 1000 gives 0x03, 0xE8, and -1000 gives 0xFC, 0x18.
            p[14 + 2 * i] = (byte) (g[i] >> 8);
            p[15 + 2 * i] = (byte) g[i];
        }
        notify(tx, p);
    }
}
