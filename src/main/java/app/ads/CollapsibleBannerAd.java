/*
 * Banner ad that, when marked collapsible, asks AdMob to render it as a bottom-anchored
 * collapsible banner by adding network extras to each request.
 */
package app.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.UUID;

public class CollapsibleBannerAd extends ViewAd {

    /**
     * Read from the AdView at construction, so the size has to be set on the view before wrapping
     * it.
     */
    private final AdSize adSize;

    private boolean collapsible = false;

    public CollapsibleBannerAd(AdView adView) {
        super(new AdViewAdapter(adView));
        adSize = adView.getAdSize();
    }

    @Override
    protected void configureRequest(AdRequest.Builder request) {
        super.configureRequest(request);
        if (collapsible) {
            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");
            // A new random id is generated for every request built.
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());
            request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }
}
