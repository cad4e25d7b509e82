package tw.com.telnorio.gloryknit.plusmd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import tw.com.telnorio.gloryknit.plusmd.dao.Dao;
import tw.com.telnorio.gloryknit.plusmd.dao.model.MdObj;
import tw.com.telnorio.gloryknit.plusmd.dao.model.UserArchiveObj;
import tw.com.telnorio.gloryknit.plusmd.service.MDService;
import tw.com.telnorio.gloryknit.plusmd.util.SpToCount;

/**
 * What the tests share: the application as Robolectric runs it, the app's static state cleared as a
 * new process would have it, and ways to wait for the app's own threads and read its dialogs.
 */
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected UserArchiveObj user;

    @Before
    public void newProcess() {
        SpToCount.dao = null;
        SpToCount.warningDialog = null;
        MDService.mService = null;
        MDService.connTag = false;
        MDService.deviceName = "";
        user = new UserArchiveObj(app);
    }

    /** Lets the threads that the app starts hand their messages to the main looper, and runs them. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getClass().getName().startsWith("tw.com.telnorio")) {
                    try {
                        t.join();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            ShadowLooper.idleMainLooper();
        }
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        settle();
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    protected String today() {
        return Dao.sdf.format(new java.util.Date());
    }

    /** Today's row of MD.sqlite, or null. */
    protected MdObj todayRow() {
        List<MdObj> rows = new Dao(app).getOneDate(today());
        return rows.isEmpty() ? null : rows.get(0);
    }
}
