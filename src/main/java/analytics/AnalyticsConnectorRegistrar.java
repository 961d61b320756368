/*
 * Connects the app's event logging and listener registration to an analytics connector that
 * becomes available only after construction. Until the RolloutsSource delivers it, events go to
 * the injected logger and listeners go to the injected registry. While that registry is the no-op
 * one, listeners are also queued. Once a listener is accepted under the "clx" or "crash" origin,
 * the queued listeners move into a CompositeAnalyticsListener that becomes the registry, and a
 * TimeoutEventLogger becomes the logger. The objects returned by getEventLogger and createListener
 * read the current fields on each call, so they keep working across that swap.
 */
package analytics;

import O2.Deferred;
import O2.RolloutsSource;
import analytics.bridge.AnalyticsConnector;
import android.os.Bundle;
import app.session.SessionLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import u2.AnalyticsConnectorAdapter;
import u2.CompositeAnalyticsListener;
import u2.EventLogger;
import u2.NoOpEventLogger;
import u2.TimeoutEventLogger;
import v2.AnalyticsListener;
import v2.ListenerRegistry;
import v2.NoOpListenerRegistry;

/** Registers/adapts AnalyticsConnector and holds event logging/listener registry. */
public class AnalyticsConnectorRegistrar {
  private final RolloutsSource analyticsConnector;
  private volatile ListenerRegistry listener;
  /**
   * Listeners added while the no-op registry is in place, so they can be copied into the composite
   * once the connector registers.
   */
  private final List pendingListeners;
  /**
   * Volatile because logEvent reads this without the lock while registerAnalyticsListener replaces
   * it under the lock.
   */
  private volatile EventLogger eventLogger;

  public AnalyticsConnectorRegistrar(RolloutsSource analyticsConnector) {
    this(analyticsConnector, new NoOpListenerRegistry(), new NoOpEventLogger());
  }

  public AnalyticsConnectorRegistrar(
      RolloutsSource analyticsConnector,
      ListenerRegistry listener,
      EventLogger eventLogger) {
    this.analyticsConnector = analyticsConnector;
    this.listener = listener;
    this.pendingListeners = new ArrayList();
    this.eventLogger = eventLogger;

    subscribeWhenAvailable();
  }

  /** Subscribe to AnalyticsConnector when it becomes available. */
  private void subscribeWhenAvailable() {
    analyticsConnector.whenAvailable(
        connector -> {
          registerAnalyticsListener(connector);
        });
  }

  private void logEvent(String name, Bundle params) {
    eventLogger.logEvent(name, params);
  }

  /**
   * The check and the register share one lock with the swap in registerAnalyticsListener, so a
   * listener can't slip in between a no-op check and the replacement and get lost.
   */
  private void addListener(AnalyticsListener listenerObj) {
    synchronized (this) {
      if (listener instanceof NoOpListenerRegistry) {
        pendingListeners.add(listenerObj);
      }
      listener.register(listenerObj);
    }
  }

  private void registerAnalyticsListener(Deferred connector) {
    SessionLogger.getInstance().info("AnalyticsConnector now available.");
    AnalyticsConnector connectorImpl = (AnalyticsConnector) connector.get();
    AnalyticsConnectorAdapter adapter = new AnalyticsConnectorAdapter(connectorImpl);
    CrashlyticsListener crashlyticsListener = new CrashlyticsListener();
    AnalyticsConnector.ListenerRegistration registration =
        tryRegisterCrashlyticsListener(connectorImpl, crashlyticsListener);
    // Null means neither origin accepted the listener, so the injected registry and logger stay in
    // place and queued listeners are never moved.
    if (registration != null) {
      SessionLogger.getInstance().info("Registered Firebase Analytics listener.");
      CompositeAnalyticsListener listenerComposite = new CompositeAnalyticsListener();
      TimeoutEventLogger timeoutLogger =
          new TimeoutEventLogger(adapter, 500, TimeUnit.MILLISECONDS);
      // Copying the queue and replacing both fields under the same lock as addListener means every
      // listener added before the swap lands in the composite, and any later one goes straight to
      // it.
      synchronized (this) {
        for (AnalyticsListener pendingListener : (List<AnalyticsListener>) pendingListeners) {
          listenerComposite.register(pendingListener);
        }
        crashlyticsListener.setDelegate(listenerComposite);
        crashlyticsListener.setTimeoutHandler(timeoutLogger);
        listener = listenerComposite;
        eventLogger = timeoutLogger;
      }
    } else {
      SessionLogger.getInstance()
          .warn(
              "Could not register Firebase Analytics listener; a listener is already registered.");
    }
  }

  // Tries the "clx" origin first, then "crash"; returns the registration or null.
  private static AnalyticsConnector.ListenerRegistration tryRegisterCrashlyticsListener(
      AnalyticsConnector connector, CrashlyticsListener listener) {
    AnalyticsConnector.ListenerRegistration registration =
        connector.registerListener("clx", listener);
    if (registration == null) {
      SessionLogger.getInstance()
          .info("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      registration = connector.registerListener("crash", listener);
      if (registration != null) {
        SessionLogger.getInstance()
            .warn(
                "A new version of the Google Analytics for Firebase SDK is now available."
                    + " For improved performance and compatibility with Crashlytics, please update"
                    + " to the latest version.");
      }
    }

    return registration;
  }

  /**
   * Returns a method reference rather than the field itself, so callers always reach whichever
   * logger is current, including after the swap.
   */
  public EventLogger getEventLogger() {
    return this::logEvent;
  }

  /**
   * Each registry handed out routes through addListener, so listeners registered before the
   * connector arrives are still queued.
   */
  public ListenerRegistry createListener() {
    return this::addListener;
  }
}
