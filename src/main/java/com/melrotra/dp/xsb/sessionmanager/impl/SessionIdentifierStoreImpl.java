/*
 * Holds one session's ID and a map of its named properties. Every property access is synchronized
 * on the store, so threads reading and writing the same session see consistent values.
 */
package com.melrotra.dp.xsb.sessionmanager.impl;

import com.melrotra.dp.xsb.sessionmanager.SessionIdentifierStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SessionIdentifierStoreImpl implements SessionIdentifierStore {

    private static final long serialVersionUID = -3204110104427272234L;
    private String sessionID = null;
    private Map<String, Object> hMap = new HashMap<String, Object>();

    public SessionIdentifierStoreImpl(String id) {
        sessionID = id;
    }

    public String getID() {
        return sessionID;
    }

    public synchronized void setProperty(String key, Object o) {
        // A null key is silently dropped: nothing is stored and no error is raised.
        if (key == null) {
            return;
        }
        hMap.put(key, o);
    }

    public synchronized Object getProperty(String key) {
        // A null key returns null, which is the key itself, without querying the map.
        if (key == null) {
            return key;
        }
        return hMap.get(key);
    }

    public synchronized String[] getKeys() {
        // The keys are copied into a new array under the lock, so later puts do not change the
        // array the caller holds.
        Set<String> keySet = hMap.keySet();
        return keySet.toArray(new String[keySet.size()]);
    }
}
