package app.network;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The ad consent step: asks the consent SDK once per process and reports its answer to the
 * listener, which AdManager waits for before it initialises ads.
 */
public final class ConsentCheck {

    private static boolean started = false;

    private ConsentCheck() {
    }

    public static void start(Activity activity, NetworkListener listener) {
        if (started) return;
        started = true;
        ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
        info.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> listener.onStatusChanged(info.canRequestAds(), info.isConsentFormAvailable(), false),
                error -> listener.onStatusChanged(info.canRequestAds(), info.isConsentFormAvailable(), true));
    }
}
