/*
 * Works out which destination storage servers are replication partners of a source server and
 * groups them by partner key. isPartner resolves each partner's address to an IP, using DNS when
 * it is not dotted IPv4 text. It compares that IP with the destination's interface addresses, and
 * on a match it records the destination under the partner's key.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageNetInterface;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageReplicaPartner;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobStorageServerInfo {
	private static final Logger logger = LoggerFactory
			.getLogger(JobStorageServerInfo.class);
	// protecion server identifier
	String sourceServerId;
	// source storage server object
	StorageServer sourceServer;
	// storage server replication partner
	StorageReplicaPartner[] storagePartners;
	// key is partner info key, value is set of destination servers
	Map<String, Set<StorageServer>> partnerServersMap = new HashMap<String, Set<StorageServer>>();

	public boolean isPartner(StorageReplicaPartner[] partners,
			StorageNetInterface[] netInterfaces, StorageServer destServer) {
		// An empty partner list returns false. The first partner whose IP equals an interface IP,
		// ignoring case, wins, and later partners are not checked.
		for (StorageReplicaPartner partner : partners) {
			try {
				String partnerIP = getPartnerIP(partner);
				// A failure reading the interfaces abandons this partner's comparisons and moves
				// on to the next partner.
				try {
					for (StorageNetInterface netInterface : netInterfaces) {
						if (partnerIP.equalsIgnoreCase(netInterface
								.getIpAddress())) {
							insertServerPartnerMap(partner, destServer);
							return true;
						}
					}
				} catch (StorageConnectionException
						| StorageNetInterfaceGetException e) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.UNABLE_DETERMINE_INTERFACES,
							new Object[] { e.getMessage() });
					continue;
				}

			} catch (UnknownHostException e) {
				// A partner address that DNS cannot resolve is logged with its exception and
				// skipped.
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.UNABLE_GET_IP_ADDRESS.toString(),
						new Object[] { e.getMessage(), e });
				continue;
			}
		}
		return false;
	}

	private String getPartnerIP(StorageReplicaPartner partner)
			throws UnknownHostException {
		String partnerIP;
		// Dotted IPv4 text is used as is; anything else, such as a host name, goes through DNS
		// resolution.
		if (!isIP(partner.getAddress())) {
			partnerIP = getIPfromDNS(partner.getAddress());
		} else {
			partnerIP = partner.getAddress();
		}
		return partnerIP;
	}

	private String getIPfromDNS(String dns) throws UnknownHostException {
		InetAddress inetHost = InetAddress.getByName(dns);
		return inetHost.getHostAddress();
	}

	private boolean isIP(String ip) {
		try {
			if (ip == null || ip.isEmpty()) {
				return false;
			}

			String[] parts = ip.split("\\.");
			if (parts.length != 4) {
				return false;
			}

			for (String s : parts) {
				int i = Integer.parseInt(s);
				if ((i < 0) || (i > 255)) {
					return false;
				}
			}
			// This check is needed because split drops trailing empty strings, so "10.0.0.1."
			// still yields four parts.
			if (ip.endsWith(".")) {
				return false;
			}

			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	private void insertServerPartnerMap(StorageReplicaPartner partner,
			StorageServer destServer) {
		// Only keys already in the map are updated. A key that is absent records nothing, and a
		// key mapped to null gets a new set.
		if (partnerServersMap.containsKey(partner.getKey())) {
			if (null != partnerServersMap.get(partner.getKey())) {
				Set<StorageServer> partnerServers = partnerServersMap
						.get(partner.getKey());
				partnerServers.add(destServer);
				partnerServersMap.put(partner.getKey(), partnerServers);
			} else {
				Set<StorageServer> partnerServers = new HashSet<StorageServer>();
				partnerServers.add(destServer);
				partnerServersMap.put(partner.getKey(), partnerServers);
			}
		}
	}
}
