package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.List;

import app.bus.BusManager;
import app.network.ConsentCheck;

/**
 * Base of the Robolectric tests. Robolectric builds a new Application for every test but keeps the
 * app's static state, so the AppController singleton is set back to "not started" after each test.
 */
public abstract class AppTestBase {

    /** Runs the main looper until start-up has finished on its worker. */
    protected static void awaitReady() throws InterruptedException {
        for (int i = 0; i < 500 && !AppController.instance.isInitialized(); i++) {
            Thread.sleep(10);
            idle();
        }
        if (!AppController.instance.isInitialized()) throw new AssertionError("start-up did not finish");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the worker threads' results to reach the main looper, then runs them. */
    protected static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    @After
    public void resetApp() throws Exception {
        AppController controller = AppController.instance;
        // Start-up runs on the controller's worker and must finish before the state is cleared.
        if (controller.getAppContext() != null) awaitReady();
        setField(BusManager.class, controller, "appContext", null);
        setField(AppController.class, controller, "initialized", false);
        ((List<?>) controller.getListeners()).clear();
        setField(ConsentCheck.class, null, "started", false);
    }

    protected static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    protected static Object getField(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
