/*
 * Round-trips a GifFileBean through an Android Parcel to check what writeToParcel and CREATOR
 * preserve.
 */
package com.garrevo.minigif.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Parcel;

import androidx.documentfile.provider.DocumentFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.AppController;
import app.core.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class GifFileBeanTest extends AppTestBase {

    /** A bean sent through a parcel keeps its picked document, preview uri and time, and leaves what follows it intact. */
    @Test
    public void parcelKeepsEveryFieldAndWhatFollows() throws Exception {
        awaitReady();
        Uri document = Uri.parse("content://media/external/images/media/7");
        GifFileBean bean = new GifFileBean();
        // The document is set through setGif, and the test expects getUri on the copy to return
        // that document's uri.
        bean.setGif(DocumentFile.fromSingleUri(AppController.instance.getAppContext(), document));
        bean.setPreviewUri(Uri.parse("content://media/external/images/media/8"));
        bean.setModified(1234L);

        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // An extra int is written after the bean. Reading it back as 42 after createFromParcel
        // shows the creator reads exactly what writeToParcel wrote, no more and no less.
        parcel.writeInt(42);
        // Rewinds the parcel so that reading starts from the bean's first field.
        parcel.setDataPosition(0);
        GifFileBean read = GifFileBean.CREATOR.createFromParcel(parcel);

        assertEquals(document, read.getUri());
        assertEquals(bean.getPreviewUri(), read.getPreviewUri());
        assertEquals(1234L, read.getModified());
        // The content uri was never set, so it must still be null after the round trip.
        assertNull(read.getContentUri());
        assertEquals(42, parcel.readInt());
        parcel.recycle();
    }
}
