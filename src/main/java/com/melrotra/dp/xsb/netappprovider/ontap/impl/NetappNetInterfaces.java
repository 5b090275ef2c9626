/*
 * Builds the list of network interfaces for the storage system behind a provisioning context.
 * getNetInterfaces returns an empty array for ZAPI 1.x below 1.10, and otherwise picks a path by
 * session type. A non-cluster session issues net-ifconfig-get once and maps each
 * interface-config-info record into a NetworkInterfaceInfo. A cluster session pages through
 * net-interface-get-iter and maps each attributes-list entry into a ClusterNetworkInterfaceInfo.
 * Each result is wrapped in a NetappNetInterface keyed by MAC address or by LIF address, and
 * entries without a key are dropped.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.netappprovider.type.IpAddress;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface.ClusterNetworkInterfaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface.NetworkInterfaceInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetappNetInterfaces {
	
	
	private NetappSessionImpl session;
	private NetappProvCtx ctx;
	private String name;
	private String volume;
	
	/**
	 * The context is kept because its count is read again during paging; the session must be a
	 * NetappSessionImpl or the cast fails.
	 */
	public NetappNetInterfaces(NetappProvCtx ctx) {
		session = (NetappSessionImpl) ctx.getSession();
		this.ctx = ctx;
		name = ctx.getName();
		volume = ctx.getVolume();
	}
	
	public NetappNetInterface[] getNetInterfaces() {
 		
 		int major = session.getZapiMajorVersion();
 		int minor = session.getZapiMinorVersion();
 		
 		// Only 1.x with minor below 10 is cut off: 1.9 returns empty, while 1.10 and 2.0 go on.
 		if ( major == 1 && minor < 10 ) {
 			return new NetappNetInterface[0];
 		}
 		
 		List<NetappNetInterface> interfaces = new ArrayList<NetappNetInterface>();
 		
 		if(!session.isCluster()) {
	 		List<NetworkInterfaceInfo> results = getInterfaceConfig();
	 		int i = 0;
	 		 for (NetworkInterfaceInfo net : results) {
	 			 NetappNetInterface nif = new NetappNetInterface();
	 			 nif.setHost(session.getHostName());
	 			 // Names combine the interface and host, e.g. interface e0a on host f1 gives
	 			 // "e0a(f1)".
	 			 nif.setName(net.getName() + "(" + session.getHostName() + ")");
	 			 // Address preference is IPv4 primary, then IPv6 primary, then the generic
	 			 // primary; if none has an address, the interface is still kept with no IP.
	 			 if(net.getV4Primary() != null && net.getV4Primary().getAddress() != null)
	 				 nif.setIpAddress(net.getV4Primary().getAddress());
	 			 else if(net.getV6Primary() != null && net.getV6Primary().getAddress() != null)
	 				 nif.setIpAddress(net.getV6Primary().getAddress());
	 			 else if(net.getPrimary() != null && net.getPrimary().getAddress() != null)
	 				 nif.setIpAddress(net.getPrimary().getAddress());
	 			 
	 			 // The MAC address is the key; an interface without one is reported on standard
	 			 // output and left out.
	 			 nif.setPrimaryKey(net.getMacAddress());
	 			 
	 			 if ( nif.getPrimaryKey() == null ) {
	 				System.out.println("Skipping NetInterface, Missing primary key: " +  nif.getName());
	 				continue;
	 			 }
	 			 
	 			 nif.setNetInterface(net);
	 			 interfaces.add(nif);
	 		 }
 		} else {
 			
 			List<ClusterNetworkInterfaceInfo> results = getClusterInterfaceConfig();
 			int i = 0;
 			 for (ClusterNetworkInterfaceInfo net : results) {
 				 NetappNetInterface nif = new NetappNetInterface();
	 			 nif.setHost(session.getHostName());
	 			 // Cluster entries are named after their vserver rather than the host, and keyed
	 			 // by the interface address.
	 			 nif.setName(net.getName() + "(" + net.getvServer() + ")");
 				 nif.setPrimaryKey(net.getAddress());
 				 if ( nif.getPrimaryKey() == null ) {
 					System.out.println("Skipping NetInterface, Missing primary key: " +  nif.getName());
 					continue;
 				 }
	 			 nif.setClusterNetInterface(net);
	 			 interfaces.add(nif);
 			 }
 			
 		}
 		
		return interfaces.toArray(new NetappNetInterface[interfaces.size()]);
		
	}
	
	/**
	 * An empty argument map sends the call without inputs; a null result or no
	 * interface-config-info children yields an empty list.
	 */
	private List<NetworkInterfaceInfo> getInterfaceConfig() {
		Map<String, Object> mapObject = new HashMap<String, Object>();
		List<NetworkInterfaceInfo> nif = new ArrayList<NetworkInterfaceInfo>();
		
		NetappXMLResultSet rs = session.queryForXMLResult(
				"net-ifconfig-get", mapObject);
		if (rs != null) {
			List<NetappXMLResultSet> xList = rs.getChildren("interface-config-info");
			if(xList != null) {
				for (NetappXMLResultSet xmlResultObj : xList) {
					nif.add(getNetworkInterfaceInfo(xmlResultObj));
				}
			}
		}
		return nif;
	}
	
	/**
	 * Fetches raw records first, honouring the paging rule in getClusterNodeInterfaceFromServer,
	 * then maps each one.
	 */
	private List<ClusterNetworkInterfaceInfo> getClusterInterfaceConfig() {
		List<ClusterNetworkInterfaceInfo> nif = new ArrayList<ClusterNetworkInterfaceInfo>();
		List<NetappXMLResultSet> xList = getClusterNodeInterfaceFromServer();
		if(xList != null) {
			for (NetappXMLResultSet xmlResultObj : xList) {
				nif.add(getClusterNetworkInterfaceInfo(xmlResultObj));
			}
		}
		return nif;
	}
	
	/**
	 * Returns null for a missing element, so a primary address whose ip-address-info child is
	 * absent ends up null.
	 */
	private IpAddress getIpaddressInfo(NetappXMLResultSet rs) {
		if(rs == null)
			return null;
		IpAddress ip = new IpAddress();
		ip.setAddress(rs.getValueAsString("address"));
		ip.setAddrFamily(rs.getValueAsString("addr-family"));
		ip.setBroadcast(rs.getValueAsString("broadcast"));
		ip.setNetMaskOrPrefix(rs.getValueAsString("netmask-or-prefix"));
		ip.setCreator(rs.getValueAsString("creator"));
		ip.setLifType(rs.getValueAsString("lif-type"));
		return ip;
	}

	private NetworkInterfaceInfo getNetworkInterfaceInfo(NetappXMLResultSet rs) {
		NetappNetInterface nni = new NetappNetInterface();
		// The info classes are inner classes that need an enclosing instance; a throwaway
		// NetappNetInterface provides it, separate from the wrapper built in getNetInterfaces.
		NetworkInterfaceInfo nw = nni.new NetworkInterfaceInfo();
		nw.setName(rs.getValueAsString("interface-name"));
		nw.setIpSpaceName(rs.getValueAsString("ipspace-name"));
		nw.setEthMediaType(rs.getValueAsString("mediatype"));
		nw.setMacAddress(rs.getValueAsString("mac-address"));
		nw.setCfoPartner(rs.getValueAsString("partner"));
		nw.setFlowControl(rs.getValueAsString("flowcontrol"));
		nw.setDupIpv6Detection(rs.getValueAsInt("dad-attempts"));
		nw.setMtuSize(rs.getValueAsInt("mtusize"));
		nw.setIsAdminStatusEnabled(rs.getValueAsBoolean("is-enabled"));
		nw.setIsNetFailOverConfigured(rs.getValueAsBoolean("is-nfo-enabled"));
		nw.setIsWinsEnabled(rs.getValueAsBoolean("is-wins-enabled"));
		
		NetappXMLResultSet ipaddress = rs.getObject("v4-primary-address");
		if(ipaddress != null)
			nw.setV4Primary(getIpaddressInfo(ipaddress.getObject("ip-address-info")));
		ipaddress = rs.getObject("v6-primary-address");
		if(ipaddress != null)
			nw.setV6Primary(getIpaddressInfo(ipaddress.getObject("ip-address-info")));
		ipaddress = rs.getObject("primary-address");
		if(ipaddress != null)
			nw.setPrimary(getIpaddressInfo(ipaddress.getObject("ip-address-info")));
		
		// Aliases are set only when the response has an aliases element; otherwise the field keeps
		// whatever NetworkInterfaceInfo starts with.
		List<NetappXMLResultSet> aliases = rs.getChildren("aliases");
		if(aliases != null) {
			List<IpAddress> ips = new ArrayList<IpAddress>();
			for (NetappXMLResultSet alias : aliases) {
				ips.add(getIpaddressInfo(alias));
			}
			nw.setAliases(ips);
		}
		return nw;
	}
	
	private ClusterNetworkInterfaceInfo getClusterNetworkInterfaceInfo(NetappXMLResultSet rs) {
		NetappNetInterface nni = new NetappNetInterface();
		ClusterNetworkInterfaceInfo nw = nni.new ClusterNetworkInterfaceInfo();
		nw.setName(rs.getValueAsString("interface-name"));
		nw.setAddress(rs.getValueAsString("address"));
		nw.setAdministrativeStatus(rs.getValueAsString("administrative-status"));
		nw.setCurrentNode(rs.getValueAsString("current-node"));
		nw.setCurrentPort(rs.getValueAsString("current-port"));
		nw.setDnsDomainName(rs.getValueAsString("dns-domain-name"));
		nw.setFailoverGroup(rs.getValueAsString("failover-group"));
		nw.setFailoverPolicy(rs.getValueAsString("failover-policy"));
		nw.setFirewallPolicy(rs.getValueAsString("firewall-policy"));
		nw.setHomeNode(rs.getValueAsString("home-node"));
		nw.setHomePort(rs.getValueAsString("home-port"));
		nw.setNetmask(rs.getValueAsString("netmask"));
		// Netmask length is read as a long, while the other values here are strings or booleans.
		nw.setNetmaskLength(rs.getValueAsLong("netmask-length"));
		nw.setOperationalStatus(rs.getValueAsString("operational-status"));
		nw.setRole(rs.getValueAsString("role"));
		nw.setRoutingGroupName(rs.getValueAsString("routing-group-name"));
		nw.setUseFailoverGroup(rs.getValueAsString("use-failover-group"));
		nw.setvServer(rs.getValueAsString("vserver"));
		nw.setIsAutoRevert(rs.getValueAsBoolean("is-auto-revert"));
		nw.setIsIpV4LinkLocal(rs.getValueAsBoolean("is-ipv4-link-local"));
		nw.setIsHome(rs.getValueAsBoolean("is-home"));
		nw.setLifUUID(rs.getValueAsString("lif-uuid"));
		nw.setComment(rs.getValueAsString("comment"));
		nw.setAddressFamily(rs.getValueAsString("address-family"));
		nw.setIsListenForDNSQuery(rs.getValueAsBoolean("listen-for-dns-query"));
		
		//<data-protocols>
		List<NetappXMLResultSet> dataProtocols = rs.getChildren("data-protocols");
		// Each data-protocols child contributes its text content; with no such element the
		// protocols are never set.
		if(dataProtocols != null) {
			List<String> dps = new ArrayList<String>();
			for (NetappXMLResultSet prot : dataProtocols) {
				dps.add(prot.getContent());
			}
			nw.setDataProtocols(dps.toArray(new String[dps.size()]));
		}
		
		return nw;
	}
	
	/**
	 * Requests pages of up to 100 records, passing each response's next-tag back as the tag of the
	 * next call. For example, with a count of -1 and 250 interfaces, calls return 100, 100 and 50
	 * records, stopping once a response carries no next-tag. Any other count returns only the
	 * first page. A null response also ends the loop.
	 */
	private List<NetappXMLResultSet> getClusterNodeInterfaceFromServer() {
		ArrayList<NetappXMLResultSet> xList = new ArrayList<NetappXMLResultSet>(0);
		Map<String, Object> mapObject = new HashMap<String, Object>();
		String tag = null;
		boolean done = false;
		while(!done) {
			if(tag != null)
				mapObject.put("tag", tag);
			mapObject.put("max-records", String.valueOf(100));
			NetappXMLResultSet resultSet = session.queryForXMLResult(
					"net-interface-get-iter", mapObject);
			if(resultSet != null) {
				tag = resultSet.getValueAsString("next-tag");
				xList.addAll(resultSet.getChildren("attributes-list"));
			} else 
				tag = null;
			// A count of -1 means all records, so the loop continues until no tag is returned.
			if(ctx.getCount() == -1) { //we want ALL records in here so keep going until the end
				if(tag == null)
					done = true;
			} else done = true; //we only want one page of results now!
		}
		return xList;
	}
	
}
