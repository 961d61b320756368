// Stand-in for the Google Mobile Ads SDK, which is not served here (README: stubs/).
// The AdMob mediation adapter: a request's extras for AdMob are keyed by this class.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
