package app.bus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's event bus: keeps the listeners and delivers events and ready notices to them on the
 * main thread.
 */
public class BusManager {

    protected Context appContext;

    private final List<BusListener> listeners = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void addListener(BusListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(BusListener listener) {
        listeners.remove(listener);
    }

    public List getListeners() {
        return listeners;
    }

    /** Runs the task on the main thread. */
    public void post(Runnable task) {
        mainHandler.post(task);
    }

    /** Delivers the event to every listener, on the main thread. */
    public void post(BusEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (BusListener listener : listeners) listener.onEvent(event);
        } else {
            post(() -> post(event));
        }
    }

    protected void notifyReady() {
        for (BusListener listener : listeners) listener.onReady();
    }
}
