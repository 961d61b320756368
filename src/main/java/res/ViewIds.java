package res;

import app.R;

/** View ids. */
public final class ViewIds {

    private ViewIds() {
    }

    // native ads
    public static final int nativeAdView = R.id.native_ad_view;

    // header bar
    public static final int imageView = R.id.imageView;
    public static final int headerTitle = R.id.headerTitle;
    public static final int closeImage = R.id.closeImage;

    // loading panel
    public static final int loadingImage = R.id.loadingImage;
    public static final int titleText = R.id.titleText;
    public static final int subtitleText = R.id.subtitleText;
    public static final int progressText = R.id.progressText;

    // done screen
    public static final int root = R.id.root;
    public static final int title_bar = R.id.title_bar;
    public static final int native_ad_stub = R.id.native_ad_stub;
    public static final int success_panel = R.id.success_panel;
    public static final int preview_image = R.id.preview_image;
    public static final int preview_loading = R.id.preview_loading;
    public static final int original_size_text = R.id.original_size_text;
    public static final int current_size_text = R.id.current_size_text;
    public static final int dimension_text = R.id.dimension_text;
    public static final int options_container = R.id.options_container;
    public static final int options_icon = R.id.options_icon;
    public static final int options_text = R.id.options_text;
    public static final int result_panel = R.id.result_panel;
    public static final int path_text = R.id.path_text;
    public static final int share_button = R.id.share_button;
    public static final int progress_panel = R.id.progress_panel;
    public static final int progress_loading = R.id.progress_loading;
    public static final int ad_container = R.id.ad_container;
    public static final int bottom_panel = R.id.bottom_panel;
    public static final int save_loading = R.id.save_loading;
    public static final int save_area = R.id.save_area;
    public static final int close_button = R.id.close_button;
    public static final int save_button = R.id.save_button;
    public static final int options_stub = R.id.options_stub;
    public static final int ad_toggle_button = R.id.ad_toggle_button;
    public static final int options_message = R.id.options_message;
    public static final int options_continue = R.id.options_continue;
}
