package com.melrotra.dp.xsb.commons.utility;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps node ids by IP address, so a node is found by any name that resolves to one of its
 * addresses.
 */
public class NodeIdMapper {

	private Map<String, Object> nodeMapCache = null;

	public NodeIdMapper(Map<String, Object> nameMap) {

		buildNodeMapCache(nameMap);

	}

	/*
	 * returns all IP addresses that map to the incoming node host address
	 */
	public List<String> getResolvedIps(String hostAddress) {

		List<String> ipAddresses = new ArrayList<String>();

		InetAddress[] resolvedIps;

		try {
			// A name may resolve to several addresses. An unknown host gives an empty list rather
			// than an exception, so it maps to nothing.
			resolvedIps = InetAddress.getAllByName(hostAddress);
		} catch (UnknownHostException e) {

			return ipAddresses;
		}

		for (InetAddress ia : resolvedIps) {

			ipAddresses.add(ia.getHostAddress());
		}

		return ipAddresses;
	}

	/*
	 * based on the incoming list of Id-name pairs, build a map keyed off of ip addresses
	 */

	public final void buildNodeMapCache(Map<String, Object> nameMap) {

		nodeMapCache = new HashMap<String, Object>();

		// A null map leaves an empty cache, so every lookup returns null.
		if (nameMap == null)
			return;

		for (Map.Entry<String, Object> entry : nameMap.entrySet()) {

			String nodeName = entry.getKey();

			List<String> resolvedIpAddresses = getResolvedIps(nodeName);

			for (String ipAddress : resolvedIpAddresses) {

				// Every address of a node points at its id. If two names share an address, the
				// entry iterated last wins.
				nodeMapCache.put(ipAddress, entry.getValue());
			}

		}

	}

	/*
	 * find the nodeId corresponding to the hostAddress. null if not found
	 */

	public Object nodeIdbyResolvedIP (String hostAddress){
		
		List<String> resolvedIpAddresses = getResolvedIps(hostAddress);
		
		for (String ipAddress: resolvedIpAddresses){
			
			// The first resolved address found in the cache decides the result.
			if (nodeMapCache.containsKey(ipAddress))
				return nodeMapCache.get(ipAddress);
		}
		
		
		return null;
	}

}
