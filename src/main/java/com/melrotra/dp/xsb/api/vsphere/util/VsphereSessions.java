/*
 * Caches one VsphereClient per vSphere id in a ConcurrentHashMap, so threads can look up, add and
 * remove sessions without extra locking; get returns null for unknown ids, and put replaces an
 * existing client.
 */
package com.melrotra.dp.xsb.api.vsphere.util;

import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VsphereSessions {

	private Map<String, VsphereClient> sessions;

	public VsphereSessions() {
		sessions = new ConcurrentHashMap<String, VsphereClient>();
	}

	public VsphereClient get(String vsphereId) {
		return sessions.get(vsphereId);
	}

	public void put(String vsphereId, VsphereClient vClient) {
		sessions.put(vsphereId, vClient);
	}

	public void remove(String vsphereId) {
		sessions.remove(vsphereId);
	}

}
