package app.coroutines;

public abstract class ExceptionHelper {


    /**
     * 예외의 소유자가 주어진 값과 다르면 그 예외를 다시 던집니다.
     * @param exception 검사할 예외
     * @param owner expected
     */
    public static final void rethrowUnlessMatching(AbortException exception, e4.c_2 owner) {
        // Reference comparison: only the same owner object counts as a match, and then the method
        // returns normally.
        if (exception.owner != owner) {
            throw exception;
        }
    }


}
