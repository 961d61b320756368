/*
 * Copy and bitmap saving both call prepareFile first, which makes the parent folders and removes
 * any old file or folder in the way; failures are logged and returned as false, not thrown.
 */
package storage;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import logging.Logger2;

/**
 * File helpers.
 */
public final class FileOps {

    private FileOps() {
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) return;
        // listFiles gives null for a plain file, so only folders recurse; children go first
        // because a folder that still holds files cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }

    /** Makes the file's folder and removes an old file of that name. */
    public static void prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        deleteRecursively(file);
    }

    public static boolean copyFile(File source, File target) {
        prepareFile(target);
        try {
            // Without a copy option this throws if the target exists, which is why prepareFile
            // removed it.
            Files.copy(source.toPath(), target.toPath());
            return true;
        } catch (IOException e) {
            Logger2.logException(e);
            return false;
        }
    }

    public static boolean saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format) {
        prepareFile(file);
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Logger2.logException(e);
            return false;
        }
    }
}
