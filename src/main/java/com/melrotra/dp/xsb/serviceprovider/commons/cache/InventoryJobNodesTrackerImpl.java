/*
 * Keeps one ProviderNodeInfo per "inventoryType.providerId" key in a HashMap. Both methods take
 * the instance lock, so adds and removes from concurrent jobs run one at a time. Adding a key that
 * is already present keeps the first entry, marks it as not new and returns it. A caller can
 * therefore spot a duplicate when isNew() on the returned node is false.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.cache;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class InventoryJobNodesTrackerImpl implements InventoryJobNodesTracker {
  
	/**
	 * Read and written here only inside the synchronized methods; the plain HashMap depends on
	 * that lock.
	 */
	Map<String, ProviderNodeInfo> inventoryNodeCache = new HashMap<>();

	private final static Logger logger = LoggerFactory.getLogger(InventoryJobNodesTrackerImpl.class);
	private static final String format = "%s.%s";
	
	@Override
	public synchronized ProviderNodeInfo addNodeToInventoryCache(ProviderNodeInfo providernodeInfo) {
		
		String key = providernodeInfo.getKey();
		if (inventoryNodeCache.containsKey(key)) {
        	LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SERVER_IS_ALREADY_BEING_INVENTORIED.toString(),
                    new Object[]{providernodeInfo.getProviderName(), providernodeInfo.getInventoryType()});
        	// The stored entry is flagged, not the argument, so the caller's own object still
        	// reports isNew() as true.
        	inventoryNodeCache.get(key).setIsNew(false);
        } 
		else {
			inventoryNodeCache.put(key, providernodeInfo);
			logger.info(providernodeInfo.getProviderName() + " " + providernodeInfo.getInventoryType() +" server has been added to the tracker");
		}
		// Returns the stored entry in both branches: the argument when newly added, the earlier
		// node otherwise.
		return inventoryNodeCache.get(key);
	}

	@Override
	public synchronized void removeNodeFromInventoryCache(String inventoryType,String sourceId,String sourceName) {
		// Built the same way as ProviderNodeInfo.getKey, so removal finds what add stored; for
		// example type "vm" and id "7" give "vm.7".
		String key = String.format(format, inventoryType, sourceId);
		if (inventoryNodeCache.containsKey(key)) {
			ProviderNodeInfo providernodeInfo=inventoryNodeCache.get(key);
			inventoryNodeCache.remove(key);
			logger.info(providernodeInfo.getProviderName() + " " + providernodeInfo.getInventoryType() +" server has been removed from tracker");
        } 
		else {
			logger.info(sourceName + " is not being tracked currently. There is nothing to remove.");
        }
	}
}
