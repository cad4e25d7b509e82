/*
 * Drives the live state screen under Robolectric against a simulated sensor from the shared test
 * base. It checks what the screen shows before and after a link, and how each packet's
 * temperature, humidity and battery land in the text labels and the gauges. It also checks that a
 * failed service discovery blanks everything again. A second test walks the change button through
 * its confirmation dialog, and only the confirming button may write today's row. A screen that
 * should show the sensor is started only after connect(), since the screen reads the link state
 * when it opens.
 */
package tw.com.telnorio.gloryknit.plusmd.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tw.com.telnorio.gloryknit.plusmd.AppTest;
import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.Sensor;
import tw.com.telnorio.gloryknit.plusmd.dao.Dao;

/** The live state screen, the manual change and the temperature unit it follows. */
@RunWith(RobolectricTestRunner.class)
public class StateActivityTest extends AppTest {

    /**
     * Reads the private current field of a gauge view by reflection. The gauge keeps the unrounded
     * reading, so the tests compare it with a tolerance while the text label beside it drops the
     * fraction.
     */
    private static float gauge(StateActivity screen, int id) {
        return ReflectionHelpers.getField(screen.findViewById(id), "current");
    }

    @Test
    public void showsTheWearerAndTheSensorsReadings() {
        // The birthday is set two years and three months back from today, so the age label must
        // read exactly 2 years 3 months whatever day the test runs.
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -2);
        born.add(Calendar.MONTH, -3);
        user.setUserName("Amy");
        user.setBirthday(new SimpleDateFormat("yyyy/MM/dd").format(born.getTime()));
        // One change is counted for today before any screen opens, and the day label must read it
        // back as 1 changes.
        new Dao(app).upChangeCount(today());

        // Started before any link: the device field shows the not-connected text and the change
        // button is disabled.
        StateActivity offline = start(StateActivity.class);
        assertEquals(app.getString(R.string.un_conn), text(offline, R.id.tv_uuid));
        assertFalse(offline.findViewById(R.id.change_btn).isEnabled());

        // connect() returns the sensor itself so the test can feed it packets; a screen started
        // after it shows the sensor's name.
        Sensor sensor = new Sensor(app).connect();
        StateActivity screen = start(StateActivity.class);
        assertEquals("Amy", text(screen, R.id.tv_user_name));
        assertEquals("2 years 3 months", text(screen, R.id.tv_birthday));
        assertEquals(Sensor.NAME, text(screen, R.id.tv_uuid));
        assertEquals("1 changes", text(screen, R.id.tv_day_change));

        // The arguments are a temperature string, a humidity string and four numbers, all zero
        // here. The labels drop the fraction, so 25.30 shows as 25 and 45.2 as 45, while the
        // gauges keep 25.3 and 45.2.
        sensor.send("+25.30", "045.2", 0, 0, 0, 0);
        assertEquals("25°C", text(screen, R.id.temperature_value));
        assertEquals("45%", text(screen, R.id.humidity_value));
        assertEquals(25.3f, gauge(screen, R.id.temperature_view), 0.001);
        assertEquals(45.2f, gauge(screen, R.id.humidity_view), 0.001);
        // A humidity string with a trailing percent sign is still parsed: the gauge moves to 45.6
        // and the label still shows 45%.
        sensor.send("+25.30", "45.6%", 0, 0, 0, 0);
        assertEquals("45%", text(screen, R.id.humidity_value));
        assertEquals(45.6f, gauge(screen, R.id.humidity_view), 0.001);

        // The battery characteristic carries a single byte; 0x64 is 100, shown as 100%.
        sensor.notify(sensor.battery, new byte[]{0x64});
        assertEquals("100%", text(screen, R.id.battery));

        // Unit 1 switches the label to Fahrenheit. 25.00 C times 9/5 plus 32 is 77 F. -3.50 C
        // gives 25.7 F, shown as 25, so the fraction is dropped, not rounded.
        user.setTemperatureUnit(1);
        sensor.send("+25.00", "050.0", 0, 0, 0, 0);
        assertEquals("77°F", text(screen, R.id.temperature_value));
        sensor.send("-03.50", "050.0", 0, 0, 0, 0);
        assertEquals("25°F", text(screen, R.id.temperature_value));

        // A failed service discovery, fired through the shadow's GATT callback, is handled like a
        // lost link. After settle() the labels must be empty and the humidity gauge back at 0. The
        // sleep switch and the change button must both be disabled.
        shadowOf(sensor.gatt).getGattCallback().onServicesDiscovered(sensor.gatt, BluetoothGatt.GATT_FAILURE);
        settle();
        assertEquals(app.getString(R.string.un_conn), text(screen, R.id.tv_uuid));
        assertEquals("", text(screen, R.id.temperature_value));
        assertEquals("", text(screen, R.id.battery));
        assertEquals(0f, gauge(screen, R.id.humidity_view), 0);
        assertFalse(screen.findViewById(R.id.switch_sts).isEnabled());
        assertFalse(screen.findViewById(R.id.change_btn).isEnabled());
    }

    @Test
    public void theChangeButtonCountsAChangeOnlyWhenConfirmed() {
        // With a linked sensor the change button starts enabled.
        new Sensor(app).connect();
        StateActivity screen = start(StateActivity.class);
        assertTrue(screen.findViewById(R.id.change_btn).isEnabled());

        // Cancelling the confirmation must leave today with no row at all, not a row holding zero.
        click(screen, R.id.change_btn);
        click(dialog(), R.id.dialog_user_change_cancel);
        assertEquals(null, todayRow());

        click(screen, R.id.change_btn);
        assertTrue(dialog().isShowing());
        // Only the confirming button counts. Today's row is created with a count of 1, and the
        // open screen's day label updates at once without being restarted.
        click(dialog(), R.id.dialog_user_change_change);
        assertEquals("1", todayRow().getChangeCount());
        assertEquals("1 changes", text(screen, R.id.tv_day_change));
    }
}
