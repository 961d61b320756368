/*
 * Wraps an I3.g_2 so that it carries a Throwable with it. The exception sits in a public field,
 * and G, O, V and e each pass their arguments straight to the delegate and return its result
 * unchanged.
 */
package app.coroutines;

import Q3.p_2;

/**
 * 예외를 보관하고 나머지 동작은 위임 컨텍스트에 맡기는 컨텍스트.
 */
public final class ExceptionContext implements I3.g_2 {

    public final Throwable exception;
    private final I3.g_2 delegate;


    public ExceptionContext(Throwable exception, I3.g_2 delegate) {
        this.exception = exception;
        this.delegate = delegate;
    }


    @Override
    public I3.g_2 G(I3.g_2.c_2 key) {
        return this.delegate.G(key);
    }

    @Override
    public I3.g_2 O(I3.g_2 context) {
        return this.delegate.O(context);
    }


    @Override
    public Object V(Object initial, p_2 operation) {
        return this.delegate.V(initial, operation);
    }


    @Override
    public I3.g_2.b_2 e(I3.g_2.c_2 key) {
        return this.delegate.e(key);
    }

}
