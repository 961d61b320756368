/*
 * Builds an x_2 store from four providers. get resolves the context, event store, config and clock
 * in that order and passes them to provideStore. provideStore calls StoreModule.createStore and
 * routes the result through c1.d_2.d.
 */
package app.transport;

import E3.a_2;

import android.content.Context;

import c1.b_2;

import h1.x_2;

public final class StoreFactory implements b_2 {

    private final a_2 contextProvider;
    private final a_2 eventStoreProvider;
    private final a_2 configProvider;
    private final a_2 clockProvider;


    public StoreFactory(a_2 contextProvider, a_2 eventStoreProvider, a_2 configProvider, a_2 clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }


    public static StoreFactory create(a_2 contextProvider, a_2 eventStoreProvider, a_2 configProvider,
                                      a_2 clockProvider) {
        return new StoreFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
    }


    /**
     * Usable without providers. The value from c1.d_2.d is cast to x_2, so any other type throws
     * ClassCastException.
     */
    public static x_2 provideStore(Context context, i1.d_2 eventStore, h1.f_2 config, k1.a_2 clock) {
        return (x_2) c1.d_2.d(StoreModule.createStore(context, eventStore, config, clock));
    }


    @Override
    public x_2 get() {
        return provideStore(
                (Context) this.contextProvider.get(),
                (i1.d_2) this.eventStoreProvider.get(),
                (h1.f_2) this.configProvider.get(),
                (k1.a_2) this.clockProvider.get()
        );
    }


}
