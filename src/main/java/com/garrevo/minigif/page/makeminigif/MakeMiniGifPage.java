/*
 * Runs the mini-GIF editor screen. The GIF bean is taken from the app cache on create, and the
 * screen closes without it. Layout, header, three tool panels and preview are built, and then the
 * GIF is decoded on a background pool, with its size, info and frames handed back on the main
 * thread. The panels write frame removal, crop and settings into one options object. While a panel
 * is open the tool row is hidden. Bus events from the Done screen start or cancel compression with
 * those same options.
 */
package com.garrevo.minigif.page.makeminigif;

import android.app.Activity;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.page.done.DoneActivity;

import java.util.List;

import app.ads.RewardedAdManager;
import app.bus.BusEvent;
import app.model.EditorOptions;
import app.core.AppController;
import app.core.AppEventAdapter;
import app.core.FontLoader;
import app.core.MiniGifManager;
import app.gif.GifDecoderImpl;
import app.support.BaseActivity;
import app.util.GifMediaHelper;
import controller.ActivityController;
import editor.PageFactory;
import logging.Logger2;
import res.AppStringIds;
import res.ViewIds;
import res.LayoutIds;
import ui.gifpanel.ImageHolder;
import ui.gifpanel.InsetsDispatcher;

/**
 * The editor: shows the GIF with its tools, hosts the frames, crop and settings panels, keeps the
 * options they fill, and makes the mini GIF when the Done screen asks for it.
 */
class MakeMiniGifPage extends ActivityController implements PageFactory, BottomPanel.PanelListener,
        FramesPage.SelectionListener, CropPage.CropListener, GifSettingsPage.Callbacks {

    /**
     * Kept as the app's BaseActivity, which getActivity hands to the panels.
     */
    private final BaseActivity activity;
    /**
     * One object that every panel writes into and that compression reads at the moment it starts.
     */
    private final EditorOptions options = new EditorOptions();
    private final FontLoader fontLoader;
    private final MiniGifManager miniGifManager;
    private final RewardedAdManager rewardManager;
    private final ActivityResultLauncher<String[]> fontPicker;
    private GifFileBean gifBean;
    /**
     * Stays 0 until decoding has posted its result, so getGifWidth and getGifHeight read 0 before
     * then.
     */
    private int gifWidth;
    private int gifHeight;
    private View tools;
    private FramesPage framesPage;
    private CropPage cropPage;
    private GifSettingsPage settingsPage;

    /** The Done screen asks for the GIF (4) when it opens, and gives up on it (5) if it stops. */
    private final AppEventAdapter doneListener = new AppEventAdapter() {
        @Override
        public void onEvent(BusEvent event) {
            // Only types 4 and 5 are handled; any other event on the bus is ignored.
            if (event.type == 4) {
                miniGifManager.startCompression(gifBean, options);
            } else if (event.type == 5) {
                miniGifManager.cancelTask();
            }
        }
    };

    MakeMiniGifPage(MakeMiniGifActivity activity) {
        super(activity);
        this.activity = activity;
        fontLoader = new FontLoader(activity);
        miniGifManager = new MiniGifManager(activity);
        rewardManager = new RewardedAdManager(activity, AppController.instance.adManager.getRewardedId());
        // Launchers must be registered before the activity is started, so registration happens
        // here and not when a font is wanted.
        fontPicker = activity.registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onFontPicked);
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        gifBean = (GifFileBean) AppController.instance.cache.take("extra_key_gif_file_bean");
        // With no bean there is nothing to edit. The screen closes before any panel is built,
        // which is why onDestroy checks settingsPage for null.
        if (gifBean == null) {
            activity.finish();
            return;
        }
        activity.setContentView(LayoutIds.activity_make_mini_gif);
        setView(activity.findViewById(ViewIds.make_root));
        InsetsDispatcher insets = new InsetsDispatcher(getView());
        ImageHolder header = new ImageHolder(findChildView(ViewIds.make_header));
        header.titleView.setText(AppStringIds.make_title);
        header.imageView.setOnClickListener(v -> activity.finish());
        insets.addListener(header.insetsListener);
        tools = findChildView(ViewIds.make_tools);

        // This page serves as each panel's host and as its listener, and all panels share one
        // insets dispatcher.
        framesPage = new FramesPage(this, findChildView(ViewIds.frames_panel), this, this, insets);
        cropPage = new CropPage(this, findChildView(ViewIds.crop_panel), this, this, insets);
        settingsPage = new GifSettingsPage(this, findChildView(ViewIds.settings_panel), this, this, insets);
        // The settings panel receives both font results and reward events; the reward listener is
        // removed again in onDestroy.
        fontLoader.setCallback(settingsPage);
        rewardManager.addListener(settingsPage.rewardListener);
        findChildView(ViewIds.tool_frames).setOnClickListener(v -> framesPage.show());
        findChildView(ViewIds.tool_crop).setOnClickListener(v -> cropPage.show());
        findChildView(ViewIds.tool_settings).setOnClickListener(v -> settingsPage.show());

        GifMediaHelper.displayGif(activity, gifBean, (ImageView) findChildView(ViewIds.make_preview));
        cropPage.showImage(gifBean);
        // Added before decoding starts and removed in onDestroy, so compression requests are heard
        // only while the screen lives.
        AppController.instance.addListener(doneListener);
        decodeGif();
    }

    /** Reads the GIF off the main thread, then hands its frames to the panels. */
    private void decodeGif() {
        // File reading and decoding run on the shared AsyncTask pool, so the main thread never
        // waits on them.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            GifDecoderImpl decoder = new GifDecoderImpl();
            int status = read(decoder);
            // The result is posted to the main thread, because fields read by the panels and the
            // views are touched there.
            AppController.instance.post(() -> {
                // The user may leave while decoding runs; a finishing activity drops the result.
                if (activity.isFinishing()) return;
                gifWidth = decoder.getWidth();
                gifHeight = decoder.getHeight();
                // Info is built for every status, so a failed read is still recorded; only status
                // 0 hands the frames to the frames panel.
                options.setGifInfo(MiniGifManager.buildGifInfo(decoder, status));
                if (status == 0) framesPage.setGif(decoder);
            });
        });
    }

    /** The decoder's status for the GIF; 2, a failed read, when its data breaks off. */
    private int read(GifDecoderImpl decoder) {
        try {
            return decoder.read(GifMediaHelper.readGifBytes(activity, gifBean));
        } catch (Throwable e) {
            // Any throwable, an OutOfMemoryError included, becomes status 2, so decodeGif still
            // posts a result.
            Logger2.logException(e);
            return 2;
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        AppController.instance.removeListener(doneListener);
        // settingsPage is null when onCreate closed the screen for a missing bean.
        if (settingsPage != null) rewardManager.removeListener(settingsPage.rewardListener);
    }

    /** The colour picker closed: handed on to the settings panel. */
    void onColorDialogDismissed(int dialogId) {
        settingsPage.onDialogDismissed(dialogId);
    }

    /** The colour picker chose a colour: handed on to the settings panel. */
    void onColorSelected(int dialogId, int color) {
        settingsPage.onColorSelected(dialogId, color);
    }

    private void onFontPicked(Uri uri) {
        // A cancelled picker returns null, which is ignored.
        if (uri != null) fontLoader.addFontFromUri(uri);
    }

    @Override
    public void onPanelShown(BottomPanel panel) {
        // The panel argument is not used: any panel opening hides the tool row, and any closing
        // shows it.
        tools.setVisibility(View.GONE);
    }

    @Override
    public void onPanelHidden(BottomPanel panel) {
        tools.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionChanged(List removedIndexes, boolean mergeDelays) {
        // Both values are stored together and take effect only when compression later reads the
        // options.
        options.setRemovedFrames(removedIndexes);
        options.setMergeDelays(mergeDelays);
    }

    @Override
    public void onCropChanged(RectF rect) {
        options.setCropRect(rect);
    }

    @Override
    public void onDone() {
        DoneActivity.start(activity, gifBean, null, options);
    }

    /** The font dialog's add button: the user picks a font file. */
    @Override
    public void onAddFont() {
        // The list widens the picker to files whose type is not reported as a font.
        fontPicker.launch(new String[]{"font/*", "application/x-font-ttf", "application/octet-stream"});
    }

    /** true: the locked watermark box asks for a rewarded ad; false: the text position is reset. */
    @Override
    public void onRewardOrReset(boolean reward) {
        if (reward) {
            // Shows a loaded ad; otherwise this call only starts loading, and nothing here shows
            // the ad once it arrives.
            if (rewardManager.isLoaded()) rewardManager.show();
            else rewardManager.load();
        } else {
            // Reached when the argument is false; only the text gravity in the options is reset.
            options.resetTextGravity();
        }
    }

    @Override
    public BaseActivity getActivity() {
        return activity;
    }

    @Override
    public EditorOptions getOptions() {
        return options;
    }

    @Override
    public GifFileBean getGifBean() {
        return gifBean;
    }

    @Override
    public int getGifWidth() {
        return gifWidth;
    }

    @Override
    public int getGifHeight() {
        return gifHeight;
    }

    /** The output is never larger than the GIF. */
    @Override
    public float getMaxScale() {
        return 1f;
    }

    @Override
    public FontLoader getLoader() {
        return fontLoader;
    }
}
