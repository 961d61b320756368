/*
 * Keeps the list of fonts on offer and grows it from two background sources. ensureDefaultFonts
 * seeds an empty list with the system default and two bundled fonts, then scans a private fonts
 * directory on a single worker thread. addFontFromUri copies a picked document into that directory
 * under a free name, turns it into a Typeface and reports back. Worker results reach the list only
 * through mainHandler, so background additions happen on the thread that built the loader. The
 * callback must be set before addFontFromUri is used.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.R;
import app.model.FontOption;
import app.util.DocumentFileUtil;
import app.util.FileIoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FontLoader {
    private final Context context;
    private final Executor worker;
    private final Handler mainHandler;
    private FontLoaderListener callback;
    /**
     * Raw list of FontOption entries; getFonts hands out this live list, so later additions posted
     * from the worker show up in it.
     */
    private List fonts;

    public FontLoader(Context context) {
        fonts = new ArrayList();
        this.worker = Executors.newSingleThreadExecutor();
        // The no-argument Handler binds to the constructing thread's Looper, so the loader must be
        // created on a thread that has one.
        this.mainHandler = new Handler();
        this.context = context;
    }

    private static File createFontFile(Context context, Uri uri) {
        File result = null;
        File sink = getFontsDir(context);
        if (sink != null) {
            String name = DocumentFileUtil.getFileNameFromUri(uri);
            if (TextUtils.isEmpty(name)) name = "Unknown Font";
            String baseName = name;
            result = new File(sink, name);
            int n = 0;
            // Appends a counter until the name is free
            while (result.exists()) {
                n++;
                name = (baseName + "(" + n + ")");
                result = new File(sink, name);
            }
        }
        return result;
    }

    private static File getFontsDir(Context context) {
        File result = context.getFilesDir();
        // Falls back to the cache directory when there is no files directory. A null result means
        // fonts cannot be stored, either because both directories are missing or because the
        // subfolder could not be made.
        if (result == null) {
            result = context.getCacheDir();
        }
        if (result != null) {
            File init = new File(result, "fonts");
            if (init.exists() || init.mkdir()) {
                result = init;
            } else {
                result = null;
            }
        }
        return result;
    }

    private void addFonts(List fonts) {
        this.fonts.addAll(fonts);
    }

    private void loadFontFiles() {
        File sourceDir = getFontsDir(context);
        List loaded = new ArrayList();
        File[] files = sourceDir != null ? sourceDir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file != null) {
                    Typeface typeface = Typeface.createFromFile(file);
                    // Files that yield no typeface, or only the default one, are skipped.
                    if (typeface != null && typeface != Typeface.DEFAULT) {
                        loaded.add(new FontOption(typeface, file.getName()));
                    }
                }
            }
        }
        // Only non-empty results are posted; the fonts found are appended after the three
        // built-ins.
        if (!loaded.isEmpty()) {
            this.mainHandler.post(() -> this.addFonts(loaded));
        }
    }

    private void onFontLoaded(FontOption fontOption) {
        if (fontOption != null) {
            fonts.add(fontOption);
            callback.onFontAdded(fontOption);
        } else {
            onFontsUnavailable();
        }
    }

    private void loadFontFromUri(Uri uri) {
        FontOption fontOption = null;
        File sink = createFontFile(context, uri);
        if (sink != null) {
            String fontMimeType = "font/*";
            if (FileIoUtil.copyUriToFile(context, uri, sink, fontMimeType)) {
                Typeface typeface = Typeface.createFromFile(sink);
                if (typeface != null && typeface != Typeface.DEFAULT) {
                    fontOption = new FontOption(typeface, sink.getName());
                }
            }
        }
        // Lambdas need an effectively final variable, hence the copy; a null value reaches
        // onFontLoaded, which then reports onLoadFailed.
        FontOption finalResult = fontOption;
        mainHandler.post(() -> onFontLoaded(finalResult));
    }

    private void onFontsUnavailable() {
        this.callback.onLoadFailed();
    }

    public List getFonts() {
        return this.fonts;
    }

    public void ensureDefaultFonts() {
        // The emptiness guard means the defaults and the directory scan happen once. The three
        // built-ins make the list non-empty before the scan finishes.
        if (fonts.isEmpty()) {
            fonts.add(new FontOption(Typeface.DEFAULT, "DEFAULT"));

            Typeface loftyGoals = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.loftygoals);
            fonts.add(new FontOption(loftyGoals, "Lofty Goals"));

            Typeface sunnySpells = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.sunnyspellsbasic);
            fonts.add(new FontOption(sunnySpells, "Sunny Spells Basic"));

            this.worker.execute(() -> this.loadFontFiles());
        }
    }

    public void addFontFromUri(Uri uri) {
        this.worker.execute(() -> this.loadFontFromUri(uri));
    }

    public void setCallback(FontLoaderListener callback) {
        this.callback = callback;
    }

    public interface FontLoaderListener {
        void onLoadFailed();

        void onFontAdded(FontOption fontOption);
    }
}
