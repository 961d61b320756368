package app.ads;

import android.view.View;

/**
 * pause, resume and destroy do nothing, so releasing a ViewAd built on this adapter leaves the
 * view in place.
 */
public class AdViewAdapter implements BannerAdapter {
    private final m1.i_2 adView;

    AdViewAdapter(m1.i_2 adView) {
        this.adView = adView;
    }

    public void setVisibility(int visibility) {
        this.adView.setVisibility(visibility);
    }

    public void pause() {
    }

    public void loadAd(m1.g_2 request) {
        this.adView.b(request);
    }

    public void destroy() {
    }

    public View getView() {
        return this.adView;
    }

    public void resume() {
    }
}
