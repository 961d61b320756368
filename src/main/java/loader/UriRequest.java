package loader;

import java.util.ArrayList;
import java.util.List;

/** The GIFs that another app handed over, to be loaded. */
public class UriRequest {

    public final List<UriItem> items = new ArrayList<>();

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
