/*
 * Its a method casts the options object to SignInOptions, so any other type throws
 * ClassCastException. It then builds the internal a_2 client from the settings and both listeners.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

/**
 * SignIn API 구현을 위한 확장된 ClientBuilder.
 */
final class SignInClientBuilder extends N1.a_2.a_3 {
    @Override
    public final N1.a_2.f_2 a(Context context, Looper looper, P1.b_2 settings, Object optionsObject,
                              N1.f_2.a_2 connectionCallbacks, N1.f_2.b_2 failedListener) {
        SignInOptions options = (SignInOptions) optionsObject;
        return new com.google.android.gms.signin.internal.a_2(context, looper, true, settings,
                com.google.android.gms.signin.internal.a_2.l0(settings), connectionCallbacks, failedListener);
    }
}
