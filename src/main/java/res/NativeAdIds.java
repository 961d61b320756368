/*
 * Maps the asset views of a native ad, from headline and body to call-to-action, icon, media and
 * logo, to their view ids in one place.
 */
package res;

import app.R;

/** Ids of a native ad's asset views. */
public final class NativeAdIds {

    private NativeAdIds() {
    }

    public static final int headline = R.id.ad_headline;
    public static final int body = R.id.ad_body;
    public static final int callToAction = R.id.ad_call_to_action;
    public static final int icon = R.id.ad_icon;
    public static final int media = R.id.ad_media;
    public static final int logo = R.id.ad_logo;
}
