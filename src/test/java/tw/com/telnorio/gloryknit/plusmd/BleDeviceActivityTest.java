/*
 * Drives BleDeviceActivity under Robolectric against a simulated Sensor. scan starts the screen,
 * taps ok, feeds the given devices to the one running LE scan callback, and advances the main
 * looper 3 s until the progress dialog closes. connecting builds on scan: it taps the first listed
 * row and starts MDService with the Intent that the tap sent, so a test can then fire GATT
 * callbacks on sensor.gatt. Each test depends on the @Before step, which gives the phone LE
 * support and coarse location, unless the test overrides it.
 */
package tw.com.telnorio.gloryknit.plusmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tw.com.telnorio.gloryknit.plusmd.service.MDService;
import tw.com.telnorio.gloryknit.plusmd.state.StateActivity;

/** Scanning for the sensor and connecting to it. */
@RunWith(RobolectricTestRunner.class)
public class BleDeviceActivityTest extends AppTest {
    /**
     * A new Sensor is made for each test. Its constructor switches the adapter on, so a test that
     * needs Bluetooth off has to switch it off after blePhone has run.
     */
    private Sensor sensor;

    @Before
    public void blePhone() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        sensor = new Sensor(app);
    }

    private BleDeviceActivity scan(BluetoothDevice... found) {
        BleDeviceActivity screen = start(BleDeviceActivity.class);
        click(screen, R.id.ok);
        assertTrue(dialog().isShowing());
        // getSingleLeScanCallback expects exactly one scan to be running, and that is the scan the
        // tap on ok started.
        BluetoothAdapter.LeScanCallback callback = shadowOf(sensor.adapter).getSingleLeScanCallback();
        for (BluetoothDevice d : found) {
            // Every device is reported with rssi -60 and an empty scan record, so the list can
            // only be filtered by the device's name.
            callback.onLeScan(d, -60, new byte[0]);
        }
        // The dialog must close once three seconds of main-looper time have passed. If the clock
        // is not advanced, the scan never ends and the next assertion fails.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(dialog().isShowing());
        return screen;
    }

    /** Scans, taps the sensor and starts the service with the Intent that the tap sent. */
    private BleDeviceActivity connecting() {
        BleDeviceActivity screen = scan(sensor.device);
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        sensor.start(shadowOf(screen).getNextStartedService());
        return screen;
    }

    @Test
    public void scanListsOnlyTheSensorsAndTappingOneConnects() {
        // This device's name lacks "+MD". The third device has no name at all. Neither one may
        // appear in the list.
        BluetoothDevice phone = sensor.adapter.getRemoteDevice("C0:FF:EE:00:00:02");
        shadowOf(phone).setName("Phone");
        BleDeviceActivity screen = scan(sensor.device, phone, sensor.adapter.getRemoteDevice("C0:FF:EE:00:00:03"));

        ListView list = screen.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(sensor.device, list.getAdapter().getItem(0));
        assertEquals(View.GONE, screen.findViewById(R.id.ble_df_view).getVisibility());

        list.performItemClick(null, 0, 0);
        Dialog progress = dialog();
        assertTrue(progress.isShowing());
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(Sensor.MAC, started.getStringExtra(MDService.MAC_KEY));

        sensor.start(started);
        assertEquals(Sensor.MAC, user.getMAC());
        // Once the link is up, the test expects connTag, the device name, and a zero-length value
        // on the RX characteristic. It also expects the progress dialog to be gone and
        // StateActivity to have replaced this screen.
        sensor.linkUp();
        assertTrue(MDService.connTag);
        assertEquals(Sensor.NAME, MDService.deviceName);
        assertEquals(0, sensor.rx.getValue().length);
        assertFalse(progress.isShowing());
        assertEquals(StateActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScanThatFindsNothingKeepsThePlaceholder() {
        BleDeviceActivity screen = scan();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ble_df_view).getVisibility());
        // When nothing is found, the list gets no adapter at all rather than an empty one, and the
        // ok button's text switches to the rescan string.
        assertEquals(null, ((ListView) screen.findViewById(R.id.listView)).getAdapter());
        assertEquals(app.getString(R.string.re_device_scan), ((android.widget.Button) screen.findViewById(R.id.ok)).getText().toString());
    }

    @Test
    public void aConnectionErrorDismissesTheProgress() {
        BleDeviceActivity screen = connecting();
        // Service discovery fails with GATT_FAILURE. The progress dialog must close, but the
        // screen stays open.
        shadowOf(sensor.gatt).getGattCallback().onServicesDiscovered(sensor.gatt, BluetoothGatt.GATT_FAILURE);
        settle();
        assertFalse(dialog().isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aFailedConnectOpensNoStateScreen() {
        BleDeviceActivity screen = connecting();
        // Status 133 with STATE_DISCONNECTED simulates a failed connect, which must start no next
        // screen.
        shadowOf(sensor.gatt).getGattCallback().onConnectionStateChange(sensor.gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        settle();
        assertEquals(null, nextStarted(screen));
    }

    @Test
    public void anInterruptedPermissionRequestKeepsTheScreen() {
        BleDeviceActivity screen = start(BleDeviceActivity.class);
        // Android delivers empty permission and result arrays when a request is interrupted. The
        // screen must not treat that as a denial and close.
        screen.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withoutBleADialogShowsAndTheScreenCloses() {
        // This turns off the LE feature that blePhone turned on, before the screen starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BleDeviceActivity screen = start(BleDeviceActivity.class);
        assertEquals(app.getString(R.string.dialog_ble_no_support_msg), text(dialog(), android.R.id.message));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withBluetoothOffTheEnableRequestOpens() {
        // This switches the adapter off after the Sensor constructor enabled it, so the screen
        // must ask for Bluetooth to be enabled.
        shadowOf(sensor.adapter).setEnabled(false);
        BleDeviceActivity screen = start(BleDeviceActivity.class);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextStarted(screen).getAction());
    }
}
