package tw.com.telnorio.gloryknit.plusmd;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the application as Robolectric runs it.
 */
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
}
