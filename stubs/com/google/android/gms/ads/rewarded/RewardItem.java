// Stand-in for the Google Mobile Ads SDK, which is not served here (README: stubs/).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
