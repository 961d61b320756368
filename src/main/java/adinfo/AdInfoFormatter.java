package adinfo;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Debug text and layout hints for native ads.
 */
public final class AdInfoFormatter {

    private AdInfoFormatter() {
    }

    public static String format(NativeAd ad) {
        return "headline: " + ad.getHeadline() + ", body: " + ad.getBody()
                + ", action: " + ad.getCallToAction() + ", images: " + ad.getImages().size();
    }

    /** Tall media is shown whole; wide media fills its view. */
    public static boolean shouldFitInside(NativeAd ad) {
        MediaContent media = ad.getMediaContent();
        return media != null && media.getAspectRatio() > 0 && media.getAspectRatio() < 1;
    }
}
