// Stand-in for the app's analytics backend, which is not available here: events go to the
// app's log (logging.Logger2).
package tracking;

import logging.Logger2;

public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(String event) {
        Logger2.log(TAG, event);
    }

    public static void logEventValue(String event, long value) {
        Logger2.log(TAG, event + " = " + value);
    }
}
