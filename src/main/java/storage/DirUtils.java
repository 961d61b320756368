package storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Folder and name helpers.
 */
public final class DirUtils {

    private DirUtils() {
    }

    /** A folder of the shared storage, such as Pictures/minigif, made if it is missing. */
    public static File getExternalDirectory(String name, String type) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), name);
        dir.mkdirs();
        return dir;
    }

    /** Turns a key into a name that a file can have. */
    public static String toFileName(String key) {
        if (key == null) return null;
        return key.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
