package loader;

import android.net.Uri;

/** A GIF that another app handed over, by its uri. */
public class UriItem {

    public final Uri uri;

    public UriItem(Uri uri) {
        this.uri = uri;
    }
}
