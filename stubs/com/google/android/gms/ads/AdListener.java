// Stand-in for the Google Mobile Ads SDK, which is not served here (README: stubs/).
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
