package app.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;

import java.util.UUID;

public class CollapsibleBannerAd extends ViewAd {

    private final m1.h_2 adSize;

    private boolean collapsible = false;

    public CollapsibleBannerAd(m1.i_2 adView) {
        super(new AdViewAdapter(adView));
        // Captured at construction. Later size changes on the view are not reflected here.
        adSize = adView.getAdSize();
    }

    @Override
    protected void configureRequest(m1.g_2.a_2 request) {
        super.configureRequest(request);
        // Extras are attached only when collapsible, and a new random request id is generated each
        // time a request is built.
        if (collapsible) {
            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());
            request.b(AdMobAdapter.class, extras);
        }
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }
}
