/*
 * Opens the gif viewer. start puts the file list, the file to show first and the temporary flag
 * into the app cache under fixed keys, then launches this activity. Its ViewerController reads
 * those entries back when it builds its pages.
 */
package com.garrevo.minigif.page.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrevo.minigif.bean.GifFileBean;

import java.util.ArrayList;

import app.core.AppController;

public class ViewerActivity extends base.BaseActivity {

    public static void start(
            Context cxt,
            ArrayList files,
            GifFileBean currentFile
    ) {
        start(cxt, files, currentFile, false);
    }

    public static void start(
            Context cxt,
            ArrayList files,
            GifFileBean currentFile,
            boolean temporary
    ) {
        Intent intent = new Intent(cxt, ViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(cxt instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null currentFile is not put in the cache.
        if (currentFile != null)
            AppController.instance.cache.put("play_image_current", currentFile);
        AppController.instance.cache.put("play_image_files", files);
        AppController.instance.cache.put("play_image_temporary", temporary);
        cxt.startActivity(intent);
    }

    @Override
    protected void createPresenter() {
        new ViewerController(this);
    }
}
