/*
 * Adapts an SDK AdView to the BannerAdapter interface that ViewAd drives, forwarding visibility
 * changes, ad requests and the view itself to the AdView.
 */
package app.ads;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import android.view.View;

public class AdViewAdapter implements BannerAdapter {
    private final AdView adView;

    AdViewAdapter(AdView adView) {
        this.adView = adView;
    }

    public void setVisibility(int visibility) {
        this.adView.setVisibility(visibility);
    }

    public void pause() {
    }

    public void loadAd(AdRequest request) {
        this.adView.loadAd(request);
    }

    public void destroy() {
    }

    public View getView() {
        return this.adView;
    }

    public void resume() {
    }
}
