package com.garrevo.minigif.page.becall;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.page.viewer.ViewerActivity;

import res.AppStringIds;
import res.LayoutIds;
import res.ViewIds;

import app.support.BaseActivity;

import app.util.GifMediaHelper;

import ui.gifpanel.LoadingPanel;

import loader.GifLoadResult;
import loader.UriItem;
import loader.UriRequest;

import logging.Logger2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BeCallActivity extends BaseActivity {

    private static int fileIndex;

    private LoadingPanel loadingPanel;

    private void finishWithError() {
        Toast.makeText(this,AppStringIds.load_failed,
                Toast.LENGTH_LONG).show();
        finish();
    }

    private void openLoadedGif(GifLoadResult result) {
        ArrayList<GifFileBean> gifs = result.gifs;
        ViewerActivity.start(this, gifs, gifs.get(0),
                true);
        finish();
    }

    private boolean loadFromIntent(Intent intent) {
        UriRequest args = new UriRequest();
        Uri dataUri = intent.getData();
        if (dataUri != null) {
            args.items.add(new UriItem(dataUri));
        }
        ClipData clipData = intent.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null) {
                Uri uri = item.getUri();
                if (uri != null && !uri.equals(dataUri)) {
                    args.items.add(new UriItem(uri));
                }
            }
        }
        if (args.isEmpty()) {
            return false;
        }
        new LoadGifFileTask(this)
                .execute(args);
        return true;
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            finishWithError();
            return;
        }
        String action = intent.getAction();
        boolean success = false;
        if (Intent.ACTION_VIEW.equals(action)) {
            success = loadFromIntent(intent);
        } else
            if (Intent.ACTION_SEND.equals(action)) {
                success = loadFromIntent(intent);
            } else
                if (Intent.ACTION_EDIT.equals(action)) {
                    success = loadFromIntent(intent);
                }
        if (!success) {
            finishWithError();
        }
    }

    @Override
    protected void initContent() {
        setContentView(LayoutIds.activity_be_call);
        loadingPanel = new LoadingPanel(
                findViewById(ViewIds.loading_panel));
        loadingPanel.setTitleResource(AppStringIds.loading);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadingPanel.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        loadingPanel.hide();
    }

    private static class LoadGifFileTask
            extends AsyncTask<UriRequest, Void, GifLoadResult > {

        private final WeakReference activityRef;

        private LoadGifFileTask(BeCallActivity activity){
            activityRef = new WeakReference<>(activity);
        }

        private void onLoadFailed() {
            BeCallActivity act = (BeCallActivity
                    ) activityRef.get();
            if (act != null) {
                act.finishWithError();
            }
        }

        // code run on working thread!!!
        protected GifLoadResult loadGifs(UriRequest... p) {
            UriRequest param = p[0];
            BeCallActivity activity = (
                    BeCallActivity) activityRef.get();
            GifLoadResult ret = new GifLoadResult();
            if (activity != null) {
                for (UriItem item : param.items) {
                    File file = GifMediaHelper.getTempGifFile(activity, fileIndex);
                    boolean ok = GifMediaHelper.copyUriToFile(activity, item.uri, file);
                    Logger2.log("BeCall", "LoadGifFileTask, %1s, %2s",
                            ok, file.getPath());
                    if (ok) {
                        GifFileBean bean = GifMediaHelper.createGifBean(activity, file);
                        ret.gifs.add(bean);
                        fileIndex++;
                    }
                }
            }
            return ret;
        }

        // code run on UI thread!!!
        protected void onLoadFinished(GifLoadResult result) {
            super.onPostExecute(result);
            if (result != null
                    && result.hasGifs()) {
                BeCallActivity activity = (
                        BeCallActivity) activityRef.get();
                if (activity != null) {
                    activity.openLoadedGif(result);
                }
            } else {
                onLoadFailed();
            }
        }
        @SuppressWarnings("unchecked")
        @Override
        protected GifLoadResult doInBackground(UriRequest... params) {
            return loadGifs(params);
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(GifLoadResult result) {
            onLoadFinished(result);
        }
    }
}
