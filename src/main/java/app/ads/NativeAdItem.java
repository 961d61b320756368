/*
 * Wraps a Google native ad. release() first detaches and destroys the bound view holder, if there
 * is one, and then destroys the ad itself.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdItem extends NativeAdHolder {

    public NativeAdItem(NativeAd ad) {
        super(ad);
    }

    @Override
    public void release() {
        NativeAdViewHolder2 holder = (NativeAdViewHolder2) getAdView();
        if (holder != null) {
            holder.clearAd();
        }
        ((NativeAd) getNativeAd()).destroy();
    }

}
