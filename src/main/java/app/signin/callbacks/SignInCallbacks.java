/*
 * Callback contract with one method, onAccountResolved, which receives a zak response.
 */
package app.signin.callbacks;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {
    void onAccountResolved(zak response);
}
