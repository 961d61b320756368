/*
 * Creates its presenter, returns the presenter's contract as this view's contract, and empties the
 * static bitmap cache when memory runs low.
 */
package com.garrevo.minigif.page.choosegif;

import base.BaseActivity;
import com.garrevo.minigif.core.cache.BitmapCache;
import com.garrevo.minigif.page.choosegif.ChooseGifContract.ChooseGifView;

public class ChooseGifActivity extends BaseActivity implements ChooseGifView {

    private ChooseGifPresenter presenter;

    @Override
    protected void createPresenter() {
        presenter = new ChooseGifPresenter(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Empties the whole static cache, not only entries this screen added.
        BitmapCache.cache.evictAll();
    }

    @Override
    public ChooseGifContract getContract() {
        // Needs createPresenter to have run first; before that, presenter is null.
        return presenter.getContract();
    }
}
