/*
 * Captures a monotonic start time once, at construction, and logs which package began the session.
 */
package app.session;

import android.content.Context;
import android.os.SystemClock;

import logging.Logger2;

/**
 * Notes when this run of the app started.
 */
public class SessionTracker {

    private final long startTime;

    public SessionTracker(Context context) {
        // This clock counts through deep sleep and ignores wall-clock changes, so later
        // differences against it stay valid.
        startTime = SystemClock.elapsedRealtime();
        Logger2.log("Session", "session started in " + context.getPackageName());
    }

    public long getStartTime() {
        return startTime;
    }
}
