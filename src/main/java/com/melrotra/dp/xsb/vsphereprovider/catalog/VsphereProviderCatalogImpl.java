/*
 * Reads protected vSphere object versions from a catalog service over REST and turns them into
 * provider types: VMs, datastores, virtual disks, NICs, networks, folders, vApps, snapshots and
 * recovery points. A version is addressed by an id of the form type.pk.sessionId.
 * generateVersionId builds that id, and getVersionById and getVersionObjectById split it again.
 * Most ...ById methods first resolve such an id to one catalog version, then walk its association
 * links to related objects. Listings can be narrowed to a site by checking a version's cloud and
 * storage snapshot ids through the version copy component, using a storage-type to node-to-site
 * map from getStorageProviderInfos. Copy and copy-site queries gather snapshot ids from the
 * protectionInfo property and match copy destinations to the sites the site client returns.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProviderCatalog;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.Folder;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ManagedEntity;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.ObjectWithLink;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.VirtualApp;
import com.melrotra.dp.xsb.vsphereprovider.catalog.type.VirtualMachine;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVersionNotFoundException;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereAssociatedArgs;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereNetwork;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVdisk;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVsphere;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.CatalogObject;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.RecoveryPoint;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopy;
import com.melrotra.dp.xsb.vsphereprovider.type.catalog.VersionCopySite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;

/**
 * Holds no state of its own apart from injected collaborators and constants. Each call builds
 * fresh lists and makes its own catalog requests, so nothing is cached between calls.
 */
public class VsphereProviderCatalogImpl implements VsphereProviderCatalog {
	/**
	 * Entity kind strings set as the morType of the Folder, VirtualMachine and VirtualApp entities
	 * built for folder and vApp content listings.
	 */
	private final static String FOLDER = "Folder";
	private final static String VIRTUALMACHINE = "VirtualMachine";
	private final static String VIRTUALAPP = "VirtualApp";
	
	private final static Logger logger = LoggerFactory.getLogger(VsphereProviderCatalogImpl.class);
	
	/**
	 * Source of the vSphere list; getNetworkVersions also uses it to add a vSphere id to each
	 * network version's properties.
	 */
	@Autowired
	private VsphereProviderSession vsphereProviderSession;

	/**
	 * Client for every catalog read in this class: version lists, single objects, association
	 * walks and raw href fetches.
	 */
	@Autowired
	private VsphereCatalogRestClient catalogRestClient;
	
	/**
	 * Supplies the full site list that the copy-site queries filter down to.
	 */
	@Autowired
	private VsphereSiteRestClient vsphereSiteRestClient;
	
	/**
	 * Builds VM, vdisk and vnic types from property maps, and finds the VMs associated with given
	 * arguments.
	 */
	@Autowired
	private VsphereProviderVm vsphereProviderVm;
	
	@Autowired
	private VsphereProviderDatastore vsphereProviderDatastore;
	
	@Autowired
	private VsphereProviderFolder vsphereProviderFolder;
	
	/**
	 * Checks snapshot ids against a site and looks up the version copies that hold them.
	 */
	@Autowired
	private VsphereProviderVersionCopy vsphereProviderVersionCopy;
	
	/**
	 * Its cloud list becomes the only entry of the storage map built in getStorageProviderInfos.
	 */
	@Autowired
	private VsphereCloudRestClient cloudRestClient;
	
	/**
	 * Passes true as the third argument; getNetworkVersions makes the same call with a null node
	 * id list.
	 */
	public List<VsphereVsphere> getVspheres(VsphereClient vClient, List<String> providerNodeIds) {
		return vsphereProviderSession.getVspheres(vClient, providerNodeIds, true);
	}

	/**
	 * Lists the recovery points of every version of one object. For each version it follows the
	 * recoveryPoint link, fetches that resource as JSON and builds one RecoveryPoint per element
	 * of its children array, so a version may add zero or many points. A missing children field
	 * adds none, because Jackson's path returns a missing node that iterates as empty.
	 */
	public List<RecoveryPoint> getRecoveryPoints(VsphereClient vClient, String type, String id) {
		//get object versions
		List<ObjectWithLink> objVersions = catalogRestClient.getObjectVersionsWithLinks(vClient, type, id);
		List<RecoveryPoint> rps = new ArrayList<RecoveryPoint>();
		for(ObjectWithLink objVersion : objVersions){
			Map<String, Link> links = objVersion.getLinks();
			Link recoveryPoint = links.get("recoveryPoint");
			// The href is fetched raw with the caller's session id rather than through the typed
			// catalog calls, which is why the tree is walked by hand below.
			JsonNode rpNode = catalogRestClient.getRemoteWithHref(recoveryPoint.getHref(), JsonNode.class, vClient.getSessionId());
			for(JsonNode node : rpNode.path("children")){
				RecoveryPoint rp = ResourceUtility.buildResourceFromDomainObject(node.get("properties"), RecoveryPoint.class);
				// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
				rp.setId(node.path("properties").get("primaryKey").asText());
				rps.add(rp);
			}
		}
		return rps;
	}

	/**
	 * Reads one recovery point by its key and attaches the related snapshot links. Any link the
	 * catalog does not return stays null on the result, so each must be checked before it is
	 * followed.
	 */
	@SuppressWarnings("unchecked")
	public RecoveryPoint getRecoveryPoint(VsphereClient vClient, String id){
		
		//get objectwithlink object
		ObjectWithLink recoverypoint = catalogRestClient.getObjectSelf(vClient, "recoverypoint", id);
		RecoveryPoint rp = ResourceUtility.buildResourceFromDomainObject(recoverypoint.getProperties(), RecoveryPoint.class);
		rp.setId((String)recoverypoint.getProperties().get("pk"));
		
		//vmsnapshot link
		Link vmsnapshotLink = recoverypoint.getLinks().get("vmsnapshot");
		rp.setVmSnapshotsLink(vmsnapshotLink);
		
		//netappsnapshot link
		Link netappsnapshotLink = recoverypoint.getLinks().get("netappsnapshot");
		rp.setNetappSnapshotsLink(netappsnapshotLink);

		//ibmflashCopy link
		Link ibmFlashCopiesLink = recoverypoint.getLinks().get("ibmflashcopy");
		rp.setIbmFlashCopiesLink(ibmFlashCopiesLink);

		//cloudsnapshot link
		Link cloudSnapshotsLink = recoverypoint.getLinks().get("cloudsnapshot");
		rp.setCloudSnapshotsLink(cloudSnapshotsLink);
		
		//storagesnapshot link
		Link storageSnapshotsLink = recoverypoint.getLinks().get("storagesnapshot");
		rp.setStorageSnapshotsLink(storageSnapshotsLink);
		
		return rp;
	}
	
	/**
	 * Builds the type.pk.sessionId id used throughout this class: type vm, pk 1001 and sessionId
	 * 42 give vm.1001.42. sessionId goes through toString, so a numeric stored value works, but a
	 * missing one throws NullPointerException.
	 */
	private String generateVersionId(CatalogObject objVersion, String objType){
		String pk = (String)objVersion.getProperties().get("pk");
		String sessionId = objVersion.getProperties().get("sessionId").toString();
		return objType + "." + pk + "." + sessionId;
	}
	
	/**
	 * Same id layout for a raw catalog object. Callers that read association lists copy primaryKey
	 * into pk first, so this finds a key.
	 */
	private String generateVersionId(ObjectWithLink objVersion, String objType){
		String pk = (String)objVersion.getProperties().get("pk");
		String sessionId = objVersion.getProperties().get("sessionId").toString();
		return objType + "." + pk + "." + sessionId;
	}
	
	/**
	 * Variant that takes the middle part explicitly, used to put a related object's id onto this
	 * object's session: type datastore, pk ds-9 and sessionId 42 give datastore.ds-9.42.
	 */
	private String generateVersionId(ObjectWithLink objVersion, String objType, String pk){
		String sessionId = objVersion.getProperties().get("sessionId").toString();
		return objType + "." + pk + "." + sessionId;
	}
	
	private boolean isCopyTypeMatched(String copyType, ObjectWithLink obj){
		if (copyType == null || copyType.isEmpty()) {
			return true;
		}
		Map<String,Object> properties = obj.getProperties();
		if (null == properties || properties.size() == 0) {
			return false;
		}
		
		@SuppressWarnings("unchecked")
		Map<String,Object> protectionInfo = (Map<String,Object>)properties.get("protectionInfo");
		
		String subPolicySubType = (String)protectionInfo.get("subPolicySubType");
		if (null == subPolicySubType) {
			return true;
		}
		
		return true;
	}
	
	/**
	 * Returns true when no site filter is given, so unfiltered listings keep every version. With a
	 * filter, a version needs at least one cloud or storage snapshot id to be considered, and the
	 * copy component then decides whether those copies lie in the site. NetApp snapshot ids are
	 * not read here.
	 */
	private boolean isObjectInSite(VsphereClient vClient, String siteId, Map<String, Map<String,String>> storages, ObjectWithLink obj){
		if (null == siteId || null == storages) {
			return true;
		}
		// Check if this is a valid typed object, and also if this is under the specific site selected by the user
		Map<String, Object> properties = obj.getProperties();
		if (null == properties || properties.size() == 0) {
			return false;
		}
		

		List<VsphereProviderVersionCopy.StorageSnapshot> storageSnapshots = getStorageSnapshotIdsFromProperties(properties);
		List<String> cloudSnapshotIds = getCloudSnapshotIdsFromProperties(properties);
		if((null == cloudSnapshotIds || cloudSnapshotIds.size() == 0) && (null == storageSnapshots || storageSnapshots.size() == 0)){
			return false;
		}
		
		return vsphereProviderVersionCopy.isVersionCopiesInSite(vClient, siteId, storages, cloudSnapshotIds, storageSnapshots);
	}

	/**
	 * Core listing behind the public ...Versions methods. It fetches all versions of the object,
	 * limited to one session when objSessionId is given, and drops those not successfully
	 * protected. It then applies the site and copy-type filters and wraps each remaining version
	 * in a CatalogObject whose id is type.pk.sessionId and whose properties also carry the
	 * version's volume-related links.
	 */
	private List<CatalogObject> getVersions(VsphereClient vClient, String copyType, String siteId, String objType, String objId, String objSessionId) {
		List<ObjectWithLink> objVersions = catalogRestClient.getObjectVersionsWithLinks(vClient, objType, objId, objSessionId);
		List<CatalogObject> objects = new ArrayList<CatalogObject>();
		Map<String, Map<String,String>> storages = null;
		// The storage map costs a remote call, so it is built only when a site filter needs it.
		// With siteId null, storages stays null and isObjectInSite passes every version.
		if(null != siteId) {
			storages = getStorageProviderInfos(vClient.getSessionId());
		}
		for(ObjectWithLink objVersion : objVersions){
			// Unprotected versions are dropped before any site check, so they never reach the copy
			// component.
			if (!VsphereProviderUtils.isSuccessfullyProtected(objVersion)) {
				continue;
			}
			// With a site given, the site test can call the copy component once per version that
			// has cloud or storage snapshot ids.
			if (isObjectInSite(vClient, siteId, storages, objVersion) && isCopyTypeMatched(copyType, objVersion)) {
				CatalogObject obj = new CatalogObject();
				String pk = (String)objVersion.getProperties().get("pk");
				String sessionId = objVersion.getProperties().get("sessionId").toString();
				obj.setId(generateVersionId(objVersion, objType));
				// A version without a name falls back to its generated id, so the name set here is
				// never null.
				if (objVersion.getProperties().get("name") != null) {
					obj.setName(objVersion.getProperties().get("name").toString());
				} else {
					obj.setName(obj.getId());
				}
				obj.setObjectPk(pk);
				obj.setObjectType(objType);
				obj.setSessionId(sessionId);
				@SuppressWarnings("unchecked")
				Map<String,Object> protectionInfo = (Map<String,Object>)objVersion.getProperties().get("protectionInfo");
				obj.setProtectionInfo(protectionInfo);
				Map<String,Object> properties = objVersion.getProperties();
				// volumeLink is always written, as null when the link is absent. The links below
				// are written only when present, so a missing key and a null value can both mean
				// no link.
				properties.put("volumeLink", objVersion.getLinks().get("volume"));
				Link ibmVolumesLink = objVersion.getLinks().get("ibmvolume");
				if(null != ibmVolumesLink)
					properties.put("ibmVolumeLink", ibmVolumesLink);
				Link cloudVolumeLink = objVersion.getLinks().get("cloudvolume");
				if(null != cloudVolumeLink) {
					properties.put("cloudVolumeLink", cloudVolumeLink);
				}
				Link storageVolumeLink = objVersion.getLinks().get("storagevolume");
				if(null != storageVolumeLink){
					properties.put("storageVolumeLink", storageVolumeLink);
				}
				Link clusterDatastoreLink = objVersion.getLinks().get("clusterdatastore");
				if(null != clusterDatastoreLink) {
					properties.put("clusterDatastoreLink", clusterDatastoreLink);
				}
				obj.setProperties(properties);
				objects.add(obj);
			}
		}
		
		return objects;
	}
	
	/**
	 * Public form with no session restriction; the copy-type and site filters still apply when
	 * they are given.
	 */
	public List<CatalogObject> getVersions(VsphereClient vClient, String copyType, String siteId, String objType, String objId) {
		return getVersions(vClient, copyType, siteId, objType, objId, null);
	}
	
	/**
	 * Splits a version id at its first and last dot: vm.1001.42 gives type vm, pk 1001 and session
	 * 42, and a pk that contains dots stays whole. An id with fewer than two dots makes substring
	 * throw. The listing runs without site or copy-type filters but still drops unprotected
	 * versions, so an unprotected version ends in VsphereVersionNotFoundException with the id as
	 * its parameter.
	 */
	public CatalogObject getVersionById(VsphereClient vClient, String id) {
		String objType = id.substring(0, id.indexOf('.'));
		String objId = id.substring(id.indexOf('.') + 1, id.lastIndexOf('.'));
		String sessionId = id.substring(id.lastIndexOf('.') + 1);
		List<CatalogObject> objVersions = getVersions(vClient, null, null, objType, objId, sessionId);
		for(CatalogObject version : objVersions){
			// The stored session id, already turned to text by toString, is compared with the last
			// segment of the id.
			if(version.getSessionId().equals(sessionId)){
				return version;
			}
		}
		
		VsphereVersionNotFoundException ex = new VsphereVersionNotFoundException("version " + id + " not found");
		ex.setParams(new String[] {id});
		throw ex;
	}

	/**
	 * Each returned VM gets the version id, replacing the id buildVm set, and the catalog name.
	 */
	public List<VsphereVm> getVmVersions(VsphereClient vClient, String copyType, String siteId, String type, String id) {
		List<CatalogObject> versions = getVersions(vClient, copyType, siteId, type, id);
		List<VsphereVm> vsphereObjects = new ArrayList<VsphereVm>();
		for(CatalogObject version : versions){
			VsphereVm vsphereVm = vsphereProviderVm.buildVm(version.getProperties());
			vsphereVm.setId(generateVersionId(version, "vm"));
			vsphereVm.setName(version.getName());
			vsphereObjects.add(vsphereVm);
		}
		return vsphereObjects;
	}

	/**
	 * Keeps the id and name set by buildVm; unlike getDatastoreVersionById, it does not overwrite
	 * them with the version id.
	 */
	public VsphereVm getVmVersionById(VsphereClient vClient, String id) {
		CatalogObject version = getVersionById(vClient, id);
		return vsphereProviderVm.buildVm(version.getProperties());
	}

	public List<VsphereDatastore> getDatastoreVersions(VsphereClient vClient, String copyType, String siteId, String type, String id) {
		List<CatalogObject> versions = getVersions(vClient, copyType, siteId, type, id);
		List<VsphereDatastore> vsphereObjects = new ArrayList<VsphereDatastore>();
		for(CatalogObject version : versions){
			VsphereDatastore vsphereDs = VsphereProviderDatastore.build(version.getProperties());
			vsphereDs.setId(generateVersionId(version, "datastore"));
			vsphereDs.setName(version.getName());
			vsphereObjects.add(vsphereDs);
		}
		return vsphereObjects;
	}

	public VsphereDatastore getDatastoreVersionById(VsphereClient vClient, String id) {
		CatalogObject version = getVersionById(vClient, id);
		VsphereDatastore vsphereDs = VsphereProviderDatastore.build(version.getProperties());
		vsphereDs.setId(generateVersionId(version, "datastore"));
		vsphereDs.setName(version.getName());
		return vsphereDs;
	}
	
	/**
	 * Resolves a version id to the raw catalog object, links included, so association walks can
	 * start from it. Unlike getVersionById it applies no protection check. The stored sessionId is
	 * compared, after toString, with the id's last segment, and when nothing matches,
	 * VsphereVersionNotFoundException carrying the id is thrown.
	 */
	private ObjectWithLink getVersionObjectById(VsphereClient vClient, String id) {
		String objType = id.substring(0, id.indexOf('.'));
		String objId = id.substring(id.indexOf('.') + 1, id.lastIndexOf('.'));
		String sessionId = id.substring(id.lastIndexOf('.') + 1);
		List<ObjectWithLink> objVersions = catalogRestClient.getObjectVersionsWithLinks(vClient, objType, objId, sessionId);
		for(ObjectWithLink version : objVersions){ // Should have only 1 match, but add the condition check to be sure
			String objSessionId = version.getProperties().get("sessionId").toString();
			if(objSessionId.equals(sessionId)){
				return version;
			}
		}
		
		VsphereVersionNotFoundException ex = new VsphereVersionNotFoundException("version " + id + " not found");
		ex.setParams(new String[] {id});
		throw ex;
	}

	/**
	 * Walks the VM version's datastore association. Each datastore id is built from the
	 * datastore's own primaryKey and its own sessionId, not from the VM version's.
	 */
	public List<VsphereDatastore> getVmVersionDatastoresById(VsphereClient vClient, String id) {
		ObjectWithLink version = getVersionObjectById(vClient, id);
		List<ObjectWithLink> datastores = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "datastore");
		List<VsphereDatastore> vsphereObjects = new ArrayList<VsphereDatastore>();
		for(ObjectWithLink datastore : datastores) {
			// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
			datastore.getProperties().put("pk", datastore.getProperties().get("primaryKey"));
			VsphereDatastore vsphereDs = VsphereProviderDatastore.build(datastore.getProperties());
			vsphereDs.setId(generateVersionId(datastore, "datastore"));
			vsphereDs.setName((String)datastore.getProperties().get("name"));
			
			vsphereObjects.add(vsphereDs);
		}
		return vsphereObjects;
	}

	/**
	 * VMs in the datastore version's vm association are returned without a protection check, each
	 * with a vm.primaryKey.session id of its own.
	 */
	public List<VsphereVm> getDatastoreVersionVmsById(VsphereClient vClient, String id) {
		ObjectWithLink version = getVersionObjectById(vClient, id);
		List<ObjectWithLink> vms = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vm");
		List<VsphereVm> vsphereObjects = new ArrayList<VsphereVm>();
		for(ObjectWithLink vm : vms) {
			// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
			vm.getProperties().put("pk", vm.getProperties().get("primaryKey"));
			VsphereVm vsphereVm = vsphereProviderVm.buildVm(vm.getProperties());
			vsphereVm.setId(generateVersionId(vm, "vm"));
			vsphereVm.setName((String)vm.getProperties().get("name"));
			vsphereObjects.add(vsphereVm);
		}
		return vsphereObjects;
	}

	public List<VsphereVdisk> getVdiskVersions(VsphereClient vClient, String copyType, String siteId, String type, String id) {
		List<CatalogObject> versions = getVersions(vClient, copyType, siteId, type, id);
		List<VsphereVdisk> vsphereObjects = new ArrayList<VsphereVdisk>();
		for(CatalogObject version : versions){
			VsphereVdisk vsphereObj = vsphereProviderVm.buildVsphereVdisk(version.getProperties());
			vsphereObj.setId(generateVersionId(version, "vdisk"));
			vsphereObj.setName(version.getName());
			vsphereObjects.add(vsphereObj);
		}
		return vsphereObjects;
	}
	
	public VsphereVdisk getVdiskVersionById(VsphereClient vClient, String id) {
		CatalogObject version = getVersionById(vClient, id);
		return vsphereProviderVm.buildVsphereVdisk(version.getProperties());
	}

	/**
	 * Finds the VMs that use the same backing file as a virtual disk version. It reads the uuid
	 * and fileName under info.backing, scans the vdisk objects for the same pair, and collects the
	 * VMs associated with each match. Each VM id is rebuilt as vm, the id from buildVm, and the
	 * requested version's session: VM id 5 with session 42 gives vm.5.42. Matches are not
	 * de-duplicated, so a VM linked from two matching vdisks appears twice.
	 */
	@SuppressWarnings("unchecked")
	public List<VsphereVm> getVdiskVersionVmsById(VsphereClient vClient, String id) {
		String objType = "vdisk";
		String sessionId = id.substring(id.lastIndexOf('.') + 1);
		List<VsphereVm> vsphereVms = new ArrayList<VsphereVm>();
		
		ObjectWithLink version = getVersionObjectById(vClient, id);
		
		// Get the backing file
		String vdiskBackingUuid = null;
		String vdiskBackingFileName = null;
		Map<String,Object> info = (Map<String,Object>)version.getProperties().get("info");
		if (null != info) {
			Map<String,Object> backing = (Map<String,Object>)info.get("backing");
			if (null != backing) {
				vdiskBackingUuid = (String)backing.get("uuid");
				vdiskBackingFileName = (String)backing.get("fileName");
			}
		}
		
		if (null == vdiskBackingUuid || null == vdiskBackingFileName) {
			// Nothing we could do here, just return with empty list
			return vsphereVms;
		}
		
		// Costs one catalog request for the vdisk list, plus one association request per matching
		// vdisk.
		List<ObjectWithLink> vdisks = catalogRestClient.getObjectsSelf(vClient, objType);
		for (ObjectWithLink vdisk : vdisks) {
			Map<String,Object> infoTmp = (Map<String,Object>)vdisk.getProperties().get("info");
			if (null == infoTmp) {
				// No need to continue this iteration
				continue;
			}
			Map<String,Object> backingTmp = (Map<String,Object>)infoTmp.get("backing");
			if (null == backingTmp) {
				// No need to continue this iteration
				continue;
			}
			
			// Both values must match. equals on the version's strings is false when the candidate
			// lacks uuid or fileName, so such vdisks are skipped.
			if (vdiskBackingUuid.equals(backingTmp.get("uuid")) && vdiskBackingFileName.equals(backingTmp.get("fileName"))) {
				// The vm related to this vdisk version object should be included here
				List<ObjectWithLink> vms = catalogRestClient.getObjectAssocsWithLinks(vClient, vdisk, "vm");
				for (ObjectWithLink vm : vms) {
					// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
					vm.getProperties().put("pk", vm.getProperties().get("primaryKey"));
					VsphereVm vsphereVm = vsphereProviderVm.buildVm(vm.getProperties());
					vsphereVm.setName((String)vm.getProperties().get("name"));
					String versionId = "vm" 
							+ "."
							+ vsphereVm.getId()
							+ "."
							+ sessionId;
					vsphereVm.setId(versionId);
					
					vsphereVms.add(vsphereVm);
				} // for loop ends here
			}
		}
		
		return vsphereVms;
	}

	/**
	 * Same pattern as getVmVersionDatastoresById, starting from a vdisk version: each datastore id
	 * uses the datastore's own primaryKey and session.
	 */
	public List<VsphereDatastore> getVdiskVersionDatastoresById(VsphereClient vClient, String id) {
		ObjectWithLink version = getVersionObjectById(vClient, id);
		List<ObjectWithLink> objs = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "datastore");
		List<VsphereDatastore> vsphereObjects = new ArrayList<VsphereDatastore>();
		for(ObjectWithLink obj : objs) {
			// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
			obj.getProperties().put("pk", obj.getProperties().get("primaryKey"));
			VsphereDatastore vsphereDatastore = VsphereProviderDatastore.build(obj.getProperties());
			vsphereDatastore.setId(generateVersionId(obj, "datastore"));
			vsphereDatastore.setName((String)obj.getProperties().get("name"));
			
			vsphereObjects.add(vsphereDatastore);
		}
		return vsphereObjects;
	}

	/**
	 * Also copies dataStorePrimaryKey into dataStorePk before building, then rewrites each disk's
	 * datastore id into the type.pk.sessionId layout, using the vdisk's session.
	 */
	public List<VsphereVdisk> getVmVersionVdisksById(VsphereClient vClient, String id) {
		ObjectWithLink version = getVersionObjectById(vClient, id);
		List<ObjectWithLink> vdisks = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vdisk");
		List<VsphereVdisk> vsphereObjects = new ArrayList<VsphereVdisk>();
		for(ObjectWithLink vdisk : vdisks) {
			// A catalog listing writes its objects' keys as "primaryKey" and "dataStorePrimaryKey" (one object read alone as "pk", "dataStorePk").
			vdisk.getProperties().put("pk", vdisk.getProperties().get("primaryKey"));
			vdisk.getProperties().put("dataStorePk", vdisk.getProperties().get("dataStorePrimaryKey"));
			VsphereVdisk vsphereVdisk = vsphereProviderVm.buildVsphereVdisk(vdisk.getProperties());
			vsphereVdisk.setId(generateVersionId(vdisk, "vdisk"));
			vsphereVdisk.setName((String)vdisk.getProperties().get("name"));
			// FIXME: workaround for vdisk.datastore 
			String datastoreId = vsphereVdisk.getDatastoreId();
			// With datastore id ds-9 and vdisk session 42, the datastore id becomes
			// datastore.ds-9.42.
			vsphereVdisk.setDatastoreId(generateVersionId(vdisk, "datastore", datastoreId));
			vsphereObjects.add(vsphereVdisk);
		}
		return vsphereObjects;
	}

	/**
	 * Lists NIC versions without site or copy-type filters, and also exposes the raw version
	 * properties on each result.
	 */
	public List<VsphereVnic> getVnicVersions(VsphereClient vClient, String type, String id) {
		List<CatalogObject> versions = getVersions(vClient, null, null, type, id);
		List<VsphereVnic> vsphereObjects = new ArrayList<VsphereVnic>();
		for(CatalogObject version : versions){
			VsphereVnic vsphereObj = vsphereProviderVm.buildVsphereVnic(version.getProperties());
			vsphereObj.setId(generateVersionId(version, "vnic"));
			vsphereObj.setName(version.getName());
			vsphereObj.setProperties(version.getProperties());
			vsphereObjects.add(vsphereObj);
		}
		return vsphereObjects;
	}

	public VsphereVnic getVnicVersionById(VsphereClient vClient, String id) {
		CatalogObject version = getVersionById(vClient, id);
		return vsphereProviderVm.buildVsphereVnic(version.getProperties());
	}

	/**
	 * Walks the VM version's vnic association. Each NIC's network id is rewritten into version
	 * form using the NIC's own session.
	 */
	public List<VsphereVnic> getVmVersionVnicsById(VsphereClient vClient, String id) {
		ObjectWithLink version = getVersionObjectById(vClient, id);
		List<ObjectWithLink> vnics = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vnic");
		List<VsphereVnic> vsphereObjects = new ArrayList<VsphereVnic>();
		for(ObjectWithLink vnic : vnics) {
			// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
			vnic.getProperties().put("pk", vnic.getProperties().get("primaryKey"));
			VsphereVnic vsphereVnic = vsphereProviderVm.buildVsphereVnic(vnic.getProperties());
			vsphereVnic.setId(generateVersionId(vnic, "vnic"));
			vsphereVnic.setName((String)vnic.getProperties().get("name"));
			// FIXME: workaround for vnic.network 
			String networkId = vsphereVnic.getNetworkId();
			// With network id net-3 and NIC session 42, the network id becomes network.net-3.42.
			vsphereVnic.setNetworkId(generateVersionId(vnic, "network", networkId));
			vsphereObjects.add(vsphereVnic);
		}
		return vsphereObjects;
	}

	/**
	 * The vSphere list is fetched once before the loop and reused for every version, not once per
	 * network.
	 */
	public List<VsphereNetwork> getNetworkVersions(VsphereClient vClient, String type, String id) {
		List<CatalogObject> versions = getVersions(vClient, null, null, type, id);
		List<VsphereNetwork> vsphereObjects = new ArrayList<VsphereNetwork>();
		List<VsphereVsphere> vspheres = vsphereProviderSession.getVspheres(vClient, null, true);
		for(CatalogObject version : versions){
			vsphereProviderSession.addVsphereIdToProperties(vspheres, version.getProperties());
			VsphereNetwork vsphereNetwork = VsphereProviderNetwork.buildVsphereNetwork(version.getProperties());
			vsphereNetwork.setId(generateVersionId(version, "network"));
			vsphereNetwork.setName(version.getName());
			vsphereNetwork.setProperties(version.getProperties());
			vsphereObjects.add(vsphereNetwork);
		}
		return vsphereObjects;
	}
	
	/**
	 * Reaches networks in two hops: from the VM version to its NICs, then from each NIC to its
	 * networks. This costs one association request per NIC, and a network reached from two NICs
	 * appears twice, since nothing de-duplicates.
	 */
	public List<VsphereNetwork> getVmVersionNetworksById(VsphereClient vClient, String id) {
		ObjectWithLink version = getVersionObjectById(vClient, id);
		List<ObjectWithLink> vnics = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vnic");
		List<ObjectWithLink> networks = new ArrayList<ObjectWithLink>();
		for(ObjectWithLink vnic : vnics) {
			List<ObjectWithLink> vnicNetworks = catalogRestClient.getObjectAssocsWithLinks(vClient, vnic, "network");		
			networks.addAll(vnicNetworks);
		}
		List<VsphereNetwork> vsphereObjects = new ArrayList<VsphereNetwork>();
		for(ObjectWithLink network : networks){
			VsphereNetwork vsphereNetwork = VsphereProviderNetwork.buildVsphereNetwork(network.getProperties());
			vsphereNetwork.setId(generateVersionId(network, "network"));
			vsphereNetwork.setName((String)network.getProperties().get("name"));
			vsphereObjects.add(vsphereNetwork);
		}
		
		return vsphereObjects;
	}

	public VsphereNetwork getNetworkVersionById(VsphereClient vClient, String id) {
		CatalogObject version = getVersionById(vClient, id);
		return VsphereProviderNetwork.buildVsphereNetwork(version.getProperties());
	}
	
	public List<VsphereSnapshot> getSnapshotVersions(VsphereClient vClient, String type, String id) {
		return null;
	}

	/**
	 * The pk part of the id becomes each snapshot's VM uuid, and the full version id becomes its
	 * VM id. Snapshot ids use the vsnapshot prefix, as in vsnapshot.pk.session.
	 */
	public List<VsphereSnapshot> getVmVersionSnapshotsById(VsphereClient vClient, String id) {
		String objId = id.substring(id.indexOf('.') + 1, id.lastIndexOf('.'));
		ObjectWithLink version = getVersionObjectById(vClient, id);
		List<ObjectWithLink> snapshots = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vmsnapshot");
		List<VsphereSnapshot> vsphereObjects= new ArrayList<VsphereSnapshot>();
		for(ObjectWithLink snapshot : snapshots) {
			VsphereSnapshot vsphereSnapshot = VsphereProviderSnapshot.buildVsphereSnapshot(snapshot.getProperties());
			vsphereSnapshot.setId(generateVersionId(snapshot, "vsnapshot"));
			vsphereSnapshot.setVmId(id);
			vsphereSnapshot.setVmUuid(objId);
			vsphereObjects.add(vsphereSnapshot);
		}
		
		return vsphereObjects;
	}

	/**
	 * Snapshot version ids use the vsnapshot prefix, matching getVmVersionSnapshotsById.
	 */
	public VsphereSnapshot getSnapshotVersionById(VsphereClient vClient, String id) {
		CatalogObject version = getVersionById(vClient, id);
		VsphereSnapshot vsphereSnapshot = VsphereProviderSnapshot.buildVsphereSnapshot(version.getProperties());
		vsphereSnapshot.setId(generateVersionId(version, "vsnapshot"));
		vsphereSnapshot.setVmId(vsphereSnapshot.getVmId());
		
		return vsphereSnapshot;
	}
	
	/**
	 * Accepts a site filter but always passes a null copy type.
	 */
	public List<VsphereFolder> getFolderVersions(VsphereClient vClient, String siteId, String type, String id) {
		List<CatalogObject> versions = getVersions(vClient, null, siteId, type, id);
		List<VsphereFolder> vsphereObjects = new ArrayList<VsphereFolder>();
		for(CatalogObject version : versions){
			VsphereFolder vsphereObj = VsphereProviderFolder.build(version.getProperties());
			vsphereObj.setId(generateVersionId(version, "folder"));
			vsphereObj.setName(version.getName());
			vsphereObj.setProperties(version.getProperties());
			vsphereObjects.add(vsphereObj);
		}
		return vsphereObjects;
	}
	
	public VsphereFolder getFolderVersionById(VsphereClient vClient, String id) {
		CatalogObject version = getVersionById(vClient, id);
		VsphereFolder vsphereObj = VsphereProviderFolder.build(version.getProperties());
		vsphereObj.setId(generateVersionId(version, "folder"));
		vsphereObj.setName(version.getName());
		vsphereObj.setProperties(version.getProperties());
		return vsphereObj;
	}
	
	/**
	 * Collects the VMs under a folder version recursively: its protected VMs, the VMs of each vApp
	 * it holds through getVappVersionVmsById, and the VMs of each sub folder whose folderType is
	 * vm. Each level resolves its own version id, so a tree of n folders costs n lookups plus
	 * their association reads. Sub folders of other types are skipped.
	 */
	public List<VsphereVm> getFolderVersionVmsById(VsphereClient vClient, String id) {
		List<VsphereVm> vsphereObjects = new ArrayList<VsphereVm>();
		
		ObjectWithLink version = getVersionObjectById(vClient, id);
		
		List<ObjectWithLink> vms = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vm");
		for(ObjectWithLink vm : vms){
			
			// Add only if this is successfully protected
			if (!VsphereProviderUtils.isSuccessfullyProtected(vm)) {
				continue;
			}
			
			// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
			vm.getProperties().put("pk", vm.getProperties().get("primaryKey"));
			VsphereVm vsphereVm = vsphereProviderVm.buildVm(vm.getProperties());
			vsphereVm.setId(generateVersionId(vm, "vm"));
			vsphereVm.setName((String)vm.getProperties().get("name"));
			vsphereVm.setProperties(vm.getProperties());
			vsphereObjects.add(vsphereVm);
		}
		
		List<ObjectWithLink> vapps = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vapp");
		for(ObjectWithLink vapp : vapps) {
			// The vApp id uses the vApp's own pk and session, so the recursive call looks up that
			// exact vApp version.
			String versionId = generateVersionId(vapp, "vapp");
			List<VsphereVm> vsphereVms = getVappVersionVmsById(vClient, versionId);
			vsphereObjects.addAll(vsphereVms);
		}
		
		List<ObjectWithLink> folders = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "folder");
		for(ObjectWithLink folder : folders) {
			String folderType = (String)folder.getProperties().get("folderType");
			// Only folders whose folderType is exactly vm are followed; the null check comes first
			// so equals is never called on null.
			if (null != folderType && folderType.equals("vm")){
				// Get vms of this sub folder
				String versionId = generateVersionId(folder, "folder");
				List<VsphereVm> vsphereVms = getFolderVersionVmsById(vClient, versionId);
				
				vsphereObjects.addAll(vsphereVms);
			}
		}

		return vsphereObjects;
	}
	
	/**
	 * Builds the folder entity from the version's name, folderType, parentFolderId and
	 * metadataPath, keeping the requested version id as its id. The metadata path later yields the
	 * parent path and the datacenter id.
	 */
	private Folder getFolderVersionEntityById(VsphereClient vClient, String folderId) {
		ObjectWithLink version = getVersionObjectById(vClient, folderId);
		Folder folder = new Folder();
		String name = (String)version.getProperties().get("name");
		String folderType = (String)version.getProperties().get("folderType");
		String parentFolderId = (String)version.getProperties().get("parentFolderId");
		String metadataPath = (String)version.getProperties().get("metadataPath");
		
		folder.setId(folderId);
		folder.setName(name);
		folder.setMorType(FOLDER);
		folder.setFolderType(folderType);
		folder.setParentFolderId(parentFolderId);
		folder.setMetadataPath(metadataPath);

		return folder;
	}

	/**
	 * Lists direct children only, without recursion: protected VMs, every associated vApp (these
	 * get no protection check), and sub folders of folderType vm. The folder's version is fetched
	 * again here by id, a second request after getFolderVersionEntityById.
	 */
	private ManagedEntity[] getFolderVersionChildEntities(VsphereClient vClient, Folder folder) {
		List<ManagedEntity> mes = new ArrayList<ManagedEntity>();

		ObjectWithLink version = getVersionObjectById(vClient, folder.getId());
		
		List<ObjectWithLink> vms = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vm");
		for(ObjectWithLink vm : vms){
			
			// Add only if this is successfully protected
			if (!VsphereProviderUtils.isSuccessfullyProtected(vm)) {
				continue;
			}
			
			VirtualMachine me = new VirtualMachine();
			me.setId(generateVersionId(vm, "vm"));
			me.setName((String)vm.getProperties().get("name"));
			me.setMorType(VIRTUALMACHINE);
			me.setProperties(vm.getProperties());
			mes.add(me);
		}
		List<ObjectWithLink> vapps = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vapp");
		for(ObjectWithLink vapp : vapps) {
			VirtualApp me = new VirtualApp();
			me.setId(generateVersionId(vapp, "vapp"));
			me.setName((String)vapp.getProperties().get("name"));
			me.setMorType(VIRTUALAPP);
			me.setProperties(vapp.getProperties());
			mes.add(me);
		}
		List<ObjectWithLink> subFolders = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "folder");
		for(ObjectWithLink subFolder : subFolders) {
			String folderType = (String)subFolder.getProperties().get("folderType");
			if (null != folderType && folderType.equals("vm")){
				String versionId = generateVersionId(subFolder, "folder");

				Folder me = new Folder();
				me.setId(versionId);
				me.setName((String)subFolder.getProperties().get("name"));
				me.setMorType(FOLDER);
				me.setFolderType(folderType);
				me.setProperties(subFolder.getProperties());
				// Parent folder id and metadata path are set only when present; otherwise the
				// entity keeps its defaults.
				String parentFolderId = (String)subFolder.getProperties().get("parentFolderId");
				if (null != parentFolderId) {
					me.setParentFolderId(parentFolderId);
				}
				String metadataPath = (String)subFolder.getProperties().get("metadataPath");
				if(null != metadataPath) {
					me.setMetadataPath(metadataPath);
				}
				
				mes.add(me);
			}
		}
		
		return mes.toArray(new ManagedEntity[mes.size()]);
	}
	
	/**
	 * Turns a folder version into content entries. The parent path is the root path derived from
	 * the metadata path, followed by folder:, the version id and a slash, e.g. rootpath +
	 * folder:folder.77.42/. The datacenter id is read from the same metadata path, and both go
	 * with the children to buildFolderContents.
	 */
	public List<VsphereContent> getFolderVersionContentsById(VsphereClient vClient, String id) {
		Folder folder = getFolderVersionEntityById(vClient, id);
		ManagedEntity[] childEntities = getFolderVersionChildEntities(vClient, folder);


		String parentFolderId = id;
		String parentPath = VsphereProviderUtils.getPathToRootFromMetadataPath(folder.getMetadataPath())
				+ "folder:"
				+ parentFolderId
				+ "/";
		
		String metadataPath = folder.getMetadataPath();
		String datacenterId = VsphereProviderUtils.getDatacenterIdFromMetadataPath(metadataPath);
		
		return vsphereProviderFolder.buildFolderContents(childEntities, parentPath, parentFolderId, datacenterId);
	}
	
	/**
	 * Lists vApp versions without site or copy-type filters, keeping the raw properties on each
	 * result.
	 */
	public List<VsphereVapp> getVappVersions(VsphereClient vClient, String type, String id) {
		List<CatalogObject> versions = getVersions(vClient, null, null, type, id);
		List<VsphereVapp> vsphereObjects = new ArrayList<VsphereVapp>();
		for(CatalogObject version : versions){
			VsphereVapp vsphereObj = VsphereProviderVapp.build(version.getProperties());
			vsphereObj.setId(generateVersionId(version, "vapp"));
			vsphereObj.setName(version.getName());
			vsphereObj.setProperties(version.getProperties());
			vsphereObjects.add(vsphereObj);
		}
		return vsphereObjects;
	}

	public VsphereVapp getVappVersionById(VsphereClient vClient, String id) {
		CatalogObject version = getVersionById(vClient, id);
		VsphereVapp vsphereObj = VsphereProviderVapp.build(version.getProperties());
		vsphereObj.setId(generateVersionId(version, "vapp"));
		vsphereObj.setName(version.getName());
		vsphereObj.setProperties(version.getProperties());
		return vsphereObj;
	}
	
	/**
	 * Recursive like getFolderVersionVmsById, but over vApps only: the protected VMs come first,
	 * then the VMs of each sub vApp, in the order the catalog returns them.
	 */
	public List<VsphereVm> getVappVersionVmsById(VsphereClient vClient, String id) {
		List<VsphereVm> vsphereObjects = new ArrayList<VsphereVm>();
		ObjectWithLink version = getVersionObjectById(vClient, id);
		List<ObjectWithLink> vms = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vm");
		for(ObjectWithLink vm : vms){
			// Add only if this is successfully protected
			if (!VsphereProviderUtils.isSuccessfullyProtected(vm)) {
				continue;
			}
			// A catalog listing writes its objects' key as "primaryKey" (one object read alone writes it as "pk").
			vm.getProperties().put("pk", vm.getProperties().get("primaryKey"));
			VsphereVm vsphereVm = vsphereProviderVm.buildVm(vm.getProperties());
			vsphereVm.setId(generateVersionId(vm, "vm"));
			vsphereVm.setName((String)vm.getProperties().get("name"));
			vsphereVm.setProperties(vm.getProperties());
			vsphereObjects.add(vsphereVm);
		}
		
		List<ObjectWithLink> vapps = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vapp");
		for(ObjectWithLink vapp : vapps) {
			// Get vms of this sub vapp
			String versionId = generateVersionId(vapp, "vapp");
			List<VsphereVm> vsphereVms = getVappVersionVmsById(vClient, versionId);
			
			vsphereObjects.addAll(vsphereVms);
		}
		
		return vsphereObjects;
	}
	
	/**
	 * Builds the vApp entity from the version's name, parentFolderId and metadataPath, keeping the
	 * given version id as its id.
	 */
	private VirtualApp getVappVersionEntityById(VsphereClient vClient, String vappId) {
		ObjectWithLink version = getVersionObjectById(vClient, vappId);
		VirtualApp vapp = new VirtualApp();
		String name = (String)version.getProperties().get("name");
		String parentFolderId = (String)version.getProperties().get("parentFolderId");
		String metadataPath = (String)version.getProperties().get("metadataPath");
		
		vapp.setId(vappId);
		vapp.setName(name);
		vapp.setMorType(FOLDER);
		vapp.setParentFolderId(parentFolderId);
		vapp.setMetadataPath(metadataPath);

		return vapp;
	}

	/**
	 * Direct children of a vApp version: protected VMs and every sub vApp, with no folder pass.
	 * The version is fetched again by id.
	 */
	private ManagedEntity[] getVappVersionChildEntities(VsphereClient vClient, VirtualApp vapp) {
		List<ManagedEntity> mes = new ArrayList<ManagedEntity>();

		ObjectWithLink version = getVersionObjectById(vClient, vapp.getId());
		
		List<ObjectWithLink> vms = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vm");
		for(ObjectWithLink vm : vms){
			
			// Add only if this is successfully protected
			if (!VsphereProviderUtils.isSuccessfullyProtected(vm)) {
				continue;
			}
			
			VirtualMachine me = new VirtualMachine();
			me.setId(generateVersionId(vm, "vm"));
			me.setName((String)vm.getProperties().get("name"));
			me.setMorType(VIRTUALMACHINE);
			me.setProperties(vm.getProperties());
			mes.add(me);
		}
		
		List<ObjectWithLink> subVapps = catalogRestClient.getObjectAssocsWithLinks(vClient, version, "vapp");
		for(ObjectWithLink subVapp : subVapps) {
			VirtualApp me = new VirtualApp();
			me.setId(generateVersionId(subVapp, "vapp"));
			me.setName((String)subVapp.getProperties().get("name"));
			me.setMorType(VIRTUALAPP);
			me.setProperties(subVapp.getProperties());
			mes.add(me);
		}
		
		return mes.toArray(new ManagedEntity[mes.size()]);
	}
	
	/**
	 * Uses the same folder:id/ path form as folder contents, so vApp children are listed under
	 * that kind of path segment.
	 */
	public List<VsphereContent> getVappVersionSubEntitiesById(VsphereClient vClient, String id) {
		VirtualApp vapp = getVappVersionEntityById(vClient, id);
		ManagedEntity[] childEntities = getVappVersionChildEntities(vClient, vapp);

		String parentFolderId = id;
		String parentPath = VsphereProviderUtils.getPathToRootFromMetadataPath(vapp.getMetadataPath())
				+ "folder:"
				+ parentFolderId
				+ "/";
		
		String metadataPath = vapp.getMetadataPath();
		String datacenterId = VsphereProviderUtils.getDatacenterIdFromMetadataPath(metadataPath);
		
		return vsphereProviderFolder.buildFolderContents(childEntities, parentPath, parentFolderId, datacenterId);
	}

	/**
	 * Looks up the copies of one version. The version is read through getObjectProperties by its
	 * type prefix, and its cloud, storage and NetApp snapshot ids are collected from
	 * protectionInfo. The copy component then resolves them, limited to a site when siteId is
	 * given. A prefix without a branch there, or a version without properties, gives an empty
	 * list.
	 */
	public List<VersionCopy> getVersionCopies(VsphereClient vClient, String type, String id, String siteId) {
		Map<String,Object> properties = getObjectProperties(vClient, id);
		if(null == properties || properties.size() == 0)
		{
			return Collections.emptyList();
		}
		
		List<String> cloudSnapshotIds = getCloudSnapshotIdsFromProperties(properties);
		List<VsphereProviderVersionCopy.StorageSnapshot> storageSnapshotIds = getStorageSnapshotIdsFromProperties(properties);
		@SuppressWarnings("unchecked")
		List<String> netappSnapshotIds = properties.get("protectionInfo") == null ? null
				: (List<String>) ((Map<String, Object>) properties.get("protectionInfo")).get("snapshotIds");
		// Without any cloud, storage or NetApp snapshot id there is nothing to look up, so the copy
		// service is not called.
		if((null == cloudSnapshotIds || cloudSnapshotIds.size() == 0) && (null == storageSnapshotIds || storageSnapshotIds.size() == 0)
				&& (null == netappSnapshotIds || netappSnapshotIds.size() == 0)){
			return Collections.emptyList();
		}
		Map<String, Map<String, String>> storages = null;
		// Only a site filter needs the storage map; otherwise null is passed on to the copy
		// component.
		if (null != siteId) {
			storages = getStorageProviderInfos(vClient.getSessionId());
		}
		List<VersionCopy> versionCopies = vsphereProviderVersionCopy.getVersionCopies(vClient, cloudSnapshotIds,
				storageSnapshotIds, netappSnapshotIds, siteId, storages);
		return versionCopies;
	}
	
	/**
	 * Dispatches on the id's type prefix to the matching ...VersionById method and returns the
	 * built object's properties; a prefix with no branch leaves the result null. Each branch
	 * throws VsphereVersionNotFoundException when the version is missing or not successfully
	 * protected.
	 */
	private Map<String,Object> getObjectProperties(VsphereClient vClient, String id){
		Map<String,Object> properties = null;
		String objType = id.substring(0, id.indexOf('.'));
		if("vm".equals(objType)){
			VsphereVm vsphereVm = getVmVersionById(vClient, id);
			properties = vsphereVm.getProperties();
		}
		else if("datastore".equals(objType))
		{
			VsphereDatastore vsphereDatastore = getDatastoreVersionById(vClient, id);
			properties = vsphereDatastore.getProperties();
		}
		else if("vdisk".equals(objType))
		{
			VsphereVdisk vsphereVdisk = getVdiskVersionById(vClient, id);
			properties = vsphereVdisk.getProperties();
		}
		else if("folder".equals(objType))
		{
			VsphereFolder vsphereFolder = getFolderVersionById(vClient, id);
			properties = vsphereFolder.getProperties();
		}
		else if("vapp".equals(objType))
		{
			VsphereVapp vsphereVapp = getVappVersionById(vClient, id);
			properties = vsphereVapp.getProperties();
		}
		else if("datacenter".equals(objType))
		{
			logger.info("Not implemented yet...uncomment the following lines");
		}
		return properties;
	}
	
	/**
	 * Returns an empty list, never null, when protectionInfo or its cloudSnapshotIds entry is
	 * missing, so callers can test size directly. That empty list is immutable.
	 */
	private List<String> getCloudSnapshotIdsFromProperties(Map<String,Object> properties) {
		@SuppressWarnings("unchecked")
		Map<String,Object> protectionInfo = (Map<String,Object>)properties.get("protectionInfo");
		if(null == protectionInfo){
			return Collections.emptyList();
		}

		@SuppressWarnings("unchecked")
		List<String> snapshotIds = (List<String>)protectionInfo.get("cloudSnapshotIds");
		if(null == snapshotIds){
			return Collections.emptyList();
		}
		return snapshotIds;
	}
	
	/**
	 * Turns each entry of protectionInfo.storageSnapshots into a StorageSnapshot holding its
	 * storageSnapshotId and snapshotReplicationId, with the replication id null when absent. A
	 * missing protectionInfo or list gives an empty list; entries keep their order and are not
	 * de-duplicated.
	 */
	@SuppressWarnings("unchecked")
	private List<VsphereProviderVersionCopy.StorageSnapshot> getStorageSnapshotIdsFromProperties(Map<String,Object> properties) {
		Map<String,Object> protectionInfo = (Map<String,Object>)properties.get("protectionInfo");
		if(null == protectionInfo){
			return Collections.emptyList();
		}

		List<Map<String, Object>> snapshots = (List<Map<String, Object>>)protectionInfo.get("storageSnapshots");
		if(null == snapshots){
			return Collections.emptyList();
		}
		
		List<VsphereProviderVersionCopy.StorageSnapshot> snapshotIds = new ArrayList<>();
		for (Map<String, Object> snapshot : snapshots) {
			String snapshotId = (String)snapshot.get("storageSnapshotId");
			String replicationId = (String)snapshot.get("snapshotReplicationId");
			if (replicationId != null) {
				snapshotIds.add(new VsphereProviderVersionCopy.StorageSnapshot(snapshotId, replicationId));
			} else {
				snapshotIds.add(new VsphereProviderVersionCopy.StorageSnapshot(snapshotId, null));
			}

		}
		
		return snapshotIds;
	}

	public VersionCopy getVersionCopy(VsphereClient vClient, String versionCopyId) {
		return vsphereProviderVersionCopy.getVersionCopy(vClient, versionCopyId);
	}
	
	/**
	 * Finds the sites that hold copies of one version. Copies are fetched without a site filter.
	 * Each mapping's destination node id is looked up as text in the storage map under the
	 * mapping's storage type, and the resulting site ids pick entries from the site service's
	 * list, in that list's order. The storage map has only a cloud entry, so mappings of any other
	 * storage type resolve to no site.
	 */
	public List<VersionCopySite> getVersionCopySites(VsphereClient vClient, String type, String id) {
		Map<String, Map<String,String>> storages = null;
		storages = getStorageProviderInfos(vClient.getSessionId());
		
		List<VersionCopy> copies = getVersionCopies(vClient, type, id, null);
		
		Set<String> siteIdsSet = new HashSet<String>();
		for (VersionCopy copy : copies) {
			String destinationSiteId = null;
			List<Object> copyMappings = copy.getMappings();
			if (copyMappings != null) {
				for (Object copyMapping : copyMappings) {
					VsphereProviderVersionCopy.CopyInfo copyInfo = (VsphereProviderVersionCopy.CopyInfo)copyMapping;
					if (copyInfo != null) {
						VsphereProviderVersionCopy.VolumeInfo destination = copyInfo.getDestination();
						if (destination != null && destination.getNodeId() != null) {
							Map<String,String> nodeSites = storages.get(copyInfo.getStorageType());
							// String.valueOf gives the text key, so a node id of 7 looks up "7".
							destinationSiteId = nodeSites == null ? null : nodeSites.get(String.valueOf(destination.getNodeId()));
							if (destinationSiteId != null) {
								siteIdsSet.add(destinationSiteId);
							}
						}
					}
				}
			}
		}
		
		List<VersionCopySite> sites = vsphereSiteRestClient.getSites(vClient.getSessionId());
		List<VersionCopySite> copySites = new ArrayList<VersionCopySite>();
		
		for (VersionCopySite site : sites) {
			if (siteIdsSet.contains(site.getId())) {
				copySites.add(site);
			}
		}
		
		return copySites;

	}
	
	/**
	 * Reports, for each site, how many of the VMs associated with the given arguments have all
	 * their snapshots copied there. It gathers the VMs for each argument and collects their cloud
	 * and storage snapshot ids. It then fetches the copies holding any of those ids and maps each
	 * destination site to the replication ids or snapshot version uuids it holds. A VM counts for
	 * a site only when every one of its snapshot ids is in that site's set.
	 */
	public List<VersionCopySite> getCopySitesAssociated(String clientSessionId, VsphereAssociatedArgs[] args) {
		Map<String, Map<String,String>> storages = null;
		storages = getStorageProviderInfos(clientSessionId);
		
		// This copy of the arguments only feeds the emptiness check. An empty array returns after
		// the storage map request but before any VM or copy lookup.
		List<VsphereAssociatedArgs> indirect = new ArrayList<VsphereAssociatedArgs>();
		for(VsphereAssociatedArgs arg : args) {
			indirect.add(arg);
		}
		if(indirect.isEmpty()) {
			return Collections.emptyList();
		}
		
		// Check all objects 
		List<VsphereVm> vms = new ArrayList<VsphereVm>();
		Map<VsphereAssociatedArgs, List<VsphereVm>> associateVm = new HashMap<VsphereAssociatedArgs, List<VsphereVm>>();
		// VMs are fetched one argument at a time so each argument keeps its own list in
		// associateVm, while vms holds them all. A VM tied to two arguments therefore appears
		// twice in vms.
		for(VsphereAssociatedArgs arg : args) {
			List<VsphereVm>  argVms = vsphereProviderVm.getVMsAssociated(clientSessionId, new VsphereAssociatedArgs[]{arg});
			associateVm.put(arg, argVms);
			vms.addAll(argVms);
		}
		
		List<CatalogObject> catObjs = new ArrayList<CatalogObject>();
		for(VsphereVm vm : vms) {
			CatalogObject catObj = new CatalogObject();
			catObj.setId(vm.getId());
			catObj.setProperties(vm.getProperties());
			catObjs.add(catObj);
			
		}
		// uniqueObjs counts each VM id once and is the denominator of the percentages below,
		// whatever duplicates catObjs holds.
		Set<String> uniqueObjs = new HashSet<String>();
		StorageSnapshots allSnapshots = new StorageSnapshots();
		for (CatalogObject catObj : catObjs) {
			uniqueObjs.add(catObj.getId());
			StorageSnapshots snapshots = getAllStorageSnapshotIds(catObj);
			allSnapshots.mergeSnapshotIds(snapshots);
		}

		// Copies holding one or more of the snapshots, not only exact matches
		List<VersionCopy> copies = vsphereProviderVersionCopy.getVersionCopiesIncludingPartial(clientSessionId, allSnapshots);
		
		// mapping from site id to snapshot ids 
		Map<String, Set<String>> siteIdToSnapshotIds = new HashMap<String, Set<String>>();
		
		for (VersionCopy copy : copies) {
			String destinationSiteId = null;
			List<Object> copyMappings = copy.getMappings();
			if (copyMappings == null) {
				continue;
			}
			for (Object copyMapping : copyMappings) {
				VsphereProviderVersionCopy.CopyInfo copyInfo = (VsphereProviderVersionCopy.CopyInfo)copyMapping;
				if (copyInfo == null) {
					continue;
				}
				VsphereProviderVersionCopy.VolumeInfo destination = copyInfo.getDestination();
				if (destination == null) {
					continue;
				}
			
				// The storage map has only a cloud key, so mappings of other storage types find no
				// site and are skipped.
				Map<String,String> nodeSites = storages.get(copyInfo.getStorageType());
				destinationSiteId = nodeSites == null ? null : nodeSites.get(String.valueOf(destination.getNodeId()));
				if (destinationSiteId == null) {
					continue;
				}
				// When a replication id is present, it is recorded instead of the snapshot version
				// uuid. A mapping with neither adds nothing, and its site is left out unless
				// another mapping adds it.
				String snapshotReplicationId = copyInfo.getSnapshotReplicationId();
				if (snapshotReplicationId != null) {
					Set<String> siteSnapshotReplicationIds;
					if (siteIdToSnapshotIds.containsKey(destinationSiteId)) {
						siteSnapshotReplicationIds = siteIdToSnapshotIds.get(destinationSiteId);
					} else {
						siteSnapshotReplicationIds = new HashSet<String>();
					}
					siteSnapshotReplicationIds.add(snapshotReplicationId);
					siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotReplicationIds);
				} else {
					String snapshotId = copyInfo.getSnapshotVersionUuid();
					if (snapshotId != null) {
						Set<String> siteSnapshotIds;
						if (siteIdToSnapshotIds.containsKey(destinationSiteId)) {
							siteSnapshotIds = siteIdToSnapshotIds.get(destinationSiteId);
						} else {
							siteSnapshotIds = new HashSet<String>();
						}
						siteSnapshotIds.add(snapshotId);
						siteIdToSnapshotIds.put(destinationSiteId, siteSnapshotIds);
					}
				}
				
			}
		}
		

		// Only sites that received at least one id appear here. Index i ties siteIds,
		// percentOfObjsInSite and associateResources together, so all three must keep the same
		// order.
		String[] siteIds = siteIdToSnapshotIds.keySet().toArray(new String[siteIdToSnapshotIds.size()]);
		
		// calculate percentage of objs in each of these sites 
		Integer[] percentOfObjsInSite = new Integer[siteIds.length];
		for (int i = 0; i < siteIds.length; i++) {
			int numberOfObjsInSite = 0;
			// Keeps a VM listed under two arguments from being counted twice for the same site.
			Set<String>objsAlreadyCounted = new HashSet<String>();
			for (CatalogObject catObj : catObjs) {
				StorageSnapshots snapshots =  getAllStorageSnapshotIds(catObj);
				List<String> objSnapshotIds = snapshots.getAllSnapshotIds();
				// Do not consider this object as used in this site
				if (objSnapshotIds.isEmpty()) {
					continue;
				}
				Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
				
				// Coverage is all-or-nothing: one snapshot id missing from the site's set excludes
				// the VM.
				boolean siteHasObj = true;
				for (String objSnapshotId : objSnapshotIds) {
					if (!siteSnapIds.contains(objSnapshotId)) {
						siteHasObj = false;
						break;
					}
				}
				if (siteHasObj) {
					if(!objsAlreadyCounted.contains(catObj.getId())) {
						numberOfObjsInSite++;
						objsAlreadyCounted.add(catObj.getId());
					}
					
				}
				

			}
			// Integer division truncates: 3 covered VMs out of 4 unique give 300 / 4 = 75, and 1
			// out of 3 gives 100 / 3 = 33. VMs without snapshot ids are skipped above but still
			// count in the denominator, so 2 covered out of 4, with the other 2 having no ids,
			// gives 50.
			percentOfObjsInSite[i] = (int)(numberOfObjsInSite * 100.0) / uniqueObjs.size();
		}
		
		// For each site, the same all-ids test is repeated on each argument's own VM list, giving
		// a map from argument to the VMs fully copied to that site. An argument with no such VMs
		// still maps to an empty list.
		ArrayList<Map<VsphereAssociatedArgs, List<VsphereVm>>>associateResources = new ArrayList<Map<VsphereAssociatedArgs, List<VsphereVm>>>(siteIds.length);
		for (int i = 0; i < siteIds.length; i++) {
			Set<VsphereAssociatedArgs>associatedArgs = associateVm.keySet();
			Map<VsphereAssociatedArgs, List<VsphereVm>> assoicateVM = new HashMap<VsphereAssociatedArgs, List<VsphereVm>>();
			for(VsphereAssociatedArgs associatedArg : associatedArgs) {
				List<VsphereVm> vmsInSite = new ArrayList<VsphereVm>();
				for(VsphereVm vm : associateVm.get(associatedArg)) {
					CatalogObject catObj = new CatalogObject();
					catObj.setId(vm.getId());
					catObj.setProperties(vm.getProperties());
					StorageSnapshots snapshots =   getAllStorageSnapshotIds(catObj);
					List<String> objSnapshotIds = snapshots.getAllSnapshotIds();
					// Do not consider this object as used in this site
					if (objSnapshotIds.isEmpty()) {
						continue;
					}
					Set<String> siteSnapIds = siteIdToSnapshotIds.get(siteIds[i]);
					
					boolean siteHasObj = true;
					for (String objSnapshotId : objSnapshotIds) {
						if (!siteSnapIds.contains(objSnapshotId)) {
							siteHasObj = false;
							break;
						}
					}
					if (siteHasObj) {
						vmsInSite.add(vm);
					}
				}
				assoicateVM.put(associatedArg, vmsInSite);
			}
			associateResources.add(assoicateVM);
		}
		
		List<VersionCopySite> sites = vsphereSiteRestClient.getSites(clientSessionId);
		List<VersionCopySite> copySites = new ArrayList<VersionCopySite>();
		
		// Sites keep the order of the site service's list, and sites without copies are dropped.
		// The site objects from the service get the percentage and VM map set on them directly.
		for (VersionCopySite site : sites) {
			String siteId = site.getId();
			for (int i = 0; i < siteIds.length; i++) {
				{
					if(siteIds[i].equals(siteId)){
						site.setPercentObjs(percentOfObjsInSite[i]);
						site.setAssociateResources(associateResources.get(i));
						copySites.add(site);
					}
				}
			}

		}
		
		
		
		return copySites;

	
	}
	
	/**
	 * Merges a catalog object's cloud snapshot ids and storage snapshots into one
	 * StorageSnapshots. The null check is needed because getCloudSnapshotIds returns null when
	 * protectionInfo has no cloudSnapshotIds entry.
	 */
	private StorageSnapshots getAllStorageSnapshotIds(CatalogObject catObj) {
		
		StorageSnapshots snapshots = new StorageSnapshots();
		// Cloud snapshot IDs
		List<String> objSnapshotIds = getCloudSnapshotIds(catObj);
		if (objSnapshotIds != null) {
			for (String objSnapshotId : objSnapshotIds) {
				snapshots.addCloudSnapshotId(objSnapshotId);
			}
		}
		
		// Storage snapshot IDs
		List<VsphereProviderVersionCopy.StorageSnapshot> objStorageSnapshotIds = getStorageSnapshotIds(catObj);
		if (objStorageSnapshotIds != null) {
			for (VsphereProviderVersionCopy.StorageSnapshot objSnapshotId : objStorageSnapshotIds) {
				snapshots.addStorageSnapshotId(objSnapshotId);
			}
		}
		return snapshots;
	}
	
	@SuppressWarnings("unchecked")
	private List<String> getSnapshotIds(CatalogObject catObj) {
		if (catObj.getProperties() == null) { 
			return Collections.emptyList();
		}
		if (catObj.getProperties().get("protectionInfo") == null) {
			return Collections.emptyList();
		}
		Map<String,Object> protectionInfo = (Map<String,Object>)catObj.getProperties().get("protectionInfo");
		return (List<String>)protectionInfo.get("snapshotIds");
	}
	@SuppressWarnings("unchecked")
	private List<String> getFlashCopyIds(CatalogObject catObj) {
		if (catObj.getProperties() == null) { 
			return Collections.emptyList();
		}
		if (catObj.getProperties().get("protectionInfo") == null) {
			return Collections.emptyList();
		}
		Map<String,Object> protectionInfo = (Map<String,Object>)catObj.getProperties().get("protectionInfo");
		return (List<String>)protectionInfo.get("flashCopyIds");
	}
	/**
	 * Unlike getCloudSnapshotIdsFromProperties, this returns null rather than an empty list when
	 * the cloudSnapshotIds entry is missing.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getCloudSnapshotIds(CatalogObject catObj) {
		if (catObj.getProperties() == null) { 
			return Collections.emptyList();
		}
		if (catObj.getProperties().get("protectionInfo") == null) {
			return Collections.emptyList();
		}
		Map<String,Object> protectionInfo = (Map<String,Object>)catObj.getProperties().get("protectionInfo");
		return (List<String>)protectionInfo.get("cloudSnapshotIds");
	}
	
	/**
	 * Guards only against a null property map; a missing protectionInfo or storageSnapshots is
	 * handled by getStorageSnapshotIdsFromProperties.
	 */
	private List<VsphereProviderVersionCopy.StorageSnapshot> getStorageSnapshotIds(CatalogObject catObj) {
		if (catObj.getProperties() == null) { 
			return Collections.emptyList();
		}
		return getStorageSnapshotIdsFromProperties(catObj.getProperties());
	}
	
	/**
	 * Builds the storage-type map that the copy lookups consult. Its only key is cloud, and the
	 * value from the cloud client is read elsewhere as node id text to site id. Each call makes a
	 * fresh remote request.
	 */
	private Map<String, Map<String,String>> getStorageProviderInfos(String clientSessionId) {
		
		Map<String, Map<String, String>> storages = new HashMap<String, Map<String, String>>();
		
		storages.put("cloud", cloudRestClient.getClouds(clientSessionId));
		
		return storages;
	}
	

	/**
	 * Search is delegated as is; case sensitivity and parameter handling belong to the VM
	 * component.
	 */
	public List<VsphereVm> searchVms(VsphereClient vClient, boolean caseSensitive, Map<String, Object> searchParams) {
		return vsphereProviderVm.searchVms(vClient , caseSensitive, searchParams);		
	}

	/**
	 * Delegates to the datastore component in the same way as searchVms.
	 */
	public List<VsphereDatastore> searchDatastores(VsphereClient vClient, boolean caseSensitive,
			Map<String, Object> searchParams) {
		return vsphereProviderDatastore.searchDatastores(vClient , caseSensitive, searchParams);
	}
}
