package app.core;

import android.text.TextUtils;

import java.util.Hashtable;
import java.util.Map;

/**
 * Hashtable-backed store shared through AppController.cache.
 */
public class ObjectCache {

    private final Map store = new Hashtable();

    /** Store an object under a key; empty keys and null objects are ignored. */
    public void put(String key, Object obj) {
        if(TextUtils.isEmpty(key)) return;
        if(obj==null) return;
        store.put(key, obj);
    }

    /** Retrieve and remove the object for a key. */
    public Object take(String key) {
        return fetch(key, true);
    }

    /** Retrieve the object for a key, removing it when delete is set. */
    public Object fetch(String key, boolean delete) {
        if(TextUtils.isEmpty(key)) return null;
        Object o = delete ? store.remove(key) : store.get(key);
        if(o==null) return null;
        return o;
    }
}
