/*
 * Builds VsphereVapp views of vApps from catalog objects fetched through VsphereCatalogRestClient.
 * It can return all vApps of the client's system, one vApp by id, a vApp's direct children, its
 * child vApps, or every VM beneath it. Child lookup follows the catalog object's "vm" and "vapp"
 * links, widened to all sessions, keeps only protected VMs and drops repeated pks. The resulting
 * entities are turned into contents, VMs or vApps by VsphereProviderFolder and VsphereProviderVm.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ManagedEntity;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ObjectWithLink;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.VirtualApp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

public class VsphereProviderVapp {

	@Autowired
	private VsphereProviderFolder vsphereProviderFolder;

	@Autowired
	private VsphereProviderVm vsphereProviderVm;

	@Autowired
	private VsphereCatalogRestClient catalogRestClient;

	/**
	 * Keeps only objects whose providerUniqueId equals the client's system id, so an object with
	 * no providerUniqueId is excluded.
	 */
	public List<VsphereVapp> getVapps(VsphereClient vClient) {
		List<VsphereVapp> vsphereVapps = new ArrayList<VsphereVapp>();

		List<ObjectWithLink> objs = catalogRestClient.getObjectsSelf(vClient, "vapp");
		String systemId = vClient.getSystemId();
		for (ObjectWithLink obj : objs) {
			if (!systemId.equals(obj.getProperties().get("providerUniqueId"))) {
				continue;
			}

			vsphereVapps.add(buildVsphereVapp(obj.getProperties()));
		}

		return vsphereVapps;
	}

	/**
	 * The vApp is rebuilt from a fresh catalog fetch, then converted using its properties and
	 * morVal.
	 */
	public VsphereVapp getVappById(VsphereClient vClient, String vappId) {
		VirtualApp vapp = getVappEntityById(vClient, vappId);
		return buildVsphereVapp(vapp);
	}

	/**
	 * The same vApp is fetched twice here: once for its properties and metadata path, and once
	 * inside getVappChildEntities for its links.
	 */
	public List<VsphereContent> getVappSubEntitiesById(VsphereClient vClient, String vappId) {
		VirtualApp vapp = getVappEntityById(vClient, vappId);
		ManagedEntity[] childEntities = getVappChildEntities(vClient, vapp);
		return buildVappEntities(vClient, vapp, vappId, childEntities);
	}

	public List<VsphereVm> getVappVmsById(VsphereClient vClient, String vappId) {
		return getAllVappVmsById(vClient, vappId);
	}

	public List<VsphereVapp> getVappVappsById(VsphereClient vClient, String vappId) {
		VirtualApp vapp = getVappEntityById(vClient, vappId);
		ManagedEntity[] childEntities = getVappChildEntities(vClient, vapp);

		List<VsphereVapp> vsphereVapps = new ArrayList<VsphereVapp>();

		// Only children typed "VirtualApp" are kept, and VMs are dropped. The cast relies on
		// entities of that type being VirtualApp instances.
		for (ManagedEntity me : childEntities) {
			if ("VirtualApp".equals(me.getMorType())) {
				VsphereVapp vsphereVapp = buildVsphereVapp((VirtualApp)me);
				if (vsphereVapp != null) {
					vsphereVapps.add(vsphereVapp);
				}
			}
		}

		return vsphereVapps;
	}

	/**
	 * Fills the DTO from the entity's property map, then adds the morVal held on the entity
	 * itself.
	 */
	private VsphereVapp buildVsphereVapp(VirtualApp vapp) {
		VsphereVapp vsphereObj = buildVsphereVapp(vapp.getProperties());
		vsphereObj.setMorVal(vapp.getMorVal());

		return vsphereObj;
	}

	@SuppressWarnings("unchecked")
	private static VsphereVapp buildVsphereVapp(Map<String, Object> catObjProperties) {
		VsphereVapp vsphereVapp = ResourceUtility.buildResourceFromDomainObject(catObjProperties, VsphereVapp.class);
		vsphereVapp.setId((String)catObjProperties.get("pk"));
		vsphereVapp.setProperties(catObjProperties);

		if (catObjProperties.get("summary") != null) {
			Map<String, Object> summary = (Map<String, Object>)catObjProperties.get("summary");

			String vAppState = (String)summary.get("vAppState");
			vsphereVapp.setvAppState(vAppState);

			Map<String, Object> runtime = (Map<String, Object>)summary.get("runtime");
			if (runtime != null) {
				String overallStatus = (String)runtime.get("overallStatus");
				vsphereVapp.setOverallStatus(overallStatus);
			}
		}

		if (catObjProperties.get("vAppConfigInfo") != null) {
			Map<String, Object> vappConfig = (Map<String, Object>)catObjProperties.get("vAppConfigInfo");

			String instanceUuid = (String)vappConfig.get("instanceUuid");
			vsphereVapp.setInstanceUuid(instanceUuid);
		}

		String parentFolderId = (String)catObjProperties.get("parentFolderId");

		String metadataPath = (String)catObjProperties.get("metadataPath");
		String datacenterId = VsphereProviderUtils.getDatacenterIdFromMetadataPath(metadataPath);
		String pathToRoot = VsphereProviderUtils.getPathToRootFromMetadataPath(metadataPath);

		vsphereVapp.setDatacenterId(datacenterId);
		vsphereVapp.setPathToRoot(pathToRoot);

		vsphereVapp.setParentFolderId(parentFolderId);

		return vsphereVapp;
	}

	/**
	 * Gives package-level access to the static map-based builder without needing an instance.
	 */
	static VsphereVapp build(Map<String, Object> catObjProperties) {
		return buildVsphereVapp(catObjProperties);
	}

	/**
	 * Builds a VirtualApp from one catalog fetch. The morType is fixed to "VirtualApp", so
	 * getParentPath renders this entity as "vapp:<id>".
	 */
	private VirtualApp getVappEntityById(VsphereClient vClient, String vappId) {
		ObjectWithLink catObj = catalogRestClient.getObjectSelf(vClient, "vapp", vappId);

		VirtualApp vapp = new VirtualApp();

		vapp.setId(vappId);
		vapp.setName((String)catObj.getProperties().get("name"));
		vapp.setMorType("VirtualApp");
		vapp.setParentFolderId((String)catObj.getProperties().get("parentFolderId"));
		vapp.setMetadataPath((String)catObj.getProperties().get("metadataPath"));
		vapp.setProperties(catObj.getProperties());

		return vapp;
	}

	/**
	 * Passes the vApp id as the parent id to the folder content builder, together with the parent
	 * path and the datacenter id parsed from the vApp's metadata path.
	 */
	private List<VsphereContent> buildVappEntities(VsphereClient vClient, VirtualApp vapp, String vappId, ManagedEntity[] childEntities) {
		String parentId = vappId;
		String parentPath = VsphereProviderUtils.getParentPath(vClient, vapp);
		String metadataPath = vapp.getMetadataPath();
		String datacenterId = VsphereProviderUtils.getDatacenterIdFromMetadataPath(metadataPath);
		return vsphereProviderFolder.buildFolderContents(childEntities, parentPath, parentId, datacenterId);
	}

	//Collects vms recursively, including those of nested vApps
	private List<VsphereVm> getAllVappVmsById(VsphereClient vClient, String vappId) {
		List<VsphereVm> vsphereVms = new ArrayList<VsphereVm>();

		VirtualApp vapp = getVappEntityById(vClient, vappId);
		ManagedEntity[] childEntities = getVappChildEntities(vClient, vapp);
		for (ManagedEntity childEntity : childEntities) {	
			if (childEntity.getMorType().equals("VirtualMachine")) {
				VsphereVm vsphereVm = vsphereProviderVm.buildVm(childEntity.getProperties());
				vsphereVms.add(vsphereVm);
			} else if (childEntity.getMorType().equals("VirtualApp")) {
				// Recursion is depth-first: each nested vApp is fetched again by its id, and its
				// VMs are appended in the order they are met. Children of other types are ignored,
				// and there is no pk check across levels.
				List<VsphereVm> vsVms = getAllVappVmsById(vClient, childEntity.getId());
				vsphereVms.addAll(vsVms);
			}
		}

		return vsphereVms;
	}

	/**
	 * Collects children from the catalog object's "vm" and "vapp" links. Each link href is
	 * rewritten to sessionId > 0 with a descending sessionId sort before its children are fetched
	 * using the client's session id.
	 */
	private ManagedEntity[] getVappChildEntities(VsphereClient vClient, VirtualApp vapp) {
		List<ManagedEntity> mes = new ArrayList<ManagedEntity>();
		Set<String> pkSet = new HashSet<String>();
		String sessionId = vClient.getSessionId();
		String objType = null;
		//A vApp can have both vm and vapp children, so children are collected from both link types.
		//VM children type
		objType = "vapp";
		// The vApp is fetched again here because its links, not its properties, are needed.
		ObjectWithLink object = catalogRestClient.getObjectSelf(vClient, objType, vapp.getId());

		Map<String, Link> links = object.getLinks();
		Link assocLink = links.get("vm");
		String hrefLink = null;
		if (assocLink != null) {
			hrefLink = assocLink.getHref();
			hrefLink = VsphereProviderUtils.setFilterSessionIdToGreatThanZero(hrefLink);
			List<JsonNode> nodes = catalogRestClient.getObjectChildrenJsonNode(hrefLink, sessionId);
			for (JsonNode node : nodes) {
				// Only VMs with a recovery point are kept; the vApp children in the second loop
				// are not checked for protection.
				if (!VsphereProviderUtils.isSuccessfullyProtected(node)) {
					continue;
				}

				String pk = node.path("properties").get("pk").asText();
				// The pk set is shared by both loops, so a pk returned for several sessions, or
				// under both links, yields one entity: the first one returned.
				if (!pkSet.contains(pk)) {
					mes.add(vsphereProviderFolder.buildFolderEntity(node));
					pkSet.add(pk);
				}
			}
		}

		// Child vApp
		Link assocLinkVapp = links.get("vapp");
		if (assocLinkVapp != null) {
			hrefLink = assocLinkVapp.getHref();
			hrefLink = VsphereProviderUtils.setFilterSessionIdToGreatThanZero(hrefLink);
			List<JsonNode> nodes = catalogRestClient.getObjectChildrenJsonNode(hrefLink, sessionId);
			for (JsonNode node : nodes) {
				String pk = node.path("properties").get("pk").asText();
				if (!pkSet.contains(pk)) {
					mes.add(vsphereProviderFolder.buildFolderEntity(node));
					pkSet.add(pk);
				}
			}
		}

		// When neither link is present, the returned array is empty.
		return mes.toArray(new ManagedEntity[mes.size()]);
	}

}
