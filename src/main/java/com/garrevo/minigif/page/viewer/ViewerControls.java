/*
 * Viewer calls to show or hide the file panel and to drop a gif.
 */
package com.garrevo.minigif.page.viewer;

import com.garrevo.minigif.bean.GifFileBean;

interface ViewerControls {

    void hideControls();

    void showControls(GifFileBean file);

    void removeGif(GifFileBean file);
}
