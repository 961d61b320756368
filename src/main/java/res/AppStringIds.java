/*
 * Collects the app's string resource ids as int constants copied from R.string. The values are
 * ids, not text: ViewerActionsImpl, for one, passes them to getString or to the int overload of
 * Toast.makeText, and both look up the text for the current locale.
 */
package res;

import app.R;

/** Strings. */
public final class AppStringIds {

    /**
     * Private, so the class only holds static ids.
     */
    private AppStringIds() {
    }

    /**
     * Named NO_NAME in code, but bound to R.string.no_name.
     */
    public static final int NO_NAME = R.string.no_name;
    public static final int about = R.string.about;
    public static final int ad_loading = R.string.ad_loading;
    public static final int app_name = R.string.app_name;
    public static final int browse_gif = R.string.browse_gif;
    public static final int cancel = R.string.cancel;
    public static final int color_picker_title = R.string.color_picker_title;
    public static final int compressed = R.string.compressed;
    public static final int create_failed = R.string.create_failed;
    public static final int crop_empty_tip = R.string.crop_empty_tip;
    public static final int crop_title = R.string.crop_title;
    public static final int delete = R.string.delete;
    public static final int deleted = R.string.deleted;
    public static final int done_title = R.string.done_title;
    public static final int fontDialogTitle = R.string.fontDialogTitle;
    public static final int fontSample = R.string.fontSample;
    public static final int grid_checkbox_label = R.string.grid_checkbox_label;
    /**
     * hide_ad and show_ad are the two labels that AdPanel's toggle button switches between.
     */
    public static final int hide_ad = R.string.hide_ad;
    public static final int input_range_tip = R.string.input_range_tip;
    public static final int load_failed = R.string.load_failed;
    public static final int loading = R.string.loading;
    public static final int make_title = R.string.make_title;
    public static final int min_frames_tip = R.string.min_frames_tip;
    public static final int not_compressed = R.string.not_compressed;
    public static final int ok = R.string.ok;
    /**
     * operation_failed is the failure toast for both saving and exporting in the viewer;
     * save_success, below, is the success toast for both.
     */
    public static final int operation_failed = R.string.operation_failed;
    public static final int permission_denied = R.string.permission_denied;
    public static final int pick_gif = R.string.pick_gif;
    public static final int premium_tip = R.string.premium_tip;
    public static final int processing_subtitle = R.string.processing_subtitle;
    public static final int processing_title = R.string.processing_title;
    public static final int rangeSeparator = R.string.rangeSeparator;
    public static final int reward_dialog_message = R.string.reward_dialog_message;
    public static final int reward_dialog_title = R.string.reward_dialog_title;
    public static final int save = R.string.save;
    public static final int save_success = R.string.save_success;
    public static final int scale_tip = R.string.scale_tip;
    public static final int selected_frames = R.string.selected_frames;
    public static final int settings_hint = R.string.settings_hint;
    /**
     * share_subject, share_text and share_title are resolved with getString in
     * ViewerActionsImpl.shareGif and passed to GifMediaHelper as strings.
     */
    public static final int share_subject = R.string.share_subject;
    public static final int share_text = R.string.share_text;
    public static final int share_title = R.string.share_title;
    public static final int show_ad = R.string.show_ad;
    public static final int sizeOutOfRange = R.string.sizeOutOfRange;
    public static final int size_dialog_title = R.string.size_dialog_title;
    public static final int speed_dialog_title = R.string.speed_dialog_title;
    public static final int version = R.string.version;
    public static final int watch_ad = R.string.watch_ad;
}
