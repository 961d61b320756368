/*
 * Receives the per-placement results of banner and native ad loads.
 */
package app.ads;

public interface AdLoadListener {

    void onAdLoaded(String placement, LoadedAd ad);

    void onLoadFailed(String placement);
}
