/*
 * Opens the mini GIF editing screen and forwards colour picker results to a MakeMiniGifPage made
 * in createPresenter.
 */
package com.garrevo.minigif.page.makeminigif;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.core.AppController;

import com.garrevo.minigif.bean.GifFileBean;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class MakeMiniGifActivity extends base.BaseActivity implements ColorPickerDialogListener {

    private MakeMiniGifPage presenter;

    /**
     * The GIF bean goes into the shared app cache under a fixed key, not into the intent. NEW_TASK
     * is added only when the context is not an activity.
     */
    public static void start(Context context, GifFileBean gifFileBean) {

        Intent intent = new Intent(context, MakeMiniGifActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        AppController.instance.cache.put("extra_key_gif_file_bean", gifFileBean);

        context.startActivity(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // A refresh is scheduled only when the screen is closing, not on every pause.
        if (isFinishing()){
            AppController.instance.scheduleRefresh();
        }
    }

    @Override
    protected void createPresenter() {
        presenter = new MakeMiniGifPage(this);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
        presenter.onColorDialogDismissed(dialogId);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        presenter.onColorSelected(dialogId, color);
    }

}
