/*
 * Tests the bars that the screens share through BaseActivity. A main screen shows the bottom bar,
 * whose tabs start the other main screens with FLAG_ACTIVITY_CLEAR_TOP set. A sub-screen hides
 * that bar, shows back instead, and finishes when back is tapped.
 */
package tw.com.telnorio.gloryknit.plusmd.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.telnorio.gloryknit.plusmd.AppTest;
import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.setting.SettingActivity;
import tw.com.telnorio.gloryknit.plusmd.setting.SettingNotifyTimeActivity;
import tw.com.telnorio.gloryknit.plusmd.state.StateActivity;
import tw.com.telnorio.gloryknit.plusmd.statistics.StatisticsMenuActivity;
import tw.com.telnorio.gloryknit.plusmd.user.UserActivity;

/** The bottom bar's tabs and the title bar's back button. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTest {

    /**
     * Each call consumes one started Intent from the screen. The flag is tested as a bit mask, so
     * other flags on the Intent do not fail the check.
     */
    private static void tabOpens(BaseActivity screen, int tab, Class<?> target) {
        click(screen, tab);
        Intent started = nextStarted(screen);
        assertEquals(target.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void tabsSwitchScreensAndBackClosesASubScreen() {
        StateActivity state = start(StateActivity.class);
        assertEquals(View.VISIBLE, state.findViewById(R.id.base_bottom_view).getVisibility());
        tabOpens(state, R.id.iv_statistics, StatisticsMenuActivity.class);
        tabOpens(state, R.id.iv_setting, SettingActivity.class);
        tabOpens(state, R.id.iv_user, UserActivity.class);
        // The state tab is tapped on SettingActivity, a different main screen from the one the
        // earlier tabs were tapped on.
        tabOpens(start(SettingActivity.class), R.id.iv_state, StateActivity.class);

        SettingNotifyTimeActivity sub = start(SettingNotifyTimeActivity.class);
        assertEquals(View.GONE, sub.findViewById(R.id.base_bottom_view).getVisibility());
        assertEquals(View.VISIBLE, sub.findViewById(R.id.back).getVisibility());
        click(sub, R.id.back);
        assertTrue(sub.isFinishing());
    }
}
