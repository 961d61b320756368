/*
 * Tracks a fixed bean, an optional second bean chosen later, and a changed flag that callers set
 * themselves.
 */
package app.model;

import com.garrevo.minigif.bean.GifFileBean;

public class GifBeanSelection {

    private final GifFileBean bean;
    /**
     * Stays null until setSelectedBean runs. hasSelectedBean reports exactly this null check, and
     * passing null clears it again.
     */
    private GifFileBean selectedBean = null;
    private boolean changed = false;


    public GifBeanSelection(GifFileBean bean) {
        this.bean = bean;
    }


    public GifFileBean getBean() {
        return bean;
    }



    public GifFileBean getSelectedBean() {
        return this.selectedBean;
    }



    public boolean isChanged() {
        return changed;
    }


    public boolean hasSelectedBean() {
        return this.selectedBean != null;
    }


    public void setSelectedBean(GifFileBean bean) {
        this.selectedBean = bean;
    }


    public void setChanged(boolean changed) {
        this.changed = changed;
    }


}
