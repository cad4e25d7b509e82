/*
 * Covers SettingActivity and its four choice sub-screens. Each sub-screen writes its choice into
 * the UserArchiveObj from AppTest, and SettingActivity shows the stored values as text when it
 * starts. checked reads a radio button. opens taps a row and returns the class that the tap
 * started. The disconnect test brings a Sensor link up first, because disconnecting needs
 * MDService running and linked.
 */
package tw.com.telnorio.gloryknit.plusmd.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.RadioButton;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tw.com.telnorio.gloryknit.plusmd.AppTest;
import tw.com.telnorio.gloryknit.plusmd.BleDeviceActivity;
import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.Sensor;
import tw.com.telnorio.gloryknit.plusmd.service.MDService;

/** The settings screen and its sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    private static boolean checked(Activity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).isChecked();
    }

    private String opens(Activity screen, int row) {
        click(screen, row);
        return nextStarted(screen).getComponent().getClassName();
    }

    @Test
    public void showsTheStoredSettingsSavesSwitchesAndOpensRows() {
        // Every choice is stored as an index. The screen must show time notify 2 as ten minutes,
        // ring 1 as the default, unit 1 as Fahrenheit, and frequency 1 as thirty seconds.
        user.setTimeNotify(2);
        user.setRing(1);
        user.setTemperatureUnit(1);
        user.setUpFrequency(1);
        user.setSleepToSense(true);
        // XG in the "G" preferences starts at "4.0". After the three switches below have flipped,
        // it must read "0".
        app.getSharedPreferences("G", Context.MODE_PRIVATE).edit().putString("XG", "4.0").commit();
        SettingActivity screen = start(SettingActivity.class);
        assertEquals(app.getString(R.string.minute_10), text(screen, R.id.tv_notify_time_df));
        assertEquals(app.getString(R.string.df_setting), text(screen, R.id.tv_ring_df));
        assertEquals(app.getString(R.string.temperature_f_title), text(screen, R.id.tv_temperature_df));
        assertEquals(app.getString(R.string.second_30), text(screen, R.id.tv_update_time_df));
        assertTrue(((Switch) screen.findViewById(R.id.sw_sleeping_df)).isChecked());

        // Vibrate and disconnect notification start off, so one tap turns each on. Sleep-to-sense
        // was stored as on, so its tap turns it off.
        click(screen, R.id.sw_vibrate_df);
        click(screen, R.id.sw_disconnected_df);
        click(screen, R.id.sw_sleeping_df);
        assertTrue(user.isVibrate());
        assertTrue(user.isDisconnectedNotify());
        assertFalse(user.isSleepToSense());
        assertEquals("0", app.getSharedPreferences("G", Context.MODE_PRIVATE).getString("XG", ""));

        assertEquals(SettingNotifyTimeActivity.class.getName(), opens(screen, R.id.view_notify_time));
        assertEquals(SettingRingActivity.class.getName(), opens(screen, R.id.view_ring));
        assertEquals(SettingTemperatureActivity.class.getName(), opens(screen, R.id.view_temperature));
        assertEquals(SettingUpDataTimeActivity.class.getName(), opens(screen, R.id.view_update_time));
        assertEquals(BleDeviceActivity.class.getName(), opens(screen, R.id.view_connecting));
        // The help row opens an http URL through ACTION_VIEW.
        click(screen, R.id.view_explain);
        Intent help = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http", help.getData().getScheme());
    }

    @Test
    public void disconnectAsksThenDropsTheLink() {
        Sensor sensor = new Sensor(app).connect();
        SettingActivity screen = start(SettingActivity.class);
        click(screen, R.id.view_disconnect);
        assertEquals(app.getString(R.string.dialog_dis_msg), text(dialog(), android.R.id.message));
        // button2 is the negative button, so the link must survive.
        click(dialog(), android.R.id.button2);
        assertTrue(MDService.connTag);

        click(screen, R.id.view_disconnect);
        // Confirming must broadcast ACTION_CONNECTED_ERROR, clear mService and connTag, and close
        // the sensor's GATT.
        click(dialog(), android.R.id.button1);
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> MDService.ACTION_CONNECTED_ERROR.equals(i.getAction())));
        assertNull(MDService.mService);
        assertFalse(MDService.connTag);
        assertTrue(shadowOf(sensor.gatt).isClosed());
    }

    @Test
    public void notifyIntervalIsStoredAndMovesTheNextCheck() {
        SettingNotifyTimeActivity screen = start(SettingNotifyTimeActivity.class);
        // Restoring the saved choice when the screen opens must leave CHANGE_ENDTIME at 0. Only a
        // tap moves it.
        assertTrue(checked(screen, R.id.rb_n1));
        assertEquals("restoring the choice moves nothing", 0, app.getSharedPreferences("CHANGE", 0).getLong("CHANGE_ENDTIME", 0));

        // Buttons map to indices starting at zero, so rb_n2 stores 1.
        click(screen, R.id.rb_n2);
        assertEquals(1, user.getTimeNotify());
        assertFalse(checked(screen, R.id.rb_n1));
        // The next check must fall 300000 ms, five minutes, after the tap. The 295000 lower bound
        // leaves room for the time the test takes between the tap and this reading.
        long next = app.getSharedPreferences("CHANGE", 0).getLong("CHANGE_ENDTIME", 0) - System.currentTimeMillis();
        assertTrue(next > 295000 && next <= 300000);
    }

    @Test
    public void ringIsOffDefaultOrAPickedRingtone() {
        SettingRingActivity screen = start(SettingRingActivity.class);
        // rb_n2 stores ring 1, the default sound, without opening a picker.
        click(screen, R.id.rb_n2);
        assertEquals(1, user.getRing());

        // rb_n3 opens the ringtone picker. An OK result stores ring 2 with the picked Uri and
        // shows the saved message.
        click(screen, R.id.rb_n3);
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(2, user.getRing());
        assertEquals(tone.toString(), user.getRingUri());
        assertEquals(app.getString(R.string.dialog_setting_ok_msg), text(dialog(), android.R.id.message));
        // A reopened screen restores rb_n3 from the stored ring, and it must not launch the picker
        // again.
        SettingRingActivity reopened = start(SettingRingActivity.class);
        assertTrue(checked(reopened, R.id.rb_n3));
        assertNull("reopening asks for no ringtone", shadowOf(reopened).getNextStartedActivityForResult());

        // After switching to the default and back, the picker opens preset with the tone saved
        // before.
        click(screen, R.id.rb_n2);
        click(screen, R.id.rb_n3);
        picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(tone, picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // Cancelling the picker falls back to ring 0 with an empty Uri and checks rb_n1. It does
        // not return to the default that was chosen just before.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, user.getRing());
        assertEquals("", user.getRingUri());
        assertTrue(checked(screen, R.id.rb_n1));
    }

    @Test
    public void temperatureUnitAndUpdateFrequencyAreStoredAndShown() {
        SettingTemperatureActivity unit = start(SettingTemperatureActivity.class);
        assertTrue(checked(unit, R.id.rb_n1));
        click(unit, R.id.rb_n2);
        assertEquals(1, user.getTemperatureUnit());
        assertFalse(checked(unit, R.id.rb_n1));

        SettingUpDataTimeActivity frequency = start(SettingUpDataTimeActivity.class);
        // rb_n3 stores frequency 2, which SettingActivity then shows as sixty seconds.
        click(frequency, R.id.rb_n3);
        assertEquals(2, user.getUpFrequency());

        SettingActivity settings = start(SettingActivity.class);
        assertEquals(app.getString(R.string.temperature_f_title), text(settings, R.id.tv_temperature_df));
        assertEquals(app.getString(R.string.second_60), text(settings, R.id.tv_update_time_df));
    }
}
