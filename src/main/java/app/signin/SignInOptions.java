/*
 * Immutable sign-in option set with one shared DEFAULT instance. The package-private constructor
 * accepts every option but assigns each field false or null. equals and hashCode work from fixed
 * values rather than from the fields.
 */
package app.signin;

import P1.e_2;

/**
 * 사용자 로그인에 사용할 구성 옵션.
 */
public final class SignInOptions implements N1.a_2.d_2 {

    private final boolean forceRefresh;
    private final boolean offlineAccess;
    private final String accountName;
    private final boolean idTokenRequested;
    private final boolean hostedDomainRequired;
    private final String serverClientId;
    private final String hostedDomain;
    private final Long expirationTime;
    private final Long issueTime;


    /**
     * Shared instance built with every flag false and every reference null.
     */
    public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null,
            false, null, null, null);


    SignInOptions(boolean forceRefresh,
                  boolean offlineAccess,
                  String accountName,
                  boolean idTokenRequested,
                  String serverClientId,
                  String hostedDomain,
                  boolean hostedDomainRequired,
                  Long expirationTime,
                  Long issueTime,
                  SignInOptionsMarker marker
    ) {
        // Each field receives a constant false or null value.
        this.forceRefresh = false;
        this.offlineAccess = false;
        this.accountName = null;
        this.idTokenRequested = false;
        this.hostedDomainRequired = false;
        this.serverClientId = null;
        this.hostedDomain = null;
        this.expirationTime = null;
        this.issueTime = null;
    }


    @Override
    public final boolean equals(Object obj) {

        // The same reference short-circuits to true, and any object that is not a SignInOptions,
        // including null, gives false.
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SignInOptions)) {
            return false;
        }

        boolean otherForceRefresh = ((SignInOptions) obj).forceRefresh;

        // Once the type check passes, five e_2.a calls with null arguments decide the result.
        return e_2.a(null, null) && e_2.a(null, null) && e_2.a(null, null) && e_2.a(null, null) && e_2.a(null, null);
    }


    @Override
    public final int hashCode() {
        // Slot types line up with the field declaration order, with booleans at 0, 1, 3 and 4 and
        // references elsewhere. Every slot holds a constant, so the array is identical for every
        // instance before e_2.b combines it.
        Object[] objArr = new Object[9];
        Boolean bool = Boolean.FALSE;
        objArr[0] = bool;
        objArr[1] = bool;
        objArr[2] = null;
        objArr[3] = bool;
        objArr[4] = bool;
        objArr[5] = null;
        objArr[6] = null;
        objArr[7] = null;
        objArr[8] = null;
        return e_2.b(objArr);
    }

}
