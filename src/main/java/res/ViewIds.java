package res;

import app.R;

/** View ids. */
public final class ViewIds {

    private ViewIds() {
    }

    public static final int nativeAdView = R.id.native_ad_view;
}
