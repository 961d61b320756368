package res;

import app.R;

/** Drawables. */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int icon_success = R.drawable.icon_success;
    public static final int icon_failure = R.drawable.icon_failure;
    public static final int arrow_end = R.drawable.arrow_end;
}
