package app.torvinia;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.garrevo.minigif.bean.GifFileBean;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import logging.Logger2;
import storage.FileOps;

/**
 * GIF helpers shared by the screens and the engine: reading, listing, showing, saving and deleting
 * GIFs.
 */
public final class GifMediaHelper {

    private GifMediaHelper() {
    }

    /** The GIF's bytes, from its file or its uri; null when it cannot be read. */
    public static byte[] readGifBytes(Context context, GifFileBean bean) {
        if (bean.hasPath() && bean.getFile().exists()) return FileIoUtil.readFileBytes(bean.getPath());
        return FileIoUtil.readUriBytes(context, bean.getUri());
    }

    /** Copies the GIF into the given file; true when the copy is whole. */
    public static boolean matchesGifFile(Context context, GifFileBean bean, File target) {
        if (bean.hasPath() && bean.getFile().exists()) return FileOps.copyFile(bean.getFile(), target);
        return FileIoUtil.copyUriToFile(context, bean.getUri(), target, "image/gif");
    }

    /** Reads the GIF's pixel size into the bean. */
    public static void loadImageSize(Context context, GifFileBean bean) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(bean.getUri())) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Logger2.logException(e);
        }
        if (options.outWidth > 0 && options.outHeight > 0) {
            bean.setWidth(options.outWidth);
            bean.setHeight(options.outHeight);
        }
    }
}
