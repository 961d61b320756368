/*
 * Lifecycle, loading and visibility operations that ViewAd uses to drive a banner view.
 */
package app.ads;

import com.google.android.gms.ads.AdRequest;
import android.view.View;

public interface BannerAdapter {

    void destroy();

    View getView();

    void loadAd(AdRequest request);

    void pause();

    void resume();

    void setVisibility(int visibility);
}
