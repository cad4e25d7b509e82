/*
 * Starts whichever activity the manifest marks as launcher, so these tests exercise the real entry
 * point, and times its hand-off with the main looper's clock. A saved user name in UserArchiveObj
 * decides whether registration or the scan screen opens. Leaving the splash before the delay ends
 * must open neither.
 */
package tw.com.telnorio.gloryknit.plusmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;

/**
 * The manifest's launcher shows the splash for about 3 s, then opens registration or the
 * scan screen. Run alone, it prints which screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {

    private String startFromLauncher() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // Nothing may have started at 2.9 s, yet 100 ms later, at 3 s, the next screen must have
        // started. Together these pin the delay between the two points.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        String opened = shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
        System.out.println(launcher.getSimpleName() + " opened " + opened);
        return opened;
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is torn down before the 3 s have passed, so its pending hand-off must not
        // fire.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void withNoSavedNameRegistrationOpens() throws Exception {
        assertEquals(FirstTimeActivity.class.getName(), startFromLauncher());
    }

    @Test
    public void withASavedNameTheScanScreenOpens() throws Exception {
        // The name is saved before launch, because the splash reads it when it decides which
        // screen to open.
        new UserArchiveObj(app).setUserName("Amy");
        assertEquals(BleDeviceActivity.class.getName(), startFromLauncher());
    }
}
