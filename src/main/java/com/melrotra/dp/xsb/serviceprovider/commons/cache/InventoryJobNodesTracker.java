/*
 * Declares how provider nodes are added to and removed from the cache of nodes being inventoried.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.cache;

public interface InventoryJobNodesTracker {

  public ProviderNodeInfo addNodeToInventoryCache(ProviderNodeInfo node);
  public void removeNodeFromInventoryCache(String inventoryType,String sourceId,String sourceName);
}
