/*
 * Wires a DefaultScheduler from five providers that create stores. Each get call reads every
 * provider again and builds a new DefaultScheduler through newSender, so calls never share a
 * scheduler.
 */
package app.transport;

import E3.a_2;

import c1.b_2;

import h1.x_2;

import java.util.concurrent.Executor;

public final class SchedulerFactory implements b_2 {

    private final a_2 executorProvider;
    private final a_2 registryProvider;
    private final a_2 storeProvider;
    private final a_2 eventStoreProvider;
    private final a_2 guardProvider;

    public SchedulerFactory(a_2 executorProvider, a_2 registryProvider, a_2 storeProvider, a_2 eventStoreProvider,
                            a_2 guardProvider) {
        this.executorProvider = executorProvider;
        this.registryProvider = registryProvider;
        this.storeProvider = storeProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
    }


    public static SchedulerFactory create(a_2 executorProvider, a_2 registryProvider, a_2 storeProvider,
                                          a_2 eventStoreProvider, a_2 guardProvider) {
        return new SchedulerFactory(executorProvider, registryProvider, storeProvider, eventStoreProvider,
                guardProvider);
    }

    /**
     * Builds the scheduler directly from dependencies that are already resolved, without going
     * through the providers.
     */
    public static DefaultScheduler newSender(Executor executor, b1.e_2 registry, x_2 store, i1.d_2 eventStore,
                                             j1.b_2 guard) {
        return new DefaultScheduler(executor, registry, store, eventStore, guard);
    }

    @Override
    public DefaultScheduler get() {
        // Provider results are cast to the parameter types in constructor order, so a provider of
        // the wrong type throws ClassCastException here.
        return newSender(
                (Executor) this.executorProvider.get(),
                (b1.e_2) this.registryProvider.get(),
                (x_2) this.storeProvider.get(),
                (i1.d_2) this.eventStoreProvider.get(),
                (j1.b_2) this.guardProvider.get()
        );
    }

}
