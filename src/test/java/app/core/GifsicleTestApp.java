package app.core;

import com.garrevo.minigif.core.MiniGifApp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The app as a device starts it: Android unpacks the app's native programs into
 * nativeLibraryDir, and here that folder holds libminicat.so linked to Debian's gifsicle.
 */
public class GifsicleTestApp extends MiniGifApp {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = nativeLibraryDir().getPath();
        super.onCreate();
    }

    static synchronized File nativeLibraryDir() {
        File dir = new File("target/native-libs").getAbsoluteFile();
        File program = new File(dir, "libminicat.so");
        if (!program.exists()) {
            dir.mkdirs();
            try {
                Files.createSymbolicLink(program.toPath(), new File("/usr/bin/gifsicle").toPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return dir;
    }
}
