/*
 * Compresses and edits GIF files on a background worker, and saves finished GIFs to shared
 * storage. startCompression runs an AsyncTask on a static single-thread executor. Its background
 * step tries paths in order: a native frame-deletion or delay rewrite, native compression of the
 * edited or untouched file, and a native pass over the whole file when nothing is edited. If none
 * of these returns, it decodes every frame, crops, scales, draws a text or watermark overlay, and
 * re-encodes in Java. Progress and results go to the app-wide bus and to an optional
 * CompressListener. Static helpers save a GIF through MediaStore on Android 10 or newer, or by
 * file copy on older versions.
 */
package app.core;

import app.core.GifOptimizer.OptimizeRequest;
import app.core.GifOptimizer.OptimizeResult;
import androidx.documentfile.provider.DocumentFile;

import app.gif.GifDecoder;
import app.gif.GifDecoderImpl;

import storage.DirUtils;
import storage.FileOps;

import encoder.GifEncoder;

import frames.FrameInfo;
import frames.GifFileSet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.view.AddTextLayout;

import res.LayoutIds;

import app.model.CropBounds;
import app.model.EditorOptions;
import app.model.GifBeanSelection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.util.DocumentFileUtil;
import app.util.FileIoUtil;
import app.util.GifMediaHelper;
import app.util.SdkLevel;

import app.bus.BusEvent;

import logging.Logger2;

public class MiniGifManager {
    /**
     * Optional receiver of progress and finish callbacks. It is read on the main thread from the
     * progress and post-execute hooks, and it is checked for null each time.
     */
    private CompressListener listener;
    /**
     * The task this manager started, or null. startCompression refuses to start while it is set.
     * onPostExecute, cancelTask and onCancelled clear it.
     */
    private AsyncTask task;
    private static final String logTag = "m";
    /**
     * One progress event reused for every update. Its value is overwritten before each post, so a
     * receiver holding it sees only the latest value.
     */
    private final BusEvent progressMessage = new BusEvent(3, 0);
    /**
     * The application context is kept instead of the caller's context, so the background task
     * holds no reference to an activity.
     */
    private Context appContext;
    /**
     * Static and single-threaded, so tasks from all manager instances run one after another. They
     * never overlap on the fixed temp file names under filesDir and cacheDir.
     */
    private static final Executor workerExecutor = Executors.newSingleThreadExecutor();

    public MiniGifManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Called on the main thread, through AsyncTask's progress and post-execute hooks.
     */
    public interface CompressListener {
        void onProgress(int progress);

        /**
         * A failed run still passes a file: the temporary working file, whose contents may be
         * partial.
         */
        void onFinished(boolean success, File outputFile);
    }

    /**
     * Styles the overlay text for an output of width by height pixels, and does nothing when
     * either size is zero or negative. The text size is set in raw pixels, so it matches the
     * bitmap's pixel size rather than the screen density.
     */
    public static void applyTextStyle(AddTextLayout timeCallbacks, int width, int height, EditorOptions settings) {
        if (width > 0 && height > 0) {
            float textSize = settings.getTextSize();
            Logger2.log(logTag, "textSize = %s", textSize);

            TextView textView = timeCallbacks.getTextView();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (settings.hasTextShadow()) {
                // The shadow offset grows with text size. A size of 42 px gives dx 3 and dy (int)
                // 1.5 = 1, and any size under 14 gives no offset.
                int dx = (int) (textSize / 14);
                int dy = (int) (dx / 2f);
                textView.setShadowLayer(1f, dx, dy, Color.argb(132, 0, 0, 0));
            } else {
                // A transparent, zero-radius shadow clears any shadow left from an earlier style
                // on the same view.
                textView.setShadowLayer(0f, 0f, 0f, Color.argb(0, 0, 0, 0));
            }
            textView.setTextColor(settings.getTextColor());
            textView.setTypeface(settings.getTypeface(), settings.getTextStyle());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            // In this mode the stored point is a fraction of the output size. For example, x 0.25
            // on a width of 400 gives a left margin of 100.
            if (settings.isTextGravityDefault()) {
                PointF point = settings.getPoint();
                layoutParams.gravity = settings.getTextGravity();
                layoutParams.leftMargin = (int) (point.x * width);
                layoutParams.topMargin = (int) (point.y * height);
            } else {
                // Other gravities are forced to center horizontally, and the margins are reset so
                // that an earlier point placement cannot shift the text.
                layoutParams.gravity = settings.getTextGravity() | Gravity.CENTER_HORIZONTAL;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 0;
            }
            // The params are set again so that the gravity and margin changes take effect at the
            // next measure and layout.
            textView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Renders the laid-out overlay onto the frame bitmap in place. A null overlay, which is what a
     * failed inflation returns, leaves the frame untouched.
     */
    private static void drawLayout(AddTextLayout view, Bitmap bitmap) {
        if (view != null && bitmap != null) {
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
    }

    /**
     * Builds an off-screen overlay of exactly width by height and returns null if any step throws.
     * The text shows only when text is enabled and the title is non-empty. The watermark shows
     * only when hasWatermark is true.
     */
    private static AddTextLayout createOverlayLayout(Context context, int width, int height, EditorOptions settings) {
        AddTextLayout layoutWidget = null;
        try {
            layoutWidget = (AddTextLayout) LayoutInflater.from(context).inflate(LayoutIds.addTextLayout, null, false);
            layoutWidget.setVisibility(View.VISIBLE);
            TextView textView = layoutWidget.getTextView();
            if (settings.isTextEnabled()) {
                String title = settings.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(title);
                    applyTextStyle(layoutWidget, width, height, settings);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
            View watermark = layoutWidget.getWatermarkView();
            if (settings.hasWatermark()) {
                watermark.setVisibility(View.VISIBLE);
                layoutWidget.showIcon();
            } else {
                watermark.setVisibility(View.INVISIBLE);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutWidget.setLayoutParams(layoutParams);
            // The view is never attached to a window, so it is measured and laid out by hand.
            // Without these calls it would keep a zero size and draw nothing when drawn onto a
            // frame.
            layoutWidget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            layoutWidget.layout(0, 0, width, height);
            return layoutWidget;
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return null;
    }

    /**
     * Wraps the input in an optimize request whose output is a fixed file in filesDir. Any earlier
     * file of that name is deleted first, so a stale result from a previous run cannot be read as
     * new output. Sharing one name is safe only because the executor runs one task at a time.
     */
    private static OptimizeRequest buildOptimizeRequest(Context context, File inputFile, EditorOptions options) {
        File tempFile = new File(context.getFilesDir(), "minigif.mini");
        OptimizeRequest compressTask;
        if (tempFile.exists()) {
            tempFile.delete();
        }
        compressTask = new OptimizeRequest(inputFile, tempFile);
        compressTask.settings = options;
        return compressTask;
    }

    /**
     * Converts decoder state into a frame list. Only status 0 gives a valid set; any other status
     * returns an invalid set with no frames.
     */
    public static GifFileSet buildGifInfo(GifDecoder decoder, int statusCode) {
        GifFileSet gifInfo = new GifFileSet();
        if (statusCode == 0) {
            gifInfo.setValid(true);
            gifInfo.setWidth(decoder.getWidth());
            gifInfo.setHeight(decoder.getHeight());
            int frameCount = decoder.getFrameCount();
            int index = 0;
            while (index < frameCount) {
                int frameDelay = decoder.getDelay(index);
                FrameInfo frameInfo = new FrameInfo();
                frameInfo.setIndex(index);
                // The stored delay is the decoder's delay divided by 10 with truncation. For
                // example, 100 gives 10 and 5 gives 0; the zero case is logged when logging is on.
                frameInfo.setDelay(frameDelay / 10);
                gifInfo.getFrames().add(frameInfo);
                if (Logger2.isEnabled() && frameInfo.getDelay() <= 0) {
                    Logger2.log(logTag, "getCGifInfo: %1s getDelay %2s ", index, frameInfo.getDelay());
                }
                index++;
            }
        }
        return gifInfo;
    }

    /**
     * Reads the whole GIF into memory before decoding. Any Throwable from read leaves the
     * failed-read status in place, so callers get an invalid set instead of an exception.
     */
    private static GifFileSet decodeGifInfo(Context context, GifFileBean inputGif) {
        byte[] gifData = GifMediaHelper.readGifBytes(context, inputGif);
        GifDecoderImpl gifDecoder = new GifDecoderImpl();
        // 2 marks a failed read
        int statusCode = 2;
        try {
            statusCode = gifDecoder.read(gifData);
        } catch (Throwable e) {
            Logger2.logException(e);
        }
        return buildGifInfo(gifDecoder, statusCode);
    }

    private static String createTimestampName() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timeStamp = formatter.format(new Date());
        // The name is precise only to the second, so two saves in the same second get the same
        // base name, for example "miniGif_" followed by 14 digits.
        String fileName = "miniGif_" + timeStamp;
        return fileName;
    }

    /**
     * Runs the native optimizer when it is available. Otherwise it returns a result made from the
     * request and marked not succeeded, so callers treat an absent optimizer the same as a failed
     * run. Sizes in KB are logged only on success.
     */
    private static OptimizeResult compressAndVerify(OptimizeRequest task) {
        AppController appGlobals = AppController.instance;
        OptimizeResult compressed;
        if (appGlobals.gifOptimizer.isAvailable()) {
            compressed = appGlobals.gifOptimizer.optimizeGif(task);
            if (compressed.succeeded) {
                if (Logger2.isEnabled()) {
                    Logger2.log(logTag, "no mini cat size: " + task.inputFile.length() / 1024 + "KB");
                }
                if (Logger2.isEnabled()) {
                    Logger2.log(logTag, "mini cat size: " + task.outputFile.length() / 1024 + "KB");
                }
            }
        } else {
            compressed = task.createResult();
            compressed.succeeded = false;
        }
        return compressed;
    }

    /**
     * Makes a saved GIF visible: it requests a media scan first, then posts a bus event carrying
     * the bean to the app controller.
     */
    public static void publishSavedGif(Context context, GifFileBean gif) {
        scanMediaFile(context, gif);
        BusEvent busEvent = new BusEvent(6, gif);
        AppController appGlobals = AppController.instance;
        appGlobals.post(busEvent);
    }

    public static void scanMediaFile(Context context, GifFileBean gif) {
        // A null bean, or one with an empty path, is not scanned. A bean that has only a content
        // URI and no path is therefore skipped.
        if (gif != null && !TextUtils.isEmpty(gif.getPath())) {
            context = context.getApplicationContext();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(gif.getFile());
            mediaScanIntent.setData(uri);
            context.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Chooses the save route by OS level. A null gif returns a selection wrapping null with no
     * selected bean.
     */
    public static GifBeanSelection saveToStorage(Context context, GifFileBean gif) {
        GifBeanSelection selection;
        if (gif == null) {
            selection = new GifBeanSelection(gif);
        } else if (SdkLevel.isAndroid10OrNewer()) {
            selection = saveViaMediaStore(context, gif);
        } else {
            selection = saveToFileDirectory(gif);
        }
        return selection;
    }

    /**
     * A bean with a preview URI is written into that existing document. Otherwise a new MediaStore
     * row is inserted under Pictures/minigif. If that yields no selected bean, a second row is
     * inserted without a relative path.
     */
    private static GifBeanSelection saveViaMediaStore(Context context, GifFileBean gif) {
        GifBeanSelection selection;
        Uri contentUri = gif.getPreviewUri();
        if (contentUri != null) {
            selection = saveFromUri(context, gif);
        } else {
            selection = insertIntoMediaStore(context, gif, true);
            if (!selection.hasSelectedBean()) {
                selection = insertIntoMediaStore(context, gif, false);
            }
        }

        return selection;
    }

    /**
     * Inserts a pending image row, copies the bytes into it, and then clears the pending flag. On
     * a failed copy the row is deleted. The selected bean is set only when the copy succeeded,
     * with the new URI, the resolved path and a .gif display name.
     */
    private static GifBeanSelection insertIntoMediaStore(Context context, GifFileBean gif, boolean isNewFile) {
        GifBeanSelection selection = new GifBeanSelection(gif);
        ContentResolver resolver = context.getContentResolver();
        Uri collectionUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        String fileName = createTimestampName();
        String displayName = fileName + ".gif";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/gif");
        if (isNewFile) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "minigif");
        }
        // IS_PENDING 1 keeps the row hidden from other apps while its bytes are written; it is set
        // back to 0 after a good copy.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        Uri newUri = resolver.insert(collectionUri, values);
        File inputFile = gif.getFile();
        boolean copySuccess = FileIoUtil.copyFileToUri(context, inputFile, newUri);
        String outputPath = null;
        if (newUri != null) {
            if (copySuccess) {
                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                resolver.update(newUri, values, null, null);
                // Asks for the DATA column to get a file path. An SQLException is logged and
                // leaves the path null, and the cursor is closed either way.
                Cursor cursor = resolver.query(newUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                            if (dataColumn != -1) {
                                outputPath = cursor.getString(dataColumn);
                            }
                        }
                    } catch (SQLException e) {
                        Logger2.logException(e);
                    } finally {
                        cursor.close();
                    }
                }
                // When no path came back and the file went under Pictures/minigif, the path is
                // built from that external directory and the display name. For a row inserted
                // without a relative path, the path stays empty.
                if (TextUtils.isEmpty(outputPath) && isNewFile) {
                    File moviesDir = DirUtils.getExternalDirectory("minigif", Environment.DIRECTORY_PICTURES);
                    outputPath = new File(moviesDir, displayName).getPath();
                }
            } else {
                try {
                    // Deleting the row keeps an empty entry out of the gallery. Security and other
                    // exceptions are logged rather than thrown.
                    resolver.delete(newUri, null, null);
                } catch (SecurityException e) {
                    Logger2.logException(e);
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
        if (copySuccess) {
            GifFileBean selectedGif = new GifFileBean();
            selectedGif.setContentUri(newUri);
            selectedGif.setPath(outputPath);
            selectedGif.setName(displayName);
            selection.setSelectedBean(selectedGif);
        }
        return selection;
    }

    /**
     * Pre-Android-10 route: copies the file into a minigif folder under external Pictures with a
     * timestamped name. An empty source path or a failed copy gives a selection with no selected
     * bean.
     */
    private static GifBeanSelection saveToFileDirectory(GifFileBean gif) {
        GifBeanSelection selection = new GifBeanSelection(gif);
        if (!TextUtils.isEmpty(gif.getPath())) {
            String moviesName = Environment.DIRECTORY_PICTURES;
            File moviesDir = DirUtils.getExternalDirectory("minigif", moviesName);
            String fileBaseName = createTimestampName();
            String fileName = fileBaseName + ".gif";
            File outputFile = new File(moviesDir, fileName);
            if (FileOps.copyFile(gif.getFile(), outputFile)) {
                GifFileBean selectedGif = new GifFileBean();
                selectedGif.setName(fileName);
                selectedGif.setPath(outputFile.getPath());
                selection.setSelectedBean(selectedGif);
            }
        }
        return selection;
    }

    /**
     * Opens the system save-document picker on Android 10 or newer. It returns false on older
     * versions or when no activity handles the intent, so the caller can choose another route. The
     * chosen location comes back through the activity result for requestCode.
     */
    public static boolean requestCreateDocument(Activity activity, GifFileBean inputGif, int requestCode) {
        boolean sent = false;
        if (SdkLevel.isAndroid10OrNewer()) {
            String fileBaseName = createTimestampName();
            String fileName = fileBaseName + ".gif";
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/gif");
            intent.putExtra(Intent.EXTRA_TITLE, fileName);
            try {
                activity.startActivityForResult(intent, requestCode);
                sent = true;
            } catch (ActivityNotFoundException e) {
                Logger2.logException(e);
            }
        }
        return sent;
    }

    /**
     * Writes the GIF into an existing document URI and builds a bean from the document's name and
     * resolved path. The selection is marked changed before the copy, so a failed copy still
     * reports changed but has no selected bean.
     */
    private static GifBeanSelection saveFromUri(Context context, GifFileBean gif) {
        GifBeanSelection selection = new GifBeanSelection(gif);
        selection.setChanged(true);
        Uri contentUri = gif.getPreviewUri();
        if (contentUri != null && FileIoUtil.copyFileToUri(context, gif.getFile(), contentUri)) {
            DocumentFile mediaItem = DocumentFile.fromSingleUri(context, contentUri);
            if (mediaItem != null) {
                GifFileBean selectedGif = new GifFileBean();
                selectedGif.setGif(mediaItem);
                String path = DocumentFileUtil.getPathFromDocumentUri(context, mediaItem);
                selectedGif.setPath(path);
                selectedGif.setName(mediaItem.getName());
                selection.setSelectedBean(selectedGif);
            }
        }
        return selection;
    }

    public void setListener(CompressListener listener) {
        this.listener = listener;
    }

    /**
     * Requests interruption and drops the reference at once, so a new task can be started
     * immediately. The cancelled task's onCancelled then leaves the field alone.
     */
    public void cancelTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    /**
     * Must be called on the main thread, as AsyncTask requires for executeOnExecutor. It throws
     * IllegalStateException while an earlier task from this manager is still set.
     */
    public void startCompression(final GifFileBean inputGif, final EditorOptions settings) {
        if (task != null) {
            throw new IllegalStateException("a mike Gif task is running! stop it first!");
        }
        task = new AsyncTask() {

            private File cacheFile(String subPath) {
                return resolveFile(subPath, null);
            }

            // Resolves subPath under root, or under the cache directory when root is null, and
            // passes the file to prepareFile before returning it.
            private File resolveFile(String subPath, File root) {
                if (root == null) {
                    root = appContext.getCacheDir();
                }
                File file = new File(root, subPath);
                FileOps.prepareFile(file);
                return file;
            }

            // Returns a two-element array holding a Boolean success and the File to report. Paths
            // are tried in order; the first one that returns ends the run, and each later path
            // runs only when the earlier ones fell through.
            private Object[] compressInBackground(GifFileBean inputGif, EditorOptions settings) {
                int logToken = Logger2.startTimer();
                if (Logger2.isEnabled()) {
                    Logger2.log(logTag, "before gif file size: " + inputGif.getSize() / 1024 + "KB");
                }
                // The working copy of the source. It is deleted at the start so that a leftover
                // from an earlier task cannot feed this one.
                File compressedFile = new File(appContext.getFilesDir(), "minigif.tmp");
                if (compressedFile.exists()) {
                    compressedFile.delete();
                }
                boolean success = false;
                File resultFile = null;
                AppController appGlobals = AppController.instance;
                // Frame deletion or speed change done by the native processor
                if (appGlobals.gifOptimizer.isAvailable() && !settings.isTextEnabled() && (!settings.getRemovedFrames().isEmpty() || settings.getSpeed() != 1.0f)) {
                    // This native frame path runs only when text is off, and frames are removed or
                    // the speed differs from 1.
                    publishProgress(new Integer[]{15});
                    success = GifMediaHelper.copyGifToFile(appContext, inputGif, compressedFile);
                    if (success) {
                        GifFileSet sources = null;
                        // A valid frame list already held in the options is reused, which avoids a
                        // second full decode of the source.
                        GifFileSet gifInfo = settings.getGifInfo();
                        if (gifInfo != null && gifInfo.isValid()) {
                            sources = gifInfo;
                            Logger2.log(logTag, "CGifInfo from options");
                        }
                        if (sources == null) {
                            sources = decodeGifInfo(appContext, inputGif);
                        }
                        if (sources.isValid()) {
                            // Both sets are loaded from the same working copy, but at most one of
                            // them is later sent to the native processor.
                            GifFileSet removedSet = new GifFileSet();
                            removedSet.loadFromFile(compressedFile);
                            GifFileSet lengthenedSet = new GifFileSet();
                            lengthenedSet.loadFromFile(compressedFile);
                            List<Integer> removedFrames = settings.getRemovedFrames();
                            List<FrameInfo> allFrames = sources.getFrames();
                            // Delays need rewriting when speed changes, or when removed frames must
                            // hand their delay to the kept frames.
                            boolean needLengthen = settings.getSpeed() != 1.0f || (!removedFrames.isEmpty() && settings.shouldMergeDelays());
                            // Holds the delay of removed frames, in FrameInfo units, until the
                            // next kept frame absorbs it.
                            int pendingMs = 0;
                            for (int index = 0; index < allFrames.size(); index++) {
                                // A copy: the engine does not write into the set it was given.
                                FrameInfo frame = new FrameInfo();
                                // Copies the frame's index and delay from the source list.
                                frame.setIndex(allFrames.get(index).getIndex());
                                frame.setDelay(allFrames.get(index).getDelay());
                                // The int index is autoboxed, so contains matches by value against
                                // the removed indices, not by list position.
                                boolean isRemoved = removedFrames.contains(index);
                                if (isRemoved) {
                                    // With merged delays, a removed frame's delay is added to the next
                                    // kept frame, so total duration is kept. Delay from removed
                                    // frames at the end has no following frame and is dropped.
                                    if (settings.shouldMergeDelays()) {
                                        // Without merging, a removed frame's delay is simply lost,
                                        // and the kept frames keep their own timing.
                                        pendingMs += frame.getDelay();
                                    }
                                    // Every removed frame is recorded here, even when the
                                    // lengthened set below is the one that gets used.
                                    removedSet.getFrames().add(frame);
                                } else if (needLengthen) {
                                    // When no delay rewrite is needed, a kept frame goes into
                                    // neither set.
                                    int frameDelay = frame.getDelay();
                                    // For example, a pending 5 plus a delay of 10 at speed 0.5
                                    // gives 30.
                                    frame.setDelay((int) ((frameDelay + pendingMs) / settings.getSpeed()));
                                    pendingMs = 0;
                                    // Frames with a negative delay after scaling are left out of
                                    // the lengthened set.
                                    if (frame.getDelay() >= 0) {
                                        lengthenedSet.getFrames().add(frame);
                                    }
                                }
                            }

                            boolean removeSucceeded = false;
                            boolean lengthenSucceeded = false;
                            // If any kept frame was rewritten, only the lengthened set goes to
                            // restoreFrames. The removed set is sent to deleteFrames only when no
                            // frame was lengthened.
                            if (!lengthenedSet.getFrames().isEmpty()) {
                                File slowedFile = cacheFile("minigif_delay.tmp");
                                lengthenedSet.setOutputFile(slowedFile);
                                AppController globals = AppController.instance;
                                lengthenSucceeded = globals.gifOptimizer.restoreFrames(lengthenedSet, settings);
                                if (lengthenSucceeded) {
                                    // On native failure resultFile stays null. The next block's
                                    // untouched-source condition is then false, because frames or
                                    // speed were edited, so the run reaches the Java re-encode.
                                    resultFile = lengthenedSet.getOutputFile();
                                }
                            } else if (!removedSet.getFrames().isEmpty()) {
                                File deletedFile = cacheFile("minigif_delete.tmp");
                                removedSet.setOutputFile(deletedFile);
                                AppController globals = AppController.instance;
                                removeSucceeded = globals.gifOptimizer.deleteFrames(removedSet, settings);
                                if (removeSucceeded) {
                                    resultFile = removedSet.getOutputFile();
                                }
                            }
                        }
                    }
                }
                // Native compression of the edited file, or of the untouched source
                if (appGlobals.gifOptimizer.isAvailable() && (resultFile != null ?
                        !settings.isTextEnabled() :
                        settings.getRemovedFrames().isEmpty() && settings.getSpeed() == 1.0f && !settings.isTextEnabled())) {
                    // Reached with an edited result only when text is off. Without an edited
                    // result, it is reached only when no frames are removed, the speed is 1 and
                    // text is off.
                    publishProgress(new Integer[]{30});
                    // An edited file is already on disk; otherwise the source is copied into the
                    // working file.
                    success = resultFile != null ? true : GifMediaHelper.copyGifToFile(appContext, inputGif, compressedFile);
                    if (success) {
                        File selectedFile = resultFile != null ? resultFile : compressedFile;
                        OptimizeRequest compressTask = buildOptimizeRequest(appContext, selectedFile, settings);
                        // For a crop, loadDimensions is called on the options with the source
                        // bean, and then crop is flagged on the request.
                        if (settings.isCropped()) {
                            settings.loadDimensions(appContext, inputGif);
                            compressTask.crop = true;
                        }
                        // Resize is flagged for any scale other than 1, or when explicit resizing
                        // is on.
                        if (settings.getScale() != 1.0f || settings.isResizeEnabled()) {
                            compressTask.resize = true;
                        }
                        OptimizeResult compressResult = compressAndVerify(compressTask);
                        // A failed optimize falls through to the later paths rather than ending
                        // the task.
                        if (compressResult.succeeded) {
                            if (Logger2.isEnabled()) {
                                Logger2.log(logTag, "after gif file size: " + compressResult.getPreferredFile().length() / 1024 + "KB");
                            }
                            Logger2.logElapsed(logToken, logTag, "Time cost");
                            File outputFile = compressResult.getPreferredFile();
                            return new Object[]{success, outputFile};
                        }
                    }
                }

                // The working file is removed so that the next path copies the source afresh.
                if (compressedFile.exists()) {
                    compressedFile.delete();
                }
                // Nothing to edit: copy the source and compress it as a whole
                boolean skipCompress = settings.getScale() == 1.0f
                        && settings.getRemovedFrames().isEmpty()
                        && !settings.isCropped()
                        && settings.getSpeed() == 1.0f && !settings.isResizeEnabled()
                        && !settings.isTextEnabled();
                // Without the native processor, this whole-file path is still taken when the quality
                // setting reaches this threshold. Otherwise the Java re-encode below is used.
                if (skipCompress && (appGlobals.gifOptimizer.isAvailable() || settings.getQuality() >= 0.9609375f)) {
                    // With no edits, this whole-file path is taken when the native optimizer is
                    // available, or when quality is at or above the threshold.
                    publishProgress(new Integer[]{60});
                    success = GifMediaHelper.copyGifToFile(appContext, inputGif, compressedFile);
                    if (success) {
                        OptimizeRequest compressTask = buildOptimizeRequest(appContext, compressedFile, settings);
                        OptimizeResult compressResult = compressAndVerify(compressTask);
                        // The reported file is whatever getSmallerFile returns, including when the
                        // optimizer was absent and the result is marked not succeeded.
                        resultFile = compressResult.getSmallerFile();
                    } else {
                        // A failed copy still reports the working file, together with a false
                        // success flag.
                        resultFile = compressedFile;
                    }
                    if (success && Logger2.isEnabled()) {
                        Logger2.log(logTag, "after gif file size: " + resultFile.length() / 1024 + "KB");
                    }
                    Logger2.logElapsed(logToken, logTag, "Time cost");
                    return success ? new Object[]{Boolean.valueOf(success), resultFile} : new Object[]{success, resultFile};
                }

                // Fallback: decode every frame and re-encode it in Java
                byte[] gifData = GifMediaHelper.readGifBytes(appContext, inputGif);
                // The same failed-read default as in decodeGifInfo: a throwing read leaves status
                // 2, which sends the run to the failure branch below.
                GifDecoderImpl gifDecoder = new GifDecoderImpl();
                int statusCode = 2;
                try {
                    statusCode = gifDecoder.read(gifData);
                } catch (Throwable e) {
                    Logger2.logException(e);
                }
                // Progress budget: the loop starts at 20 and spans 75 points, or 40 when the
                // native optimizer is available. With the optimizer, the end of the loop reports
                // 20 + 40 = 60; without it, 95.
                int progressScale = 75;
                int progressStep = 20;
                publishProgress(new Integer[]{progressStep});
                progressScale = appGlobals.gifOptimizer.isAvailable() ? 40 : progressScale;
                // currentThreadTimeMillis counts this thread's running time, not wall time, so the
                // 300 ms throttle below measures work done.
                long lastProgressTime = SystemClock.currentThreadTimeMillis();
                // A cancel before decoding starts returns failure with the working file.
                if (isCancelled()) {
                    return new Object[]{Boolean.FALSE, compressedFile};
                }
                int frameCount;
                GifEncoder gifEncode;
                if (statusCode == 0) {
                    int frameWidth = gifDecoder.getWidth();
                    int frameHeight = gifDecoder.getHeight();
                    Matrix matrix = new Matrix();
                    int xOffset = 0;
                    int yOffset = 0;
                    if (settings.isCropped()) {
                        CropBounds cropRect = new CropBounds();
                        // Crop bounds are computed against the decoder's size. An invalid crop
                        // leaves the full frame, with offsets of 0.
                        cropRect.updateFromRect(settings.getCropRect(), gifDecoder.getWidth(), gifDecoder.getHeight());
                        if (cropRect.isValid()) {
                            xOffset = cropRect.getX();
                            yOffset = cropRect.getY();
                            frameWidth = cropRect.getWidth();
                            frameHeight = cropRect.getHeight();
                            Logger2.log(logTag, cropRect.toString());
                        }
                    }
                    float scale = settings.getScale();
                    if (settings.isResizeEnabled()) {
                        // An enabled resize replaces getScale with the resize width divided by the
                        // frame width (the cropped width when cropping). For example, a width of
                        // 240 on a width of 480 scales by 0.5.
                        scale = settings.isCropped() ? (float)settings.getResizeWidth() * 1f / frameWidth : (float)settings.getResizeWidth() * 1f / gifDecoder.getWidth();
                    }
                    // Crop and scale are applied together when each frame bitmap is created.
                    matrix.setScale(scale, scale);
                    // Filtering is requested only when enlarging.
                    boolean upscale = scale > 1f;
                    gifEncode = new GifEncoder();
                    // Map the quality setting to an encoder quality between 1 and 30
                    float qualityScale = Math.max(0, settings.getQuality() - 0.3f);
                    qualityScale = settings.getQuality() > 0.97 ? settings.getQuality() : qualityScale;
                    // Maps the quality setting to an encoder quality. With a setting of 0.5, the scale
                    // is 0.2 and the quality is (int)(29 * 0.8) + 1 = 24. Above 0.97 the raw setting
                    // is used instead, so 0.98 gives (int)(29 * 0.02) + 1 = 1, while 0.97 itself
                    // gives 10.
                    int quality =  (int) (29 * (1 - qualityScale)) + 1;
                    // Any result from 26 to 29 is raised to 30. Settings of 0.3 or below give a
                    // scale of 0 and land here as 30.
                    quality = quality > 25 ? 30 : quality;
                    // A setting above 1 makes (1 - qualityScale) negative. For example, 1.1 gives
                    // (int)(-2.9) + 1 = -1, and this clamp raises it to 1.
                    quality = Math.max(1, quality);
                    // Logs the final encoder quality.
                    Logger2.log(logTag, "gifEncode.setQuality(%s)", quality);
                    gifEncode.setQuality(quality);
                    // The source's loop count is carried over to the output.
                    int repeatCount = gifDecoder.getLoopCount();
                    gifEncode.setRepeat(repeatCount);
                    int trimmedDelay = 0;
                    int frameIndex = 0;
                    frameCount = gifDecoder.getFrameCount();
                    gifDecoder.setFrameCallback(this);

                    // Created lazily at the first written frame, once the output size is known,
                    // and then reused for every later frame.
                    AddTextLayout overlayLayout = null;
                    // Cancellation stops the loop early, and the encoder is still finished with
                    // the frames written so far.
                    for (int frameNumber = 0; frameNumber < frameCount && !isCancelled(); frameNumber++) {
                        gifDecoder.advance();
                        // The index is read after advance, so the removal lookup uses the frame
                        // that was just reached.
                        int currentFrame = gifDecoder.getCurrentFrameIndex();
                        boolean skipFrame = settings.getRemovedFrames().contains(currentFrame);
                        if (skipFrame) {
                            if (settings.shouldMergeDelays()) {
                                trimmedDelay += gifDecoder.getNextDelay();
                            }
                            // A skipped frame is still decoded and its bitmap discarded, so
                            // decoding follows the same sequence as for kept frames.
                            gifDecoder.getNextFrame();
                        } else {
                            int frameDelay = gifDecoder.getNextDelay();
                            Bitmap frame = gifDecoder.getNextFrame();
                            // A frame that failed to decode is treated like a removed one; its
                            // delay is carried only when merging is on.
                            if(frame == null) {
                                if (settings.shouldMergeDelays()) {
                                    trimmedDelay += frameDelay;
                                }
                            } else {
                                Bitmap paint = null;
                                try {
                                    // An OutOfMemoryError for one frame is caught, so the task
                                    // goes on and the frame is treated as missing.
                                    paint = Bitmap.createBitmap(frame, xOffset, yOffset, frameWidth, frameHeight, matrix, upscale);
                                    // Any other bitmap config is switched to ARGB_8888 before
                                    // encoding.
                                    if (null != paint && paint.getConfig() != Bitmap.Config.ARGB_8888) {
                                        paint.setConfig(Bitmap.Config.ARGB_8888);
                                    }
                                } catch (OutOfMemoryError e) {
                                    Logger2.logException(e);
                                }
                                if (paint == null) {
                                    if (settings.shouldMergeDelays()) {
                                        trimmedDelay += frameDelay;
                                    }
                                } else {
                                    // The first written frame fixes the encoder size and starts
                                    // the output file. frameIndex never goes past 1 and only marks
                                    // that start has run.
                                    if (frameIndex == 0) {
                                        int outputWidth = paint.getWidth();
                                        int outputHeight = paint.getHeight();
                                        gifEncode.setSize(outputWidth, outputHeight);
                                        gifEncode.start(compressedFile.getPath());
                                        if (settings.isTextEnabled() || settings.hasWatermark()) {
                                            overlayLayout = createOverlayLayout(appContext, outputWidth, outputHeight, settings);
                                        }
                                        frameIndex++;
                                    }
                                    if (settings.isTextEnabled() || settings.hasWatermark()) {
                                        // Each frame gets the same overlay drawn on top before
                                        // encoding.
                                        drawLayout(overlayLayout, paint);
                                    }
                                    int passedDelay = trimmedDelay + frameDelay;
                                    // Delay of skipped frames is folded into this frame, then
                                    // divided by speed. For example, a skipped 30 plus this frame's
                                    // 20 at speed 2 gives 25. The floor of 1 keeps a large speed
                                    // from producing a zero delay.
                                    int adjustedDelay = (int) (passedDelay / settings.getSpeed());
                                    // The floor of 1 keeps a large speed from producing a zero
                                    // delay.
                                    adjustedDelay = Math.max(1, adjustedDelay);
                                    gifEncode.setDelay(adjustedDelay);
                                    // Each output frame copies the decoder's disposal for the
                                    // current frame.
                                    gifEncode.setDisposal(gifDecoder.getDisposal());
                                    boolean added = false;
                                    try {
                                        added = gifEncode.addFrame(paint);
                                    } catch (OutOfMemoryError e) {
                                        Logger2.logException(e);
                                    }
                                    long now = SystemClock.currentThreadTimeMillis();
                                    long elapsed = now - lastProgressTime;
                                    // Progress is posted at most about every 300 ms. For example,
                                    // frame 50 of 100 with a scale of 75 gives 20 + (int) 37.5 =
                                    // 57.
                                    if (elapsed > 300) {
                                        lastProgressTime = now;
                                        int progress = progressStep + (int) (frameNumber * progressScale * 1f / frameCount);
                                        publishProgress(new Integer[]{progress});
                                    }
                                    // Carried delay is cleared only after a frame is actually
                                    // written. Delay from skipped frames, or from frames whose
                                    // bitmap could not be made or added, passes on to the next
                                    // written frame.
                                    trimmedDelay = added ? 0 : passedDelay;
                                }
                            }
                        }
                    }
                    // The result of finish decides success for the whole Java path.
                    success = gifEncode.finish();
                } else {
                    success = false;
                }
                // The decoder is cleared in both branches before progress moves on.
                gifDecoder.clear();
                // After the loop, progress jumps to the full budget: 95, or 60 when a native pass
                // follows.
                progressStep += progressScale;
                publishProgress(new Integer[]{progressStep});
                if (success) {
                    // Java output is also passed to the native optimizer, and the reported file
                    // comes from getSmallerFile.
                    OptimizeRequest compressTask = buildOptimizeRequest(appContext, compressedFile, settings);
                    OptimizeResult compressResult = compressAndVerify(compressTask);
                    resultFile = compressResult.getSmallerFile();
                }
                // statusCode is reused to carry the final progress value, 100.
                statusCode = 100;
                publishProgress(new Integer[]{statusCode});
                if (success && Logger2.isEnabled()) {
                    Logger2.log(logTag, "after gif file size: " + resultFile.length() / 1024 + "KB");
                }
                Logger2.logElapsed(logToken, logTag, "Time cost");
                // On failure, the working file is reported alongside false.
                return success ? new Object[]{Boolean.valueOf(success), resultFile} : new Object[]{Boolean.valueOf(success), compressedFile};
            }

            // Runs on the main thread via onProgressUpdate. It posts the shared progress event
            // first, then notifies the listener.
            protected void updateProgress(Integer... progress) {
                int value = progress[0];
                progressMessage.setValue(value);
                AppController appGlobals = AppController.instance;
                appGlobals.post(progressMessage);
                if (listener != null) {
                    listener.onProgress(value);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // The arguments arrive in the order given to executeOnExecutor: the bean first,
                // then the options.
                return compressInBackground((GifFileBean) params[0], (EditorOptions) params[1]);
            }

            // Once cancelled, AsyncTask calls this instead of onPostExecute, so no result event is
            // posted and onFinished is not called.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                // A task started after this one was cancelled keeps its place.
                if (task == this) {
                    task = null;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // The field is cleared before callbacks, so a listener may start a new task from
                // onFinished without hitting the running-task exception.
                task = null;
                Object[] resultArray = (Object[]) result;
                boolean success = (Boolean) resultArray[0];
                File outputFile = (File) resultArray[1];
                BusEvent busEvent;
                // The bus gets event code 1 with the output file on success, and code 2 with the
                // reported file on failure.
                if (success) {
                    busEvent = new BusEvent(1, outputFile);
                } else {
                    busEvent = new BusEvent(2, outputFile);
                }
                AppController appGlobals = AppController.instance;
                appGlobals.post(busEvent);
                if (listener != null) {
                    listener.onFinished(success, outputFile);
                }
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                updateProgress((Integer[]) values);
            }
        };
        // The bean and options become params[0] and params[1], and the shared executor queues this
        // task behind any other manager's task.
        task.executeOnExecutor(workerExecutor, inputGif, settings);
    }
}
