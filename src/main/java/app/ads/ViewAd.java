/*
 * Cached ad backed by a view managed through BannerAdapter; it expires 30 minutes after
 * markLoaded, pauses and resumes the view with the activity, destroys it on release, and lets
 * subclasses add request options before loading.
 */
package app.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import logging.Logger2;

public abstract class ViewAd extends LoadedAd {

    private BannerAdapter adView;

    private boolean isLoading = false;

    private boolean isLoaded = false;

    public ViewAd(BannerAdapter adView) {
        this.adView = adView;
    }

    @Override
    public void release() {
        adView.destroy();
    }

    @Override
    public boolean isExpired() {
        // 30 minutes is 1,800,000 ms, so an ad stamped 31 minutes ago reports expired and
        // hasReadyAd evicts it.
        return (System.currentTimeMillis() - getLoadTime()) > TimeUnit.MINUTES.toMillis(30);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        adView.pause();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        adView.resume();
    }

    protected void configureRequest(AdRequest.Builder builder) {
    }

    protected void loadAd() {
        AdRequest.Builder builder = new AdRequest.Builder();
        Logger2.isEnabled();
        // configureRequest runs before build, so subclass extras end up in the request that is
        // sent.
        configureRequest(builder);
        AdRequest request = builder.build();
        adView.loadAd(request);
    }

    /**
     * Final so the guards cannot be bypassed: nothing happens when ads are off, and isLoading
     * stops a second call from sending another request.
     */
    public final void load() {
        if (!AdManager.canShowAds()) return;
        if (isLoading) return;
        if (isLoaded) return;
        isLoading = true;
        loadAd();
    }

    public View getView() {
        return adView.getView();
    }

    public void attachView(AdListenerAdapter adListener, ViewGroup container) {
        if (adView == null) return;
        // Skips when there is no container or the view already has a parent, since
        // ViewGroup.addView throws IllegalStateException for a child that is already attached.
        if (container == null || adView.getView().getParent() != null) return;
        container.addView(adView.getView());
    }

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            Logger2.log("GoogleAd", "onAdFailedToLoad: " + loadAdError.getMessage());
            isLoading = false;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            isLoading = false;
            isLoaded = true;
            adView.setVisibility(View.VISIBLE);
        }
    };

    public static abstract class AdListenerAdapter extends AdListener {
    }
}
