/*
 * One pager entry: type 1 marks an ad page holding a LoadedAd, and any other type is a gif page
 * holding a GifFileBean.
 */
package com.garrevo.minigif.page.viewer;

import com.garrevo.minigif.bean.GifFileBean;

import app.ads.EmptyAd;
import app.ads.LoadedAd;

public class ViewerPage {

    private static long nextId = 0L;

    private final int type;
    private final long id;
    private LoadedAd state = EmptyAd.EMPTY;
    private GifFileBean bean;
    private Boolean loaded = null;

    ViewerPage(int type) {
        // Ids come from one static counter starting at 1, so no two pages created in the process
        // share an id, even after removal.
        this.id = ++nextId;
        this.type = type;
    }

    LoadedAd getState() {
        return state;
    }

    GifFileBean getBean() {
        return bean;
    }

    public long getId() {
        return id;
    }

    int getType() {
        return type;
    }

    boolean isAd() {
        return type == 1;
    }

    void setState(LoadedAd adState) {
        this.state = adState;
    }

    void setBean(GifFileBean bean) {
        this.bean = bean;
    }
}
