package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import logging.Logger2;

/**
 * Banner ad driven through a BannerAdapter. It expires 30 minutes after markLoaded.
 */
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
        // Expired once more than 1,800,000 ms have passed since markLoaded. If markLoaded was
        // never called, the load time is 0 and the ad counts as expired.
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

    /**
     * Hook for subclasses to add options before the request is built.
     */
    protected void configureRequest(m1.g_2.a_2 builder) {
    }

    protected void loadAd() {
        m1.g_2.a_2 builder = new m1.g_2.a_2();
        Logger2.isEnabled();
        configureRequest(builder);
        m1.g_2 request = builder.g();
        adView.loadAd(request);
    }

    /**
     * Stops when ads are off, a request is already in progress, or this instance has already
     * loaded.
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
        // A view can have only one parent, and adding one that already has a parent throws, so
        // attached views are skipped.
        if (container == null || adView.getView().getParent() != null) return;
        container.addView(adView.getView());
    }

    private final m1.d_2 adListener = new m1.d_2() {
        @Override
        public void g(m1.m_2 loadAdError) {
            super.g(loadAdError);
            Logger2.log("GoogleAd", "onAdFailedToLoad: " + loadAdError.c());
            isLoading = false;
        }

        @Override
        public void k() {
            super.k();
            isLoading = false;
            isLoaded = true;
            adView.setVisibility(View.VISIBLE);
        }
    };

    public static abstract class AdListenerAdapter extends m1.d_2 {
    }
}
