package app.signin;

/**
 * 로그인 클라이언트. {@link N1.a_2.f_2} 확장.
 */
public interface SignInCallbacks extends N1.a_2.f_2 {

    /**
     * Starts sign-in; the result is delivered separately through onResponse.
     */
    void signIn();

    /**
     * 로그인 응답을 받을 때 호출.
     */
    void onResponse(g2.c_2 response);

}
