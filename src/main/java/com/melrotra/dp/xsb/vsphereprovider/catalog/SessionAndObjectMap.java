package com.melrotra.dp.xsb.vsphereprovider.catalog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to build a mapping between sessionId and resources.
 *
 */
public class SessionAndObjectMap {

  private Map<String, Set<String>> map;

  public SessionAndObjectMap() {
    map = new HashMap<String, Set<String>>();
  }

  /**
   * Puts new object to map
   * @param sessionId
   * @param objectId
   */
  public void put(String sessionId, String objectId) {
    // The set for a session is created on first put, so a stored key never maps to null; a
    // repeated objectId is kept once.
    Set<String> session = map.get(sessionId);
    if (session == null) {
      session = new HashSet<String>();
      map.put(sessionId, session);
    }
    session.add(objectId);
  }

  /**
   * Returns all sessionIds
   * @return
   */
  public Set<String> getSessionIds() {
    // Live key view of the map, not a copy.
    return map.keySet();
  }

  /**
   * Returns all objectIds
   * @return
   */
  public Set<String> getObjectIds() {
    // A new set each call; an objectId found under several sessions appears once.
    Set<String> ids = new HashSet<String>();
    for (Set<String> value : map.values()) {
      ids.addAll(value);
    }
    return ids;
  }

  /**
   * Returns all objectIds for given sessionId
   * @param sessionId
   * @return
   */
  public Set<String> getObjectIdsBySession(String sessionId) {
    // Returns the stored set itself, or null for a session never put.
    return map.get(sessionId);
  }

  /**
   * Is objectId contained by given sessionId
   * @param sessionId
   * @param objectId
   * @return
   */
  public boolean contains(String sessionId, String objectId) {
    Set<String> session = map.get(sessionId);
    if (session == null) {
      return false;
    }
    return session.contains(objectId);
  }
}
