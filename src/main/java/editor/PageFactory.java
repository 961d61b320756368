package editor;

import com.garrevo.minigif.bean.GifFileBean;

import app.model.EditorOptions;
import app.core.FontLoader;
import app.support.BaseActivity;

/**
 * The editor that hosts the panels: its screen, the GIF being edited and the options the panels
 * fill.
 */
public interface PageFactory {

    BaseActivity getActivity();

    EditorOptions getOptions();

    GifFileBean getGifBean();

    int getGifWidth();

    int getGifHeight();

    /** The largest output scale the editor allows. */
    float getMaxScale();

    FontLoader getLoader();
}
