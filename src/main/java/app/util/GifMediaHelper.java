package app.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.garrevo.minigif.bean.GifFileBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.io.InputStream;
import java.util.Locale;

import app.model.FileAction;
import app.model.MediaStoreDeleteAction;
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
    public static boolean copyGifToFile(Context context, GifFileBean bean, File target) {
        if (bean.hasPath() && bean.getFile().exists()) return FileOps.copyFile(bean.getFile(), target);
        return copyUriToFile(context, bean.getUri(), target);
    }

    /**
     * The GIF with a file to read: the bean itself when its file is there, else a bean for a copy in
     * the cache folder of that name; null when it cannot be read.
     */
    public static GifFileBean withReadableFile(Context context, GifFileBean bean, String cacheFolder) {
        if (bean.hasPath() && bean.getFile().exists()) return bean;
        File copy = new File(FileIoUtil.getCacheDirectory(context, cacheFolder), "copy.gif");
        return copyUriToFile(context, bean.getUri(), copy) ? createGifBean(context, copy) : null;
    }

    /** Where the GIF is, as a user reads it: its path, or else its uri. */
    public static CharSequence getDisplayPath(GifFileBean bean) {
        return bean.hasPath() ? bean.getPath() : String.valueOf(bean.getUri());
    }

    /** "width × height", or an empty text while the size is unknown. */
    public static String formatDimensions(int width, int height) {
        return width > 0 && height > 0 ? width + " × " + height : "";
    }

    /** Sends the GIF to the app the user picks. */
    public static void shareGif(Context context, GifFileBean bean, String title, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/gif");
        Uri uri = bean.getUri();
        if ("file".equals(uri.getScheme())) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
        }
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, title);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Shows the GIF, playing, in the view. */
    public static void displayGif(Context context, GifFileBean bean, ImageView view) {
        Glide.with(context).load(bean.getUri()).into(view);
    }

    /** Shows the image file at path in the view; a null path clears the view. */
    public static void displayGifPath(Context context, String path, ImageView view) {
        displayGifPath(context, path, view, false);
    }

    /** As above; skipCache for a file that is rewritten under the same path. */
    public static void displayGifPath(Context context, String path, ImageView view, boolean skipCache) {
        RequestOptions options = new RequestOptions().skipMemoryCache(skipCache)
                .diskCacheStrategy(skipCache ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC);
        Glide.with(context).load(path == null ? null : new File(path)).apply(options).into(view);
    }

    /** The gallery's GIFs, from the media store, newest first. */
    public static List<GifFileBean> listGifs(Context context) {
        List<GifFileBean> gifs = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED};
        try (Cursor cursor = context.getContentResolver().query(collection, projection,
                MediaStore.MediaColumns.MIME_TYPE + " = ?", new String[]{"image/gif"},
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                GifFileBean bean = new GifFileBean();
                bean.setContentUri(ContentUris.withAppendedId(collection, cursor.getLong(0)));
                bean.setPath(cursor.getString(1));
                bean.setName(cursor.getString(2));
                bean.setModified(cursor.getLong(3));
                gifs.add(bean);
            }
        } catch (RuntimeException e) {
            Logger2.logException(e);
        }
        return gifs;
    }

    /** A bean for a GIF that a picker returned, or null when the uri cannot be read. */
    public static GifFileBean createBeanFromUri(Context context, Uri uri) {
        DocumentFile document = DocumentFile.fromSingleUri(context, uri);
        if (document == null || !document.canRead()) return null;
        GifFileBean bean = new GifFileBean();
        bean.setGif(document);
        return bean;
    }

    /** The bean in the list that is the same GIF, or null. */
    public static GifFileBean findMatchingBean(List<GifFileBean> beans, GifFileBean bean) {
        for (GifFileBean candidate : beans) {
            if (isSameGif(candidate, bean)) return candidate;
        }
        return null;
    }

    /** Whether the device lets the app keep access to documents the user picked. */
    public static boolean supportsPersistedUris() {
        return SdkLevel.isKitKatOrNewer();
    }

    /**
     * Deletes the GIF. A media store GIF on Android 11 and newer is handed back unconfirmed, as an
     * action that asks the user; anything else is deleted at once.
     */
    public static FileAction deleteGif(Context context, GifFileBean bean) {
        if (bean.getContentUri() != null && SdkLevel.isAndroid11OrNewer()) {
            return new MediaStoreDeleteAction(bean);
        }
        FileAction action = new FileAction(bean);
        if (bean.getContentUri() != null) {
            action.confirmed = context.getContentResolver().delete(bean.getContentUri(), null, null) > 0;
        } else {
            action.confirmed = bean.delete();
        }
        return action;
    }

    public static boolean isGifFile(File file) {
        return file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".gif");
    }

    /** Shows a drawable of the app in the view. */
    public static void displayGifResource(Context context, int drawableRes, ImageView view) {
        Glide.with(context).load(drawableRes).into(view);
    }

    /** A temporary file for a GIF that another app hands over. */
    public static File getTempGifFile(Context context, int index) {
        return new File(FileIoUtil.prepareCacheDirectory(context, "received", false), "gif_" + index + ".gif");
    }

    public static boolean copyUriToFile(Context context, Uri uri, File file) {
        return FileIoUtil.copyUriToFile(context, uri, file, "image/gif");
    }

    public static GifFileBean createGifBean(Context context, File file) {
        GifFileBean bean = new GifFileBean();
        bean.setPath(file.getPath());
        bean.setName(file.getName());
        loadImageSize(context, bean);
        return bean;
    }

    /** Whether the two beans are the same GIF: the same file, or else the same uri. */
    public static boolean isSameGif(GifFileBean a, GifFileBean b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a.hasPath() && b.hasPath()) return a.getPath().equals(b.getPath());
        return a.getUri().equals(b.getUri());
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
