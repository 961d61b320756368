/*
 * Builds the start screen once, when the activity is created. The header shows only the app name,
 * and a two-page pager sits under two tab labels. Pager and tabs stay in step both ways: a tab
 * click moves the pager, and every page change marks the matching tab.
 */
package com.garrevo.minigif.page.choosegif;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.gallery.FileGifFragment;
import app.gallery.GalleryGifFragment;
import controller.ActivityController;
import res.AppStringIds;
import res.LayoutIds;
import res.ViewIds;
import ui.gifpanel.ImageHolder;
import ui.gifpanel.InsetsDispatcher;

/**
 * Builds the start screen: a gallery tab and a files tab in a pager, the gallery first.
 */
class ChooseGifPresenter extends ActivityController implements ChooseGifContract {

    /**
     * The typed reference is needed because FragmentStateAdapter does not accept the plain
     * Activity that onCreate receives.
     */
    private final ChooseGifActivity activity;
    private ViewPager2 pager;
    private TextView galleryTab;
    private TextView filesTab;

    ChooseGifPresenter(ChooseGifActivity activity) {
        super(activity);
        this.activity = activity;
    }

    ChooseGifContract getContract() {
        return this;
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        activity.setContentView(LayoutIds.activity_choose_gif);
        // Must follow setContentView, since the root view comes from that layout and findChildView
        // searches under it.
        setView(activity.findViewById(ViewIds.choose_root));
        ImageHolder header = new ImageHolder(findChildView(ViewIds.choose_header));
        header.imageView.setVisibility(View.GONE);
        header.titleView.setText(AppStringIds.app_name);
        new InsetsDispatcher(getView()).addListener(header.insetsListener);
        galleryTab = (TextView) findChildView(ViewIds.tab_gallery);
        filesTab = (TextView) findChildView(ViewIds.tab_files);
        pager = (ViewPager2) findChildView(ViewIds.choose_pager);
        pager.setAdapter(new FragmentStateAdapter(this.activity) {
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is the gallery and 1 the files. The adapter may ask again after it
                // drops a page, so each call returns a new fragment.
                return position == 0 ? new GalleryGifFragment() : new FileGifFragment();
            }

            @Override
            public int getItemCount() {
                // Must match the two tabs and the two positions that createFragment handles.
                return 2;
            }
        });
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Fires for swipes and for setCurrentItem calls alike, so the tabs follow the
                // pager however the page changed.
                galleryTab.setSelected(position == 0);
                filesTab.setSelected(position == 1);
            }
        });
        galleryTab.setOnClickListener(v -> pager.setCurrentItem(0));
        filesTab.setOnClickListener(v -> pager.setCurrentItem(1));
        // Matches the pager's starting page 0 without waiting for a page callback.
        galleryTab.setSelected(true);
    }
}
