/*
 * Drives the screen shown after a GIF is shrunk. It waits for bus events from the compression work
 * and animates a progress bar until the result arrives, then shows the preview, the two sizes and
 * the save controls. Saving runs MiniGifManager.saveToStorage on a background AsyncTask. On
 * Android 10 or newer it can fall back to a create-document request whose result comes back
 * through handleActivityResult. Without Pro each save needs a coin; with none left the user is
 * offered a rewarded ad, guarded by a six-second timeout that ensures coins and retries. A page ad
 * is taken from AdManager one second after creation, and its panel swaps places with the progress
 * panel on each tap.
 */
package com.garrevo.minigif.page.done;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;

import app.ads.AdManager;
import app.ads.EmptyAd;
import app.ads.LoadedAd;
import app.ads.NativeAdHolder;
import app.ads.NativeAdItem;
import app.ads.InterstitialManager;
import app.ads.NativeAdViewHolder;
import app.ads.NativeAdViewHolder2;
import app.ads.NativeAdViewHolderBuilder;
import app.ads.RewardedAdCallback;
import app.ads.ViewAd;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.view.GifView;

import app.model.EditorOptions;
import app.model.GifBeanSelection;
import app.model.ShareTarget;

import app.core.AppController;
import app.core.AppEventAdapter;
import app.core.MiniGifManager;

import app.util.ActivityUtils;
import app.util.DocumentFileUtil;
import app.util.FileSizeFormatter;
import app.util.GifMediaHelper;
import app.util.SdkLevel;

import app.support.ActivityCallbacks;
import app.support.AnimationEndListener;
import app.support.BackPressedListener;
import app.support.BaseActivity;
import app.support.PermissionResultListener;
import app.support.ViewWrapper;

import res.AppStringIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import panels.AdPanel;
import panels.OptionsPanel;
import panels.RewardHost;

import ui.gifpanel.ImageHolder;
import ui.gifpanel.InsetsDispatcher;
import ui.gifpanel.LoadingPanel;
import ui.gifpanel.WindowInsetsHandler;

import app.bus.BusEvent;

import tracking.Analytics;

import app.gif.GifDecoder;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 页面
 */
public class DonePage extends ViewWrapper implements View.OnClickListener, GifView.GifViewCallback, ActivityCallbacks, BackPressedListener, PermissionResultListener {
    private TextView originalSizeText;
    private TextView currentSizeText;
    private TextView pathText;
    private TextView sizeInfoText;
    private TextView closeButton;
    private TextView saveButton;
    private View shareButton;
    private LoadingPanel loadingView;
    private LoadingPanel previewLoading;
    private LoadingPanel bannerHolder;
    private View saveArea;
    private View resultPanel;
    private View successPanel;
    private View bannerPanel;
    private ImageView previewImage;
    private boolean saved = false;
    private GifFileBean currentBean;
    private GifFileBean originalBean;
    private GifFileBean savedBean;
    private OptionsPanel optionsHolder;
    private ImageHolder topBar;
    private InsetsDispatcher bindings;
    private ImageView optionsIcon;
    private TextView optionsText;
    private View optionsContainer;
    private FrameLayout adContainer;
    private EditorOptions miniOptions;
    /**
     * Scale from the editor options, or 1 when none were passed. A value above 1 adds the scale
     * tip to the toast and to the options panel.
     */
    private float sizeRatio = 1f;
    private AdPanel nativeAd;
    private final FileSizeFormatter sizeFormatter = new FileSizeFormatter();
    /**
     * This stays EMPTY until loadAd takes an ad. Lifecycle events are forwarded to it in either
     * state, and showAdPanel does nothing while it is EMPTY.
     */
    private LoadedAd pageDelegate = EmptyAd.EMPTY;
    private long startTime;
    /**
     * targetProgress is where the bar is heading and displayedProgress chases it every 30 ms. Only
     * onGifCreated and onDestroy set the target to 100, and reaching 100 is what ends the bar.
     */
    private int targetProgress = 0;
    private int displayedProgress = 0;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Progress runnables that are still posted, so that onDestroy can remove them from uiHandler.
     */
    private final List progressTasks = new ArrayList();
    /**
     * Stays true until onGifCreated runs. While it is true, onStop posts a type 5 bus event.
     */
    private boolean awaitingResult = true;
    /**
     * Set by applyAdState. It is true only when the new file is smaller than the original, and
     * only then does showInterstitial show anything.
     */
    private boolean adShown = false;
    /**
     * Holds the intent and URI from the create-document result. After a save whose selection
     * changed, the URI permission is persisted from it.
     */
    private final ShareTarget imagePicker = new ShareTarget();

    private final AppEventAdapter appListener = new AppEventAdapter() {
        @Override
        public void onWriteChanged(boolean connected) {
            // When write permission is granted, a save the user already requested is retried.
            if (connected) {
                tryStartSave();
            }
        }

        @Override
        public void onEvent(BusEvent event) {
            // Type 1 carries the created File, type 2 reports failure and type 3 carries an
            // Integer progress. Any other type is ignored.
            switch (event.type) {
                case 1:
                    File file = (File) event.data;
                    onGifCreated(true, file);
                    break;
                case 2:
                    onGifCreated(false, null);
                    break;
                case 3:
                    setProgress((Integer) event.data);
                    break;
            }
        }
    };

    /**
     * pendingRetry means the user agreed to watch a reward ad that has not been shown yet.
     * saveRequested means the save button was pressed and saveGif has not started yet, since
     * saveGif clears it.
     */
    private boolean pendingRetry = false;
    private boolean saveRequested = false;
    private final RewardHost host;
    private final InterstitialManager interstitial = new InterstitialManager();

    private void cancelReset() {
        uiHandler.removeCallbacks(resetTask);
    }

    /**
     * Timeout that scheduleSave posts for six seconds. It is cancelled when the reward ad loads or
     * fails to load.
     */
    private final Runnable resetTask = () -> resetAndRetry();

    /**
     * A ViewStub can be inflated only once, so the stub is inflated on first use and later calls
     * reuse the same AdPanel.
     */
    private AdPanel getNativeAd() {
        if (nativeAd == null) {
            ViewStub viewStub = (ViewStub) findChildView(ViewIds.native_ad_stub);
            nativeAd = new AdPanel(viewStub.inflate());
        }

        return nativeAd;
    }

    /**
     * The formatted size of the file, as the size labels show it.
     */
    private String formatSize(GifFileBean gifFileBean) {
        return sizeFormatter.formatSize(gifFileBean.getSize());
    }

    private final RewardedAdCallback rewardListener = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            super.onUserEarnedReward(rewardItem);
            // The reward amount becomes coins and the label is refreshed. The pending save is then
            // retried, which spends one of those coins through tryStartSave.
            AppController.instance.coinWallet.addCoins(rewardItem.getAmount());
            updateStatusText();
            tryStartSave();
        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            // 显示了就隐藏按钮区域
            if (saveRequested) {
                loadingView.hide();
                saveArea.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // Stops the six-second timeout and goes straight to ensuring coins and retrying.
            cancelReset();
            refreshSaveState();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            cancelReset();
            // scheduleSave shows the ad only while pendingRetry says the user is still waiting for
            // it.
            scheduleSave();
        }
    };

    private void showInterstitial() {
        // adShown is true only when the file shrank, so no interstitial appears after a failed
        // compression.
        if (adShown) {
            interstitial.showInterstitial();
        }
    }

    private void resetAndRetry() {
        pendingRetry = false;
        refreshSaveState();
    }

    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        // Pads the bottom panel on the left, right and bottom by the system bar and display cutout
        // insets and keeps its own top padding. Returning CONSUMED stops the insets from going
        // further down.
        androidx.core.graphics.Insets inset = insets.getInsets(WindowInsetsCompat.Type.systemBars() |
                WindowInsetsCompat.Type.displayCutout());
        view.setPadding(
                inset.left,
                view.getPaddingTop(),
                inset.right,
                inset.bottom
        );
        return WindowInsetsCompat.CONSUMED;
    }

    private void onOptionsClick(View view) {
        optionsHolder.hide();
    }

    private void showScaleTip() {
        if (!ActivityUtils.isUnavailable(host.getActivity())) {
            Toast.makeText(host.getActivity(), AppStringIds.scale_tip, Toast.LENGTH_LONG).show();
        }
    }

    private void showPreview() {
        previewImage.setVisibility(View.VISIBLE);
        previewLoading.hide();
        // skipMemoryCache makes Glide decode the file again instead of reusing a bitmap it cached
        // in memory.
        Glide.with(host.getActivity())
                .load(currentBean.getFile())
                .apply(new RequestOptions().skipMemoryCache(true))
                .into(previewImage);
        android.view.animation.Animation animation = new AlphaAnimation(0F, 1F);
        animation.setDuration(300);
        previewImage.startAnimation(animation);
    }

    private void requestPermission() {
        // Request code 2. A grant is reported through appListener.onWriteChanged, which retries
        // the save.
        AppController.instance.storagePermission.requestWritePermission(host.getActivity(), 2);
    }

    private void saveGif() {
        // Cleared first so that a later permission or reward callback cannot start a second save.
        saveRequested = false;
        loadingView.show();
        saveArea.setVisibility(View.INVISIBLE);
        Analytics.logEvent("save_gif");

        // The application context is taken here on the main thread for publishing the saved GIF
        // after the background work.
        Context app = host.getActivity().getApplicationContext();

        AsyncTask<GifFileBean, Void, GifBeanSelection> task =
                new AsyncTask<GifFileBean, Void, GifBeanSelection>() {
                    @Override
                    protected GifBeanSelection doInBackground(GifFileBean... voids) {
                        GifFileBean gifBean = voids[0];

                        return MiniGifManager.saveToStorage(AppController.instance.getAppContext(), gifBean);
                    }

                    @Override
                    protected void onPostExecute(GifBeanSelection selection) {
                        // onPostExecute runs on the main thread, so the views below can be
                        // updated.
                        onSaveFinished(selection);
                    }

                    private void onSaveFinished(GifBeanSelection selection) {
                        BaseActivity activity = host.getActivity();
                        // The background save can finish after the activity has gone, and then
                        // nothing is touched.
                        if (ActivityUtils.isUnavailable(activity)) return;

                        if (selection.hasSelectedBean()) {
                            saved = true;
                            savedBean = selection.getSelectedBean();

                            shareButton.setVisibility(View.VISIBLE);

                            loadingView.hide();
                            resultPanel.setVisibility(View.VISIBLE);
                            pathText.setText(GifMediaHelper.getDisplayPath(savedBean));
                            optionsContainer.setVisibility(View.GONE);

                            // When the selection reports a change, the permission on the URI held
                            // in imagePicker is persisted.
                            if (selection.isChanged()) {
                                DocumentFileUtil.persistReadWritePermission(activity, imagePicker);
                            }

                            Toast.makeText(activity, AppStringIds.save_success, Toast.LENGTH_SHORT).show();
                            MiniGifManager.publishSavedGif(app, savedBean);

                            // On success, options without a watermark also lead to a useCoin call
                            // here.
                            if (miniOptions != null && !miniOptions.hasWatermark()) {
                                AppController.instance.coinWallet.useCoin();
                            }
                        } else {
                            // Only on Android 10 or newer, and only when the selection is
                            // unchanged, is a create-document request made, with request code 1,
                            // answered in handleActivityResult. If it cannot start, or in any
                            // other case, the page shows a failure and closes.
                            if (SdkLevel.isAndroid10OrNewer()) {
                                if (!selection.isChanged()) {
                                    if (!MiniGifManager.requestCreateDocument(activity, selection.getBean(), 1)) {
                                        failAndFinish(activity);
                                    }
                                } else {
                                    failAndFinish(activity);
                                }
                            } else {
                                failAndFinish(activity);
                            }
                        }
                    }
                };

        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks rather than on the default
        // serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentBean);
    }

    private void shareGif() {
        if (savedBean != null) {
            Context context = host.getActivity();
            // The share button and the loading view swap while sharing is under way. onResume
            // swaps them back once saved is true.
            shareButton.setVisibility(View.INVISIBLE);
            loadingView.show();

            GifMediaHelper.shareGif(context, savedBean,
                    context.getString(AppStringIds.share_title),
                    context.getString(AppStringIds.share_subject),
                    context.getString(AppStringIds.share_text));
        }
    }

    /**
     * 加载广告
     */
    private void loadAd() {
        AppController appController = AppController.instance;
        // No ad loads for a user without Pro who still has coins. Loading happens only once
        // per page, since pageDelegate leaves EMPTY after the first hit.
        if (!appController.coinWallet.isPro() && !appController.coinWallet.isCoinsEmpty()) return;

        if (pageDelegate != EmptyAd.EMPTY) return;

        AdManager adRegistry = appController.adManager;
        // Three placements are tried in order: done_page, then done_page_banner, then file_list.
        // The first one that is not EMPTY is kept.
        if ((pageDelegate = adRegistry.takeAd("done_page")) == EmptyAd.EMPTY) {
            pageDelegate = adRegistry.takeAd("done_page_banner");
        }
        if (pageDelegate == EmptyAd.EMPTY) {
            pageDelegate = adRegistry.takeAd("file_list");
        }

        LoadedAd ad = pageDelegate;
        if (ad == EmptyAd.EMPTY) return;

        // A native ad is bound into a freshly inflated native_ad layout. Any other ad is cast to
        // ViewAd and supplies its own view.
        if (ad instanceof NativeAdItem) {
            NativeAdHolder nativeAdItem = (NativeAdItem) ad;
            View view = host.getActivity().getLayoutInflater().inflate(LayoutIds.native_ad, adContainer, false);
            NativeAdViewHolderBuilder style = new NativeAdViewHolderBuilder();
            style.applyDefaultIds();
            NativeAdViewHolder holder = new NativeAdViewHolder2(view, style);
            nativeAdItem.bindView(holder);
            adContainer.removeAllViews();
            adContainer.addView(holder.getView());
            return;
        }

        View view = ((ViewAd) ad).getView();
        // A view that already has a parent is left where it is, since addView throws for a child
        // that is already attached.
        if (view.getParent() != null) return;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        adContainer.removeAllViews();
        adContainer.addView(view, params);
    }

    private void showFileInfo(GifFileBean gifFileBean) {
        // The size is loaded first because the next line reads width and height from the bean.
        GifMediaHelper.loadImageSize(host.getActivity(), gifFileBean);
        sizeInfoText.setText(GifMediaHelper.formatDimensions(gifFileBean.getWidth(), gifFileBean.getHeight()));
    }

    private void showResultPanel() {
        successPanel.setVisibility(View.VISIBLE);
        android.view.animation.Animation animation = new AlphaAnimation(0F, 1F);
        animation.setDuration(300);
        successPanel.startAnimation(animation);

        // The progress panel is hidden once the result shows. The same panel is later slid in and
        // out by the ad toggle button.
        bannerPanel.setVisibility(View.INVISIBLE);

        bannerHolder.hide();

        // 显示广告
        showAdPanel();
    }

    private void showOptions() {
        // The options panel is inflated from its stub once, on first use, and joins the inset
        // listeners at that point.
        if (optionsHolder == null) {
            ViewStub stub = (ViewStub) findChildView(ViewIds.options_stub);
            optionsHolder = new OptionsPanel(stub.inflate());
            bindings.addListener(optionsHolder.insetsHandler);

            // When the optimizer is available, the premium tip always shows, with the scale tip
            // before it when sizeRatio is above 1. Otherwise only the scale tip can show, and no
            // message is set when sizeRatio is 1 or less.
            if (AppController.instance.gifOptimizer.isAvailable()) {
                if (sizeRatio > 1) {
                    String maxSizeMessage = host.getActivity().getString(AppStringIds.scale_tip) + "\n" + host.getActivity().getString(AppStringIds.premium_tip);
                    optionsHolder.setMessage(maxSizeMessage);
                } else {
                    optionsHolder.setMessage(AppStringIds.premium_tip);
                }
            } else {
                if (sizeRatio > 1) {
                    optionsHolder.setMessage(AppStringIds.scale_tip);
                }
            }

            // The continue button only closes the panel.
            optionsHolder.getContinueButton().setOnClickListener(view -> onOptionsClick(view));
        }

        optionsHolder.show();
    }

    private void applyAdState(boolean adShowing) {
        this.adShown = adShowing;

        // adShowing means the file got smaller. The label then reads compressed and cannot be
        // clicked; otherwise it opens the options panel through onClick.
        if (adShowing) {
            optionsText.setText(AppStringIds.compressed);
            optionsText.setOnClickListener(null);
            optionsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            optionsIcon.setImageResource(DrawableIds.icon_success);
        } else {
            optionsText.setText(AppStringIds.not_compressed);
            optionsText.setOnClickListener(this);
            optionsText.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.arrow_end, 0);
            optionsIcon.setImageResource(DrawableIds.icon_failure);

            if (sizeRatio > 1) {
                // The scale tip toast follows one second after the result is shown.
                optionsContainer.postDelayed(() -> showScaleTip(), 1000);
            }
        }
    }

    /**
     * 样式切换
     */
    private void hideAdPanel() {
        // Hides the native panel and rewires its button so that the next tap slides bannerPanel up
        // out of view and then calls showAdPanel. showAdPanel wires the opposite slide, so each
        // tap swaps the two panels.
        AdPanel nativeAd = getNativeAd();
        nativeAd.hide();

        nativeAd.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.view.animation.Animation animation = new TranslateAnimation(
                        android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f,
                        android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f, android.view.animation.Animation.RELATIVE_TO_SELF, -1.0f);
                animation.setDuration(400);
                animation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        super.onAnimationEnd(animation);
                        bannerPanel.setVisibility(View.INVISIBLE);
                        showAdPanel();
                    }
                });
                bannerPanel.startAnimation(animation);
            }
        });
    }

    private void showAdPanel() {
        // Nothing is shown until loadAd has taken an ad. The delayed loader in onCreate calls this
        // again to cover that case.
        if (pageDelegate == EmptyAd.EMPTY) return;

        AdPanel nativeAd = getNativeAd();
        // 显示
        nativeAd.show();
        // 加载广告
        nativeAd.loadAd();
        nativeAd.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("ad_switch_on_click");
                bannerPanel.setVisibility(View.VISIBLE);
                // Slides bannerPanel down from one full height above into place, then hands over
                // to hideAdPanel.
                android.view.animation.Animation animation = new TranslateAnimation(
                        android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f,
                        android.view.animation.Animation.RELATIVE_TO_SELF, -1.0f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(400);
                animation.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        super.onAnimationEnd(animation);
                        hideAdPanel();
                    }
                });
                bannerPanel.startAnimation(animation);
            }
        });
    }

    private void failAndFinish(Activity activity) {
        Toast.makeText(activity, AppStringIds.operation_failed, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    private void scheduleSave() {
        // Acts only while the user is waiting for a reward ad.
        if (!pendingRetry) return;

        if (host.getRewardManager().isLoaded()) {
            host.getRewardManager().show();
            // Cleared after showing so that a later onAdLoaded does not show the ad a second time.
            pendingRetry = false;
        } else {
            BaseActivity anotherPop = host.getActivity();
            host.getRewardManager().load();
            Toast.makeText(anotherPop, AppStringIds.ad_loading, Toast.LENGTH_SHORT).show();
            loadingView.show();
            saveArea.setVisibility(View.INVISIBLE);
            cancelReset();
            // If neither onAdLoaded nor onAdFailedToLoad arrives within six seconds, resetTask
            // stops waiting and retries through refreshSaveState.
            uiHandler.postDelayed(resetTask, 6000);
        }
    }

    private void showSaveDialog() {
        BaseActivity activity = host.getActivity();
        if (ActivityUtils.isUnavailable(activity)) return;

        new AlertDialog.Builder(activity)
                .setTitle(AppStringIds.reward_dialog_title)
                .setMessage(AppStringIds.reward_dialog_message)
                .setNegativeButton(AppStringIds.cancel, null)
                .setPositiveButton(AppStringIds.watch_ad, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks the user as waiting, so that onAdLoaded can still show the ad if
                        // it was loading.
                        pendingRetry = true;
                        scheduleSave();
                    }
                }).show();
    }

    private void startProgress() {
        Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                if (displayedProgress < targetProgress) {
                    // Each tick moves a tenth of the gap, but at least 1, so the bar slows near
                    // the target. With 40 shown and a target of 100 the step is 6, giving 46. A
                    // step never exceeds the gap, so the shown value never passes the target.
                    int step = Math.max((targetProgress - displayedProgress) / 10, 1);
                    displayedProgress += step;
                    bannerHolder.setProgressText(displayedProgress + "%");
                }

                // The task keeps ticking every 30 ms even while it sits at the target. Only
                // reaching 100 removes the task and shows the result panel.
                if (displayedProgress < 100) {
                    uiHandler.postDelayed(this, 30);
                } else {
                    progressTasks.remove(this);
                    showResultPanel();
                }
            }
        };

        uiHandler.post(progressTask);
        progressTasks.add(progressTask);
    }

    /**
     * Runs after a reward ad fails to load or times out. It makes sure of a coin and retries
     * the save, but only if a save was requested.
     */
    private void refreshSaveState() {
        if (saveRequested) {
            AppController.instance.coinWallet.ensureCoins();
            updateStatusText();
            tryStartSave();
        }
    }

    /**
     * 检测状态进行更新
     */
    private void updateStatusText() {
        AppController appController = AppController.instance;

        if (!appController.coinWallet.isPro()) {
            Context context = host.getActivity();
            // Without Pro the label is the save text followed by the coin count in brackets, so
            // three coins append " (3)".
            StringBuilder sb = new StringBuilder(context.getString(AppStringIds.save));
            sb.append(" ");
            sb.append("(");
            sb.append(appController.coinWallet.getCoins());
            sb.append(")");
            saveButton.setText(sb.toString());
        } else {
            saveButton.setText(AppStringIds.save);
        }
    }

    private void onGifCreated(boolean success, File file) {
        // Cleared first, even on failure, so that onStop no longer posts type 5 events.
        awaitingResult = false;

        BaseActivity activity = host.getActivity();

        if (activity.isFinishing()) return;

        if (!success) {
            Toast.makeText(activity, AppStringIds.create_failed, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            // The current bean is rebuilt from the created file and replaces any bean passed
            // through the cache.
            currentBean = new GifFileBean();
            currentBean.setName(file.getName());
            currentBean.setPath(file.getPath());
            currentSizeText.setText(formatSize(currentBean));

            // 加载图片大小
            showFileInfo(currentBean);
            // 显示图片预览
            showPreview();
            // 更新状态
            updateStatusText();

            // 文件变小则压缩成功
            long diff = originalBean.getSize() - currentBean.getSize();
            // diff is in bytes, and a positive value means the file shrank. Going from 2,048,000
            // to 1,024,000 bytes gives a diff of 1,024,000, logged as 1000. A file that did not
            // shrink logs its growth instead, so the logged value is never negative.
            boolean successForShare = diff > 0;
            applyAdState(successForShare);

            if (successForShare) {
                Analytics.logEventValue("mini_gif_successful", diff / 1024);
            } else {
                Analytics.logEventValue("mini_gif_fail", -diff / 1024);
            }

            // A target of 100 lets the progress task finish and call showResultPanel.
            targetProgress = 100;
        }
    }

    private void clearRetryFlag() {
        pendingRetry = false;
    }

    private void setProgress(int progress) {
        BaseActivity activity = host.getActivity();
        if (activity.isFinishing()) return;

        // Progress above 64 is replaced by a random value from 64 to 95, and that value can only
        // raise the target, never lower it. Values of 64 or less are used as they are. For
        // example, 80 may become 71, and a target of 75 then stays at 75.
        if (progress > 64) {
            int fake = 64 + AppController.instance.random.nextInt(32);

            progress = fake;

            if (fake > targetProgress) {
                targetProgress = fake;
            }
        } else {
            targetProgress = progress;
        }

        // At 30 or 60, and only with the optimizer available, updateTask is rescheduled to run in
        // three seconds.
        if (progress == 60 || progress == 30) {
            if (AppController.instance.gifOptimizer.isAvailable()) {
                uiHandler.removeCallbacks(updateTask);
                uiHandler.postDelayed(updateTask, 3000);
            }
        } else if (progress >= 99) {
            uiHandler.removeCallbacks(updateTask);
        }
    }

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Moves the target up by 5, capped at 99, through setProgress, which randomises
            // anything above 64. The task reposts every three seconds until its own value reaches
            // 99, which happens once the target is 94 or more. For example, a target of 60 gives
            // 65, which setProgress may turn into 70.
            int p = targetProgress;

            int max = 5;

            p += max;

            if (p >= 100) {
                p = 99;
            }

            setProgress(p);

            if (p < 99) {
                uiHandler.postDelayed(this, 3000);
            }
        }
    };

    DonePage(BaseActivity activity) {
        this.host = new RewardHost(activity);
        // The page is handed to the activity's dispatcher. The interstitial is counted and loaded
        // up front so that it can be ready when the user leaves.
        host.getActivity().getDispatcher().addListeners(this);
        interstitial.setActivity(activity);
        interstitial.countAction();
        interstitial.loadInterstitial();
    }

    private boolean ensurePermission() {
        // Android 11 and newer need no write permission here. Otherwise a missing permission
        // starts a request and returns false, the save stays requested, and onWriteChanged retries
        // it after a grant.
        if (SdkLevel.isAndroid11OrNewer()) return true;

        if (AppController.instance.storagePermission.hasWritePermission(host.getActivity().getApplicationContext())) {
            return true;
        }

        requestPermission();

        return false;
    }

    /**
     * Runs only after the user pressed save and while the activity is usable. Without Pro, a coin
     * is spent to save. With none left, the user is offered a reward ad.
     */
    private void tryStartSave() {
        if (!saveRequested) return;
        if (ActivityUtils.isUnavailable(host.getActivity())) return;

        AppController appController = AppController.instance;

        if (!appController.coinWallet.isPro()) {
            // When useCoin returns false, the reward dialog is offered instead of saving.
            boolean hasReward = appController.coinWallet.useCoin();

            if (hasReward) {
                saveGif();
            } else {
                showSaveDialog();
            }
        } else {
            saveGif();
        }
    }

    @Override
    public void onStart(Activity activity) {
        pageDelegate.onActivityStarted(host.getActivity());
    }

    @Override
    public void onDestroy(Activity activity) {
        // Listeners are removed so that later bus events or ad callbacks no longer reach this
        // page's views.
        pageDelegate.onActivityDestroyed(host.getActivity());

        AppController.instance.removeListener(appListener);
        host.getRewardManager().removeListener(rewardListener);

        targetProgress = 100;
        displayedProgress = 100;

        for (Runnable runnable : (List<Runnable>) progressTasks) {
            uiHandler.removeCallbacks(runnable);
        }

        uiHandler.removeCallbacks(updateTask);
        // Also the delayed ad load and the reward ad timeout.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onBackPressed(Activity activity) {
        showInterstitial();
        return false;
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        pageDelegate.onActivityResumed(host.getActivity());

        // After a save, coming back from sharing puts the share button back and hides the loading
        // view that shareGif showed.
        if (saved) {
            shareButton.setVisibility(View.VISIBLE);
            loadingView.hide();
        }
    }

    /**
     * Request code 1 is the create-document request made by the save result handler. On OK with a
     * URI, the save runs again against that URI. imagePicker is filled after saveGif starts,
     * which still works because onPostExecute is posted to the main thread and runs only after
     * this method returns. A cancel restores the save buttons.
     */
    void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    currentBean.setPreviewUri(uri);
                    saveGif();
                    imagePicker.setIntent(data);
                    imagePicker.setUri(uri);
                } else {
                    failAndFinish(host.getActivity());
                }
            } else {
                loadingView.hide();
                saveArea.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlayStateChanged(boolean value, GifDecoder gifDecoder) {
        BaseActivity activity = host.getActivity();
        if (activity.isFinishing()) return;

        // A false state means the preview could not play, so the page shows a failure and closes.
        if (!value) {
            Toast.makeText(activity, AppStringIds.operation_failed, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            previewImage.setVisibility(View.VISIBLE);
            android.view.animation.Animation animation = new AlphaAnimation(0F, 1F);
            animation.setDuration(300);
            previewImage.startAnimation(animation);
            previewLoading.hide();
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AppController appController = AppController.instance;

        // Passed on first so the permission helper sees the result. A toast follows only if write
        // permission is still missing.
        appController.storagePermission.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);

        if (!appController.storagePermission.hasWritePermission(activity)) {
            Toast.makeText(host.getActivity(), AppStringIds.permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // The top bar image closes the page and shows the interstitial when the file shrank. The
        // close button closes the page without it.
        if (v.equals(topBar.imageView)) {
            host.getActivity().finish();
            showInterstitial();
        } else if (v.equals(shareButton)) {
            shareGif();
            Analytics.logEvent("share_gif");
        } else if (v.equals(closeButton)) {
            host.getActivity().finish();
        } else if (v.equals(saveButton)) {
            // saveRequested stays true across a permission request, so the save resumes when
            // onWriteChanged reports the grant.
            saveRequested = true;

            if (ensurePermission()) {
                tryStartSave();
            }

        } else if (v.equals(optionsText)) {
            showOptions();
        }
    }

    @Override
    public void onStop(Activity activity) {
        pageDelegate.onActivityStopped(host.getActivity());

        // Posted only while the compression result has not arrived.
        if (awaitingResult) {
            AppController.instance.post(new BusEvent(5, null));
        }
    }

    @Override
    public void onPause(Activity activity) {
        pageDelegate.onActivityPaused(host.getActivity());
    }

    @Override
    public void onCreate(Activity activity, Bundle state) {
        androidx.appcompat.app.AppCompatActivity appCompatActivity = host.getActivity();

        // The content view and setView come first, because every findChildView call below searches
        // from the root set here.
        appCompatActivity.setContentView(LayoutIds.activity_done);

        // 把根节点携带上
        View rootView = appCompatActivity.findViewById(ViewIds.root);
        setView(rootView);

        AppController appController = AppController.instance;
        // Both listeners registered here are removed again in onDestroy.
        appController.addListener(appListener);
        host.getRewardManager().addListener(rewardListener);

        bannerPanel = findChildView(ViewIds.progress_panel);
        bannerPanel.setVisibility(View.VISIBLE);
        bannerHolder = new LoadingPanel(bannerPanel.findViewById(ViewIds.progress_loading));
        bannerHolder.show();
        bannerHolder.setTitleResource(AppStringIds.processing_title);
        bannerHolder.setSubtitleResource(AppStringIds.processing_subtitle);

        startTime = System.currentTimeMillis();
        // Progress starts at once with a target of 0. The bar moves only as progress events raise
        // the target.
        startProgress();

        successPanel = findChildView(ViewIds.success_panel);
        successPanel.setVisibility(View.GONE);

        topBar = new ImageHolder(findChildView(ViewIds.title_bar));
        shareButton = findChildView(ViewIds.share_button);

        previewLoading = new LoadingPanel(findChildView(ViewIds.preview_loading));
        previewImage = (ImageView) findChildView(ViewIds.preview_image);
        loadingView = new LoadingPanel(findChildView(ViewIds.save_loading));
        originalSizeText = (TextView) findChildView(ViewIds.original_size_text);
        currentSizeText = (TextView) findChildView(ViewIds.current_size_text);
        pathText = (TextView) findChildView(ViewIds.path_text);
        resultPanel = findChildView(ViewIds.result_panel);
        resultPanel.setVisibility(View.INVISIBLE);
        sizeInfoText = (TextView) findChildView(ViewIds.dimension_text);
        saveArea = findChildView(ViewIds.save_area);
        closeButton = (TextView) findChildView(ViewIds.close_button);
        saveButton = (TextView) findChildView(ViewIds.save_button);

        optionsIcon = (ImageView) findChildView(ViewIds.options_icon);
        optionsText = (TextView) findChildView(ViewIds.options_text);
        optionsContainer = findChildView(ViewIds.options_container);

        shareButton.setVisibility(View.INVISIBLE);

        topBar.imageView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        adContainer = (FrameLayout) findChildView(ViewIds.ad_container);
        adContainer.setVisibility(View.VISIBLE);
        pageDelegate.onActivityCreated(appCompatActivity, state);

        topBar.titleView.setText(AppStringIds.done_title);
        loadingView.hide();
        // The title bar and the bottom panel listen for insets here. The options panel is added
        // later in showOptions.
        bindings = new InsetsDispatcher(getView());
        bindings.addListener(topBar.insetsListener);
        bindings.addListener(new WindowInsetsHandler(findChildView(ViewIds.bottom_panel), (v, insets) -> applyInsets(v, insets)));

        // 原始GIF文件对象
        originalBean = (GifFileBean) appController.cache.take("extra_key_original_gif_file_bean");

        // 当前GIF文件对象
        if (currentBean == null) {
            // currentBean is still null on a fresh page, so the cached bean is used until
            // onGifCreated replaces it.
            currentBean = (GifFileBean) appController.cache.take("extra_key_current_gif_file_bean");
        }

        miniOptions = (EditorOptions) appController.cache.take("extra_key_gif_mini_options");
        // 获得缩小比例
        if (miniOptions != null) {
            sizeRatio = miniOptions.getScale();
        }

        if (originalBean != null) {
            originalSizeText.setText(formatSize(originalBean));
            awaitingResult = true;

            // 通知请求
            appController.post(new BusEvent(4, null));

            // Ad loading waits one second. If the bar has already finished, showResultPanel's call
            // to showAdPanel returned early because no ad had been taken yet, so the ad panel is
            // shown here.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() { // 延迟加载广告
                    loadAd();

                    if (DonePage.this.successPanel.getVisibility() == View.VISIBLE) {
                        showAdPanel();
                    }
                }
            }, 1000);

            // Starts with no reward ad pending.
            clearRetryFlag();
        } else {
            // Without an original bean there is no size to compare against, so the page closes.
            host.getActivity().finish();
        }
    }
}
