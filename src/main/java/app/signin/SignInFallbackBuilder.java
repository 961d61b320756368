/*
 * Its a method hands the options to F_2.a, reads a_2.M, then executes throw null. That raises a
 * NullPointerException, so it never returns a client.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.F_2;

/**
 * 클라이언트를 만들지 않고 항상 예외를 던지는 ClientBuilder.
 */
final class SignInFallbackBuilder extends N1.a_2.a_3 {
    @Override
    public final N1.a_2.f_2 a(Context context, Looper looper, P1.b_2 settings, Object optionsObject,
                              N1.f_2.a_2 connectionCallbacks, N1.f_2.b_2 failedListener) {
        F_2.a(optionsObject);
        int i = com.google.android.gms.signin.internal.a_2.M;
        throw null;
    }
}
