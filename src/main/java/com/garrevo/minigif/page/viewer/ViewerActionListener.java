/*
 * Actions the viewer controller hands off for a gif file: hiding controls, showing details, and
 * sharing, saving or exporting it.
 */
package com.garrevo.minigif.page.viewer;

import android.app.Activity;
import android.content.Context;

import com.garrevo.minigif.bean.GifFileBean;

interface ViewerActionListener {

    void hideControls();

    void showDetails(GifFileBean file);

    void shareGif(Activity activity, GifFileBean file);

    void saveGif(Context context, GifFileBean file);

    void exportGif(Context context, GifFileBean file);
}
