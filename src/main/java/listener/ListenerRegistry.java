package listener;

import java.util.List;

/**
 * A list of listeners.
 */
public interface ListenerRegistry {

    void add(Object listener);

    void remove(Object listener);

    /** A copy, so a listener may remove itself while the list is walked. */
    List getAll();
}
