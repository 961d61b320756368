/*
 * Cached native ad that expires 45 minutes after markLoaded and can be bound to one view holder,
 * which gets a back reference to it.
 */
package app.ads;

import java.util.concurrent.TimeUnit;

public abstract class NativeAdHolder extends LoadedAd {
    private final Object nativeAd;
    private NativeAdViewHolder adView;

    protected NativeAdHolder(Object nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public boolean isExpired() {
        // 45 minutes is 2,700,000 ms, so an ad stamped 46 minutes ago counts as expired.
        return (System.currentTimeMillis() - getLoadTime()) > TimeUnit.MINUTES.toMillis(45);
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    public NativeAdViewHolder getAdView() {
        return adView;
    }

    public void bindView(NativeAdViewHolder adView) {
        this.adView = adView;
        adView.setAdHolder(this);
    }
}
