/*
 * Checks that the profile screen loads the stored name, birthday, gender and humidity margin, and
 * shows live humidity from a linked sensor. On OK it must write the edits back to the user,
 * including a photo picked while the screen was stopped. A blank name must stop the save entirely,
 * with no dialog.
 */
package tw.com.telnorio.gloryknit.plusmd.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tw.com.telnorio.gloryknit.plusmd.AppTest;
import tw.com.telnorio.gloryknit.plusmd.FirstTimeActivityTest;
import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.Sensor;

/** The profile. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest extends AppTest {

    @Test
    public void editsAndSavesTheProfile() throws Exception {
        user.setUserName("Amy");
        user.setBirthday("2024/03/05");
        user.setHumidityRemind(15);
        Sensor sensor = new Sensor(app).connect();
        // An ActivityController is kept instead of start() so the screen can be paused and stopped
        // around pickPhoto, then restarted and resumed.
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity screen = controller.get();
        SeekBar margin = screen.findViewById(R.id.seekBar);
        assertEquals("Amy", text(screen, R.id.tv_user_name));
        assertEquals("2024/03/05", text(screen, R.id.tv_birthday));
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_m)).isChecked());
        // The margin bar runs from 0 to 6, and a stored margin of 15 shows as step 2. The save
        // below maps step 6 to 35 and step 0 to 5, so the margin is 5 + 5 × step.
        assertEquals(6, margin.getMax());
        assertEquals(2, margin.getProgress());

        sensor.send("+30.00", "063.7", 0, 0, 0, 0);
        // The live humidity label drops the fraction of 63.7 and shows 63%.
        assertEquals("63%", text(screen, R.id.seekBar_value));

        ((EditText) screen.findViewById(R.id.et_name)).setText("Bo");
        screen.findViewById(R.id.rb_f).performClick();
        margin.setProgress(6);
        controller.pause().stop();
        FirstTimeActivityTest.pickPhoto(screen);
        controller.restart().start().resume();
        click(screen, R.id.ok);
        assertEquals(app.getString(R.string.dialog_save_ok_msg), text(dialog(), android.R.id.message));
        assertEquals("Bo", user.getUserName());
        assertEquals(1, user.getGender());
        assertEquals(35, user.getHumidityRemind());
        FirstTimeActivityTest.assertPng(user.getUserPhoto());

        // A second OK on the same screen saves again, here at the lowest step.
        margin.setProgress(0);
        click(screen, R.id.ok);
        assertEquals(5, user.getHumidityRemind());
    }

    @Test
    public void aBlankNameSavesNothing() {
        user.setUserName("Amy");
        user.setHumidityRemind(15);
        UserActivity screen = start(UserActivity.class);
        ((EditText) screen.findViewById(R.id.et_name)).setText("  ");
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(5);
        // Two spaces count as blank: no dialog shows, and neither the name nor the margin changes,
        // though the bar was moved.
        click(screen, R.id.ok);
        assertNull(dialog());
        assertEquals("Amy", user.getUserName());
        assertEquals(15, user.getHumidityRemind());
    }
}
