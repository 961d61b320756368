/*
 * Requests deletion of the bean's content URI through MediaStore.createDeleteRequest. That shows
 * the user a system confirmation, and its result returns to the activity under the given request
 * code.
 */
package app.model;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.net.Uri;
import android.provider.MediaStore;

import com.garrevo.minigif.bean.GifFileBean;

import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

public class MediaStoreDeleteAction extends FileAction {

    public MediaStoreDeleteAction(GifFileBean bean) {
        super(bean);
    }


    @Override
    public void perform(Activity activity, int requestCode) {
        // With no bean or no content URI, nothing is launched and the activity gets no result.
        if (this.bean != null && this.bean.getContentUri() != null) {

            final List<Uri> listStoreFile = new ArrayList<>();
            listStoreFile.add(this.bean.getContentUri());

            PendingIntent cpi = MediaStore.createDeleteRequest(activity.getContentResolver(), listStoreFile);
            IntentSender intentSender = cpi.getIntentSender();
            try {
                activity.startIntentSenderForResult(intentSender, requestCode, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                // A failed launch is only logged and then swallowed.
                Logger2.logException(e);
            }
        }
    }


}
