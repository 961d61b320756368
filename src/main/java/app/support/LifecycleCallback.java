package app.support;

/**
 * Marks a listener that an activity's {@link ActivityLifecycleDispatcher} can hold.
 */
public interface LifecycleCallback {
}
