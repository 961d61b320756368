package panels;

import android.view.View;
import android.widget.TextView;

import app.core.AppController;
import app.support.ViewWrapper;
import res.AppStringIds;
import res.ViewIds;

/**
 * The bar under the result whose button shows the ad panel again, or hides it.
 */
public class AdPanel extends ViewWrapper {

    private final TextView button;

    public AdPanel(View view) {
        setView(view);
        button = (TextView) findChildView(ViewIds.ad_toggle_button);
    }

    /** The ad is hidden: the bar shows, and its button offers the ad. */
    public void show() {
        setVisibility(View.VISIBLE);
        button.setText(AppStringIds.show_ad);
    }

    /** The ad is shown: the button offers to hide it. */
    public void hide() {
        button.setText(AppStringIds.hide_ad);
    }

    /** Asks for the next ad of this page, so the next result has one ready. */
    public void loadAd() {
        AppController.instance.adManager.loadNative("done_page");
    }

    public View getButton() {
        return button;
    }
}
