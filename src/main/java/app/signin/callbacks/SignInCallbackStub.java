/*
 * Receives sign-in callback transactions and dispatches them by code in B2. Only code 8 reaches
 * onAccountResolved, with the zak response. Codes 3, 4, 6, 7 and 9 read their arguments through
 * c_2 and then finish the same way, writing no exception and returning true. Any other code
 * returns false without touching reply.
 */
package app.signin.callbacks;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import Z1.b_2;
import Z1.c_2;

public abstract class SignInCallbackStub extends b_2 implements SignInCallbacks {
    public SignInCallbackStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean B2(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 3:
                ConnectionResult connectionResult = (ConnectionResult) c_2.a(data, ConnectionResult.CREATOR);
                zaa authResult = (zaa) c_2.a(data, zaa.CREATOR);
                c_2.b(data);
                break;
            case 4:
                Status status = (Status) c_2.a(data, Status.CREATOR);
                c_2.b(data);
                break;
            case 6:
                Status status2 = (Status) c_2.a(data, Status.CREATOR);
                c_2.b(data);
                break;
            case 7:
                Status status3 = (Status) c_2.a(data, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) c_2.a(data, GoogleSignInAccount.CREATOR);
                c_2.b(data);
                break;
            case 8:
                zak response = (zak) c_2.a(data, zak.CREATOR);
                c_2.b(data);
                onAccountResolved(response);
                break;
            case 9:
                zag signInInfo = (zag) c_2.a(data, zag.CREATOR);
                c_2.b(data);
                break;
            default:
                // Unknown codes are left unanswered: false is returned and nothing is written to
                // reply.
                return false;
        }
        // Reached by every handled code once its reads are done.
        reply.writeNoException();
        return true;
    }
}
