/*
 * Feeds packets and link events from a simulated sensor, then checks what lands in three
 * preference files and what alerts are raised. CHANGE holds the wet-alert deadline, the last
 * humidity and the BV1 baseline. Count holds the end of the motion window, and G holds the X
 * acceleration in g. Helpers move a deadline one second into the past so the next packet is
 * checked at once instead of after a real wait. SpToCount.warningDialog serves as the marker of an
 * open alert, and notifications are counted through the shadow notification manager.
 */
package tw.com.telnorio.gloryknit.plusmd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import tw.com.telnorio.gloryknit.plusmd.AppTest;
import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.Sensor;
import tw.com.telnorio.gloryknit.plusmd.custom.WarningDialog;
import tw.com.telnorio.gloryknit.plusmd.service.MDService;
import tw.com.telnorio.gloryknit.plusmd.state.StateActivity;

/** What the sensor's packets and link losses record and raise. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends AppTest {
    private Sensor sensor;
    /**
     * Handles on the three preference files written by the code under test; the tests read them
     * and rewind their deadlines.
     */
    private SharedPreferences change, count, g;

    @Before
    public void connected() {
        user.setUserName("Amy");
        user.setHumidityRemind(15);
        change = app.getSharedPreferences("CHANGE", Context.MODE_PRIVATE);
        count = app.getSharedPreferences("tw.com.telnorio.gloryknit.plusmd.Count", Context.MODE_PRIVATE);
        g = app.getSharedPreferences("G", Context.MODE_PRIVATE);
        sensor = new Sensor(app).connect();
    }

    private void humidity(String value) {
        sensor.send("+30.00", value, 0, 0, 0, 0);
    }

    /** The settling delay or notify interval has run out. */
    private void checkDue() {
        // Moves the wet-alert deadline one second into the past, so the next humidity packet is
        // checked instead of waiting out the delay or interval.
        change.edit().putLong("CHANGE_ENDTIME", System.currentTimeMillis() - 1000).commit();
    }

    private void windowClosed() {
        // Ends the current motion window now, so the next packet closes it and records sleep or
        // awake.
        count.edit().putLong("ENDTIME", System.currentTimeMillis() - 1000).commit();
    }

    private ShadowNotificationManager notificationManager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private int notifications() {
        return notificationManager().size();
    }

    @Test
    public void motionIn30sWindowsRecordsSleepAndAwake() {
        // A packet with motion opens a window ending more than 25 s ahead. That window saw 2 and 0
        // and is closed by a packet with 1, which records one sleep and no awake.
        sensor.send("+30.00", "040.0", 2, 0, 0, 0);
        assertTrue(count.getLong("ENDTIME", 0) > System.currentTimeMillis() + 25000);
        sensor.send("+30.00", "040.0", 0, 0, 0, 0);
        windowClosed();
        sensor.send("+30.00", "040.0", 1, 0, 0, 0);
        assertEquals("1", todayRow().getSleepCount());
        assertEquals("0", todayRow().getAwakeCount());

        // The second window saw 2 and is closed by 0, which records one awake while sleep stays at
        // 1.
        sensor.send("+30.00", "040.0", 2, 0, 0, 0);
        windowClosed();
        sensor.send("+30.00", "040.0", 0, 0, 0, 0);
        assertEquals("1", todayRow().getSleepCount());
        assertEquals("1", todayRow().getAwakeCount());
    }

    @Test
    public void wetAlertAfterTheSettlingDelayCountsAConfirmedChange() {
        // 90% straight after linking only starts the settling delay: no alert yet, and a deadline
        // more than 115 s ahead.
        humidity("090.0");
        assertNull(SpToCount.warningDialog);
        assertTrue(change.getLong("CHANGE_ENDTIME", 0) > System.currentTimeMillis() + 115000);

        // Once the delay is due, each reading is stored as the last humidity. With the margin of
        // 15 set in connected(), 55 (exactly 15 above 40) raises nothing and 55.5 does.
        checkDue();
        humidity("040.0");
        assertEquals(40f, change.getFloat("CHANGE_HUMIDITY_VALUE", 0), 0);
        humidity("055.0");
        assertNull(SpToCount.warningDialog);

        // With vibrate on and ring 1, the notification must carry both the default vibrate and
        // default sound flags.
        user.setVibrate(true);
        user.setRing(1);
        humidity("055.5");
        assertNotNull(SpToCount.warningDialog);
        assertEquals("Amy" + app.getString(R.string.dialog_diaper_msg), text(dialog(), R.id.dialog_change_msg));
        assertEquals(1, notifications());
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, notificationManager().getAllNotifications().get(0).defaults);

        // Confirming counts today's change, stores the alerting reading 55.5 as BV1 and sets the
        // next check between 55 and 60 s ahead.
        click(dialog(), R.id.dialog_change_change);
        assertNull(SpToCount.warningDialog);
        assertEquals("1", todayRow().getChangeCount());
        assertEquals(55.5f, change.getFloat("BV1", 0), 0);
        long next = change.getLong("CHANGE_ENDTIME", 0) - System.currentTimeMillis();
        assertTrue(next > 55000 && next <= 60000);
    }

    @Test
    public void wetAlertRules() {
        // 80 alerts on its own even with no baseline. Cancelling counts nothing and, with notify
        // interval 1, postpones the next check by up to 300 s.
        checkDue();
        humidity("080.0");
        assertNotNull("80 or more alerts with no baseline", SpToCount.warningDialog);
        user.setTimeNotify(1);
        click(dialog(), R.id.dialog_change_cancel);
        assertNull(todayRow());
        long next = change.getLong("CHANGE_ENDTIME", 0) - System.currentTimeMillis();
        assertTrue("dismiss postpones by the notify interval", next > 295000 && next <= 300000);

        checkDue();
        // 79.9 with no baseline raises nothing and is just stored as the last humidity.
        humidity("079.9");
        assertNull(SpToCount.warningDialog);
        assertEquals(79.9f, change.getFloat("CHANGE_HUMIDITY_VALUE", 0), 0.001);

        // With BV1 at 60, the same 79.9 alerts. Cancelling the dialog itself, not its button, also
        // clears the marker and counts nothing.
        change.edit().putFloat("BV1", 60f).commit();
        humidity("079.9");
        assertNotNull("at or above BV1 keeps alerting", SpToCount.warningDialog);
        dialog().cancel();
        settle();
        assertNull(SpToCount.warningDialog);
        assertNull(todayRow());

        // 59 is below BV1, so no alert shows and both BV1 and the stored humidity go back to 0.
        checkDue();
        humidity("059.0");
        assertNull(SpToCount.warningDialog);
        assertEquals("a drop below BV1 clears it", 0f, change.getFloat("BV1", -1), 0);
        assertEquals(0f, change.getFloat("CHANGE_HUMIDITY_VALUE", -1), 0);
    }

    @Test
    public void aFallRaisesSosAndOkWritesToTheSensor() {
        StateActivity screen = start(StateActivity.class);
        // The state screen's switch turns sleep sensing on, which fall detection needs.
        click(screen, R.id.switch_sts);
        assertTrue(user.isSleepToSense());
        // The last three numbers map to thousandths of g, so 40000 is stored as XG 40.0. A first
        // reading only sets XG, and the same reading again raises nothing.
        sensor.send("+30.00", "040.0", 0, 40000, 100, 1000);
        assertEquals("40.0", g.getString("XG", "0"));
        assertNull(SpToCount.warningDialog);
        sensor.send("+30.00", "040.0", 0, 40000, 100, 1000);
        assertNull("the same reading again is no fall", SpToCount.warningDialog);

        // A change from the stored reading to 200, 4000, 1000 raises the SOS dialog naming the
        // wearer and a notification, and resets XG to 0.
        sensor.send("+30.00", "040.0", 0, 200, 4000, 1000);
        assertEquals(app.getString(R.string.dialog_sos_msg_l1) + "Amy" + app.getString(R.string.dialog_sos_msg_l2),
                text(dialog(), R.id.dialog_g_msg));
        assertEquals(1, notifications());
        assertEquals("0", g.getString("XG", ""));

        // rx is given a byte first so the test can see OK replace it with an empty value.
        sensor.rx.setValue(new byte[]{1});
        click(dialog(), R.id.dialog_g_ok);
        assertEquals(0, sensor.rx.getValue().length);
        assertNull(SpToCount.warningDialog);

        // Switching sensing off resets XG to 0, even after a new reading has just set it.
        sensor.send("+30.00", "040.0", 0, 40000, 100, 1000);
        click(screen, R.id.switch_sts);
        assertFalse(user.isSleepToSense());
        assertEquals("0", g.getString("XG", ""));
    }

    @Test
    public void aWarningDialogIsReturnedAndShowsAgain() {
        // Each show() returns the dialog now on screen. Showing again after dismiss, with a window
        // type given, brings it back up.
        WarningDialog warning = new WarningDialog(app);
        warning.setHintView("x", null);
        AlertDialog shown = warning.show();
        assertSame(dialog(), shown);
        warning.dismiss();
        shown = warning.show(WindowManager.LayoutParams.TYPE_PHONE);
        assertSame(dialog(), shown);
        assertTrue(shown.isShowing());
    }

    @Test
    public void noFallAlertWithSleepSensingOffOrBelow3point5g() {
        // 3499 on every axis is below 3.5 g, so nothing is stored whether sensing is off or on.
        // 9000 with sensing off is ignored too.
        sensor.send("+30.00", "040.0", 0, 3499, 3499, 3499);
        user.setSleepToSense(true);
        sensor.send("+30.00", "040.0", 0, 3499, 3499, 3499);
        assertEquals("0", g.getString("XG", "0"));
        user.setSleepToSense(false);
        sensor.send("+30.00", "040.0", 0, 9000, 9000, 9000);
        assertEquals("0", g.getString("XG", "0"));
        assertNull(SpToCount.warningDialog);
    }

    @Test
    public void linkLossAlertsResetsTheScreensAndReconnects() {
        // With disconnect notify on, a lost link raises the dialog and a notification, blanks the
        // screen, and sets an auto-reconnect end time between 115 and 120 s ahead.
        user.setDisconnectedNotify(true);
        StateActivity screen = start(StateActivity.class);
        sensor.send("+30.00", "040.0", 0, 0, 0, 0);

        shadowOf(sensor.gatt).notifyDisconnection(Sensor.MAC);
        settle();
        assertEquals(app.getString(R.string.dialog_disconnected_msg_l1) + "Amy" + app.getString(R.string.dialog_disconnected_msg_l2),
                text(dialog(), R.id.dialog_hint_msg));
        assertEquals(1, notifications());
        assertEquals(app.getString(R.string.un_conn), text(screen, R.id.tv_uuid));
        assertEquals("", text(screen, R.id.humidity_value));
        long until = user.getEndAutoTime() - System.currentTimeMillis();
        assertTrue(until > 115000 && until <= 120000);

        // A second GATT on the device shows that the service rebound and connected again; linkUp()
        // then completes that link and sets connTag.
        assertEquals("the service rebinds and connects again", 2, shadowOf(sensor.device).getBluetoothGatts().size());
        assertNotNull(MDService.mService);
        sensor.linkUp();
        assertTrue(MDService.connTag);
    }

    @Test
    public void noDisconnectAlertWhenOffAndNoRebindPast120s() {
        // With the auto-reconnect end time already past and disconnect notify left off, a lost
        // link gives no alert, no notification and no new GATT.
        user.setEndAutoTime(System.currentTimeMillis() - 1000);
        shadowOf(sensor.gatt).notifyDisconnection(Sensor.MAC);
        settle();
        assertNull(SpToCount.warningDialog);
        assertEquals(0, notifications());
        assertFalse(MDService.connTag);
        assertEquals(1, shadowOf(sensor.device).getBluetoothGatts().size());
    }
}
