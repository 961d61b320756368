/*
 * Collects a URI and an Intent that are set separately; isReady is true only once both hold
 * non-null values.
 */
package app.model;

import android.content.Intent;
import android.net.Uri;

public class ShareTarget {

    private Uri uri;
    private Intent intent;


    public Uri getUri() {
        return uri;
    }


    public boolean isReady() {
        return this.intent != null && uri != null;
    }


    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

}
