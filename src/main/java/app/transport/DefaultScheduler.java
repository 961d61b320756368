/*
 * schedule hands work to the executor, which finds the backend named by context.b() and lets it
 * transform the event. The event is then recorded inside guard.g, and the outcome reaches the
 * caller through callback.a.
 */
package app.transport;

import Y0.j_2;

import a1.i_2;
import a1.p_2;
import a1.u_2;

import b1.m_2;

import h1.x_2;

import j1.b_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {

    /**
     * The logger is keyed to the u_2 class name, so warnings appear under that name.
     */
    private static final Logger LOGGER = Logger.getLogger(u_2.class.getName());

    private final Executor executor;
    private final b1.e_2 registry;
    private final x_2 store;
    private final i1.d_2 eventStore;
    private final b_2 guard;

    public DefaultScheduler(Executor executor, b1.e_2 registry, x_2 store, i1.d_2 eventStore, b_2 guard) {
        this.executor = executor;
        this.registry = registry;
        this.store = store;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    /**
     * Stores the event through eventStore.x, then calls store.b with the context and 1; it runs
     * only inside guard.g.
     */
    private Object persistEvent(p_2 context, i_2 event) {
        this.eventStore.x(context, event);
        this.store.b(context, 1);
        return null;
    }

    private void scheduleEvent(p_2 context, j_2 callback, i_2 event) {
        try {
            m_2 backend = this.registry.a(context.b());
            // An unregistered backend is reported through the callback as an
            // IllegalArgumentException instead of being thrown, and nothing is stored.
            if (backend == null) {
                String format = String.format("Transport backend '%s' is not registered", context.b());
                LOGGER.warning(format);
                callback.a(new IllegalArgumentException(format));
                return;
            }
            i_2 preparedEvent = backend.a(event);
            guard.g(() -> {
                persistEvent(context, preparedEvent);
                return null;
            });
            // Success is signalled with null. An exception from the lookup, transform or guard
            // lands in the catch and goes to the callback instead.
            callback.a(null);
        } catch (Exception exception) {
            LOGGER.warning("Error scheduling event " + exception.getMessage());
            callback.a(exception);
        }
    }

    @Override
    public void schedule(p_2 globalContext, i_2 pageContext, j_2 callback) {
        this.executor.execute(() -> scheduleEvent(globalContext, callback, pageContext));
    }

}
