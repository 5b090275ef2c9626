/*
 * Wraps a DTO catalog provider so protection-policy job steps can store, find, update and remove
 * the objects and copies they catalog. On persist, getErrorObjects stamps each provider object
 * with the job id, session id, type label, host and provider node, then splits off the objects
 * that lack a recovery point; those are stored as RecoveryPointError records and the rest are
 * stored as they are. Lookups build a filter either through ApiFilterUtils or as the string form
 * of a list of property/value/op maps whose string values already carry their quotes, then ask the
 * provider for base records, version records or both. Changes made through deleteDTO and updateDTO
 * go to the base and version records alike. The type labels are built once in the constructor, the
 * session context is fixed at construction, and the blob DAO and search index are optional extras
 * set afterwards.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.emcvnxprovider.type.EMCVNXSnapshot;
import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2VolumeSnapshot;
import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VolumeInfo;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dao.BlobDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils.FilterSpec;
import com.melrotra.dp.xsb.lucene.FieldType;
import com.melrotra.dp.xsb.lucene.LuceneTemplate;
import com.melrotra.dp.xsb.lucene.SearchCriteria;
import com.melrotra.dp.xsb.lucene.XSBFieldQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.serviceprovider.commons.type.NetappReplicationInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPointError;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNIC;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Context for Appprotectionpolicy actions to access to catalog.
 * 
 */
public class ProtectionCatalogProviderContext {

   /**
    * Filled by Spring autowiring, not by the constructor; only getStorageServer reads it, so
    * checkAndDeleteVolume needs it wired.
    */
   @Autowired
   private StorageSessionFactory storageSessionFactory;

   /**
    * Named by the simple class name, so log lines show the short name rather than the
    * package-qualified one.
    */
   private static final Logger logger = LoggerFactory.getLogger(ProtectionCatalogProviderContext.class.getSimpleName());

   private final DTOCatalogProvider catalogProvider;
   private final JobsessionContext sessionContext;
   /**
    * Maps a class's simple name to the short type label stamped on persisted objects; filled once
    * by initTypes and only read afterwards.
    */
   private Map<String, String> types = new HashMap<String, String>();
   private final EnumMessageSource messageSource;
   /**
    * Optional and set after construction; without it deleteBlobRecord only logs an error.
    */
   private BlobDAO blobDAO;
   /**
    * Optional and set after construction; without it removeFromSearch leaves the index untouched.
    */
   private LuceneTemplate searchIndex;

   /**
    * The type labels are ready as soon as the object exists, so getErrorObjects can label objects
    * at once; the blob DAO and search index stay null until their setters run.
    */
   public ProtectionCatalogProviderContext(DTOCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource) {
      this.catalogProvider = prov;
      this.sessionContext = ctx;
      this.messageSource = messageSource;
      initTypes();
   }

   public void setBlobDAO(BlobDAO dao) {
      this.blobDAO=dao;
   }

   public void setSearchIndex(LuceneTemplate searchIndex) {
      this.searchIndex = searchIndex;
   }

   /**
    * Keys are simple class names, so two classes with the same simple name in different packages
    * would share one label.
    */
   void initTypes() {
      // vsphere objects
      types.put(VsphereNodeInfo.class.getSimpleName(), "vsphere");
      types.put(VsphereHost.class.getSimpleName(), "esxhost");
      types.put(VsphereVM.class.getSimpleName(), "vm");
      types.put(VsphereLUN.class.getSimpleName(), "esxlun");
      types.put(VsphereDatastore.class.getSimpleName(), "datastore");
      types.put(VsphereVDisk.class.getSimpleName(), "vdisk");
      types.put(VsphereVsnapShot.class.getSimpleName(), "vsnapshot");

      types.put(VsphereVapp.class.getSimpleName(), "vapp");
      types.put(VsphereFolder.class.getSimpleName(), "folder");
      types.put(VsphereDatacenter.class.getSimpleName(), "datacenter");

      types.put(VsphereVNIC.class.getSimpleName(), "vnic");

      // hypervisor objects
      types.put("HypervisorClusterDTO", "cluster");
      types.put("HypervisorManagementServerDTO", "managementserver");
      types.put("HypervisorFolderDTO", "folder");
      types.put("HypervisorVirtualDatacenterDTO", "datacenter");

      types.put("HypervisorHostDTO", "host");
      types.put("HypervisorNetworkDTO", "network");

      types.put("HypervisorVolumeDTO", "volume");
      types.put("HypervisorScsiDiskDTO", "scsidisk");

      types.put("HypervisorVirtualMachineDTO", "vm");
      types.put("HypervisorVirtualMachineConfigInfoDTO", "vmconfiginfo");
      types.put("HypervisorVirtualMachineGroupDTO", "vmgroup");
      types.put("HypervisorVirtualNicDTO", "vnic");
      types.put("HypervisorVirtualDiskDTO", "vdisk");
      types.put("HypervisorVirtualMachineSnapshotDTO", "vmsnapshot");

      types.put("HypervisorTagDTO", "tag");
      types.put("HypervisorTagCategoryDTO", "tagcategory");
   }

   /**
    * Condenses the catalog for the current job session's policy snapshot, keyed by that snapshot's
    * id as a string. numInstances is passed through as given. The session context must carry a
    * policy snapshot, or the calls here fail.
    */
   void catalogCondense(String policyName, int numInstances) {
      logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
            LogMessages.CATALOG_CONDENSE_INSTANCE,
            new Object[] { policyName, sessionContext.getPolicySnapshot()
                  .getId(), numInstances }));
      catalogProvider.catalogCondense(sessionContext.getPolicySnapshot()
            .getId().toString(), numInstances);
   }

   /**
    * Delegates straight to the provider, which removes the latest cataloged instances recorded for
    * that host.
    */
   void deletePreviousHostInfo(String host) {
      catalogProvider.deleteLatestInstancesForHost(host);
   }

   /**
    * Stamps every non-null object in place with the job id, the session id, a type label, and the
    * host and provider node when given. It then returns the objects that count as errors: all of
    * them when isErrorObjects is set, otherwise those isErrorObject picks out. Callers rely on the
    * stamping side effect even for the objects that are not returned.
    */
   public List<DTOProviderBase> getErrorObjects(String host, String provNodeID, long sessionId, DTOProviderBase[] providerObjects, boolean isErrorObjects){
   	List<DTOProviderBase> errObjs = new ArrayList<DTOProviderBase>();
   	// With no session context nothing is stamped and no object counts as an error, so
   	// persistProviderObjects stores every object unstamped as a regular record.
   	if (sessionContext == null) {
   		logger.info("getErrorObjects - sessionContext is null");
   		return errObjs;
   	}
      for (DTOProviderBase obj : providerObjects) {
        if (obj == null){
        	logger.info("getErrorObjects - skipping null object");
        }else {

         obj.setJobId(sessionContext.getJobId());
         // A sessionId of 0 means "use the running session"; any other value overrides it, e.g. 0
         // takes the context's session while 42 stamps 42.
         if (sessionId == 0) {
            obj.setSessionId(sessionContext.getSessionId());
         } else {
            obj.setSessionId(sessionId);
         }

         // Classes missing from the types map get null here and fall back at the type check below
         // to their simple class name, e.g. an unmapped NetappVolume is typed "NetappVolume".
         obj.setType(types.get(obj.getClass().getSimpleName()));
         // Set provider node id only if it is not null.
         if (provNodeID != null) {
            obj.setProviderNodeId(provNodeID);
         }

         // Set host only if it is not null.
         if (host != null) {
            obj.setHost(host);
         }

         if (obj.getType() == null){
        	 obj.setType(obj.getClass().getSimpleName());
         }
         obj.setUUID(null);
         // Error selection runs after stamping, so an error record is built from an object that
         // already carries job, session and type.
         if(isErrorObjects || isErrorObject(obj)){
        	 errObjs.add(obj);
         }
      }
     }
      return errObjs;
   }
   /**
    * Uses session 0, so the objects take the running session's id.
    */
   public void persistProviderObjects(String host, String provNodeID,
        DTOProviderBase[] providerObjects) {
     persistProviderObjects(host, provNodeID, 0, providerObjects);
   }
   /**
    * Passes isErrorObjects as true, so every non-null object is stored only as a
    * RecoveryPointError and none as a regular record.
    */
   public void persistProviderErrorObjects(String host, String provNodeID,
         DTOProviderBase[] providerObjects) {
	   persistProviderObjects(host, provNodeID, 0, providerObjects, true);
	}
   /**
    * Regular persist with an explicit session id; 0 still means the running session.
    */
   public void persistProviderObjects(String host, String provNodeID,
   		long sessionId, DTOProviderBase[] providerObjects) {
   	persistProviderObjects(host, provNodeID, sessionId, providerObjects, false);
   }
   /**
    * Shared persist path: stamp the objects, store the error objects as RecoveryPointError
    * records, then store what remains as regular records.
    */
   private void persistProviderObjects(String host, String provNodeID,
   		long sessionId, DTOProviderBase[] providerObjects, boolean isErrorObjects) {

      // Nothing to stamp or store; returns before the session context is touched.
      if (providerObjects == null || providerObjects.length == 0) {
         return;
      }

      // Stamping happens here for every object, including those that will be stored as ordinary
      // records.
      List<DTOProviderBase> errObjs = getErrorObjects(host, provNodeID, sessionId, providerObjects, isErrorObjects);

      try {
          // Error objects are stored as RecoveryPointError records and left out of the regular create
          if(!errObjs.isEmpty()){
        	  // Worked example: 5 objects with 2 errors create 2 RecoveryPointError records first,
        	  // then the 3 remaining objects are stored as regular records.
        	  int errObjsSize = errObjs.size();
        	  DTOProviderBase[] dpb = new DTOProviderBase[errObjsSize]; 
        	  int i=0;
        	  for(DTOProviderBase errObj : errObjs){
        		  dpb[i++] = new RecoveryPointError(errObj);
        	  }
        	  catalogProvider.create(dpb);
        	  List<DTOProviderBase> l = new ArrayList<DTOProviderBase>(Arrays.asList(providerObjects));
        	  // removeAll goes by equals, so the error objects are dropped from the regular batch
        	  // by equality, not by position.
        	  l.removeAll(errObjs);
        	  // The target array is sized to the expected remainder, e.g. 5 objects less 2 errors
        	  // gives an array of 3.
        	  providerObjects = l.toArray(new DTOProviderBase[providerObjects.length - errObjsSize]);
          }
         // Runs whether or not errors were split off; with no errors the original array is stored
         // unchanged.
         catalogProvider.create(providerObjects);
   }catch (XSBDiskSpaceConcernException e) {
    	logger.error(e.getMessage());
    	throw e;
    }
}
   /**
    * Simple names of hypervisor DTO classes treated like the listed vSphere and application types
    * when deciding what counts as an error object.
    */
   private static final List<String> hypervisorErrorObject = Arrays.asList("HypervisorVirtualMachineDTO", "HypervisorFolderDTO", 
		   "HypervisorVirtualDiskDTO", "HypervisorVirtualDatacenterDTO");

   /**
    * An object counts as an error only if it is one of the listed kinds and it has protection info
    * but no recovery point. An object with no protection info at all is never an error.
    */
   private boolean isErrorObject(DTOProviderBase obj){
	  if(hypervisorErrorObject.contains(obj.getClass().getSimpleName()) 
			  || obj instanceof VsphereVM 
			  || obj instanceof VsphereDatastore 
			  || obj instanceof VsphereFolder 
			  || obj instanceof VsphereVDisk 
			  || obj instanceof VsphereDatacenter
			  || obj instanceof DatabaseInfo
			  || obj instanceof VolumeInfo
			  ){
		ProtectionInfo pi = obj.getProtectionInfo();
		
		// A storage catalog volume whose sub-policy type is mirror or replication is never an
		// error, whatever its recovery point. The type is trimmed and compared case-insensitively,
		// so " Mirror " matches.
		if(obj instanceof StorageCatalogVolume){
			if(pi != null){
			String spt = (pi.getSubPolicyType() == null) ? "" : pi.getSubPolicyType().trim();
			if(spt.equalsIgnoreCase("mirror") 
				|| spt.equalsIgnoreCase("replication")){
				return false;
			}
		}
		}
		
		if(pi != null && pi.getRecoveryPoint() == null){
			return true;
		}
	 }
	   return false;
   }

   /**
    * Queries up to 1024 base consistency groups for the storage server, job and sub-policy, and
    * returns the first whose name ends with poolName, ignoring case; null when none matches. For
    * example, poolName "Pool1" matches a group named "cg_pool1".
    */
   public StorageCatalogConsistencyGroup getLatestStorageConsistencyGroupInfo(
         String storageServerId, String jobId, String subPolicyName,
         String poolName, boolean isIncrementalSnapshot) {

      List<FilterSpec> filterSpecs = null;

      filterSpecs = ApiFilterUtils.getFilterSpec("storageServerId", "=",
            storageServerId);
      filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=",
            jobId);
      filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
            "protectionInfo.subPolicyName", "=", subPolicyName);
      String filterString = ApiFilterUtils.getFilterString(filterSpecs);
      List<StorageCatalogConsistencyGroup> dbs = catalogProvider.query(
            new StorageCatalogConsistencyGroup(), filterString, null, 0,
            1024, FilterCriteria.CollectionCriteria.BASEONLY.name());
      for (StorageCatalogConsistencyGroup cg : dbs) {
         // The query must return a list and poolName must not be null, since both are dereferenced
         // without a check.
         if (cg.getName().toLowerCase().endsWith(poolName.toLowerCase()))
            return cg;
      }
      return null;

   }

   /**
    * Same query as getLatestStorageConsistencyGroupInfo, but keeps every consistency group whose
    * name ends with poolName, ignoring case, instead of the first one.
    */
   public List<StorageCatalogConsistencyGroup> getLatestStorageIncConsistencyGroupInfo(
         String storageServerId, String jobId, String subPolicyName,
         String poolName, boolean isIncrementalSnapshot) {

      List<FilterSpec> filterSpecs = null;
      List<StorageCatalogConsistencyGroup> cgs = null;

      filterSpecs = ApiFilterUtils.getFilterSpec("storageServerId", "=",
            storageServerId);
      filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=",
            jobId);
      filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
            "protectionInfo.subPolicyName", "=", subPolicyName);
      String filterString = ApiFilterUtils.getFilterString(filterSpecs);
      List<StorageCatalogConsistencyGroup> dbs = catalogProvider.query(
            new StorageCatalogConsistencyGroup(), filterString, null, 0,
            1024, FilterCriteria.CollectionCriteria.BASEONLY.name());

      // Null when the query finds nothing at all, and an empty list when groups exist but none
      // ends with the pool name; callers must handle both.
      if (dbs != null && !dbs.isEmpty()) {
         cgs = new ArrayList<StorageCatalogConsistencyGroup>();
         for (StorageCatalogConsistencyGroup cg : dbs) {
            if (cg.getName().toLowerCase().endsWith(poolName.toLowerCase())) {
                cgs.add(cg);
            }
         }
         return cgs;
      } else {
         return null;
      }

   }

   public void catalogCondense(boolean preCondense) {
   }

   /**
    * Returns up to 32768 (512 * 64) base records of the DTO's kind stamped with this session id;
    * the id goes into the filter as a bare number rather than a quoted string.
    */
   public List<? extends DTOBase> getCatalogedInstancesForaSession(
         DTOBase dto, Long sessionId) {
      List<Object> filter = new ArrayList<>();
      Map<String, Object> obj2 = new HashMap<String, Object>();
      obj2.put("property", "\"sessionId\"");
      obj2.put("value", sessionId);
      obj2.put("op", "\"=\"");
      filter.add(obj2);
      return catalogProvider.query(dto, filter.toString(), null, 0, 512 * 64,
            CollectionCriteria.BASEONLY.name());
   }

   /**
    * Each non-null argument adds one equality condition: jobId, uuid, sub-policy name, policy
    * name, pk and replication source volume. Unless includeLogicalDelete is set, the records must
    * also have flags equal to 0. For example, jobId "7" and pKey "v1" with the other filters null
    * give two conditions plus flags = 0.
    */
   public DTOBase getLatestInstance(DTOBase dto, String jobId, String policyName, String subPolicyName, String uuid, String pKey, String replSourceVolumeUUID, boolean includeLogicalDelete) {
      List<Object> filter = new ArrayList<>();
      if (jobId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"jobId\"");
         obj.put("value", "\"" + jobId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (uuid != null) {
          Map<String, Object> obj = new HashMap<String, Object>();
          obj.put("property", "\"uuid\"");
          obj.put("value", "\"" + uuid + "\"");
          obj.put("op", "\"=\"");
          filter.add(obj);
       }
      if (subPolicyName != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"protectionInfo.subPolicyName\"");
         obj.put("value", "\"" + subPolicyName + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if(policyName != null) {
          Map<String, Object> obj4 = new HashMap<String, Object>();
          obj4.put("property", "\"protectionInfo.policyName\"");
          obj4.put("value", "\"" + policyName + "\"");
          obj4.put("op", "\"=\"");
          filter.add(obj4);
      }
      if (pKey != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"pk\"");
         obj.put("value", "\"" + pKey + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (replSourceVolumeUUID != null) {
          Map<String, Object> obj = new HashMap<String, Object>();
          obj.put("property", "\"replicationInfo.sourceVolumeUUID\"");
          obj.put("value", "\"" + replSourceVolumeUUID + "\"");
          obj.put("op", "\"=\"");
          filter.add(obj);
      }
      // Requiring flags = 0 leaves out any record with a flag bit set, logical delete included.
      if(!includeLogicalDelete){
          Map<String, Object> obj1 = new HashMap<String, Object>();
          obj1.put("property", "\"flags\"");
          obj1.put("value", 0);
          obj1.put("op", "\"=\"");
          filter.add(obj1);
       }
      // Fetches a single base record with no sort order, so which match counts as latest is left
      // to the provider.
      List<DTOBase> rps = catalogProvider.query(dto, filter.toString(), null, 0, 1, CollectionCriteria.BASEONLY.name());
      if (rps!= null && rps.size()>0){
         return rps.get(0);
      } else {
         return null;
      }
   }
   /**
    * Looks up one base record by primary key, with flags = 0 unless includeLogicalDelete is set;
    * null when nothing matches.
    */
   public DTOBase getLatestInstanceUsingPk(DTOBase dto, String primarykey, boolean includeLogicalDelete) {
      List<Object> filter = new ArrayList<>();
      Map<String, Object> obj1 = new HashMap<String, Object>();
      obj1.put("property", "\"pk\"");
      obj1.put("value", "\"" + primarykey + "\"");
      obj1.put("op", "\"=\"");
      filter.add(obj1);
      if(!includeLogicalDelete){
          Map<String, Object> obj2 = new HashMap<String, Object>();
          obj2.put("property", "\"flags\"");
          obj2.put("value", 0);
          obj2.put("op", "\"=\"");
          filter.add(obj2);
       }
      List<DTOBase> rps = catalogProvider.query(dto, filter.toString(), null, 0, 1, CollectionCriteria.BASEONLY.name());
      if (rps!= null && rps.size()>0){
         return rps.get(0);
      } else {
         return null;
      }
   }
   /**
    * Unlike the DTO lookups, the sub-policy is matched on the top-level subPolicyName field and
    * the node on providerNodeId. Null arguments drop their condition, and at most 1024 (64 * 16)
    * base records come back.
    */
   public List<ProtectionTaskInfo> getProtectionTaskInstances(String jobId,
         String subPolicyName, String nodeId, String pk, boolean includeLogicalDelete) {
      List<Object> filter = new ArrayList<>();
      if (jobId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"jobId\"");
         obj.put("value", "\"" + jobId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (subPolicyName != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"subPolicyName\"");
         obj.put("value", "\"" + subPolicyName + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (nodeId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"providerNodeId\"");
         obj.put("value", "\"" + nodeId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (pk != null) {
         Map<String, Object> obj1 = new HashMap<String, Object>();
         obj1.put("property", "\"pk\"");
         obj1.put("value", "\"" + pk + "\"");
         obj1.put("op", "\"=\"");
         filter.add(obj1);
      }
      if(!includeLogicalDelete){
          Map<String, Object> obj1 = new HashMap<String, Object>();
          obj1.put("property", "\"flags\"");
          obj1.put("value", 0);
          obj1.put("op", "\"=\"");
          filter.add(obj1);
       }
      return catalogProvider.query(new ProtectionTaskInfo(), filter.toString(), null, 0, 64 * 16, CollectionCriteria.BASEONLY.name());
   }
   /**
    * Removes the base task records for the job and sub-policy first. The same filter then gets
    * sessionId > 0 added before the version records are removed.
    */
   public void deleteProtectionTaskInstance(String jobId, String subPolicyName) {
      List<Object> filter = new ArrayList<>();
      if (jobId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"jobId\"");
         obj.put("value", "\"" + jobId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (subPolicyName != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"subPolicyName\"");
         obj.put("value", "\"" + subPolicyName + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      catalogProvider.delete(new ProtectionTaskInfo(), filter.toString(), CollectionCriteria.BASEONLY.name());
      Map<String, Object> obj1 = new HashMap<String, Object>();
      obj1.put("property", "\"sessionId\"");
      obj1.put("value", 0);
      obj1.put("op", "\">\"");
      // Mutates the list already used for the base delete, so the version delete runs with one
      // more condition than the base delete.
      filter.add(obj1);
      catalogProvider.delete(new ProtectionTaskInfo(), filter.toString(), CollectionCriteria.VERSIONONLY.name());
   }
   /**
    * Returns the first of the task records that are not logically deleted, with no sort given;
    * null when there are none.
    */
   public ProtectionTaskInfo getLatestProtectionTaskInstance(String jobId,
         String subPolicyName, String nodeId, String pk) {
      List<ProtectionTaskInfo> rps = getProtectionTaskInstances(jobId, subPolicyName, nodeId, pk, false);
      if (rps!= null && rps.size()>0){
         return rps.get(0);
      } else {
         return null;
      }
   }
   /**
    * Returns every live task record of the job and sub-policy, across all nodes and keys, up to
    * 1024.
    */
   public List<ProtectionTaskInfo> getAllTaskInstances(String jobId,
         String subPolicyName) {
      return getProtectionTaskInstances(jobId, subPolicyName, null, null, false);
   }
   /**
    * Looks a task up by primary key alone, skipping logically deleted records.
    */
   public ProtectionTaskInfo getLatestReplicationTaskInstance(
         String primaryKey) {
      return (ProtectionTaskInfo) getLatestInstanceUsingPk(new ProtectionTaskInfo(), primaryKey, false);
   }

   /**
    * Matches srcVolumeName against the snapshot's volumeId field; null arguments drop their
    * condition, and at most 1024 base records come back.
    */
   public List<CloudSnapshot> getCloudSnapshots(String srcVolumeName, String host) {
      List<Object> filter = new ArrayList<>();
      if (srcVolumeName != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"volumeId\"");
         obj.put("value", "\"" + srcVolumeName + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (host != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"host\"");
         obj.put("value", "\"" + host + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      return catalogProvider.query(new CloudSnapshot(), filter.toString(), null, 0, 1024 * 1, CollectionCriteria.BASEONLY.name());
   }

   /**
    * Optional equality conditions on volume, storage, job and sub-policy; null arguments drop
    * their condition, and at most 1024 base snapshot records come back.
    */
   public List<StorageCatalogSnapshot> getStorageCatalogSnapshotCopies(String storageVolumeId, String storageId, String jobId, String subPolicyName) {
      List<Object> filter = new ArrayList<>();
      if (storageVolumeId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"storageVolumeId\"");
         obj.put("value", "\"" + storageVolumeId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (storageId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"storageId\"");
         obj.put("value", "\"" + storageId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (jobId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"jobId\"");
         obj.put("value", "\"" + jobId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (subPolicyName != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"protectionInfo.subPolicyName\"");
         obj.put("value", "\"" + subPolicyName + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      return catalogProvider.query(new StorageCatalogSnapshot(), filter.toString(), null, 0, 1024 * 1, CollectionCriteria.BASEONLY.name());
   }

   /**
    * Probes up to 1024 base records of the session first, and only when at least one exists
    * deletes both the base and version records with the same session filter.
    */
   public void deleteDTOInstance(DTOBase dto, Long sessionId) {
      List<Object> filter = new ArrayList<>();
      Map<String, Object> obj = new HashMap<String, Object>();
      obj.put("property", "\"sessionId\"");
      obj.put("value", sessionId);
      obj.put("op", "\"=\"");
      filter.add(obj);
      List<DTOBase> ptis = catalogProvider.query(dto, filter.toString(), null, 0, 64 * 16, CollectionCriteria.BASEONLY.name());
      if (ptis != null && ptis.size() > 0) {
         deleteDTO(dto, filter.toString());
      }
   }
   /**
    * Removes matching records from the base records and then from the version records, so both
    * views stay in step.
    */
   public void deleteDTO(DTOBase dto, String filter) {
      catalogProvider.delete(dto, filter, CollectionCriteria.BASEONLY.name());
      catalogProvider.delete(dto, filter, CollectionCriteria.VERSIONONLY.name());
   }
   /**
    * Writes the same field values into the base and version records that match the filter.
    */
   private void updateDTO(DTOBase dto, String filter, Map<String, Object> field) {
      catalogProvider.update(dto, filter, field, CollectionCriteria.BASEONLY.name());
      catalogProvider.update(dto, filter, field, CollectionCriteria.VERSIONONLY.name());
   }

   /**
    * Unlike deleteDTO, this touches only the collection named by copyType.
    */
   public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
      catalogProvider.delete(obj, jsonFilterData, copyType);
   }

   /**
    * Counts with a null copy type, leaving the choice of collection to the provider.
    */
   public Long getTotalRecords(DTOBase dtoBase, String jsonFilterData) {
      return catalogProvider.getTotalRecords(dtoBase, jsonFilterData, null);

   }

   public Long getTotalRecords(DTOBase dtoBase, String jsonFilterData, String copyType) {
      return catalogProvider.getTotalRecords(dtoBase, jsonFilterData, copyType);
   }

   public List query(DTOBase dtoBase, String jsonFilterData, String jsonSortData, int skipCount, int dataCount, String copyType) {
      return catalogProvider.query(dtoBase, jsonFilterData, jsonSortData, skipCount, dataCount, copyType);
   }

   public void update(DTOBase obj, String jsonFilterData, Map<String, Object> valueToSet, String copyType) {
      catalogProvider.update(obj, jsonFilterData, valueToSet, copyType);
   }

   /**
    * Without a blob DAO this logs an error and returns without deleting anything.
    */
   public void deleteBlobRecord(long blobRecordId) {
      if(blobDAO==null) {
         logger.error("Blob DAO is null, cannot delete blob record");
         return;
      }
      blobDAO.delete(blobRecordId);

   }

   /**
    * Finds the newest record for the key and job that has a recovery point, taken from base and
    * version records together and sorted by protection time, newest first; null when none
    * qualifies.
    */
   public DTOProviderBase getVsphereObjectForLastSuccessfulPolicy(
         DTOProviderBase dto, String primaryKey, String jobId) {
      List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", primaryKey);
      filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "jobId", "=", jobId);
      filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.recoveryPoint", "EXISTS", null);
      String filter = ApiFilterUtils.getFilterString(filterSpec);

      List<Object> sortList = new ArrayList<Object>();
      Map<String, Object> sort = new HashMap<String, Object>();
      sort.put("property", "\"protectionInfo.protectionTime\"");
      sort.put("direction", "\"DESC\"");
      sortList.add(sort);

      List<DTOProviderBase> vsphereObject = catalogProvider.query(dto, filter, sortList.toString(), 0, 1, CollectionCriteria.BASEANDVERSION.name());
      if (vsphereObject.size() > 0) {
         return vsphereObject.get(0);
      } else {
         return null;
      }
   }
   /**
    * With a recovery point given, only the version record of that recovery point matches; without
    * one, any version record with a recovery point does. Either way the newest by protection time
    * is returned, or null.
    */
   public DTOProviderBase getHypervisorObjectForLastSuccessfulPolicy(
         DTOProviderBase dto, String primaryKey, String recoveryPoint, String jobId) {
      List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", primaryKey);
      filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "jobId", "=", jobId);
      if (recoveryPoint != null) {
         filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.recoveryPoint", "=", recoveryPoint);
      }
      else {
         filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.recoveryPoint", "EXISTS", null);
      }
      String filter = ApiFilterUtils.getFilterString(filterSpec);

      List<Object> sortList = new ArrayList<Object>();
      Map<String, Object> sort = new HashMap<String, Object>();
      sort.put("property", "\"protectionInfo.protectionTime\"");
      sort.put("direction", "\"DESC\"");
      sortList.add(sort);
      
      List<DTOProviderBase> hypervisorObject = catalogProvider.query(dto, filter, sortList.toString(), 0, 1, CollectionCriteria.VERSIONONLY.name());
      if (hypervisorObject.size() > 0) {
         return hypervisorObject.get(0);
      } else {
         return null;
      }
   }

   /**
    * Targets records by the DTO's primary key and replaces recoveryInfo.mappedHostPks in both base
    * and version records.
    */
   public void updateMappedHostPks(DTOBase dto, List<String> mappedHostPks) {

      List<Object> filter = new ArrayList<>();
      Map<String, Object> obj = new HashMap<String, Object>();
      obj.put("property", "\"pk\"");
      obj.put("value", "\"" + dto.getPrimaryKey() + "\"");
      obj.put("op", "\"=\"");
      filter.add(obj);
      Map<String, Object> fields = new HashMap<>();
      fields.put("recoveryInfo.mappedHostPks", mappedHostPks);
      updateDTO(dto, filter.toString(), fields);
   }

   /**
    * Sets recoveryInfo.isPermanent for every base and version record with the DTO's primary key.
    */
   public void updateIsPermanent(DTOBase dto, boolean isPermanent) {

      List<Object> filter = new ArrayList<>();
      Map<String, Object> obj = new HashMap<String, Object>();
      obj.put("property", "\"pk\"");
      obj.put("value", "\"" + dto.getPrimaryKey() + "\"");
      obj.put("op", "\"=\"");
      filter.add(obj);
      Map<String, Object> fields = new HashMap<>();
      fields.put("recoveryInfo.isPermanent", isPermanent);
      updateDTO(dto, filter.toString(), fields);
   }

   /**
    * True when any volume version record has this disk id in storageDiskIds, compared
    * case-insensitively through the regex operator, and is marked permanent.
    */
   public boolean isIAMountedPermanent(String storageDiskId) {
      List<Object> filter = new ArrayList<>();
      Map<String, Object> obj = new HashMap<String, Object>();
      obj.put("property", "\"storageDiskIds\"");
      obj.put("value", "\"" + storageDiskId + "\"");
      // The disk id is sent as the pattern of a case-insensitive regex match, not as an exact
      // value.
      obj.put("op", "\"REGEXCASEINSENSITIVE\"");
      filter.add(obj);
      Map<String, Object> obj2 = new HashMap<String, Object>();
      obj2.put("property", "\"recoveryInfo.isPermanent\"");
      obj2.put("value", true);
      obj2.put("op", "\"=\"");
      filter.add(obj2);
      List<StorageCatalogVolume> volumes = catalogProvider.query(new StorageCatalogVolume(), filter.toString(), null, 0, 1024,
            CollectionCriteria.VERSIONONLY.name());
      if (volumes.size() > 0) {
         return true;
      } else {
         return false;
      }
   }
   
   /**
    * Returns the newest version record for the key and job that has a storage snapshot version id,
    * ordered by protection time newest first; null when none.
    */
   public DTOProviderBase getLastRecoveryObjectForPolicy(DTOProviderBase dto, String primaryKey, String jobId) {
      List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", primaryKey);
      filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "jobId", "=", jobId);
      filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.storageSnapshots.snapshotVersionId", "EXISTS", "");
      String filter = ApiFilterUtils.getFilterString(filterSpec);

      List<Object> sortList = new ArrayList<Object>();
      Map<String, Object> sort = new HashMap<String, Object>();
      sort.put("property", "\"protectionInfo.protectionTime\"");
      sort.put("direction", "\"DESC\"");
      sortList.add(sort);
      
      List<DTOProviderBase> hypervisorObject = catalogProvider.query(dto, filter, sortList.toString(), 0, 1, CollectionCriteria.VERSIONONLY.name());
      // Only logs the count; the size check below runs whether or not the list was null.
      if (hypervisorObject != null){
    	  logger.info("Number of Object returened by query "+ hypervisorObject.size());
      }
      
      if (hypervisorObject.size() > 0) {
         return hypervisorObject.get(0);
      } else {
         return null;
      }
   }
   
 /**
  * Same filter and order as getLastRecoveryObjectForPolicy, but returns up to 1024 (512 * 2)
  * version records, and null rather than an empty list when none match.
  */
 public List<DTOProviderBase> getLastRecoveryObjectsForPolicy(DTOProviderBase dto, String primaryKey, String jobId) {
       List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("pk", "=", primaryKey);
       filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "jobId", "=", jobId);
       filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.storageSnapshots.snapshotVersionId", "EXISTS", "");
       String filter = ApiFilterUtils.getFilterString(filterSpec);

       List<Object> sortList = new ArrayList<Object>();
       Map<String, Object> sort = new HashMap<String, Object>();
       sort.put("property", "\"protectionInfo.protectionTime\"");
       sort.put("direction", "\"DESC\"");
       sortList.add(sort);
       List<DTOProviderBase> hypervisorObject = catalogProvider.query(dto, filter, sortList.toString(), 0, 512 * 2, CollectionCriteria.VERSIONONLY.name());
       if (hypervisorObject.size() > 0) {
          return hypervisorObject;
       } else {
          return null;
       }
    }

   /**
    * True only when a non-permanent mount of the disk exists and no permanent one does. A disk
    * with both kinds of record therefore reports false.
    */
   public boolean isIAMounted(String storageDiskId) {
      List<Object> filter = new ArrayList<>();
      Map<String, Object> obj = new HashMap<String, Object>();
      obj.put("property", "\"storageDiskIds\"");
      obj.put("value", "\"" + storageDiskId + "\"");
      obj.put("op", "\"REGEXCASEINSENSITIVE\"");
      filter.add(obj);
      Map<String, Object> obj2 = new HashMap<String, Object>();
      obj2.put("property", "\"recoveryInfo.isPermanent\"");
      obj2.put("value", false);
      obj2.put("op", "\"=\"");
      filter.add(obj2);
      List<StorageCatalogVolume> volumes = catalogProvider.query(new StorageCatalogVolume(), filter.toString(), null, 0, 1024,
            CollectionCriteria.VERSIONONLY.name());
      if (volumes.size() > 0) {
         if (isIAMountedPermanent(storageDiskId)) {
            return false;
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * Returns up to 1024 base volume records of the job; a null jobId goes into the filter as it
    * is.
    */
   public List<StorageCatalogVolume> getStorageVolumesFromPreviousRun(String jobId) {
      List<FilterSpec> filterSpecs = null;

      filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
      String filterString = ApiFilterUtils.getFilterString(filterSpecs);
      return catalogProvider.query(new StorageCatalogVolume(), filterString, null, 0, 1024, CollectionCriteria.BASEONLY.name());
   }

   /**
    * Same as getStorageVolumesFromPreviousRun but keyed by policy name instead of job id.
    */
   public List<StorageCatalogVolume> getStorageVolumesFromPreviousJobRun(String policyName) {
      List<FilterSpec> filterSpecs = null;

      filterSpecs = ApiFilterUtils.getFilterSpec("protectionInfo.policyName", "=", policyName);
      String filterString = ApiFilterUtils.getFilterString(filterSpecs);
      return catalogProvider.query(new StorageCatalogVolume(), filterString, null, 0, 1024, CollectionCriteria.BASEONLY.name());
   }

   /**
    * Returns snapshots from the given session onward that carry a snapshot version id, oldest
    * protection time first, up to 1024. Null arguments and an empty type list drop their
    * condition.
    */
   public List<StorageCatalogSnapshot> getSnapshotsForReplications(String storageVolumeId, String storageId, String jobId, String policyName, List<String> subPolicyTypes, long sessionId) {
      // The lower bound includes the given session, e.g. 100 matches sessions 100, 101 and later.
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("sessionId", ">=", sessionId);

      if (storageVolumeId != null) {
         filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=", storageVolumeId);
      }
      if (storageId != null) {
         filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", storageId);
      }
      if (jobId != null) {
         filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
      }
      if (policyName != null) {
         filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
      }
      // The type list becomes a single IN condition, e.g. ["mirror", "replication"] matches either
      // type.
      if (subPolicyTypes != null && subPolicyTypes.size() > 0) {
         filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyType", "IN", subPolicyTypes);
      }
      filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "snapshotVersionId", "EXISTS", "");
      String filterString = ApiFilterUtils.getFilterString(filterSpecs);
      logger.info("Get snapshot to replicate filter : " + filterString);
      List<Object> sortList = new ArrayList<Object>();
      Map<String, Object> sort = new HashMap<String, Object>();
      sort.put("property", "\"protectionInfo.protectionTime\"");
      // Oldest first, so callers see snapshots in the order they were protected.
      sort.put("direction", "\"ASC\"");
      sortList.add(sort);

      return catalogProvider.query(new StorageCatalogSnapshot(), filterString, sortList.toString(), 0, 1024, CollectionCriteria.BASEONLY.name());
   }

   /**
    * Uses the same filter as getSnapshotsForReplications but sorts by session id, highest first,
    * and asks for one record. The result is a list of at most one snapshot from the latest
    * session.
    */
   public List<StorageCatalogSnapshot> getLastSnapshotsForCopy(String storageVolumeId, String storageId, String jobId, String policyName, List<String> subPolicyTypes, long sessionId) {

      List<Object> filter = new ArrayList<>();
      List<FilterSpec> filterSpec = ApiFilterUtils.getFilterSpec("sessionId", ">=", sessionId);

      if (storageVolumeId != null) {
         filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "storageVolumeId", "=", storageVolumeId);
      }
      if (storageId != null) {
         filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "storageId", "=", storageId);
      }
      if (jobId != null) {
         filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "jobId", "=", jobId);
      }
      if (policyName != null) {
         filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.policyName", "=", policyName);
      }
      if (subPolicyTypes != null && subPolicyTypes.size() > 0) {
         filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "protectionInfo.subPolicyType", "IN", subPolicyTypes);
      }
      filterSpec = ApiFilterUtils.addFilterSpec(filterSpec, "snapshotVersionId", "EXISTS", "");

      String filterString = ApiFilterUtils.getFilterString(filterSpec);
      logger.info("Get snapshot to replicate filter : " + filterString);

      // This map list is filled but not passed to the query; only filterString and the sort below
      // reach the provider.
      Map<String, Object> obj2 = new HashMap<String, Object>();
      obj2.put("property", "\"snapshotVersionId\"");
      obj2.put("op", "\"EXISTS\"");
      obj2.put("value", "\"\"");
      filter.add(obj2);
      List<Object> sortList = new ArrayList<Object>();
      Map<String, Object> sort = new HashMap<String, Object>();
      sort.put("property", "\"sessionId\"");
      sort.put("direction", "\"DESC\"");
      sortList.add(sort);

      return catalogProvider.query(new StorageCatalogSnapshot(), filterString, sortList.toString(), 0, 1, CollectionCriteria.BASEONLY.name());
   }

   /**
    * Unlike the range lookups, the session must match exactly; snapshots need a version id and
    * come back oldest protection time first, up to 512.
    */
   public List<StorageCatalogSnapshot> getAllSnapshotsForSessionId(String storageVolumeId, String storageId, String jobId, String policyName, String subPolicyType, long sessionId) {
      List<Object> filter = new ArrayList<>();
      if (storageVolumeId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"storageVolumeId\"");
         obj.put("value", "\"" + storageVolumeId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (storageId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"storageId\"");
         obj.put("value", "\"" + storageId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (jobId != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"jobId\"");
         obj.put("value", "\"" + jobId + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (policyName != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"protectionInfo.policyName\"");
         obj.put("value", "\"" + policyName + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      if (subPolicyType != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"protectionInfo.subPolicyType\"");
         obj.put("value", "\"" + subPolicyType + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      Map<String, Object> obj = new HashMap<String, Object>();
      obj.put("property", "\"sessionId\"");
      obj.put("value", sessionId);
      obj.put("op", "\"=\"");
      filter.add(obj);
      Map<String, Object> obj2 = new HashMap<String, Object>();
      obj2.put("property", "\"snapshotVersionId\"");
      obj2.put("op", "\"EXISTS\"");
      obj2.put("value", "\"\"");
      filter.add(obj2);

      List<Object> sortList = new ArrayList<Object>();
      Map<String, Object> sort = new HashMap<String, Object>();
      sort.put("property", "\"protectionInfo.protectionTime\"");
      sort.put("direction", "\"ASC\"");
      sortList.add(sort);
      return catalogProvider.query(new StorageCatalogSnapshot(), filter.toString(), sortList.toString(), 0, 512, CollectionCriteria.BASEONLY.name());
   }

   /**
    * Reads up to 1024 snapshot version records of the policy and sets each one's retention type to
    * DAYS in both base and version records.
    */
   public void updateStorageSnasphotsToAge(String policyName) {
      List<Object> filter = new ArrayList<>();
      if (policyName != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"protectionInfo.policyName\"");
         obj.put("value", "\"" + policyName + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      List<StorageCatalogSnapshot> snapshots = catalogProvider.query(new StorageCatalogSnapshot(), filter.toString(), null, 0, 1024, CollectionCriteria.VERSIONONLY.name());
      for (StorageCatalogSnapshot snapshot : snapshots) {
         List<Object> snapshotFilter = new ArrayList<>();
         // The primary key condition is added only when policyName is non-null.
         if (policyName != null) {
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("property", "\"pk\"");
            obj.put("value", "\"" + snapshot.getPrimaryKey() + "\"");
            obj.put("op", "\"=\"");
            snapshotFilter.add(obj);
         }
         Map<String, Object> fields = new HashMap<>();
         fields.put("protectionInfo.retentionInfo.type", "DAYS");
         updateDTO(new StorageCatalogSnapshot(), snapshotFilter.toString(), fields);
      }

   }

   /**
    * For each volume version record of the policy, up to 1024, writes the logical-delete flags
    * into just that version. The pk and session pair selects the record.
    */
   public void updateVolumeToLogicallyDeleted(String policyName) {
      List<Object> filter = new ArrayList<>();
      if (policyName != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"protectionInfo.policyName\"");
         obj.put("value", "\"" + policyName + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      List<StorageCatalogVolume> volumes = catalogProvider.query(new StorageCatalogVolume(), filter.toString(), null, 0, 1024, CollectionCriteria.VERSIONONLY.name());
      for (StorageCatalogVolume volume : volumes) {
         List<Object> volumeFilter = new ArrayList<>();
         {
            Map<String, Object> obj = new HashMap<String, Object>();
            obj.put("property", "\"pk\"");
            obj.put("value", "\"" + volume.getPrimaryKey() + "\"");
            obj.put("op", "\"=\"");
            volumeFilter.add(obj);

            Map<String, Object> obj2 = new HashMap<String, Object>();
            obj2.put("property", "\"sessionId\"");
            // Adding the session id narrows the update to the one version read, rather than every
            // version with that primary key.
            obj2.put("value", volume.getSessionId());
            obj2.put("op", "\"=\"");
            volumeFilter.add(obj2);

         }
         Map<String, Object> fields = new HashMap<>();
         // The flag value is computed by the DTO's own setter on the in-memory copy, and only that
         // resulting flags value is written back.
         volume.setLogicalDelete(true);
         fields.put("flags", volume.getFlags());
         updateDTO(new StorageCatalogVolume(), volumeFilter.toString(), fields);
      }

   }

   /**
    * Fetches up to 1024 volume version records of the policy and filters them in memory, keeping
    * the ones whose logical-delete flag is set.
    */
   public List<StorageCatalogVolume> getLogicallyDeletedVolumes(String policyName) {
      List<Object> filter = new ArrayList<>();
      if (policyName != null) {
         Map<String, Object> obj = new HashMap<String, Object>();
         obj.put("property", "\"protectionInfo.policyName\"");
         obj.put("value", "\"" + policyName + "\"");
         obj.put("op", "\"=\"");
         filter.add(obj);
      }
      List<StorageCatalogVolume> volumes = catalogProvider.query(new StorageCatalogVolume(), filter.toString(), null, 0, 1024, CollectionCriteria.VERSIONONLY.name());
      List<StorageCatalogVolume> logicallyDeletedVolumes = new ArrayList<>();
      for (StorageCatalogVolume volume : volumes) {
         if (volume.isLogicalDelete()) {
            logicallyDeletedVolumes.add(volume);
         }
      }
      return logicallyDeletedVolumes;
   }

   /**
    * Opens a storage session as the job's run-as user and returns the server of the controller's
    * storage type whose id matches, ignoring case; null when none matches.
    */
   private StorageServer getStorageServer(TaskContext taskContext, StorageControllerInfo storageControllerInfo)
         throws StorageException {
      List<StorageServer> servers;
      UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();

      StorageSession session = storageSessionFactory.getStorageSession(userContext);
      try {
         servers = session.getServersByStorageType(storageControllerInfo.getStorageType());
         for (StorageServer server : servers) {
            if (server.getStorageServerId().equalsIgnoreCase(
                  storageControllerInfo.getStorageId())) {
               return server;
            }
         }
      } finally {
         // The finally block closes the session even when a matching server is returned from
         // inside the loop or the lookup throws.
         session.close();
      }
      return null;
   }

   /**
    * Asks the storage server for the cataloged volume. It destroys the volume only when the server
    * reports no snapshot array and the catalog marks the volume logically deleted; otherwise it
    * only logs.
    */
   public void checkAndDeleteVolume(TaskContext taskContext, StorageCatalogVolume catalogVolume) throws StorageException {

      StorageControllerInfo controllerInfo = new StorageControllerInfo(catalogVolume.getStorageServerId(),
            catalogVolume.getStorageType());
      StorageServer server = getStorageServer(taskContext, controllerInfo);

      logger.info("Checking if volume can be deleted");

      logger.info("Checking volume " + catalogVolume.getName());
      try {
         StorageVolume volume = server.getVolume(catalogVolume.getStorageVolumeId(), null);
         StorageSnapshot[] snapshots = volume.getSnapshots();
         // An empty array still counts as snapshots present, so it only logs "0 remaining" and
         // does not delete.
         if (snapshots != null) {
            int snapshotsRemaining = snapshots.length;
            logger.info("Volume " + catalogVolume.getName() + " remaining snapshots " + snapshotsRemaining + " logicallyDeleted " + catalogVolume.isLogicalDelete());
         } else {
            if (catalogVolume.isLogicalDelete()) {
               logger.info("Deleting volume " + volume.getName());
               volume.destroy(false, true);
            }
         }
      } catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException | StorageSnapshotGetException e) {
         throw e;
      }
   }

	/**
	 * A sessionId of 0 skips the delete. Any other value removes that session's RecoveryPointError
	 * records from base and version records alike.
	 */
	public void deletePrevRecoveryPointErrors(Long sessionId){
		if(sessionId != 0){
			String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("sessionId", "=", sessionId));
			catalogProvider.delete(new RecoveryPointError(), jsonFilterData, CollectionCriteria.BASEANDVERSION.name());
		}
		
	}

   
   /**
    * Pairs a storage server id with its storage type so getStorageServer can look the server up by
    * type and id.
    */
   class StorageControllerInfo {
      String storageId;
      String storageType;

      StorageControllerInfo(String storageId, String storageType) {
         this.storageId = storageId;
         this.storageType = storageType;
      }

      @Override
      public int hashCode() {
         // Hashes by storage id only, falling back to identity when the id is null; the storage
         // type plays no part in hashing or equality.
         return storageId == null ? super.hashCode() : storageId.hashCode();
      }

      @Override
      public boolean equals(Object obj) {
         if (obj == null) {
            return false;
         }

         if (!(obj instanceof StorageControllerInfo)) {
            return false;
         }

         if (obj == this) {
            return true;
         }

         StorageControllerInfo rhs = (StorageControllerInfo) obj;
         // Two instances with the same storage id are equal even if their storage types differ.
         return storageId.equals(rhs.getStorageId());
      }

      public String getStorageId() {
         return storageId;
      }

      public void setStorageId(String storageId) {
         this.storageId = storageId;
      }

      public String getStorageType() {
         return storageType;
      }

      public void setStorageType(String storageType) {
         this.storageType = storageType;
      }
   }

	/**
	 * The error type, pk and session conditions are all added only when errorObjType is non-null.
	 * The delete then runs on base and version records together.
	 */
	public void deleteRecoveryPointError(String errorObjType, String pk,
			Long sessionId) {
		
		List<Object> filter = new ArrayList<>();
	    if (errorObjType != null) {
	         Map<String, Object> obj = new HashMap<String, Object>();
	         obj.put("property", "\"errorObjType\"");
	         obj.put("value", "\"" + errorObjType + "\"");
	         obj.put("op", "\"=\"");
	         filter.add(obj);
	      }
	   if (errorObjType != null) {
	         Map<String, Object> obj = new HashMap<String, Object>();
	         obj.put("property", "\"pk\"");
	         obj.put("value", "\"" + pk + "\"");
	         obj.put("op", "\"=\"");
	         filter.add(obj);
	      }
	   if (errorObjType != null) {
	         Map<String, Object> obj = new HashMap<String, Object>();
	         obj.put("property", "\"sessionId\"");
	         // Here the session id is sent as a quoted string, unlike the other session filters,
	         // which send it as a bare number.
	         obj.put("value", "\"" + sessionId + "\"");
	         obj.put("op", "\"=\"");
	         filter.add(obj);
	      }
	   catalogProvider.delete(new RecoveryPointError(), filter.toString(), CollectionCriteria.BASEANDVERSION.name());
		
	}

	/**
	 * Matches disks by session, plus vmId and jobId when given, across base and version records;
	 * at most 32768 (512 * 64) come back.
	 */
	public List<? extends DTOBase> getCatalogedHypervisorVirtualDiskInstancesForaSession(
			DTOBase dto, String vmPk,Long sessionId, String jobId) {
		List<Object> filter = new ArrayList<>();
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("property", "\"sessionId\"");
		obj.put("value", sessionId);
		obj.put("op", "\"=\"");
		filter.add(obj);
		if (vmPk != null) {
			Map<String, Object> obj1 = new HashMap<String, Object>();
			obj1.put("property", "\"vmId\"");
			obj1.put("value", "\"" + vmPk + "\"");
			obj1.put("op", "\"=\"");
			filter.add(obj1);
		}
		if (jobId != null) {
			Map<String, Object> obj2 = new HashMap<String, Object>();
			obj2.put("property", "\"jobId\"");
			obj2.put("value", "\"" + jobId + "\"");
			obj2.put("op", "\"=\"");
			filter.add(obj2);
		}
		return catalogProvider.query(dto, filter.toString(), null, 0, 512*64,
				CollectionCriteria.BASEANDVERSION.name());
	}


   /**
    * The NetApp snapshots the catalog holds for a volume (by name, host and vserver), base records.
    */
   public List<NetappSnapshot> getSnapshots(String volumeName, String host, String vserver) {
      // The volume and host conditions are always added, even when null; only the vserver
      // condition is optional.
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("volume", "=", volumeName);
      ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", host);
      if (vserver != null) {
         ApiFilterUtils.addFilterSpec(filterSpecs, "vserver", "=", vserver);
      }
      return catalogProvider.query(new NetappSnapshot(), ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024 * 4,
            CollectionCriteria.BASEONLY.name());
   }

   /**
    * The live copies of a snapshot elsewhere: records with its version UUID but another primary key.
    */
   public List<NetappSnapshot> getReplicatedSnapshotInstances(NetappSnapshot snapshot) {
      // Matches every record that shares this snapshot's version UUID and has flags equal to 0, so
      // logically deleted copies are left out.
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpecWithSessionId("versionUUID", "=", snapshot.getVersionUUID());
      ApiFilterUtils.addFilterSpec(filterSpecs, "flags", "=", 0);
      List<NetappSnapshot> instances = catalogProvider.query(new NetappSnapshot(), ApiFilterUtils.getFilterString(filterSpecs),
            null, 0, 1024, CollectionCriteria.BASEONLY.name());
      List<NetappSnapshot> copies = new ArrayList<NetappSnapshot>();
      for (NetappSnapshot instance : instances) {
         // Drops the snapshot itself by primary key, leaving only its copies.
         if (!instance.getPrimaryKey().equals(snapshot.getPrimaryKey())) {
            copies.add(instance);
         }
      }
      return copies;
   }

   /**
    * The NetApp snapshot of that name the catalog holds for a volume, or null.
    */
   public NetappSnapshot getSnapshot(String volumeName, String snapshotName, String host, String vserver) {
      // Scans up to 4096 snapshots of the volume and compares names exactly, with case counting.
      for (NetappSnapshot snapshot : getSnapshots(volumeName, host, vserver)) {
         if (snapshot.getName().equals(snapshotName)) {
            return snapshot;
         }
      }
      return null;
   }

   /**
    * Looks a volume up by primary key alone, leaving out logically deleted records.
    */
   public NetappVolume getLatestNetappVolumeInstance(String primaryKey) {
      return (NetappVolume) getLatestInstanceUsingPk(new NetappVolume(), primaryKey, false);
   }

   /**
    * The volume as a job's sub policy protected it (its protection info holds the labels).
    */
   public NetappVolume getVolumeProtectionInstanceForJob(String primaryKey, String jobId, String subPolicyName) {
      // The primary key goes into getLatestInstance's pKey slot. Policy name, uuid and replication
      // source stay null, so only job, sub-policy, pk and flags = 0 filter.
      return (NetappVolume) getLatestInstance(new NetappVolume(), jobId, null, subPolicyName, null, primaryKey, null, false);
   }

   /**
    * The replication of a volume (by its source volume) under a job's sub policy, or into a
    * destination vserver; null arguments drop their condition.
    */
   public NetappReplicationInfo getLatestReplicationInstance(String jobId, String policyName, String subPolicyName,
         String srcVolumePk, String dstVserverUuid) {
      // The source volume condition is always present, even when srcVolumePk is null.
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("replicationInfo.sourceVolumeUUID", "=", srcVolumePk);
      if (dstVserverUuid != null) {
         ApiFilterUtils.addFilterSpec(filterSpecs, "replicationInfo.destinationVserverUUID", "=", dstVserverUuid);
      }
      if (jobId != null) {
         ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
      }
      if (policyName != null) {
         ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
      }
      if (subPolicyName != null) {
         ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
      }
      // Only live replication records, those with no flag bits set, can match.
      ApiFilterUtils.addFilterSpec(filterSpecs, "flags", "=", 0);
      return firstReplication(filterSpecs);
   }

   /**
    * The replication of the parent sub policy whose destination is this volume (nested
    * replications copy the parent's copy).
    */
   public NetappReplicationInfo getParentVolumeReplicationInstance(String jobId, String policyName,
         String parentSubPolicyName, String volumePk, boolean includeLogicalDelete) {
      // Matches the replication whose destination is this volume under the parent sub-policy; job,
      // policy and sub-policy conditions are always added, and flags = 0 unless
      // includeLogicalDelete is set.
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("replicationInfo.destinationVolumeUUID", "=", volumePk);
      ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
      ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
      ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", parentSubPolicyName);
      if (!includeLogicalDelete) {
         ApiFilterUtils.addFilterSpec(filterSpecs, "flags", "=", 0);
      }
      return firstReplication(filterSpecs);
   }

   /**
    * Returns the first base record the provider gives back, or null when the result is null or
    * empty.
    */
   private NetappReplicationInfo firstReplication(List<FilterSpec> filterSpecs) {
      List<NetappReplicationInfo> infos = catalogProvider.query(new NetappReplicationInfo(),
            ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1, CollectionCriteria.BASEONLY.name());
      return infos == null || infos.isEmpty() ? null : infos.get(0);
   }

   /**
    * The NetApp volumes a job's sub policy protected (on a host, if named), base records.
    */
   public List<NetappVolume> getNetappVolumes(String host, String jobId, String subPolicyName) {
      // The job and sub-policy conditions are always added; host narrows the result only when
      // given. At most 1024 base volumes come back.
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
      ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
      if (host != null) {
         ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", host);
      }
      return catalogProvider.query(new NetappVolume(), ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024,
            CollectionCriteria.BASEONLY.name());
   }

   /**
    * The NetApp snapshots a policy made, base records.
    */
   public List<NetappSnapshot> getSnapshotsByPolicy(String policyName) {
      // Returns up to 4096 base snapshot records for the policy name.
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("protectionInfo.policyName", "=", policyName);
      return catalogProvider.query(new NetappSnapshot(), ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024 * 4,
            CollectionCriteria.BASEONLY.name());
   }

   /**
    * The destination volumes a job's replication sub policy provisioned (on a host, if named).
    */
   public List<NetappVolume> getReplicatedNetappVolumes(String host, String jobId, String subPolicyName) {
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
      // The sub-policy is matched on autoProvisionedsubPolicyName rather than on the protection
      // info.
      ApiFilterUtils.addFilterSpec(filterSpecs, "autoProvisionedsubPolicyName", "=", subPolicyName);
      if (host != null) {
         ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", host);
      }
      return catalogProvider.query(new NetappVolume(), ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024,
            CollectionCriteria.BASEONLY.name());
   }

   /**
    * The storage library's records of a volume's snapshots that a job's sub policy made.
    */
   public List<StorageCatalogSnapshot> getStorageCatalogSnapshots(String volumeName, String host, String jobId, String subPolicyName) {
      // The volume name is matched against storageVolumeId, and every condition is added even when
      // its argument is null.
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("storageVolumeId", "=", volumeName);
      ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", host);
      ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
      ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
      return catalogProvider.query(new StorageCatalogSnapshot(), ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024,
            CollectionCriteria.BASEONLY.name());
   }

   /**
    * Each snapshot is removed by its primary key from both base and version records, one delete
    * per snapshot.
    */
   public void deleteSnapshots(List<NetappSnapshot> snapshots) {
      for (NetappSnapshot snapshot : snapshots) {
         deleteDTO(new NetappSnapshot(), ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec(DTOCatalogProvider.PK, "=", snapshot.getPrimaryKey())));
      }
   }

   /**
    * Marks the snapshots logically deleted (flag bit 0), keeping their other flags.
    */
   public void logicalDeleteSnapshots(List<NetappSnapshot> snapshots) {
      for (NetappSnapshot snapshot : snapshots) {
         Map<String, Object> fields = new HashMap<String, Object>();
         // Sets bit 0 and keeps the other bits, e.g. flags 4 becomes 5 and flags 1 stays 1.
         fields.put("flags", snapshot.getFlags() | 1L);
         updateDTO(new NetappSnapshot(), ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec(DTOCatalogProvider.PK, "=", snapshot.getPrimaryKey())), fields);
      }
   }

   /**
    * Removes the volume versions that these snapshots protect.
    */
   public void deleteProtectionInfoInstance(List<NetappSnapshot> snapshots) {
      // Each call uses a one-element IN set holding one snapshot's version UUID. It removes the
      // volume records whose protectionInfo.snapshotIds match that UUID.
      for (NetappSnapshot snapshot : snapshots) {
         Set<String> ids = new HashSet<String>();
         ids.add(snapshot.getVersionUUID());
         deleteDTO(new NetappVolume(), ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("protectionInfo.snapshotIds", "IN", ids)));
      }
   }

   /**
    * Removes the vserver versions cataloged with these snapshots' recovery points.
    */
   public void deleteVserverInstance(List<NetappSnapshot> snapshots) {
      deleteByRecoveryPoint(new NetappVserver(), snapshots);
   }

   /**
    * Removes the storage system versions cataloged with these snapshots' recovery points.
    */
   public void deleteNodeInstance(List<NetappSnapshot> snapshots) {
      deleteByRecoveryPoint(new NetappNodeInfo(), snapshots);
   }

   /**
    * Snapshots without a recovery point are skipped. Each of the others removes the DTO's base and
    * version records for that recovery point.
    */
   private void deleteByRecoveryPoint(DTOBase dto, List<NetappSnapshot> snapshots) {
      for (NetappSnapshot snapshot : snapshots) {
         if (snapshot.getRecoveryPoint() != null) {
            deleteDTO(dto, ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("protectionInfo.recoveryPoint", "=", snapshot.getRecoveryPoint())));
         }
      }
   }

   /**
    * The flash copies the catalog holds of a SAN volume controller volume (by its name and system).
    */
   public List<IBMSVCFlashCopy> getFlashCopies(String volumeName, String host) {
      return getStorageCopies(new IBMSVCFlashCopy(), "sourceVolumeName", volumeName, host, null, null);
   }

   /**
    * Those flash copies of a volume that a job's sub policy made.
    */
   public List<IBMSVCFlashCopy> getFlashCopies(String volumeName, String host, String jobId, String subPolicyName) {
      return getStorageCopies(new IBMSVCFlashCopy(), "sourceVolumeName", volumeName, host, jobId, subPolicyName);
   }

   /**
    * The snapshots the catalog holds of a volume of the second SAN volume controller provider (the
    * volume is their parent); with a job, those its sub policy made.
    */
   public List<IBMSVC2VolumeSnapshot> getVolumeSnapshots(String volumeId, String host) {
      return getStorageCopies(new IBMSVC2VolumeSnapshot(), "parentPrimaryKey", volumeId, host, null, null);
   }

   public List<IBMSVC2VolumeSnapshot> getVolumeSnapshots(String volumeId, String host, String jobId, String subPolicyName) {
      return getStorageCopies(new IBMSVC2VolumeSnapshot(), "parentPrimaryKey", volumeId, host, jobId, subPolicyName);
   }

   /**
    * The snapshots the catalog holds of a VNX LUN or file system (the volume is their parent); with
    * a job, those its sub policy made.
    */
   public List<EMCVNXSnapshot> getEMCVNXSnapshots(String volumeId, String host) {
      return getStorageCopies(new EMCVNXSnapshot(), "parentPrimaryKey", volumeId, host, null, null);
   }

   public List<EMCVNXSnapshot> getEMCVNXSnapshots(String volumeId, String host, String jobId, String subPolicyName) {
      return getStorageCopies(new EMCVNXSnapshot(), "parentPrimaryKey", volumeId, host, jobId, subPolicyName);
   }

   /**
    * Shared lookup for snapshot-like copies: volumeField names the field that points at the source
    * volume, and host is always matched. Returns up to 4096 base records.
    */
   private List getStorageCopies(DTOProviderBase dto, String volumeField, String volume, String host, String jobId,
         String subPolicyName) {
      List<FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(volumeField, "=", volume);
      ApiFilterUtils.addFilterSpec(filterSpecs, "host", "=", host);
      // The sub-policy condition is added only together with a job, so a sub-policy name passed
      // without a job is ignored.
      if (jobId != null) {
         ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
         ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
      }
      return catalogProvider.query(dto, ApiFilterUtils.getFilterString(filterSpecs), null, 0, 1024 * 4,
            CollectionCriteria.BASEONLY.name());
   }

   public void deleteFlashCopies(List<IBMSVCFlashCopy> flashCopies) {
      deleteByPk(new IBMSVCFlashCopy(), flashCopies);
   }

   public void deleteVolumeSnapshots(List<IBMSVC2VolumeSnapshot> snapshots) {
      deleteByPk(new IBMSVC2VolumeSnapshot(), snapshots);
   }

   public void deleteEMCVNXSnapshots(List<EMCVNXSnapshot> snapshots) {
      deleteByPk(new EMCVNXSnapshot(), snapshots);
   }

   /**
    * The DTO argument picks the record kind to delete; each record is removed by its primary key
    * from both base and version records.
    */
   private void deleteByPk(DTOBase dto, List<? extends DTOBase> records) {
      for (DTOBase record : records) {
         deleteDTO(dto, ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec(DTOCatalogProvider.PK, "=", record.getPrimaryKey())));
      }
   }

   /**
    * Removes a job session's documents from the search index (its documents carry the session id
    * as catalogTime). Without a search index handed on, nothing is removed.
    */
   public void removeFromSearch(String subPolicyName, Long sessionId) {
      // Without an index it only warns and returns, so the session's documents remain searchable.
      if (searchIndex == null) {
         logger.warn("No search index; documents of session " + sessionId + " (" + subPolicyName + ") stay");
         return;
      }
      XSBFieldQuery query = new XSBFieldQuery();
      query.setOp(XSBFieldQuery.FieldOperator.EQUAL);
      // Documents are matched on catalogTime equal to the session id as a long; subPolicyName
      // appears only in the warning above, not in the query.
      query.setField("catalogTime");
      query.setType(FieldType.LONG);
      query.setValue(sessionId);
      SearchCriteria criteria = new SearchCriteria();
      criteria.setQuery(query);
      searchIndex.delete(criteria);
   }

}
