// Stand-in for the app's crash reporting, which is not available here: a native program's error
// output and exceptions go to the app's log (logging.Logger2).
package tracking;

import android.text.TextUtils;

import logging.Logger2;

public final class StreamUtils {

    private StreamUtils() {
    }

    public static void report(String errorOutput, Throwable error) {
        if (!TextUtils.isEmpty(errorOutput)) Logger2.log("Report", errorOutput);
        if (error != null) Logger2.logException(error);
    }
}
