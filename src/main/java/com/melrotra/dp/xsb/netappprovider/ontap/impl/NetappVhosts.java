/*
 * Reads vfiler information from a non-cluster storage session and turns the XML result sets into
 * NetappVfiler objects. getVfilers asks the server for the vfiler list, narrowed to one vfiler
 * when the context gave a name, and builds each entry with getNaVfiler, which copies network,
 * store and DNS data and derives a primary key from host and name. In extended mode getNaVfiler
 * overwrites the shared name field with the current vfiler's name before calling getVfilerStatus
 * and getVfilerProtocols, since both read that field to choose the vfiler they query. On a cluster
 * session getVfilers returns an empty array without querying.
 */
package com.melrotra.dp.xsb.netappprovider.ontap.impl;

import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfilerProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetappVhosts {

	// Properties
	private NetappSessionImpl session;
	/**
	 * Read once from the session at construction; when true, getVfilers skips the server entirely.
	 */
	private boolean isCluster;
	/**
	 * Vfiler to target; null means the list query is unfiltered and status and protocol lookups
	 * return null; getNaVfiler reassigns it in extended mode.
	 */
	private String name;
	private boolean isExtendedInfo;

	public NetappVhosts(NetappProvCtx ctx) {
		// The context's session is cast to the implementation class, so any other session type
		// fails here with ClassCastException.
		this.session = (NetappSessionImpl) ctx.getSession();
		this.isCluster = this.session.isCluster();
		this.name = ctx.getName();
		this.isExtendedInfo = ctx.isExtendedInfo();
	}

	public NetappVfiler[] getVfilers() {
		if (this.isCluster)
			return new NetappVfiler[0];

		List<NetappXMLResultSet> xList = this.getVfilerFromServer();
		// The array is sized from the raw result count before any entry is converted.
		NetappVfiler[] resultArray = new NetappVfiler[xList.size()];
		int i = 0;
		for (NetappXMLResultSet xmlResultObj : xList) {
			NetappVfiler vf = this.getNaVfiler(xmlResultObj);
			if (vf != null)
				resultArray[i++] = vf;
		}
		return resultArray;
	}

	public String getVfilerStatus() {
		// Without a vfiler name there is nothing to ask for, so null is returned instead of
		// querying.
		if (this.name == null)
			return null;

		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("vfiler", this.name);

		NetappXMLResultSet resultSet = this.session.queryForXMLResult("vfiler-get-status", mapObject);
		if (resultSet == null)
			return null;
		else
			return resultSet.getValueAsString("status");
	}

	public NetappVfilerProtocol[] getVfilerProtocols(boolean isAllowed) {
		if (this.name == null)
			return null;

		Map<String, Object> mapObject = new HashMap<String, Object>();
		mapObject.put("vfiler", this.name);

		// isAllowed picks both the API call and the child list read from its reply, for example
		// false gives vfiler-get-disallowed-protocols and disallowed-protocols.
		NetappXMLResultSet resultSet = this.session.queryForXMLResult(
				isAllowed ? "vfiler-get-allowed-protocols" : "vfiler-get-disallowed-protocols", mapObject);
		if (resultSet == null)
			return null;
		else
			return this.getNVProtocol(resultSet.getChildren(isAllowed ? "allowed-protocols" : "disallowed-protocols"),
					true);
	}

	// private methods
	private List<NetappXMLResultSet> getVfilerFromServer() {
		Map<String, Object> mapObject = new HashMap<String, Object>();
		// With no name the request map stays empty and carries no vfiler parameter.
		if (this.name != null)
			mapObject.put("vfiler", this.name);

		NetappXMLResultSet resultSet = this.session.queryForXMLResult("vfiler-list-info", mapObject, false);
		// A null reply becomes an empty list, so getVfilers then returns a zero-length array.
		if (resultSet == null)
			return new ArrayList<NetappXMLResultSet>(0);
		else
			return resultSet.getChildren("vfilers");
	}

	private NetappVfiler getNaVfiler(NetappXMLResultSet resultSet) {
		if (resultSet == null)
			return null;

		// Initialize vfiler object
		NetappVfiler vf = new NetappVfiler();

		// Set simple properties
		vf.setHost(this.session.getHostName());
		vf.setName(resultSet.getValueAsString("name"));
		vf.setIpspace(resultSet.getValueAsString("ipspace"));
		vf.setAdminHost(resultSet.getValueAsString("admin-host"));

		// Set vfiler vnets
		List<NetappXMLResultSet> rs = resultSet.getChildren("vfnets");
		// Vnets are set only when at least one vfnets child exists; otherwise the vfiler's vnets
		// stay unset.
		if (rs != null && !rs.isEmpty()) {
			NetappVfiler.NetappVfilerVnetInfo[] nis = new NetappVfiler.NetappVfilerVnetInfo[rs.size()];
			int i = 0;
			for (NetappXMLResultSet r : rs) {
				// Initialize vfiler vnet info object
				NetappVfiler.NetappVfilerVnetInfo ni = new NetappVfiler().new NetappVfilerVnetInfo();

				// Set simple properties
				ni.setInterFace(r.getValueAsString("interface"));
				ni.setIpaddress(r.getValueAsString("ipaddress"));
				ni.setNetmask(r.getValueAsString("netmask"));

				nis[i++] = ni;
			} // for - ends
			vf.setVnets(nis);
		} // if - ends

		// Set vfiler vfstores
		rs = resultSet.getChildren("vfstores");
		// Same rule for stores: no vfstores children leaves vfstores unset.
		if (rs != null && !rs.isEmpty()) {
			NetappVfiler.NetappVfilerVfstoreInfo[] sis = new NetappVfiler.NetappVfilerVfstoreInfo[rs.size()];
			int i = 0;
			for (NetappXMLResultSet r : rs) {
				// Initialize vfiler vfstore info object
				NetappVfiler.NetappVfilerVfstoreInfo si = new NetappVfiler().new NetappVfilerVfstoreInfo();

				// Set simple properties
				si.setPath(r.getValueAsString("path"));
				si.setStatus(r.getValueAsString("status"));
				si.setIsEtc(r.getValueAsBoolean("is-etc"));

				sis[i++] = si;
			} // for - ends
			vf.setVfstores(sis);
		} // if - ends

		// Set DNSs
		NetappXMLResultSet drs = resultSet.getObject("dns-info");
		// The DNS block is built only when a dns-info element is present.
		if (drs != null) {
			// Initialize DNS info object
			NetappVfiler.NetappVfilerDnsInfo di = new NetappVfiler().new NetappVfilerDnsInfo();

			// Set simple properties
			di.setDnsDomainName(drs.getValueAsString("dns-domain-name"));

			// Set DNS servers
			List<NetappXMLResultSet> dnsrs = drs.getChildren("dns-servers");
			int i = 0;
			// One slot per dns-servers child, each filled with that child's text content.
			String[] servers = new String[dnsrs.size()];
			for (NetappXMLResultSet dnsr : dnsrs) {
				servers[i++] = dnsr.getContent();
			} // for - ends
			di.setServers(servers);

			vf.setDnss(di);
		} // if - ends

		// Set VFiler UUID
		vf.setVfilerUuid(resultSet.getValueAsString("uuid"));

		// Set primaryKey -- (Host + Name)
		if (this.session.getHostName() != null && vf.getName() != null) {
			vf.setPrimaryKey(GuidGenerator.generateGUID(this.session.getHostName(), vf.getName()));
		}

		// Extended info
		if (this.isExtendedInfo) {

			// Must precede the two lookups below, because getVfilerStatus and getVfilerProtocols
			// query whichever vfiler the name field holds.
			this.name = vf.getName();

			// Get vfiler status
			vf.setVFilerStatus(this.getVfilerStatus());

			// Get Allowed protocols
			vf.setAllowedProtocols(this.getVfilerProtocols(true));

			// Get disAllowed protocols
			vf.setDisallowedProtocols(this.getVfilerProtocols(false));
		}
		return vf;
	}

	/**
	 * With isNested true each entry's protocol child value is used; with false the element's own
	 * text content is used.
	 */
	private NetappVfilerProtocol[] getNVProtocol(List<NetappXMLResultSet> rs, boolean isNested) {
		if (rs == null || rs.isEmpty())
			return null;

		NetappVfilerProtocol[] ps = new NetappVfilerProtocol[rs.size()];

		int i = 0;
		for (NetappXMLResultSet r : rs) {
			// Initialize protocol object
			NetappVfilerProtocol p = new NetappVfilerProtocol();

			// Set simple properties
			p.setProtocol(isNested ? r.getValueAsString("protocol") : r.getContent());

			ps[i++] = p;
		} // for - ends
		return ps;
	}
}
