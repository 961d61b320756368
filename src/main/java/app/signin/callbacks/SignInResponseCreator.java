/*
 * Rebuilds a zag from a parcel by looping over field headers until the parcel position reaches
 * end. Field 1 is kept as the string list and field 2 as the text, and other field ids go to
 * a_2.x. Fields absent from the parcel stay null.
 */
package app.signin.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

import Q1.a_2;

public final class SignInResponseCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        ArrayList<String> strings = null;
        int end = a_2.y(parcel);
        String text = null;
        while (parcel.dataPosition() < end) {
            int header = a_2.r(parcel);
            int fieldId = a_2.l(header);
            if (fieldId == 1) {
                strings = a_2.h(parcel, header);
            } else if (fieldId != 2) {
                a_2.x(parcel, header);
            } else {
                text = a_2.f(parcel, header);
            }
        }
        a_2.k(parcel, end);
        return new zag(strings, text);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        // Array factory required by Parcelable.Creator; its elements start out null.
        return new zag[i];
    }
}
