package config;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import app.core.AppController;

/**
 * Build type: debug when the app is built debuggable.
 */
public final class DebugConfig {

    private DebugConfig() {
    }

    public static boolean isDebug() {
        Context context = AppController.instance.getAppContext();
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
