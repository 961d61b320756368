/*
 * Holds a bean and a confirmed flag. Here perform does nothing, and subclasses such as
 * MediaStoreDeleteAction override it.
 */
package app.model;

import android.app.Activity;

import com.garrevo.minigif.bean.GifFileBean;

public class FileAction {

    public final GifFileBean bean;
    public boolean confirmed = false;


    public FileAction(GifFileBean bean) {
        this.bean = bean;
    }


    public void perform(Activity activity, int requestCode) {
    }

}
