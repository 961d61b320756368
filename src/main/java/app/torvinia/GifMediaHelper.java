package app.torvinia;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.garrevo.minigif.bean.GifFileBean;

import java.io.IOException;
import java.io.InputStream;

import logging.Logger2;

/**
 * GIF helpers shared by the screens and the engine: reading, listing, showing, saving and deleting
 * GIFs.
 */
public final class GifMediaHelper {

    private GifMediaHelper() {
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
