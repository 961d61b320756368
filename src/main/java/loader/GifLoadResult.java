package loader;

import com.garrevo.minigif.bean.GifFileBean;

import java.util.ArrayList;

/** The GIFs that could be loaded. */
public class GifLoadResult {

    public final ArrayList<GifFileBean> gifs = new ArrayList<>();

    public boolean hasGifs() {
        return !gifs.isEmpty();
    }
}
