/*
 * Shows one ad page inside the viewer pager. Once the view exists, it reads the ad from the bound
 * ViewerPage and places it in the AD_CONTAINER layout. It first tries a natively bound ad inflated
 * from NATIVE_AD_ITEM. If that does not apply or throws, it uses a view-based ad that attaches its
 * own view. The state field records what is shown and is reset when the view is destroyed, so a
 * recreated view resolves the ad again.
 */
package com.garrevo.minigif.page.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ads.EmptyAd;
import app.ads.LoadedAd;
import app.ads.NativeAdItem;
import app.ads.NativeAdViewHolder2;
import app.ads.NativeAdViewHolderBuilder;
import app.ads.ViewAd;
import logging.Logger2;
import res.LayoutIds;
import res.ViewIds;

public class AdPageFragment extends PageFragment {

    private LinearLayout container;
    /**
     * EMPTY means no ad is shown yet; resolveState only goes on while the field holds this value.
     */
    private LoadedAd state = EmptyAd.EMPTY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (LinearLayout) findChildView(ViewIds.AD_CONTAINER);
        resolveState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting to EMPTY lets resolveState run again when onViewCreated fires for a new view.
        state = EmptyAd.EMPTY;
        container.removeAllViews();
    }

    private NativeAdViewHolder2 createAdView(LayoutInflater inflater, ViewGroup parent) {
        View adLayout = inflater
                .inflate(LayoutIds.NATIVE_AD_ITEM, parent, false);
        // The holder is built from a builder set to the default view ids.
        NativeAdViewHolderBuilder builder = new NativeAdViewHolderBuilder();
        builder.applyDefaultIds();
        return new NativeAdViewHolder2(adLayout, builder);
    }

    /**
     * Does nothing when isAdded() is false, an ad is already shown, or no page is bound. A natively
     * bound ad is tried first, then a view-based one.
     */
    private void resolveState() {
        if (!isAdded()) return;
        if (state != EmptyAd.EMPTY) return;
        if (page == null) return;
        state = page.getState();
        if (state == EmptyAd.EMPTY) return;
        if (showInflatedAd()) {
            return;
        }
        showLayoutAd();
    }

    private boolean showLayoutAd() {
        if (!isAdded()) return false;
        if (state instanceof ViewAd) {
            container.removeAllViews();
            ((ViewAd) state).attachView(null, container);
            container.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    private boolean showInflatedAd() {
        Activity activity = getActivity();
        if (activity == null) return false;
        try {
            if (state instanceof NativeAdItem) {
                NativeAdItem adItem = (NativeAdItem) state;
                NativeAdViewHolder2 adView = createAdView(activity.getLayoutInflater(), container);
                // bindView runs before the container is cleared, so if it throws, the old content
                // stays. The catch then makes the method return false, and resolveState falls back
                // to showLayoutAd.
                adItem.bindView(adView);
                container.removeAllViews();
                container.addView(adView.getView());
                container.setVisibility(View.VISIBLE);
                return true;
            }
        } catch (Exception ex) {
            Logger2.logException(ex);
        }
        return false;
    }

    /**
     * Subclasses may override this, but their layout must still hold AD_CONTAINER, which
     * onViewCreated casts to LinearLayout.
     */
    protected int getLayoutId() {
        return LayoutIds.AD_PAGE;
    }
}
