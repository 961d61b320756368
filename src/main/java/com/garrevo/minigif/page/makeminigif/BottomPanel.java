package com.garrevo.minigif.page.makeminigif;

import android.view.View;
import android.widget.TextView;

import app.support.ViewWrapper;
import editor.PageFactory;
import res.ViewIds;
import ui.gifpanel.InsetsDispatcher;

/**
 * A panel of the editor that opens over the preview, one at a time, with a hint line at its top.
 */
public abstract class BottomPanel extends ViewWrapper {

    /** Told when a panel opens or closes, so the editor can hide or show its tools. */
    public interface PanelListener {
        void onPanelShown(BottomPanel panel);

        void onPanelHidden(BottomPanel panel);
    }

    protected final PageFactory host;
    protected final InsetsDispatcher insetsDispatcher;
    private final PanelListener panelListener;
    private final TextView hintText;
    private boolean showing;

    protected BottomPanel(View content, PageFactory host, PanelListener panelListener, InsetsDispatcher insetsDispatcher) {
        setView(content);
        this.host = host;
        this.panelListener = panelListener;
        this.insetsDispatcher = insetsDispatcher;
        hintText = (TextView) findChildView(ViewIds.panel_hint);
        content.setVisibility(View.GONE);
    }

    public void show() {
        showing = true;
        setVisibility(View.VISIBLE);
        panelListener.onPanelShown(this);
    }

    public void hide() {
        if (!showing) return;
        showing = false;
        setVisibility(View.GONE);
        onHidden();
        panelListener.onPanelHidden(this);
    }

    /** Called once the panel has closed. */
    public void onHidden() {
    }

    public boolean isShowing() {
        return showing;
    }

    public void setHint(String hint) {
        hintText.setText(hint);
    }

    public void setHintRes(int hintRes) {
        hintText.setText(hintRes);
    }
}
