package res;

import app.R;

/** Layouts. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int addTextLayout = R.layout.add_text_layout;
}
