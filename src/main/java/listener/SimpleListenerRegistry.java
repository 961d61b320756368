/*
 * Keeps listeners in the order they were added; add skips null and any listener already present by
 * equals, so each is held once.
 */
package listener;

import java.util.ArrayList;
import java.util.List;

public class SimpleListenerRegistry implements ListenerRegistry {

    private final List<Object> listeners = new ArrayList<>();

    @Override
    public void add(Object listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void remove(Object listener) {
        listeners.remove(listener);
    }

    @Override
    public List getAll() {
        // Returns a new list on each call.
        return new ArrayList<>(listeners);
    }
}
