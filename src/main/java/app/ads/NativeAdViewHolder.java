/*
 * View wrapper for a native ad layout that looks up the headline, body, call-to-action, icon,
 * media and logo child views by ids supplied through ViewIds. The constructor sets the root view,
 * stores the ids and then binds, because bindViews needs both. NativeAdHolder.bindView links a
 * holder back to this wrapper through setAdHolder.
 */
package app.ads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.support.ViewWrapper;

import com.google.android.gms.ads.nativead.MediaView;

import res.NativeAdIds;

public abstract class NativeAdViewHolder extends ViewWrapper {

    private NativeAdHolder adHolder;

    protected final ViewIds ids;

    protected ImageView iconView;

    protected TextView headlineView;

    protected TextView bodyView;

    protected TextView callToActionView;

    protected MediaView mediaView;

    protected ImageView logoView;

    public NativeAdViewHolder(View view, ViewIds ids) {
        setView(view);
        this.ids = ids;
        // bindViews runs during construction, so an override in a subclass runs before that
        // subclass's own field initializers.
        bindViews();
    }

    protected void bindViews() {
        // Each cast assumes the id resolves to a view of that type; a view of another class throws
        // ClassCastException here.
        this.headlineView = (TextView) findChildView(ids.headlineId);
        this.bodyView = (TextView) findChildView(ids.bodyId);
        this.callToActionView = (TextView) findChildView(ids.callToActionId);
        this.iconView = (ImageView) findChildView(ids.iconId);
        this.mediaView  = (MediaView) findChildView(ids.mediaId);
        this.logoView = (ImageView) findChildView(ids.logoId);
    }

    void setAdHolder(NativeAdHolder adHolder) {
        this.adHolder = adHolder;
    }

    public abstract static class ViewIds {

        /**
         * -1 marks an id not yet set; applyDefaultIds or the setters fill it in.
         */
        int headlineId = -1;

        int bodyId = -1;

        int callToActionId = -1;

        int logoId = -1;

        int mediaId = -1;

        int iconId = -1;

        /**
         * Fills all six ids from the shared default resource ids, overwriting values set earlier.
         */
        public void applyDefaultIds() {
            this.setCallToActionId(NativeAdIds.callToAction);
            this.setLogoId(NativeAdIds.logo);
            this.setIconId(NativeAdIds.icon);
            this.setMediaId(NativeAdIds.media);
            this.setBodyId(NativeAdIds.body);
            this.setHeadlineId(NativeAdIds.headline);
        }

        /**
         * The setters return this so that ids can be chained.
         */
        public ViewIds setBodyId(int bodyId) {
            this.bodyId = bodyId;
            return this;
        }

        public ViewIds setCallToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public ViewIds setHeadlineId(int headlineId) {
            this.headlineId = headlineId;
            return this;
        }

        public ViewIds setLogoId(int logoId) {
            this.logoId = logoId;
            return this;
        }

        public ViewIds setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public ViewIds setMediaId(int mediaId) {
            this.mediaId = mediaId;
            return this;
        }
    }
}
