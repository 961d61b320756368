/*
 * Shows one gif page as a zoomable PhotoView. When the view is created it displays the bound
 * page's gif, and a tap on the photo opens MakeMiniGifActivity for that gif.
 */
package com.garrevo.minigif.page.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;
import com.garrevo.minigif.page.makeminigif.MakeMiniGifActivity;

import res.LayoutIds;
import res.ViewIds;
import app.util.GifMediaHelper;

public class ImagePageFragment extends PageFragment {

    private PhotoView photoView;
    /**
     * Created once per fragment and attached to each new PhotoView in onViewCreated; it reacts
     * only when the tapped view is the current photoView.
     */
    private final OnPhotoTapListener tapListener = new OnPhotoTapListener() {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            if (view.equals(photoView)) {
                FragmentActivity activity = getActivity();
                // getActivity() may return null, and ad pages carry no bean, so both are checked before
                // starting the editor.
                if (page != null && activity != null && !page.isAd()) {
                    MakeMiniGifActivity.start(activity, page.getBean());
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.IMAGE_PAGE, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoView = (PhotoView) findChildView(ViewIds.PHOTO);
        photoView.setOnPhotoTapListener(tapListener);
        // page is still null when setPage was never called, and the PhotoView is then left empty.
        if (page != null) {
            GifMediaHelper.displayGif(getContext(), page.getBean(), photoView);
        }
    }
}
