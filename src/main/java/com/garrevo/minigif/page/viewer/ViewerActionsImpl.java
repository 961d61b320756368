/*
 * Carries out the viewer's actions by handing them on: showing and hiding controls goes to
 * ViewerControls, sharing goes to GifMediaHelper, and saving and exporting do their file work on
 * AsyncTask's thread pool. Both save and export first pass the bean through
 * GifMediaHelper.withReadableFile, then report the outcome with a short toast posted through
 * AppController.instance. Export needs a ComponentActivity, because it registers a document-picker
 * result callback that removes itself once it fires.
 */
package com.garrevo.minigif.page.viewer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.garrevo.minigif.bean.GifFileBean;


import app.model.GifBeanSelection;
import app.core.AppController;
import app.core.MiniGifManager;
import app.util.FileIoUtil;
import app.util.GifMediaHelper;
import res.AppStringIds;

/**
 * Carries out the viewer's actions on the current GIF: details, share, save to the gallery and
 * export to a file the user picks.
 */
class ViewerActionsImpl implements ViewerActionListener {

    private final ViewerControls controls;

    ViewerActionsImpl(ViewerControls controls) {
        this.controls = controls;
    }

    @Override
    public void hideControls() {
        controls.hideControls();
    }

    @Override
    public void showDetails(GifFileBean file) {
        controls.showControls(file);
    }

    @Override
    public void shareGif(Activity activity, GifFileBean file) {
        GifMediaHelper.shareGif(activity, file, activity.getString(AppStringIds.share_title),
                activity.getString(AppStringIds.share_subject), activity.getString(AppStringIds.share_text));
    }

    /** Copies the GIF into the gallery, off the main thread; a GIF with no file goes through a cache copy. */
    @Override
    public void saveGif(Context context, GifFileBean file) {
        // The application context is kept so that the pool task and the toast hold no reference to
        // the activity.
        Context app = context.getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            GifBeanSelection selection = MiniGifManager.saveToStorage(app, GifMediaHelper.withReadableFile(app, file, "save"));
            AppController.instance.post(() -> {
                boolean saved = selection.hasSelectedBean();
                Toast.makeText(app, saved ? AppStringIds.save_success : AppStringIds.operation_failed, Toast.LENGTH_SHORT).show();
                // Only a saved bean is published; a failed save shows the failure toast and
                // nothing more.
                if (saved) MiniGifManager.publishSavedGif(app, selection.getSelectedBean());
            });
        });
    }

    /** Asks where to write the GIF, with the document picker, and writes it there. */
    @Override
    public void exportGif(Context context, GifFileBean file) {
        // Throws ClassCastException unless the caller passes a ComponentActivity.
        ComponentActivity activity = (ComponentActivity) context;
        Context app = context.getApplicationContext();
        // A one-slot array lets the callback reach its own launcher, which is assigned only after
        // register returns.
        ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("export_gif",
                new ActivityResultContracts.CreateDocument("image/gif"), (Uri uri) -> {
                    // The callback unregisters first, so each export uses the key once;
                    // CreateDocument gives a null uri when the picker is cancelled.
                    launcher[0].unregister();
                    if (uri != null) AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                        GifFileBean source = GifMediaHelper.withReadableFile(app, file, "export");
                        // A null source counts as a failed write.
                        boolean written = source != null && FileIoUtil.copyFileToUri(app, source.getFile(), uri);
                        AppController.instance.post(() -> Toast.makeText(app, written ? AppStringIds.save_success : AppStringIds.operation_failed,
                                Toast.LENGTH_SHORT).show());
                    });
                });
        // The bean's name is the file name the picker suggests.
        launcher[0].launch(file.getName());
    }
}
