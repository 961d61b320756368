/*
 * TOOLBAR_HEIGHT and headerHeight both alias R.dimen.header_height, so either name gives the same
 * id.
 */
package res;

import app.R;

/** Dimensions. */
public final class Dimens {

    private Dimens() {
    }

    public static final int TOOLBAR_HEIGHT = R.dimen.header_height;
    public static final int headerHeight = R.dimen.header_height;
    public static final int panel_padding = R.dimen.panel_padding;
}
