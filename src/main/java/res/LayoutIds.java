/*
 * Names the app's layout resource ids as constants, each copying a generated layout id; the font
 * picker inflates its rows from fontItem and addFontItem. Several names share one layout:
 * NATIVE_AD, NATIVE_AD_ITEM, ad_item and native_ad all hold the native_ad layout's id.
 */
package res;

import app.R;

/** Layouts. */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int AD_PAGE = R.layout.ad_page;
    public static final int FILE_BROWSER = R.layout.file_browser;
    public static final int FILE_ITEM = R.layout.file_item;
    public static final int IMAGE_PAGE = R.layout.image_page;
    public static final int NATIVE_AD = R.layout.native_ad;
    /**
     * Same value as NATIVE_AD, so the two names inflate identical views.
     */
    public static final int NATIVE_AD_ITEM = R.layout.native_ad;
    public static final int VIEWER = R.layout.viewer;
    public static final int action_item = R.layout.action_item;
    public static final int activity_about = R.layout.activity_about;
    public static final int activity_be_call = R.layout.activity_be_call;
    public static final int activity_choose_gif = R.layout.activity_choose_gif;
    public static final int activity_done = R.layout.activity_done;
    public static final int activity_make_mini_gif = R.layout.activity_make_mini_gif;
    /**
     * Also the native_ad layout, not a separate ad_item layout.
     */
    public static final int ad_item = R.layout.native_ad;
    public static final int addFontItem = R.layout.add_font_item;
    public static final int addTextLayout = R.layout.add_text_layout;
    public static final int fontDialog = R.layout.font_dialog;
    public static final int fontItem = R.layout.font_item;
    public static final int fragment_gallery = R.layout.fragment_gallery;
    public static final int gif_item = R.layout.gif_item;
    public static final int item_frame = R.layout.item_frame;
    public static final int native_ad = R.layout.native_ad;
}
