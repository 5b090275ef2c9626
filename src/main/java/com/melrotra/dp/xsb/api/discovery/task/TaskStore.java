/*
 * Looks up servers already stored for a discovery type and returns them keyed by host address, so
 * TaskSession can mark discovered hosts as registered. Each type reads every row from its own DAO,
 * and the fake type has none. Ids are turned into strings and kept alongside the site id.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import com.melrotra.dp.xsb.persistence.dao.EMCVNXDAO;
import com.melrotra.dp.xsb.persistence.dao.HypervDAO;
import com.melrotra.dp.xsb.persistence.dao.IBMSVCDAO;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dto.EMCVNXDTO;
import com.melrotra.dp.xsb.persistence.dto.HypervDTO;
import com.melrotra.dp.xsb.persistence.dto.IBMSVCDTO;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.Map;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class TaskStore {
	@Autowired
	private NetappDAO netappDAO;
	@Autowired
	private VsphereDAO vsphereDAO;
	@Autowired
	private HypervDAO hypervDAO;
	@Autowired
	private IBMSVCDAO ibmDAO;
	@Autowired
	private EMCVNXDAO emcDAO;
	@Autowired
	private AuthorizationLib authorizationLib;
	
	/**
	 * Id and site id of one stored server; both are copied onto discovered servers with the same
	 * host address.
	 */
	public static class IDInfo {
		private String id;
		private String siteId;
		
		public IDInfo(String id, String siteId) {
			this.id = id;
			this.siteId = siteId;
		}
		
		public String getId() {
			return id;
		}
		
		public String getSiteId() {
			return siteId;
		}	
	}
	
	/**
	 * A null type fails Spring's Assert with IllegalArgumentException. Every current constant has
	 * a case, so the default branch is reached only if a constant is added without one. Each call
	 * reads the database afresh and returns a new TreeMap.
	 */
	public Map<String, IDInfo> getRegisteredServers(DiscoveryType type) {
		Assert.notNull(type);
		
		switch (type) {
		case DISCOVERY_NETAPP:
			return getNetappServers();
		case DISCOVERY_VSPHERE:
			return getVsphereServers();
		case DISCOVERY_HYPERV:
			return getHypervServers();
		case DISCOVERY_IBMSVC:
			return getIBMSvcServers();
		case DISCOVERY_EMCVNX:
			return getEmcvnxServers();
		case DISCOVERY_FAKE:
			// An empty map, so every server found by fake discovery is treated as unregistered.
			return new TreeMap<String, IDInfo>();
		default:
			Assert.isTrue(false);
			return null;
		}
	}

	private Map<String, IDInfo> getNetappServers() {
		Map<String, IDInfo> ids = new TreeMap<String, IDInfo>();
		// If two rows share a host address, the one listed later replaces the earlier in the map.
		for (NetappDTO netapp : netappDAO.listAll()) {
			ids.put(netapp.getHostAddress(), new IDInfo(String.valueOf(netapp.getId()), netapp.getSiteId()));
		}
		
		return ids;
	}
	
	private Map<String, IDInfo> getVsphereServers() {
		Map<String, IDInfo> ids = new TreeMap<String, IDInfo>();
		for (VsphereDTO vsphere : vsphereDAO.listAll()) {
			ids.put(vsphere.getHostAddress(), new IDInfo(String.valueOf(vsphere.getId()), vsphere.getSiteId()));
		}
		return ids;
	}
	
	private Map<String, IDInfo> getHypervServers() {
		Map<String, IDInfo> ids = new TreeMap<String, IDInfo>();
		for (HypervDTO hyperv : hypervDAO.listAll()) {
			ids.put(hyperv.getHostAddress(), new IDInfo(String.valueOf(hyperv.getId()), hyperv.getSiteId()));
		}
		return ids;
	}
	
	private Map<String, IDInfo> getIBMSvcServers() {
		Map<String, IDInfo> ids = new TreeMap<String, IDInfo>();
		for (IBMSVCDTO ibm : ibmDAO.listAll()) {
			ids.put(ibm.getHostAddress(), new IDInfo(String.valueOf(ibm.getId()), ibm.getSiteId()));
		}
		return ids;
	}
	
	private Map<String, IDInfo> getEmcvnxServers() {
		Map<String, IDInfo> ids = new TreeMap<String, IDInfo>();
		for (EMCVNXDTO emc : emcDAO.listAll()) {
			ids.put(emc.getHostAddress(), new IDInfo(String.valueOf(emc.getId()), emc.getSiteId()));
		}
		return ids;
	}
}
