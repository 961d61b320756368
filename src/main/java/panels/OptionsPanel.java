package panels;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;

import res.ViewIds;
import ui.gifpanel.AnimatedPanel;
import ui.gifpanel.WindowInsetsHandler;

/**
 * The sheet that says why the GIF did not get smaller, with a button to go on.
 */
public class OptionsPanel extends AnimatedPanel {

    /** Keeps the sheet's content above the navigation bar. */
    public final WindowInsetsHandler insetsHandler;

    private final TextView messageText;

    public OptionsPanel(View view) {
        super(view);
        messageText = (TextView) findChildView(ViewIds.options_message);
        insetsHandler = new WindowInsetsHandler(view, (v, insets) -> {
            int bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom);
            return insets;
        });
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setMessage(int messageRes) {
        messageText.setText(messageRes);
    }

    public View getContinueButton() {
        return findChildView(ViewIds.options_continue);
    }
}
