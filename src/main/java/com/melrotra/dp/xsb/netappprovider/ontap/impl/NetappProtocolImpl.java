/*
 * Reports which data protocols the controller serves and on which network addresses. Both public
 * methods fetch the interface list through NetappNetInterfaces with the same context, then branch
 * on the cluster flag captured at construction. On a cluster, protocols come from each interface's
 * data-protocol list. On a non-cluster system, each interface contributes one primary address, and
 * a protocol is listed only if the cifs, iscsi or nfs status API reports it running. getProtocols
 * groups addresses by protocol, while getProtocolAddresses returns the addresses for one named
 * protocol.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.exception.NetappInvalidInputException;
import com.melrotra.dp.xsb.netappprovider.type.IpAddress;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetaddr;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSimpleProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import netapp.manage.NaElement;

public class NetappProtocolImpl {
	private NetappSessionImpl session;
	private NetappProvCtx ctx;
	/**
	 * The cluster flag is read once in the constructor and then decides the branch in both public
	 * methods.
	 */
	private boolean isCluster;

	public NetappProtocolImpl(NetappProvCtx ctx) {
		this.session = (NetappSessionImpl) ctx.getSession();
		this.ctx = ctx;
		isCluster = session.isCluster();
	}
	
	/**
	 * Returns an empty array, never null, when no protocol has any address.
	 */
	public NetappSimpleProtocol[] getProtocols() {
		NetappSimpleProtocol [] protocols = new NetappSimpleProtocol[0];
		NetappNetInterfaces interfaceImpl = new NetappNetInterfaces(ctx);
		NetappNetInterface[] interfaces = interfaceImpl.getNetInterfaces();
		if (isCluster) {
			Map<String, ArrayList<NetappNetaddr>> proto_map = new HashMap<String, ArrayList<NetappNetaddr>>();
			for (NetappNetInterface netif : interfaces) {
				NetappNetInterface.ClusterNetworkInterfaceInfo cnetif = netif.getClusterNetInterface();
				String[] protos = cnetif.getDataProtocols();
				// The address object is built once per interface before the protocol loop, so an
				// interface serving both nfs and cifs puts the same NetappNetaddr instance into
				// both lists.
				NetappNetaddr addr = new NetappNetaddr();
				addr.setAddress(cnetif.getAddress());
				addr.setFamily(cnetif.getAddressFamily());
				addr.setStatus(cnetif.getAdministrativeStatus());
				for (String proto : protos) {
					// "none" marks an interface with no data protocol and produces no map entry.
					if (proto.equals("none")) {
						continue;
					}
					ArrayList<NetappNetaddr> arrAddr = proto_map.get(proto);
					if (arrAddr == null) {
						arrAddr = new ArrayList<NetappNetaddr>();
						proto_map.put(proto, arrAddr);
					}
					arrAddr.add(addr);
				}
			}
			int cnt = proto_map.size();
			if (cnt > 0) {
				protocols = new NetappSimpleProtocol[cnt];
				int i = 0;
				// The output order follows HashMap iteration, so protocol order is not predictable
				// between calls.
				for (Map.Entry<String, ArrayList<NetappNetaddr>> item : proto_map.entrySet()) {
					NetappSimpleProtocol protocol = new NetappSimpleProtocol();
					protocol.setProtocol(item.getKey());
					ArrayList<NetappNetaddr> addrs = item.getValue();
					protocol.setNet(addrs.toArray(new NetappNetaddr[addrs.size()]));
					protocols[i++] = protocol;
				}
			}
		} else {
			ArrayList<NetappNetaddr> arrAddr = new ArrayList<NetappNetaddr>();
			for (NetappNetInterface netif : interfaces) {
				NetappNetInterface.NetworkInterfaceInfo netInfo = netif.getNetInterface();
				NetappNetaddr addr = new NetappNetaddr();
				IpAddress v4primary = netInfo.getV4Primary();
				IpAddress v6primary = netInfo.getV6Primary();
				IpAddress primary = netInfo.getPrimary();
				// Prefers the IPv4 primary, then the IPv6 primary, then the generic primary, which
				// is labelled ipv4. An interface with only a v6 primary gives family "ipv6", and
				// one with none of the three is skipped.
				if (v4primary != null) {
					addr.setAddress(v4primary.getAddress());
					addr.setFamily("ipv4");
				} else if (v6primary != null) {
					addr.setAddress(v6primary.getAddress());
					addr.setFamily("ipv6");
				} else if (primary != null) {
					addr.setAddress(primary.getAddress());
					addr.setFamily("ipv4");
				} else {
					continue;
				}
				arrAddr.add(addr);
			}
			int cnt = arrAddr.size();
			// The service status APIs are called only when at least one address was found. Each
			// running protocol, checked in the order cifs, iscsi, nfs, shares the same addrs
			// array.
			if (cnt > 0) {
				NetappNetaddr[] addrs = arrAddr.toArray(new NetappNetaddr[cnt]);
				ArrayList<NetappSimpleProtocol> arrProtocol = new ArrayList<NetappSimpleProtocol>();
				if (checkCifsStatus()) {
					NetappSimpleProtocol protocol = new NetappSimpleProtocol();
					protocol.setProtocol("cifs");
					protocol.setNet(addrs);
					arrProtocol.add(protocol);
				}
				if (checkIscsiStatus()) {
					NetappSimpleProtocol protocol = new NetappSimpleProtocol();
					protocol.setProtocol("iscsi");
					protocol.setNet(addrs);
					arrProtocol.add(protocol);
				}
				if (checkNfsStatus()) {
					NetappSimpleProtocol protocol = new NetappSimpleProtocol();
					protocol.setProtocol("nfs");
					protocol.setNet(addrs);
					arrProtocol.add(protocol);
				}
				int total = arrProtocol.size();
				if (total > 0) {
					protocols = arrProtocol.toArray(new NetappSimpleProtocol [total]);
				}
			}
		}
		return protocols;
	}

	/**
	 * On a cluster the name must match a data protocol exactly, including case, and the inner
	 * break keeps each interface to at most one address. Off a cluster, cifs, iscsi and nfs are
	 * accepted in any case, and any other name throws NetappInvalidInputException after the
	 * interfaces have already been fetched.
	 */
	public NetappNetaddr[] getProtocolAddresses(String protocol) {
		NetappNetaddr[] addrs = new NetappNetaddr[0];
		NetappNetInterfaces interfaceImpl = new NetappNetInterfaces(ctx);
		NetappNetInterface[] interfaces = interfaceImpl.getNetInterfaces();
		if (isCluster) {
			ArrayList<NetappNetaddr> arrAddr = new ArrayList<NetappNetaddr>();
			for (NetappNetInterface netif : interfaces) {
				NetappNetInterface.ClusterNetworkInterfaceInfo cnetif = netif.getClusterNetInterface();
				String[] protos = cnetif.getDataProtocols();
				for ( String proto : protos) {
					if (proto.equals(protocol)) {
						NetappNetaddr addr = new NetappNetaddr();
						addr.setAddress(cnetif.getAddress());
						addr.setFamily(cnetif.getAddressFamily());
						addr.setStatus(cnetif.getAdministrativeStatus());
						arrAddr.add(addr);
						break;
					}
				}
			}
			int cnt = arrAddr.size();
			if (cnt > 0) {
				addrs = arrAddr.toArray(new NetappNetaddr[cnt]);
			}
		} else {
			boolean flag;
			if (protocol.equalsIgnoreCase("cifs")) {
				flag = checkCifsStatus();
			} else if (protocol.equalsIgnoreCase("iscsi")) {
				flag = checkIscsiStatus();
			} else if (protocol.equalsIgnoreCase("nfs")) {
				flag = checkNfsStatus();
			} else {
				throw new NetappInvalidInputException();
			}
			// If the service is not running, the result is empty even when the interfaces have
			// addresses.
			if (flag) {
				ArrayList<NetappNetaddr> arrAddr = new ArrayList<NetappNetaddr>();
				for (NetappNetInterface netif : interfaces) {
					NetappNetInterface.NetworkInterfaceInfo netInfo = netif.getNetInterface();
					NetappNetaddr addr = new NetappNetaddr();
					IpAddress v4primary = netInfo.getV4Primary();
					IpAddress v6primary = netInfo.getV6Primary();
					IpAddress primary = netInfo.getPrimary();
					if (v4primary != null) {
						addr.setAddress(v4primary.getAddress());
						addr.setFamily("ipv4");
					} else if (v6primary != null) {
						addr.setAddress(v6primary.getAddress());
						addr.setFamily("ipv6");
					} else if (primary != null) {
						addr.setAddress(primary.getAddress());
						addr.setFamily("ipv4");
					} else {
						continue;
					}
					arrAddr.add(addr);
				}
				int cnt = arrAddr.size();
				if (cnt > 0) {
					addrs = arrAddr.toArray(new NetappNetaddr[cnt]);
				}
			}
		}
		return addrs;
	}

	private boolean checkCifsStatus() {
		NaElement cmd = new NaElement("cifs-status");
		NaElement xout = session.callAPI(cmd);
		String cifs_status = xout.getChildContent("status");
		// Only a "status" child equal to "started", ignoring case, counts as running; a missing
		// child gives false.
		if (cifs_status != null && cifs_status.equalsIgnoreCase("started")) {
			return true;
		}
		return false;
	}

	private boolean checkIscsiStatus() {
		NaElement cmd = new NaElement("iscsi-service-status");
		NaElement xout = session.callAPI(cmd);
		String available = xout.getChildContent("is-available");
		// Boolean.valueOf is true only for "true" in any case, so values such as "yes" or "1"
		// count as unavailable.
		if (available != null && Boolean.valueOf(available)) {
			return true;
		}
		return false;
	}

	private boolean checkNfsStatus() {
		NaElement cmd = new NaElement("nfs-status");
		NaElement xout = session.callAPI(cmd);
		String enabled = xout.getChildContent("is-enabled");
		if (enabled != null && Boolean.valueOf(enabled)) {
			return true;
		}
		return false;
	}
}
