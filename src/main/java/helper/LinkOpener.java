package helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import logging.Logger2;

/**
 * Opens web pages and the app's store page in the apps that show them.
 */
public final class LinkOpener {

    private LinkOpener() {
    }

    public static void openUrl(Context context, String url) {
        open(context, Uri.parse(url));
    }

    /** The store's page of the app: the store app when there is one, else its web page. */
    public static void openStore(Context context, String packageName) {
        if (!open(context, Uri.parse("market://details?id=" + packageName))) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private static boolean open(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger2.logException(e);
            return false;
        }
    }
}
