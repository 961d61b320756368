/*
 * Gives nine drawable resource ids named constants, each copying the generated id of the same
 * name, for icons such as close, folder, edit, done, and success or failure.
 */
package res;

import app.R;

/** Drawables. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int CLOSE = R.drawable.close;
    public static final int FOLDER = R.drawable.folder;
    public static final int arrow_end = R.drawable.arrow_end;
    public static final int ic_browse_gif = R.drawable.ic_browse_gif;
    public static final int ic_done = R.drawable.ic_done;
    public static final int ic_edit = R.drawable.ic_edit;
    public static final int ic_pick_gif = R.drawable.ic_pick_gif;
    public static final int icon_failure = R.drawable.icon_failure;
    public static final int icon_success = R.drawable.icon_success;
}
