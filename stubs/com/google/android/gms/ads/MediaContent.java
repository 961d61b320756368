// Stand-in for the Google Mobile Ads SDK, which is not served here (README: stubs/).
package com.google.android.gms.ads;

public interface MediaContent {
    float getAspectRatio();
}
