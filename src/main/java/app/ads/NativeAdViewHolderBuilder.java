/*
 * Adds the NativeAdView container id to the base ids. It stays -1 until it is set, and
 * applyDefaultIds() supplies res.ViewIds.nativeAdView.
 */
package app.ads;

public class NativeAdViewHolderBuilder extends NativeAdViewHolder.ViewIds {
    int layoutId = -1;

    public NativeAdViewHolderBuilder setLayoutId(int val) {
        this.layoutId = val;
        return this;
    }

    @Override
    public void applyDefaultIds() {
        super.applyDefaultIds();
        setLayoutId(res.ViewIds.nativeAdView);
    }
}
