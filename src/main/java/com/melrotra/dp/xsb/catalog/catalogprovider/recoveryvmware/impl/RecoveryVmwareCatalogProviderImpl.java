/*
 * Catalog provider for the "recovery" catalog. It registers each catalogued object class under a
 * type name and one of the STORAGETYPES groups, and declares which fields each class indexes. It
 * answers browse requests for two views and builds per-session security filter strings.
 * initSupportedTypes fills storageTypeSupportedObj, which getSecurityFilterCriteria scans to
 * choose a filtering branch for a type name. Browsing in vspherevmview lists VsphereNodeInfo rows
 * at the root; below the root it sorts the stored associations of every version of the parent.
 * catalogCondense prunes old sessions from the catalog and then from search.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.impl;

import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorNetworkDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorScsiDiskDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineSnapshotDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVirtualNicDTO;
import com.melrotra.dp.xsb.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogLun;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServerInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DiscoverResult;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DisksInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.StorageClass;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VssBackupDocMetadata;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.AuthContext;
import com.melrotra.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.RbacPathSelection;
import com.melrotra.dp.xsb.catalog.catalogprovider.SortCatalogAssociation;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.XSBInvalidViewException;
import com.melrotra.dp.xsb.persistence.dao.HypervisorDAO;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.type.BackupMetaData;
import com.melrotra.dp.xsb.serviceprovider.commons.type.CatalogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.LogBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.LogBackupStatus;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNetwork;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNIC;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.protection.common.StorageSnapshotReplication;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Most collaborators are Spring-autowired fields; searchEndpoint, authService and
 * catalogNameLowerCase come in through setters. setApplicationContext receives the context but
 * keeps nothing from it.
 */
public class RecoveryVmwareCatalogProviderImpl extends BaseCatalogProvider 
	implements RecoveryVmwareCatalogProvider, ApplicationContextAware {

	/**
	 * Type names registered with addSupportedObjectEx or addSupportedObject. The same strings are
	 * what getSecurityFilterCriteria receives and what generateCatalogAssociation puts into
	 * association types and location URLs.
	 */
	private static final String TASKINFO = "taskinfo";
	private static final String IBMFLASHCOPY = "ibmflashcopy";
	private static final String IBMVOLUME = "ibmvolume";
	private static final String CLOUDVOLUME ="cloudvolume";
	private static final String CLOUDSNAPSHOT = "cloudsnapshot";
	private static final String IBMNODE = "ibmnode";
	private static final String IBMREPLICATION = "ibmreplication";
	private static final String DATACENTER = "datacenter";
	private static final String VAPP = "vapp";
	private static final String FOLDER = "folder";
	private static final String NAMESPACE  = "vspherevmview";
	private static final String VSNAPSHOT = "vsnapshot";
	private static final String VDISK = "vdisk";
	private static final String DATASTORE = "datastore";
	private static final String VM = "vm";
	private static final String VNIC = "vnic";
	private static final String NETWORK = "network";	
	private static final String VSPHERE = "vsphere";
	private static final String RECOVERYPOINT = "recoverypoint";
	private static final String RECOVERYPOINTERROR = "recoverypointerror";
	private static final String STORAGESNAPSHOTREPLICATION = "storagesnapshotreplication";
	private static final String SNAPSHOTVERSIONID = "snapshotVersionId";
	/**
	 * Document field names used in filters and in the per-class index arrays built by initIndexes.
	 */
	private static final String SESSION_ID = "sessionId";
	private static final String PK = "pk";
	private static final String PARENT_PK = "parentPk";
	private static final String NAME = "name";
	/**
	 * Dotted names address a nested property: protectionInfo.recoveryPoint is the recoveryPoint
	 * field inside protectionInfo.
	 */
	private static final String RECOVERY_POINT = "protectionInfo.recoveryPoint";
	private static final String SNAPSHOT_IDS = "protectionInfo.snapshotIds";
	private static final String PROTECTED_VOLUME_PKS = "protectionInfo.protectedVolumePks";
	private static final String SITE_ID = "siteId";
	private static final String SNAPSHOT_VERSION_UUID = "versionUUID";
	private static final String FLAGS = "flags";
	private static final String DATASTORE_PKS = "dataStorePks";
	private static final String DATASTORE_PK = "dataStorePk";
	private static final String NETWORK_PK = "networkPk";
	private static final String VADPBACKUPINFO = "vadpinfo";
	private static final String CATALOGBACKUPINFO = "catalogbackupinfo";
	private static final String VSPHEREHOST = "esxhost";
	
	private static final Logger logger = LoggerFactory.getLogger(RecoveryVmwareCatalogProviderImpl.class);
	/**
	 * Passed to initialize by init, and used as the fallback in getCatalogNameLowerCase when the
	 * base class reports no name.
	 */
	private static final String CATALOG_NAME = "recovery";
	/**
	 * catalogCondense matches this field for equality against the policy id it is given.
	 */
	private static final String JOBID_FIELD = "jobId";
	
	private static final String IBMFCMBACKUP = "ibmfcmbackup";
	private static final String PROVIDER_NODE_ID = "providerNodeId"; 
	/**
	 * Indexed on most classes. It is also the key under which getSecurityFilterForDatastore places
	 * the rbac ids it derives.
	 */
	private static final String RBAC_ID = "rbacPathId";
	private static final String VSSBACKUPMETADATA = "vssmetadata";
	/**
	 * Indexed only for VsphereVDisk, as a nested path into the disk's backing info.
	 */
	private static final String VDISK_INFO_BACKING_UUID = "info.backing.uuid";
	private static final String IBMFCONSISTENCYGROUP = "ibmfcconsistencygroup";
	private static final String IBMRCONSISTENCYGROUP = "ibmrcconsistencygroup";
	private static final String APPLICATIONINSTANCE = "applicationinstance";
	private static final String APPLICATIONDATABASE = "applicationdatabase";
	private static final String APPLICATION_DATABASEFOLDER = "applicationdatabasefolder";
	private static final String APPLICATION_DATABASELABEL = "applicationdatabaselabel";
	private static final String APPLICATION_STORAGECLASS = "applicationstorageclass";  
	private static final String APPLICATIONLOGBACKUP = "applicationlogbackupstatus";
	private static final String APPLICATIONDISK = "applicationdisk";
	private static final String LOGICALVOLUME="volume";
	private static final String DATABASEGROUP="databasegroup";
	private static final String BACKUPMETADATA = "backupmetadata";
	private static final String IBMINCFLASHCOPYVOLUME = "ibmincflashcopyvolume";
	private static final String STORAGE="storage";
	private static final String STORAGESERVER ="storageserver";
	private static final String STORAGEVOLUME="storagevolume";
	private static final String STORAGESNAPSHOT = "storagesnapshot";
	private static final String STORAGELUN = "storagelun";
	private static final String STORAGECONSISTENCYGROUP= "storageconsistencygroup";
	private static final String STORAGECONSISTENCYGROUPSNAPSHOT = "storageconsistencygroupsnapshot";
	private static final String STORAGEREPLICATION = "storagereplication";
	private static final String LOGBACKUPINFO = "logbackupinfo";
	private static final String METADATAPATH = "metadataPath";
	private static final String LOCATION = "location";
	private static final String APPSERVER = "server";
	
	/**
	 * Hypervisor type names, all registered in the HYPERVISOR group, for which
	 * getSecurityFilterCriteria returns null.
	 */
	private static final String HYPERVISORCLUSTER = "hypervisorcluster";
	private static final String HYPERVISORMANAGEMENTSERVER = "hypervisormanagementserver";
	private static final String HYPERVISORFOLDER = "hypervisorfolder";
	private static final String HYPERVISORDATACENTER = "hypervisordatacenter";
	private static final String HYPERVISORHOST = "hypervisorhost";
	private static final String HYPERVISORNETWORK = "hypervisornetwork";
	private static final String HYPERVISORVOLUME = "hypervisorvolume";
	private static final String HYPERVISORSCSIDISK = "hypervisorscsidisk";
	private static final String HYPERVISORVM= "hypervisorvm";
	private static final String HYPERVISORVMCONFIGINFO = "hypervisorvmconfiginfo";
	private static final String HYPERVISORVMGROUP = "hypervisorvmgroup";
	private static final String HYPERVISORVNIC = "hypervisorvnic";
	private static final String HYPERVISORVDISK = "hypervisorvdisk";
	private static final String HYPERVISORVMSNAPSHOT = "hypervisorvmsnapshot";
	private static final String HYPERVISORTAGCATEGORY = "hypervisortagcategory";
	private static final String HYPERVISORTAG = "hypervisortag";
	private static final String VMSUMMARY = "vmSummary";
	
	
	
	/**
	 * MessageFormat pattern filled with server URL, lower-case catalog name, type name and primary
	 * key. For example, srv, recovery, vm and 42 give srv/api/endeavour/catalog/recovery/vm/pk.42.
	 */
	private static final String LOCATION_URL = "{0}/api/endeavour/catalog/{1}/{2}/pk.{3}";
	/**
	 * Path appended to the fixed local base URL when catalogCondense asks cleanupSearchCatalog to
	 * purge deleted sessions.
	 */
	private String searchEndpoint;
	/**
	 * Handed to cleanupSearchCatalog; only the setter fills it.
	 */
	private AuthService authService;
	/**
	 * Lazily filled cache for getCatalogNameLowerCase; once set, it is not recomputed unless the
	 * setter replaces it.
	 */
	private String catalogNameLowerCase;

	/**
	 * Together with securityHelper, decides in getSecurityFilterCriteria whether a session runs in
	 * admin context. It is also passed to every eligibility helper.
	 */
	@Autowired
	private AuthorizationLib authorizationLib;
	
	@Autowired
	private SecurityHelper securityHelper;
	
	/**
	 * Used only for the VMWARE group's eligibility lookup.
	 */
	@Autowired
	private VsphereDAO vsphereDAO;
	
	/**
	 * Used only when getSecurityFilterCriteria is called with the wildcard type "*".
	 */
	@Autowired
	private HypervisorDAO hypervisorDAO;
	
	/**
	 * Used only for the STORAGE group's eligibility lookup.
	 */
	@Autowired
	private StorageDAO storageDAO;
	
	/**
	 * Passed to every eligibility helper, and used by getSecurityFilterForDatastore to turn VM
	 * uuids into rbac ids.
	 */
	@Autowired 
	private Association association;
	
	/**
	 * Used only for the APPLICATION group's eligibility lookup.
	 */
	@Autowired 
	private SiteDAO siteDAO;
	
	// Add types to this enum for each new storage type added
	private enum STORAGETYPES
	{
		/**
		 * Each group selects a branch in getSecurityFilterCriteria. MIXED and CLOUDSTORAGEGATEWAY
		 * have no case there, so their types fall through to a null result.
		 */
		VMWARE, MIXED, CLOUDSTORAGEGATEWAY, APPLICATION, HYPERVISOR, STORAGE
	}
	
	/**
	 * Group to type-name sets, filled only through addSupportedObjectEx. Each name is added once,
	 * so a name belongs to at most one group. Names registered with plain addSupportedObject
	 * belong to none.
	 */
	private Map<STORAGETYPES, Set<String>> storageTypeSupportedObj = new HashMap<STORAGETYPES, Set<String>>();
	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}
	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}
	public Association getAssociation() {
		return association;
	}
	public void setAssociation(Association association) {
		this.association = association;
	}

	/**
	 * The only accepted view names; each public browse method throws XSBInvalidViewException for
	 * any other. Only vspherevmview gets custom handling in getChildren, and _versions goes to the
	 * base implementation.
	 */
	private final Set<String> viewNames = new HashSet<String>()
	{
		private static final long serialVersionUID = -3572537970701929476L;
		{add(NAMESPACE); add("_versions");}
	};
	
	/**
	 * hasChildren answers from this set alone: these four types report children and every other
	 * type reports none.
	 */
	private final Set<String> containersTypes = new HashSet<String>()
	{
		private static final long serialVersionUID = 4803224421274493354L;
		{add(VSPHERE); add(FOLDER); add(VAPP); add(DATACENTER); } 
	};

	/**
	 * Ranking handed to SortCatalogAssociation in getAssociationList: vsphere sorts first and
	 * vsnapshot last.
	 */
	protected List<String> SupportedObjectOrder = new ArrayList<String>()
	{
		private static final long serialVersionUID = -3485719013768160186L;
		{
			add(VSPHERE); add(FOLDER); add(DATACENTER); add(DATASTORE);
			add(VDISK); add(VAPP); add(VM); add(VSNAPSHOT);
		}
	};

	
	public AuthService getAuthService() {
		return authService;
	}
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	public String getSearchEndpoint() {
		return searchEndpoint;
	}
	public void setSearchEndpoint(String searchEndpoint) {
		this.searchEndpoint = searchEndpoint;
	}
	
	/**
	 * Builds a CatalogDTO carrying only name and type; nothing is stored here.
	 */
	public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
		CatalogDTO dto = new CatalogDTO();
		dto.setName(name);
		dto.setCatalogType(catalogType);
		return dto;
	}
	
	/**
	 * Maps each class simple name to the field names indexed for it. Several keys share one array
	 * instance, so editing an element would change the indexes of every class that shares it. A
	 * class absent from this map, such as the cloud, application or storage types, gets no entry.
	 */
	protected Map<String, Object> initIndexes() {
		Map<String, Object> hIndexMap = new HashMap<String, Object>();
		// VsphereVM alone adds both the plural datastore pk list and the protected volume pks.
		String [] index = {PK, PARENT_PK, SESSION_ID,SITE_ID, RECOVERY_POINT, SNAPSHOT_IDS, DATASTORE_PKS, PROTECTED_VOLUME_PKS, PROVIDER_NODE_ID, RBAC_ID };
		hIndexMap.put(VsphereVM.class.getSimpleName(), index);
		// The same array serves datastore, folder, vapp and datacenter.
		index = new String [] {PK, PARENT_PK, SESSION_ID,SITE_ID, RECOVERY_POINT, SNAPSHOT_IDS, PROVIDER_NODE_ID, RBAC_ID };
		hIndexMap.put(VsphereDatastore.class.getSimpleName(), index);
		hIndexMap.put(VsphereFolder.class.getSimpleName(), index);
		hIndexMap.put(VsphereVapp.class.getSimpleName(), index);
		hIndexMap.put(VsphereDatacenter.class.getSimpleName(), index);
		// A virtual disk indexes a single datastore pk rather than a list, plus the backing uuid
		// path.
		index = new String [] {PK, PARENT_PK, SESSION_ID,SITE_ID, RECOVERY_POINT, SNAPSHOT_IDS, DATASTORE_PK, PROVIDER_NODE_ID, RBAC_ID , VDISK_INFO_BACKING_UUID};
		hIndexMap.put(VsphereVDisk.class.getSimpleName(), index);
		// Node info has no parentPk index, and it is the class processVmwareNamespaceRequest lists
		// at the root.
		index = new String [] {PK, SESSION_ID,SITE_ID, RECOVERY_POINT, PROVIDER_NODE_ID, RBAC_ID };
		hIndexMap.put(VsphereNodeInfo.class.getSimpleName(), index);
		// Shared by snapshots and networks.
		index = new String [] {PK, PARENT_PK, SESSION_ID,SITE_ID, RECOVERY_POINT, PROVIDER_NODE_ID, RBAC_ID };
		hIndexMap.put(VsphereVsnapShot.class.getSimpleName(), index);
		hIndexMap.put(VsphereNetwork.class.getSimpleName(), index);
		// VNICs add the network pk on top of the snapshot/network set.
		index = new String [] {PK, PARENT_PK, SESSION_ID,SITE_ID, RECOVERY_POINT, NETWORK_PK, PROVIDER_NODE_ID, RBAC_ID};
		hIndexMap.put(VsphereVNIC.class.getSimpleName(), index);
		
		// The short set shared by recovery points, their errors, task info, VADP info and catalog
		// backup info.
		index = new String [] {PK,SESSION_ID, PROVIDER_NODE_ID, RBAC_ID};
		hIndexMap.put(RecoveryPoint.class.getSimpleName(), index);	
		hIndexMap.put(RecoveryPointError.class.getSimpleName(), index);
		
		hIndexMap.put(ProtectionTaskInfo.class.getSimpleName(), index);
		hIndexMap.put(VadpBackupInfo.class.getSimpleName(), index);
		hIndexMap.put(CatalogBackupInfo.class.getSimpleName(), index);
		// Storage snapshot replication is the only entry here without the rbac id field.
		index = new String [] {PK,SESSION_ID, PROVIDER_NODE_ID };
		hIndexMap.put(StorageSnapshotReplication.class.getSimpleName(), index);
		
		// Every hypervisor DTO shares this array, which adds name, location and metadata path to
		// the usual keys.
		index = new String[] { PK, PARENT_PK, NAME, SESSION_ID, SITE_ID, RECOVERY_POINT, PROTECTED_VOLUME_PKS, PROVIDER_NODE_ID, LOCATION, METADATAPATH, RBAC_ID };
		hIndexMap.put(HypervisorVirtualMachineDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorVirtualMachineGroupDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorVolumeDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorClusterDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorManagementServerDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorFolderDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorVirtualDatacenterDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorHostDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorNetworkDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorScsiDiskDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorVirtualMachineConfigInfoDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorVirtualNicDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorVirtualDiskDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorVirtualMachineSnapshotDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorTagCategoryDTO.class.getSimpleName(), index);
		hIndexMap.put(HypervisorTagDTO.class.getSimpleName(), index);
		index = new String[] { PK, PARENT_PK, SESSION_ID, SITE_ID, RECOVERY_POINT,SNAPSHOT_VERSION_UUID,FLAGS, PROVIDER_NODE_ID, RBAC_ID };
		return hIndexMap;
	}
	
	/**
	 * Delegates to the base initialize with the recovery name and the VERSIONS catalog type.
	 */
	public void init(Map<String, Object> params) {
		initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.VERSIONS);
	}
	
	/**
	 * Records the name under its group, creating the group's set on first use, then registers it
	 * with the base class. A repeated name is kept once in the set.
	 */
	private void addSupportedObjectEx(String supportedObjectName, Class<? extends DTOBase> supportedObjectClass, STORAGETYPES storageType)
	{
		if (!storageTypeSupportedObj.containsKey(storageType)) {
			storageTypeSupportedObj.put(storageType, new HashSet<String>());
		}
		storageTypeSupportedObj.get(storageType).add(supportedObjectName);
		addSupportedObject(supportedObjectName, supportedObjectClass);
	}
	
	/**
	 * Every type name with its DTO class; the group chosen here decides how
	 * getSecurityFilterCriteria filters that type.
	 */
	protected void initSupportedTypes() {
		addSupportedObjectEx(VSPHERE, VsphereNodeInfo.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(DATASTORE, VsphereDatastore.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(VDISK, VsphereVDisk.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(VSNAPSHOT, VsphereVsnapShot.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(FOLDER, VsphereFolder.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(VAPP, VsphereVapp.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(DATACENTER, VsphereDatacenter.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(VM, VsphereVM.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(VNIC, VsphereVNIC.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(NETWORK, VsphereNetwork.class, STORAGETYPES.VMWARE);
		addSupportedObjectEx(VSPHEREHOST, VsphereHost.class, STORAGETYPES.VMWARE);
		
		// MIXED types have no switch case in getSecurityFilterCriteria, so they get a null result.
		addSupportedObjectEx(RECOVERYPOINT, RecoveryPoint.class, STORAGETYPES.MIXED);
		addSupportedObjectEx(RECOVERYPOINTERROR, RecoveryPointError.class, STORAGETYPES.MIXED);
		addSupportedObjectEx(STORAGESNAPSHOTREPLICATION, StorageSnapshotReplication.class, STORAGETYPES.MIXED);
		addSupportedObjectEx(TASKINFO, ProtectionTaskInfo.class, STORAGETYPES.MIXED);
		addSupportedObjectEx(VADPBACKUPINFO, VadpBackupInfo.class, STORAGETYPES.MIXED);  
		addSupportedObjectEx(CATALOGBACKUPINFO, CatalogBackupInfo.class, STORAGETYPES.MIXED); 
		
		// CLOUDSTORAGEGATEWAY types also fall through getSecurityFilterCriteria to null.
		addSupportedObjectEx(CLOUDVOLUME, CloudVolume.class, STORAGETYPES.CLOUDSTORAGEGATEWAY);
		addSupportedObjectEx(CLOUDSNAPSHOT, CloudSnapshot.class, STORAGETYPES.CLOUDSTORAGEGATEWAY);
		
		// Registered without a group, so getSecurityFilterCriteria returns null for it, the same
		// value an admin session gets. The same holds for backupmetadata, logbackupinfo and server
		// below.
		addSupportedObject(VSSBACKUPMETADATA, VssBackupDocMetadata.class);
		
		// APPLICATION types use the site-based eligibility lookup; only applicationinstance asks
		// it to include limited entries.
		addSupportedObjectEx(APPLICATIONINSTANCE, DiscoverResult.InstanceInfo.class , STORAGETYPES.APPLICATION);
		addSupportedObjectEx(APPLICATIONDATABASE, DiscoverResult.InstanceInfo.DatabaseInfo.class, STORAGETYPES.APPLICATION);
		addSupportedObjectEx(APPLICATIONLOGBACKUP, LogBackupStatus.class, STORAGETYPES.APPLICATION);
		
		addSupportedObjectEx(APPLICATION_DATABASEFOLDER, DatabaseFolderInfo.class, STORAGETYPES.APPLICATION);
		addSupportedObjectEx(APPLICATION_DATABASELABEL, DatabaseLabelInfo.class, STORAGETYPES.APPLICATION);
		addSupportedObjectEx(APPLICATION_STORAGECLASS, StorageClass.class, STORAGETYPES.APPLICATION);
		
		addSupportedObjectEx(APPLICATIONDISK, DisksInfo.class, STORAGETYPES.APPLICATION);
		addSupportedObjectEx(LOGICALVOLUME, VolumeInfo.class, STORAGETYPES.APPLICATION);
		addSupportedObjectEx(DATABASEGROUP, DatabaseGroupInfo.class, STORAGETYPES.APPLICATION);
		addSupportedObject(BACKUPMETADATA, BackupMetaData.class);
		addSupportedObject(LOGBACKUPINFO, LogBackupInfo.class);
		addSupportedObject(APPSERVER, AppServerInfo.class);
		
		// STORAGE types, including the four registered by string literal below, are filtered
		// through the storageDAO eligibility lookup.
		addSupportedObjectEx(STORAGE, StorageCatalogStorage.class, STORAGETYPES.STORAGE);
		addSupportedObjectEx(STORAGESERVER, StorageCatalogServer.class, STORAGETYPES.STORAGE);
		addSupportedObjectEx(STORAGEVOLUME, StorageCatalogVolume.class, STORAGETYPES.STORAGE);
		addSupportedObjectEx(STORAGESNAPSHOT, StorageCatalogSnapshot.class, STORAGETYPES.STORAGE);
		addSupportedObjectEx(STORAGELUN, StorageCatalogLun.class, STORAGETYPES.STORAGE);
		addSupportedObjectEx(STORAGECONSISTENCYGROUP,StorageCatalogConsistencyGroup.class , STORAGETYPES.STORAGE);
		addSupportedObjectEx(STORAGECONSISTENCYGROUPSNAPSHOT,StorageCatalogConsistencyGroupSnapshot.class , STORAGETYPES.STORAGE);
		addSupportedObjectEx(STORAGEREPLICATION, StorageCatalogReplication.class, STORAGETYPES.STORAGE);
		// What NetApp protection records, read back by the NetApp API's versions (netappprovider.catalog).
		addSupportedObjectEx("netappnode", com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo.class, STORAGETYPES.STORAGE);
		addSupportedObjectEx("netappvserver", com.melrotra.dp.xsb.netappprovider.type.NetappVserver.class, STORAGETYPES.STORAGE);
		addSupportedObjectEx("netappvolume", com.melrotra.dp.xsb.netappprovider.type.NetappVolume.class, STORAGETYPES.STORAGE);
		addSupportedObjectEx("netappsnapshot", com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot.class, STORAGETYPES.STORAGE);
		
		// HYPERVISOR types have an explicit case returning null, unlike the wildcard "*", which
		// does get a hypervisor filter.
		addSupportedObjectEx(HYPERVISORCLUSTER, HypervisorClusterDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORMANAGEMENTSERVER, HypervisorManagementServerDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORFOLDER, HypervisorFolderDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORDATACENTER, HypervisorVirtualDatacenterDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORHOST, HypervisorHostDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORNETWORK, HypervisorNetworkDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORVOLUME, HypervisorVolumeDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORSCSIDISK, HypervisorScsiDiskDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORVM, HypervisorVirtualMachineDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORVMCONFIGINFO, HypervisorVirtualMachineConfigInfoDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORVMGROUP, HypervisorVirtualMachineGroupDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORVNIC, HypervisorVirtualNicDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORVDISK, HypervisorVirtualDiskDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORVMSNAPSHOT, HypervisorVirtualMachineSnapshotDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORTAGCATEGORY, HypervisorTagCategoryDTO.class, STORAGETYPES.HYPERVISOR);
		addSupportedObjectEx(HYPERVISORTAG, HypervisorTagDTO.class, STORAGETYPES.HYPERVISOR);

	}
	
	/**
	 * Finds the sessions a policy produced and lets the base class prune them across every
	 * supported object type, keeping instancesToKeep. Any deleted session ids are then purged from
	 * the search catalog too.
	 */
	public void catalogCondense(String policyId, int instancesToKeep) {
		logger.info("catalogCondense for :" + policyId + ".  Number of instance to keep ." + instancesToKeep);
	
		FilterCriteria filterForDistinct = new FilterCriteria();
		// Sessions are found through VsphereNodeInfo rows whose jobId equals the policy id,
		// looking at versions only.
		filterForDistinct.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), new Object[]{policyId});
		
		List<Long> sessionIds = getCatalogOp().getDistinctRecords(VsphereNodeInfo.class.getSimpleName(), SESSION_ID, 
				FilterCriteria.CollectionCriteria.VERSIONONLY, filterForDistinct, Long.class);
		
		
		// Deletion covers every key of the supported-objects name map, not just node info, for the
		// sessions found above.
		Long[] deletedIds = deleteSessionInstances(getCatalogOp(), getSupportedObjectsNameMap().keySet(), 
				sessionIds, instancesToKeep, SESSION_ID);
		// A null result skips the search cleanup, so no request goes to the search endpoint.
		if(deletedIds != null){
			cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, deletedIds, authService);
		}
	}

	@Override
	public List<SupportedCatalogObject> getSupportedCatalogObjects(String viewName) {
		if(!viewNames.contains(viewName)) 
			throw new XSBInvalidViewException();
		return Collections.emptyList(); 
	}
	
	/**
	 * Type and URL segment both come from the name map, keyed by the DTO's class simple name, so
	 * both hold the same registered name. Only a RecoveryPoint gets extInfo, holding a single
	 * protectionTime entry.
	 */
	public CatalogAssociation generateCatalogAssociation(String serverURL, DTOProviderBase dtoObject, String viewName) {
		CatalogAssociation assoc = new CatalogAssociation();
		assoc.setName(dtoObject.getName());
		assoc.setType(getSupportedObjectsNameMap().get(dtoObject.getClass().getSimpleName()));
		assoc.setPrimaryKey(dtoObject.getPrimaryKey());
		assoc.setLocation(MessageFormat.format(LOCATION_URL, serverURL, getCatalogNameLowerCase(), getSupportedObjectsNameMap().get(dtoObject.getClass().getSimpleName()),dtoObject.getPrimaryKey()));
		if(dtoObject instanceof RecoveryPoint) {
			Map<String,Object> objPropMap = new HashMap<String,Object>();
			objPropMap.put("protectionTime",((RecoveryPoint)dtoObject).getProtectionTime());
			assoc.setExtInfo(objPropMap);
		}
		return assoc;		
	}

	@Override
	public boolean hasChildren(String type, String pk, String viewName) {
		return containersTypes.contains(type);
	}
	
	@Override
	public List<String> listViews() {
		return new ArrayList<>(viewNames);
	}
	
	/**
	 * Returns every stored version of the object with this pk, using dtoBase as the type to query.
	 * It keeps only rows whose sessionId is below the current epoch milliseconds, and it fetches
	 * the whole result with no paging.
	 */
	private List<? extends DTOBase> getObjectsHavingPk(DTOBase dtoBase, String pk) {
		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add(PK, FilterCriteria.FilterOp.getFilterOp("="), new Object[]{pk});
		filterCriteria.add(SESSION_ID, FilterCriteria.FilterOp.getFilterOp("<"), new Object[]{System.currentTimeMillis()});
		return getCatalogOp().query(dtoBase, filterCriteria, 0, Integer.MAX_VALUE);
	};

	/**
	 * Pools the associations of every instance, which may be several versions of one object, into
	 * one sorter. It then returns the slice starting at skipCount with at most dataCount entries.
	 * Each instance must be a DTOProviderBase, or the cast throws.
	 */
	private List<CatalogAssociation> getAssociationList(List<? extends DTOBase> instances, String jsonSortData,int skipCount, int dataCount) {
			SortCatalogAssociation sorter = new SortCatalogAssociation(SupportedObjectOrder);
			for(DTOBase parent: instances) {
				sorter.addCatalogObjects(((DTOProviderBase) parent).getAssociation());
			}
			return sorter.getSortedObjectsInRange((long) skipCount, (long) dataCount);
	}

	private List<CatalogAssociation> getRecoveryPointList(List<? extends DTOBase> instances, int skipCount, int dataCount) {
		return new ArrayList<CatalogAssociation>();
	}

	/**
	 * Rejects unknown views; the vspherevmview view is served here and _versions by the base
	 * implementation.
	 */
	public List<CatalogAssociation> getChildren(DTOBase parentDTOBase, String parentId, String jsonSortData, int skipCount, int dataCount,
			String viewName) {
		if(!viewNames.contains(viewName)) 
			throw new XSBInvalidViewException();
		if(NAMESPACE.equalsIgnoreCase(viewName)){
			return processVmwareNamespaceRequest( parentDTOBase,  parentId,  jsonSortData,  skipCount,  dataCount,viewName);
		}
		return super.getChildren( parentDTOBase,  parentId,  jsonSortData,  skipCount,  dataCount, viewName);
	}
	
	
	/**
	 * With no parent it returns one page of VsphereNodeInfo rows as the root level, and parentId
	 * is not consulted. With a parent it returns the sorted associations stored on that parent's
	 * versions.
	 */
	private List<CatalogAssociation> processVmwareNamespaceRequest(DTOBase parentDTOBase,  String parentId, 
			String jsonSortData, 
			int skipCount, int dataCount,
			String viewName) {
		if(parentDTOBase == null){
			List<? extends DTOBase> result = query(new VsphereNodeInfo(), null,  jsonSortData,
					 skipCount, 
					 dataCount,
					 null);
			List<CatalogAssociation> catAssociation = new ArrayList<CatalogAssociation>();
			for(DTOBase dto : result){
				// Root entries get location URLs built from a fixed local base URL, independent of
				// any caller-supplied server URL.
				catAssociation.add(generateCatalogAssociation("http://localhost:8082/", (DTOProviderBase)dto, viewName));
			}
			
			
			return catAssociation;
		}
		// Paging here comes from getAssociationList, applied after all versions' associations are
		// pooled.
		return getAssociationList(getObjectsHavingPk(parentDTOBase, parentId), jsonSortData, skipCount, dataCount);
	}
	
	
	
	@Override
	public List<CatalogAssociation> getRecoveryPoints(DTOBase parentDTOBase, String parentId, String jsonSortData,  int skipCount, int dataCount, String viewName) {
		if(!viewNames.contains(viewName)) 
			throw new XSBInvalidViewException();
		return getRecoveryPointList(getObjectsHavingPk(parentDTOBase, parentId), skipCount, dataCount);
	}

	@Override
	public List<CatalogAssociation> getChildrenAndRecoveryPoints(DTOBase parentDTOBase, String parentId, String jsonSortData,  int skipCount, int dataCount, String viewName) {
		if(!viewNames.contains(viewName)) 
			throw new XSBInvalidViewException();
		List<CatalogAssociation> assocList = getAssociationList(getObjectsHavingPk(parentDTOBase, parentId), jsonSortData, skipCount, dataCount);
		List<CatalogAssociation> recoveryList = getRecoveryPointList(getObjectsHavingPk(parentDTOBase, parentId), 0, Integer.MAX_VALUE);
		// With no children on this page, the recovery list alone is returned and not copied.
		if(assocList == null || assocList.isEmpty()){
			return recoveryList;
		}
		
		// Appending changes the list returned by the sorter, so that list must be modifiable.
		for(CatalogAssociation recoveryObj : recoveryList){
			assocList.add(recoveryObj);
		}
		return assocList;
	}
	
	/**
	 * Computes the lower-case name on first call and caches it; for example, a catalog named
	 * Recovery yields recovery.
	 */
	public String getCatalogNameLowerCase() {
		if(catalogNameLowerCase == null) {
			String catalog = getCatalogName() != null? getCatalogName(): CATALOG_NAME;
			catalogNameLowerCase = catalog.toLowerCase();
		}
		return catalogNameLowerCase;
	}
	public void setCatalogNameLowerCase(String catalogNameLowerCase) {
		this.catalogNameLowerCase = catalogNameLowerCase;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	}
	
	/**
	 * Builds the filter for one type in one session. Admin sessions get null, and so does any type
	 * with no group whose name is not "*". The type's group picks the eligibility helper that
	 * produces the filter string.
	 */
	public String getSecurityFilterCriteria(String sessionId, String supportedObject) {
		if (isRunningUnderAdminContext(sessionId, authorizationLib, securityHelper))
		{
			return null;
		}
		
		// At most one group can match, since every name is registered once, so breaking on the
		// first hit is deterministic.
		STORAGETYPES result = null;
		for (STORAGETYPES key : storageTypeSupportedObj.keySet()) {
			if (storageTypeSupportedObj.get(key).contains(supportedObject)) {
				result = key;
				break;
			}
		}
		
		if (result != null) {
			switch (result) {
				case VMWARE:
					// Datastores take the raw eligible-node filter. Every other VMWARE type goes
					// through getAdjustedVMwarePath, which may rewrite the filter when the user's
					// selections include a datastore.
					if (supportedObject.equals(DATASTORE))
					{
						return getEligibleVmwareNodes(sessionId, association, authorizationLib, vsphereDAO, true).getResult();
					}
					return getAdjustedVMwarePath(getEligibleVmwareNodes(sessionId, association, authorizationLib, vsphereDAO, true));
				case STORAGE:
					return getEligibleStorageNodes(sessionId, association, authorizationLib, storageDAO);
				case HYPERVISOR:
					return null;
				case APPLICATION:
					// Only applicationinstance asks the helper to include limited entries;
					// databases, disks and the other APPLICATION types do not.
					boolean bIncludeLimited = supportedObject.equals(APPLICATIONINSTANCE);
					return getEligibleApplicationInstance(sessionId, association, authorizationLib, siteDAO, bIncludeLimited);
			}
		}
		else if ("*".equals(supportedObject))
		{
			// The wildcard type is in no group and is the only route to the hypervisor eligibility
			// filter.
			return getEligibleHyperVisorNodes(sessionId, association, authorizationLib, hypervisorDAO, true).getResult();
		}
		
		return null;
	}
	
	
	
	/**
	 * Keeps the eligible-node filter as is unless a datastore selection is present. In that case
	 * it returns a filter built from the VMs on the matching datastores.
	 */
	private String getAdjustedVMwarePath(AuthContext ctx) {
		if(isDatastoreSelPresent(ctx)){
			return getSecurityFilterForDatastore(ctx.getResult());
		}
		
		return ctx.getResult();
	}
	
	/**
	 * True as soon as any user selection ends in a datastore leaf; a null context gives false. A
	 * non-null context must supply a non-null selection list.
	 */
	private boolean isDatastoreSelPresent(AuthContext ctx){
		boolean bResult = false;
		if(ctx != null){
			List<RbacPathSelection> selections = ctx.getUserSelectionList();
			for(RbacPathSelection sel : selections){
				if(AuthContext.DATASTORE_KEY.equals(sel.getLeafNode().getKey())){
					return true;
				}
			}
		}
		return bResult;
	}
	
	/**
	 * Collects the VM uuids of every datastore that matches vmwarePath and maps them to rbac ids
	 * through association by childPk. It then merges in the original path's selections and returns
	 * them as a JSON array filter.
	 */
	private String getSecurityFilterForDatastore(String vmwarePath){
		Set<String> vm = new HashSet<String>();
		QueryIterator iterator = null;
		try{
			// Queries versions only, filtered by the given path, and reads the iterator in pages
			// of 100 until nextAsList returns null.
			iterator = query(new VsphereDatastore(), vmwarePath, null, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
			for(List<VsphereDatastore> result = (List<VsphereDatastore>) iterator.nextAsList(100); result != null; result = (List<VsphereDatastore>) iterator.nextAsList(100)){
				for(VsphereDatastore ds : result){
					String [] pks = ds.getVmUuids();
					for(String pk : pks){
						vm.add(pk);
					}
				}
			}
		}finally{
			if(iterator != null){
				iterator.close();
			}
		}
		// The uuid set removes duplicates, so a VM seen on two datastores is looked up once.
		Set<Long> rbacIds = AuthContext.getIDMatchingPattern(association, vm, "childPk", true);
		
		
		Map<String, List> newSelections = new HashMap<String, List>();
		newSelections.put(RBAC_ID, new ArrayList<Long>(rbacIds));
		// Keys from the original path are merged in. For example, rbac ids {7} merged with a path
		// entry rbacPathId [3] give rbacPathId [7, 3], and other properties are copied as they
		// are.
		addSelectionsFromArrayString(vmwarePath, newSelections);
		return AuthContext.generateJsonArray(newSelections);
	}
	
	/**
	 * Parses src as a JSON array of objects, each with a property name and a value list, and
	 * merges them into outputMap. A new key takes the parsed list itself. An existing key gets
	 * each value appended as a Long.
	 */
	private void addSelectionsFromArrayString(String src, Map<String, List> outputMap){
		JSONArray jsonSrc = null;
		try{	        
			jsonSrc = (JSONArray) JSONSerializer.toJSON(src);
			  for (int i=0; i< jsonSrc.size(); i++){
		        	JSONObject jObject = jsonSrc.getJSONObject(i);
		        	String key = jObject.getString("property");
		        	List<Integer> value = (List<Integer>)jObject.get("value");
		        	if(!outputMap.containsKey(key)){
		        		outputMap.put(key, value);
		        	}else{
		        		List<Long> existingValue = outputMap.get(key);
		        		for(Integer lg : value){
		        			existingValue.add(lg.longValue());
		        		}
		        		outputMap.put(key, existingValue);
		        	}
		        }

		}catch(Exception e){
			logger.info("Invalid Filter", e);
		}
	}
	public void condenseLuceneSearchBySession(Long[] sessionsToDelete) {
	}
		
}
