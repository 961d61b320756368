/*
 * Fills the base holder's views from a NativeAd and registers them with a NativeAdView container,
 * so the SDK can attribute clicks and impressions to them. bindViews() locates that container,
 * setAdHolder() routes to bindNativeAd(), and clearAd() tears the container down when NativeAdItem
 * releases the ad. Each asset view is optional, and a missing view just skips that asset.
 */
package app.ads;

import com.google.android.gms.ads.MediaContent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

import adinfo.AdInfoFormatter;

public class NativeAdViewHolder2 extends NativeAdViewHolder {

    protected NativeAdView nativeAdView;

    public NativeAdViewHolder2(View parentView, NativeAdViewHolderBuilder ids) {
        super(parentView, ids);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The ids object must be a NativeAdViewHolderBuilder or this cast throws; its layoutId
        // names the container view.
        nativeAdView = (NativeAdView) findChildView(((NativeAdViewHolderBuilder) ids).layoutId);
    }

    @Override
    void setAdHolder(NativeAdHolder holder) {
        // Only NativeAdItem holders are accepted, and any other NativeAdHolder type fails the
        // cast.
        bindNativeAd((NativeAdItem) holder);
    }

    void clearAd() {
        nativeAdView.setMediaView(null);
        nativeAdView.destroy();
    }

    void bindNativeAd(NativeAdItem holder) {
        super.setAdHolder(holder);
        NativeAd nativeAd = (NativeAd) holder.getNativeAd();
        if (this.headlineView != null) {
            String headline = nativeAd.getHeadline();
            this.headlineView.setText(headline);
            this.nativeAdView.setHeadlineView(this.headlineView);
        }

        if (this.mediaView != null) {
            // The scale type follows AdInfoFormatter: true gives CENTER_INSIDE so the whole image
            // shows, and false gives CENTER_CROP so the image fills the view.
            if (AdInfoFormatter.shouldFitInside(nativeAd)) {
                this.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                this.mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            this.nativeAdView.setMediaView(this.mediaView);
            MediaContent videoController = nativeAd.getMediaContent();
            if (videoController != null) {
                this.mediaView.setMediaContent(videoController);
            }
        }
        if (this.bodyView != null) {
            String body = nativeAd.getBody();
            this.bodyView.setText(body);
            this.nativeAdView.setBodyView(this.bodyView);
        }
        NativeAd.Image icon = nativeAd.getIcon();
        // The ad's icon goes to logoView and is registered as the icon asset, while the first
        // entry of getImages() is drawn into iconView without being registered.
        if (icon != null && this.logoView != null) {
            this.logoView.setImageDrawable(icon.getDrawable());
            this.nativeAdView.setIconView(logoView);
        }
        List<NativeAd.Image> images = nativeAd.getImages();
        if (images.size() > 0 && this.iconView != null) {
            NativeAd.Image image = images.get(0);
            if (image != null) {
                this.iconView.setImageDrawable(image.getDrawable());
            }
        }
        String cta = nativeAd.getCallToAction();
        if (this.callToActionView != null) {
            this.callToActionView.setText(cta);
            this.nativeAdView.setCallToActionView(this.callToActionView);
        }
        // This call comes last, after every present asset view has been registered, as the SDK
        // expects.
        this.nativeAdView.setNativeAd(nativeAd);
    }


}
