/*
 * Stateless singleton I3.d_2 whose getContext always returns the fixed I3.h_2.o and whose h
 * discards its argument.
 */
package app.coroutines;

final class EmptyContext implements I3.d_2 {

    public static final EmptyContext INSTANCE = new EmptyContext();

    private static final I3.g_2 CONTEXT = I3.h_2.o;

    private EmptyContext() {
    }

    @Override
    public I3.g_2 getContext() {
        return CONTEXT;
    }

    @Override
    public void h(Object result) {
    }

}
