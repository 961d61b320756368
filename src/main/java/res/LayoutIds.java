package res;

import app.R;

/** Layouts. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int addTextLayout = R.layout.add_text_layout;
    public static final int activity_done = R.layout.activity_done;
    public static final int native_ad = R.layout.native_ad;
}
