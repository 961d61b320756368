/*
 * Hosts the completion screen: start hands the original and current GIF beans and the editor
 * options to DonePage through the shared AppController cache instead of intent extras, and the
 * activity passes activity results on to that page.
 */
package com.garrevo.minigif.page.done;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garrevo.minigif.bean.GifFileBean;

import app.core.AppController;
import app.model.EditorOptions;

/**
 * 完成页面
 */
public class DoneActivity extends base.BaseActivity {
    private DonePage donePage;

    public static void start(Context context, GifFileBean originalGifFileBean, GifFileBean gifFileBean, EditorOptions gifMiniOptions) {
        Intent starter = new Intent(context, com.garrevo.minigif.page.done.DoneActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A context that is not an Activity, such as the application, can only start an activity
        // in a new task.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // 传递原始的gif文件bean
        AppController.instance.cache.put("extra_key_original_gif_file_bean", originalGifFileBean);
        // 传递当前GIF文件bean
        if (gifFileBean != null) {
            // A null current bean is simply not cached. DonePage then gets its current bean from
            // the created file later.
            AppController.instance.cache.put("extra_key_current_gif_file_bean", gifFileBean);
        }
        // 传递GIF迷你的参数
        AppController.instance.cache.put("extra_key_gif_mini_options", gifMiniOptions);

        context.startActivity(starter);
    }

    @Override
    protected void createPresenter() {
        // The page is built here, so donePage stays null until then.
        donePage = new DonePage(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (donePage != null) {
            // This carries the result of the create-document request that DonePage makes when a
            // save cannot write directly.
            donePage.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
