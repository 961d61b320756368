package logging;

import android.util.Log;

import java.util.Locale;

/**
 * The app's debug logger. Messages go to android.util.Log once {@link #enable()} has switched it
 * on; errors are always logged.
 */
public final class Logger2 {

    private static volatile boolean enabled = false;

    private static final long[] timers = new long[16];
    private static int nextTimer = 0;

    private Logger2() {
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void log(String tag, String format, Object... args) {
        if (enabled) Log.d(tag, String.format(Locale.US, format, args));
    }

    public static void logException(Throwable e) {
        Log.e("MiniGif", String.valueOf(e), e);
    }

    /** Starts a timer and returns its token for {@link #logElapsed}. */
    public static synchronized int startTimer() {
        int token = nextTimer;
        nextTimer = (nextTimer + 1) % timers.length;
        timers[token] = System.currentTimeMillis();
        return token;
    }

    public static void logElapsed(int token, String tag, String msg) {
        if (enabled) Log.d(tag, msg + ": " + (System.currentTimeMillis() - timers[token]) + " ms");
    }
}
