/*
 * Sends activity lifecycle, back-press and permission-result events to a list of registered
 * callbacks. Each event reaches only the callbacks that implement the matching interface, which is
 * found by instanceof checks. Every dispatch copies the listener list into a scratch list taken
 * from a small pool, iterates that copy, then clears the list and returns it to the pool. Back
 * presses go newest-first and stop reaching listeners once one consumes the press. All other
 * events go to every matching listener in registration order.
 */
package app.support;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ActivityLifecycleDispatcher {
    /**
     * Package-private, so instances come from inside app.support, as BaseActivity creates one per
     * activity.
     */
    ActivityLifecycleDispatcher() {
    }

    /**
     * Callbacks in registration order. Duplicates are kept, so a callback added twice receives
     * each event twice.
     */
    private final List listeners = new ArrayList();
    /**
     * Spare scratch lists reused across dispatches. recycleList keeps at most two of them.
     */
    private final List listPool = new ArrayList();

    /**
     * Clearing first means pooled lists hold no callback references. Once two spares are pooled,
     * further lists are dropped for garbage collection.
     */
    private void recycleList(List items) {
        items.clear();
        if (listPool.size() < 2) {
            listPool.add(items);
        }
    }

    /**
     * Always hands back an empty list, which is removed from the pool. A dispatch triggered from
     * inside another dispatch therefore gets a separate list.
     */
    private List obtainList() {
        if (listPool.isEmpty()) {
            listPool.add(new ArrayList());
        }
        return (List) listPool.remove(0);
    }

    /**
     * Returns null instead of throwing for callbacks that lack the interface, so the dispatch
     * loops just skip them; the two helpers below work the same way.
     */
    private ActivityCallbacks asActivityCallback(LifecycleCallback lifecycleCallback) {
        return lifecycleCallback instanceof ActivityCallbacks ? (ActivityCallbacks) lifecycleCallback : null;
    }

    private BackPressedListener asBackPressedListener(LifecycleCallback lifecycleCallback) {
        return lifecycleCallback instanceof BackPressedListener ? (BackPressedListener) lifecycleCallback : null;
    }

    private PermissionResultListener asPermissionListener(LifecycleCallback lifecycleCallback) {
        return lifecycleCallback instanceof PermissionResultListener ? (PermissionResultListener) lifecycleCallback : null;
    }

    /**
     * Null or empty arguments are ignored. A null element inside the array is still added, and the
     * instanceof checks skip it later.
     */
    public void addListeners(LifecycleCallback... callbacks) {
        if (callbacks != null && callbacks.length > 0) {
            listeners.addAll(Arrays.asList(callbacks));
        }
    }

    /**
     * Example: with listeners A, B and C registered in that order, all handling back presses, C is
     * asked first. If C returns true, A and B are not called and true is returned. The result is
     * false when nobody consumes the press or no listeners are registered.
     */
    boolean dispatchBackPressed(Activity activity) {
        boolean consumed = false;
        List arrayListObtainList = obtainList();
        arrayListObtainList.addAll(listeners);
        // Reversing the copy gives the most recently added listener the first chance at the press.
        Collections.reverse(arrayListObtainList);
        Iterator it = arrayListObtainList.iterator();
        while (it.hasNext()) {
            BackPressedListener listener = asBackPressedListener((LifecycleCallback) it.next());
            // After a listener consumes the press, the loop still walks the rest of the list but
            // calls no one else.
            if (listener != null && !consumed) {
                consumed = listener.onBackPressed(activity);
            }
        }
        recycleList(arrayListObtainList);
        return consumed;
    }

    /**
     * The bundle is passed through unchanged, so listeners see null on a fresh creation just as
     * the activity does.
     */
    void dispatchCreate(Activity activity, Bundle bundle) {
        List arrayListObtainList = obtainList();
        // Iterating a copy lets a callback add or remove listeners during dispatch without a
        // ConcurrentModificationException. Such changes take effect from the next event.
        arrayListObtainList.addAll(listeners);
        Iterator it = arrayListObtainList.iterator();
        while (it.hasNext()) {
            ActivityCallbacks callback = asActivityCallback((LifecycleCallback) it.next());
            if (callback != null) {
                callback.onCreate(activity, bundle);
            }
        }
        recycleList(arrayListObtainList);
    }

    void dispatchDestroy(Activity activity) {
        List arrayListObtainList = obtainList();
        arrayListObtainList.addAll(listeners);
        Iterator it = arrayListObtainList.iterator();
        while (it.hasNext()) {
            ActivityCallbacks callback = asActivityCallback((LifecycleCallback) it.next());
            if (callback != null) {
                callback.onDestroy(activity);
            }
        }
        recycleList(arrayListObtainList);
    }

    void dispatchPause(Activity activity) {
        List arrayListObtainList = obtainList();
        arrayListObtainList.addAll(listeners);
        Iterator it = arrayListObtainList.iterator();
        while (it.hasNext()) {
            ActivityCallbacks callback = asActivityCallback((LifecycleCallback) it.next());
            if (callback != null) {
                callback.onPause(activity);
            }
        }
        recycleList(arrayListObtainList);
    }

    /**
     * Every listener gets the same array instances, so a listener that modifies them changes what
     * later listeners see.
     */
    void dispatchRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List arrayListObtainList = obtainList();
        arrayListObtainList.addAll(listeners);
        Iterator it = arrayListObtainList.iterator();
        while (it.hasNext()) {
            PermissionResultListener listener = asPermissionListener((LifecycleCallback) it.next());
            if (listener != null) {
                listener.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }
        recycleList(arrayListObtainList);
    }

    void dispatchRestart(Activity activity) {
        List arrayListObtainList = obtainList();
        arrayListObtainList.addAll(listeners);
        Iterator it = arrayListObtainList.iterator();
        while (it.hasNext()) {
            ActivityCallbacks callback = asActivityCallback((LifecycleCallback) it.next());
            if (callback != null) {
                callback.onRestart(activity);
            }
        }
        recycleList(arrayListObtainList);
    }

    void dispatchResume(Activity activity) {
        List arrayListObtainList = obtainList();
        arrayListObtainList.addAll(listeners);
        Iterator it = arrayListObtainList.iterator();
        while (it.hasNext()) {
            ActivityCallbacks callback = asActivityCallback((LifecycleCallback) it.next());
            if (callback != null) {
                callback.onResume(activity);
            }
        }
        recycleList(arrayListObtainList);
    }

    void dispatchStart(Activity activity) {
        List arrayListObtainList = obtainList();
        arrayListObtainList.addAll(listeners);
        Iterator it = arrayListObtainList.iterator();
        while (it.hasNext()) {
            ActivityCallbacks callback = asActivityCallback((LifecycleCallback) it.next());
            if (callback != null) {
                callback.onStart(activity);
            }
        }
        recycleList(arrayListObtainList);
    }

    void dispatchStop(Activity activity) {
        List arrayListObtainList = obtainList();
        arrayListObtainList.addAll(listeners);
        Iterator it = arrayListObtainList.iterator();
        while (it.hasNext()) {
            ActivityCallbacks callback = asActivityCallback((LifecycleCallback) it.next());
            if (callback != null) {
                callback.onStop(activity);
            }
        }
        recycleList(arrayListObtainList);
    }

    /**
     * Removes only the first occurrence of each argument, so a callback added twice stays
     * registered once. Arguments that were never added change nothing.
     */
    public void removeListeners(LifecycleCallback... callbacks) {
        if (callbacks != null && callbacks.length > 0) {
            for (LifecycleCallback lifecycleCallback : callbacks) {
                listeners.remove(lifecycleCallback);
            }
        }
    }
}
