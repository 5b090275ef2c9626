package com.melrotra.dp.xsb.serviceprovider.protection.common;
import com.catalogic.ecx.serviceprovider.common.storage.StorageServer;
import com.catalogic.ecx.serviceprovider.common.storage.StorageSession;
import com.catalogic.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.catalogic.ecx.serviceprovider.common.storage.StorageVolume;
import com.catalogic.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.catalogic.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.catalogic.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.catalogic.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.catalogic.ecx.serviceprovider.common.storage.util.StorageCache;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobSessions;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.Policies;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.protection.common.messages.LogMessages;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope gives each lookup a new instance, so the per-task fields (taskContext, policy,
 * jobIdsForCleanup, counters) are never shared between tasks.
 */
@Component("protectionCleanupImpl")
@Scope("prototype")
public class ProtectionCleanupImpl
		implements ProtectionCleanup
{
    private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanupImpl.class);

    private TaskContext taskContext;
	private Policies.Policy policy;
	private ProtectionCatalogProviderContext recoveryCatalogProviderContext;
	private boolean cleanupFailed; 
	private Set<String> jobIdsForCleanup;
	private int totalObjectsDeleted;
	List<Map<String, Object>> subPoliciess = null;
	private StorageCache storageCache = null;
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;

	// ************************************ Clean replication Catalogs  *********************************
	
    /**
	 * 
	 *  Clean replciation relationship and catalog 
	 *  
	 * */
	
	public void policyDeletionGroupReplication(List<StorageServer> servers){
		// Only logical-delete policies clean up replications. Any other policy returns without
		// doing anything.
		if(!policy.isLogicalDelete()){
			return;
		}
		String storageType = "sp";
		// With no servers, no job is processed.
		if(servers != null && !servers.isEmpty()){
			for(String jobIdToCleanup : jobIdsForCleanup){
				List<StorageCatalogReplication> storageCatalogReplications = getLatestStorageCatalogReplications(jobIdToCleanup);
				removeStorageGroupRelationships(jobIdToCleanup ,storageCatalogReplications, servers);
			}
		}else{
			logger.info("No Storage Server of type "+storageType );
		}
	}
	
	/**
	 * Servers are matched on their storage id against serverId, ignoring case. Only when no match
	 * is found is the job's storage server loaded. A null list or null serverId returns null
	 * without that lookup.
	 */
	public StorageServer getStorageServerById(List<StorageServer> storageServers, String serverId, String storageId){
		StorageServer storageServer = null;
		if(storageServers != null && serverId != null){
			Iterator<StorageServer> it = storageServers.iterator();
			while(it.hasNext()){
				StorageServer server = it.next();
				if(server.getStorageId() != null && server.getStorageId().equalsIgnoreCase(serverId)){
					storageServer = server;
					break;
				}
			}
			if(storageServer == null){
				storageServer = jobStorageServerLoader.getJobStorageServer(serverId, storageId, taskContext);
			}
		}
		return storageServer;
	}
	
	@SuppressWarnings({ "unchecked" })
	private boolean hasCatalogForOnlyJobSession(Long jobSession){
		RestTemplate restTemplate = new RestTemplate();
		// The caller's session id from the job session context builds the request headers. It must
		// be set, or getID fails before the try block's request is sent.
		SessionIdentifier userSessionId = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
		Map<String, Object>  response = null;
		List<Map<String,Object>> sessions = null;
		try{
			    HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			    List<FilterWithOp> filter =  new ArrayList<>();
				FilterWithOp  endTimeRange = new FilterWithOp("hasCatalog", "=", "true");
				filter.add(endTimeRange);
				// The filter text is URL-encoded as UTF-8 because its string form holds characters
				// that are not valid in a query string.
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession"+"?filter="+URLEncoder.encode(filter.toString(),"UTF-8");
				// The page size Integer.MAX_VALUE requests every match in one page, e.g.
				// "&pageSize=2147483647&pageStartIndex=0".
				String JobSessUrlMaxPage = jobSessionsURL+"&pageSize="+ Integer.MAX_VALUE+"&pageStartIndex="+0;
				logger.info("REST API CTALAOG MANAGER : hasCatalog for jobSession when clearing unregistered cloud " + JobSessUrlMaxPage);
				// JOB SESSION
				response= restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody();
				 sessions =  (List<Map<String,Object>>)response.get("sessions");
				}catch(Exception e){
					logger.info("Failed to get has catalog for job when clearing unregistered cloud "+e);
				}
			// Every session with hasCatalog=true is fetched and scanned for a matching id. A
			// failed request leaves sessions null and gives false.
			if(sessions != null && sessions.size()>0){
				for(Map<String, Object> session : sessions){
					String sessionIdString = session.get("id").toString();
					if (sessionIdString != null) {
						Long sessionId = Long.parseLong(sessionIdString);
						if(sessionId.longValue() == jobSession.longValue()){
							logger.info("Job Session which have catalog data to expire with session id: "+jobSession.longValue());
							return true;
						}
					}
				}
				logger.info("Job Session which have catalog data to expire with session id :"+jobSession.longValue());
		}
		return false;
	}
	@SuppressWarnings("unchecked")
	private boolean hasCatalogForJobSession(Long jobSession){
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
		Map<String, Object>  response = null;
		List<Map<String,Object>> sessions = null;
		List<ApiFilterUtils.FilterSpec> sortSpec = new ArrayList<ApiFilterUtils.FilterSpec>();
		try{
			    HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			    List<FilterWithOp> filter =  new ArrayList<>();
				FilterWithOp  endTimeRange = new FilterWithOp("hasCatalog", "=", "true");
				filter.add(endTimeRange);
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession"+"/"+String.valueOf(jobSession)+"?filter="+URLEncoder.encode(filter.toString(),"UTF-8");
				String JobSessUrlMaxPage = jobSessionsURL+"&pageSize="+ Integer.MAX_VALUE+"&pageStartIndex="+0;
				logger.info("REST API CTALAOG MANAGER : hasCatalog for jobSession" + JobSessUrlMaxPage);
				// JOB SESSION
				response= restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody();
				// Any non-empty response body counts as a catalog, regardless of its content. A
				// failed request gives false.
				if(response != null && response.size()>0){
					return true;
				}
		}catch(Exception e){
			logger.info("Failed to get jobsession "+jobSession+ "which has catalog for policy "+policy.getName()+"reason "+e);
		}
		return false;
	}
	@SuppressWarnings("unchecked")
	private boolean hasJobSessionCatalogForPolicy(){
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");
		Map<String, Object>  response = null;
		List<Map<String,Object>> sessions = null;
		List<FilterWithOp> filter;
		
		List<ApiFilterUtils.FilterSpec> sortSpec = new ArrayList<ApiFilterUtils.FilterSpec>();
		// One request per job id. The first job with any catalog session returns true. An empty
		// jobIdsForCleanup returns false.
		for(String jobId : jobIdsForCleanup){
			try{
			    HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			    filter =  new ArrayList<>();
				FilterWithOp  endTimeRange = new FilterWithOp("hasCatalog", "=", "true");
				filter.add(endTimeRange);
				FilterWithOp jobFilter = new FilterWithOp("jobId", "=", jobId);
				filter.add(jobFilter);
				String jobSessionsURL = "http://localhost:8082/api/endeavour/jobsession"+"?filter="+URLEncoder.encode(filter.toString(),"UTF-8");
				String JobSessUrlMaxPage = jobSessionsURL+"&pageSize="+ Integer.MAX_VALUE+"&pageStartIndex="+0;
				logger.info("REST API CTALAOG MANAGER : has catalog for any policy jobSession" + JobSessUrlMaxPage);
				// JOB SESSION
				response= restTemplate.exchange(new URI(JobSessUrlMaxPage), HttpMethod.GET, request, Map.class).getBody();
				sessions =  (List<Map<String,Object>>)response.get("sessions");
				}catch(Exception e){
					logger.info("Failed to get has catalog job session for service ID "+e);
					// A failed lookup is reported as true, the same as finding a catalog session.
					return true;
				}
			if(sessions != null && sessions.size()>0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Completed and partial sessions both count as non-failed. An empty list returns false.
	 */
	private boolean hasAnyNonFailedSessions(List<JobSessions.JobSession> sessionRess){
		Iterator<JobSessions.JobSession> it = sessionRess.iterator();
		while(it.hasNext()){
			JobSessions.JobSession sesn = it.next();
			if(sesn.isCompleted() || sesn.isPartial()){
				return true;
			}
		}
		return false;
	}
	
	private List<StorageCatalogReplication> getLatestStorageCatalogReplications(String jobId){
		List<ApiFilterUtils.FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "group");
		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"sessionId\"");
		sort.put("direction", "\"DESC\"");
		sortList.add(sort);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		// Page start 0 with page size 1, sorted by sessionId descending, returns only the newest
		// group replication entry for the job. The quotes are part of the sort values, so they
		// appear in the string built by toString.
		List<StorageCatalogReplication> dbs = recoveryCatalogProviderContext.query(new StorageCatalogReplication(),
				filterString, sortList.toString(), 0, 1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if (dbs != null && dbs.size() > 0) {
			return dbs;
		}
		// Returns null, not an empty list, when nothing matches. The removal methods accept null
		// and then do nothing.
		return null;
	}
	/**
	 * 
	 * Check for Replication relationship if policy is enabled for replication
	 *  
	 * */
	
	private boolean containsReplication(Policies.Policy policy) {
		// Types are read from the subPoliciess field, which must be non-null before this is
		// called. Matching "REPLICATION" ignores case.
		Set<String> subPolicyTypes = getSubPolicyTypes(policy);
		for(String subPolicyType:subPolicyTypes){
			if(subPolicyType.equalsIgnoreCase("REPLICATION")){
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * 
	 * Remove storage volume relationships 
	 *  
	 * */

	private void removeStorageVolumeRelationships(String jobId, List<StorageCatalogReplication>  storageCatalogReplications, List<StorageServer> servers){
		if(storageCatalogReplications != null && !storageCatalogReplications.isEmpty()){
			for(StorageCatalogReplication storageCatalogReplication : storageCatalogReplications){
				removeOneStorageVolumeRelationship(storageCatalogReplication, servers);
			}
		}
	}
	
	/**
	 * 
	 * Remove storage group relationships 
	 *  
	 * */
	
	private void removeStorageGroupRelationships(String jobId, List<StorageCatalogReplication>  storageCatalogReplications, List<StorageServer> servers){
		if(storageCatalogReplications != null && !storageCatalogReplications.isEmpty()){
			for(StorageCatalogReplication storageCatalogReplication : storageCatalogReplications){
				removeOneStorageVolumeRelationship(storageCatalogReplication, servers);
			}
		}
	}
	
	
	/**
	 * Returns null when the storage server lookup fails. The session is closed in every case.
	 */
	public List<StorageServer> getAllStorageServersForType(String storageType){
		List<StorageServer> servers = null;
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		StorageSession session = storageSessionFactory.getStorageSession(userContext);
		try{
			servers = session.getServersByStorageType(storageType);
			if(servers != null && !servers.isEmpty()){
				
			}else{
				logger.info("No Storage Server found , skipping condense failed job sessions");
			}
		}catch(RetrievalFailedException e){
			logger.info("Unable to get storage server for storage type vsnapreason "+e);
		}finally{
			session.close();
		}
		return servers;
	}
	
	/**
	 * 
	 * Remove single Storage Group replication entry and relationship
	 *  
	 * */
	
	private void removeOneStorageGroupRelationship(StorageCatalogReplication storageCatalogReplication, List<StorageServer> servers){
		boolean isSourceReplicationDeleted = false;
		boolean isTargetReplicationDeleted = true;
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMOVING_RELATIONSHIP_POLICY.toString(), 
				new Object[]{storageCatalogReplication.getName(), policy.getName()});
		StorageServer srcServer = null;
		StorageServer dstServer = null;
		StorageControllerInfo srcController = new StorageControllerInfo(storageCatalogReplication.getSourceStorageId(),
						 storageCatalogReplication.getSourceStoragerServerId(), storageCatalogReplication.getStorageType());
		try{
			srcServer = getStorageServer(servers, srcController);
		}catch(StorageNotFoundException e){
			logger.info("Storage not found "+e);
			logger.info("Remove storageCatalog replication entry as src or dst server missing for policy"+storageCatalogReplication.getPrimaryKey()+" policy "+policy.getName());
			return;
		}catch(StorageConnectionException e){
			logger.info("Failed to get source server on Storage replication "+storageCatalogReplication.getName()+ " reson "+e);
		}
		
		// get destination server object , if available
		StorageControllerInfo dstController = new StorageControllerInfo(storageCatalogReplication.getTargetStorageId(),
				 storageCatalogReplication.getTargetStorageServerId(), storageCatalogReplication.getStorageType());
		try{
			dstServer = getStorageServer(servers, dstController);
		}catch(StorageNotFoundException e){
			logger.info("Storage not found "+e);
			return;
		}catch(StorageConnectionException e){
			logger.info("Failed to get source server on Storage replication "+storageCatalogReplication.getName()+ " reson "+e);
		}
		if(srcServer == null){
			logger.info("cannot get src server for policy "+policy.getName());
		}
		if(dstServer == null ){
			logger.info("Destination server missing for storage replication "+storageCatalogReplication.getName()+ " for policy "+policy.getName());
		}
		try{
			// The server-side group replication is deleted before the catalog entry, so a failed
			// server delete throws past the removal and the entry stays.
			if(srcServer!= null && policy.isLogicalDelete()){
				srcServer.deleteStorageGroupReplication(storageCatalogReplication.getReplicationId());	
				removeObjectWithPk(new StorageCatalogReplication(), storageCatalogReplication.getPrimaryKey());
			}
		}catch(Exception e){
			logger.info("Remving group replication exception occured"+e);
		}
	}
	
	
	
	/**
	 * 
	 * Remove single Storage Volume replication entry and relationship on source/target volume
	 *  
	 * */
	private void removeOneStorageVolumeRelationship(StorageCatalogReplication storageCatalogReplication, List<StorageServer> servers){
		boolean isSourceReplicationDeleted = false;
		boolean isTargetReplicationDeleted = true;
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMOVING_RELATIONSHIP_POLICY.toString(), 
				new Object[]{storageCatalogReplication.getName(), policy.getName()});
		StorageServer srcServer = null;
		StorageServer dstServer = null;
		StorageControllerInfo srcController = new StorageControllerInfo(storageCatalogReplication.getSourceStorageId(),
						 storageCatalogReplication.getSourceStoragerServerId(), storageCatalogReplication.getStorageType());
		try{
			srcServer = getStorageServer(servers, srcController);
		}catch(StorageNotFoundException e){
			logger.info("Storage not found "+e);
			logger.info("Remove storageCatalog replication entry as src or dst server missing for policy"+storageCatalogReplication.getPrimaryKey()+" policy "+policy.getName());
			return;
		}catch(StorageConnectionException e){
			logger.info("Failed to get source server on Storage replication "+storageCatalogReplication.getName()+ " reson "+e);
		}
		
		// get destination server object , if available
		StorageControllerInfo dstController = new StorageControllerInfo(storageCatalogReplication.getTargetStorageId(),
				 storageCatalogReplication.getTargetStorageServerId(), storageCatalogReplication.getStorageType());
		try{
			dstServer = getStorageServer(servers, dstController);
		}catch(StorageNotFoundException e){
			logger.info("Storage not found "+e);
			return;
		}catch(StorageConnectionException e){
			logger.info("Failed to get source server on Storage replication "+storageCatalogReplication.getName()+ " reson "+e);
		}
		if(srcServer == null){
			logger.info("cannot get src server for policy "+policy.getName());
		}
		if(dstServer == null ){
			logger.info("Destination server missing for storage replication "+storageCatalogReplication.getName()+ " for policy "+policy.getName());
		}
		
		if(srcServer!= null){
			StorageVolume volume = null;
			try{
				StorageVolumeParams params = null;
				volume = storageCache.getVolume(srcServer,storageCatalogReplication.getSourceObjectId(), null);
				volume.destroyStorageReplicationOnVolume(storageCatalogReplication.getReplicationId(),storageCatalogReplication.getReplicationType());
				isSourceReplicationDeleted = true;
			}catch(StorageVolumeNotFoundException e){
				if(volume != null){
					storageCache.removeVolume(srcServer, volume.getId(), null);
				}
				isSourceReplicationDeleted = true;
				logger.info("SourceVolume for replication "+storageCatalogReplication.getName()+ " not found , relationship invalid "+e);
			}catch(StorageConnectionException | StorageVolumeGetException e){
				isSourceReplicationDeleted = false;
				logger.info("Unable to delete replication ,Failed to get target volume  for replication "+e);
			}catch(StorageReplicationDeleteException e){
				logger.info("Failed to destory soruce replication relationship "+e);
				// A delete failure whose message contains "not found" (in any case) means the
				// relationship is already gone, so it counts as deleted and the catalog entry can
				// still be removed. Any other failure keeps the entry.
				if(e.getMessage() != null && e.getMessage().toLowerCase().contains("not found")){
					isSourceReplicationDeleted = true;
				}else{
					isSourceReplicationDeleted = false;
				}
			}
			
		}
		if(dstServer != null){
			StorageVolume targetVolume = null;
			if(policy.isLogicalDelete()){
			try{
				StorageVolumeParams params = null;
				// Cloud and archive targets are looked up with the partner type and partner id.
				// All other replication types pass null params.
				if(storageCatalogReplication.getReplicationType().equalsIgnoreCase("cloud") 
						|| storageCatalogReplication.getReplicationType().equalsIgnoreCase("archive")){
					params = new StorageVolumeParams();
					params.setPartnerType(storageCatalogReplication.getReplicationType());
					params.setCloudPartnerId(storageCatalogReplication.getPartnerId());
				}
				targetVolume = dstServer.getVolume(storageCatalogReplication.getTargetObjectId(), params);
				targetVolume.destroyStorageReplicationOnVolume(storageCatalogReplication.getReplicationId(),storageCatalogReplication.getReplicationType());
				isTargetReplicationDeleted = true;
			}catch(StorageVolumeNotFoundException e){
				isTargetReplicationDeleted = true;
				logger.info("TargetVolume for replication "+storageCatalogReplication.getName()+ " not found , relationship invalid "+e);
			}catch(StorageConnectionException | StorageVolumeGetException e){
				isTargetReplicationDeleted = false;
				logger.info("Unable to delete target replicaiton,Failed to get target volume  for replication "+e);
			}catch(StorageReplicationDeleteException e){
				logger.info("Failed to destory target replication relationship on target volume "+e);
				if(e.getMessage() != null && e.getMessage().toLowerCase().contains("not found")){
					isTargetReplicationDeleted = true;
				}else{
					isTargetReplicationDeleted = false;
				}
			}
			}
		}
		logger.info("is source volume relationship deleted "+isSourceReplicationDeleted+"  is Target volume relationship deleted "+isTargetReplicationDeleted+ " for policy "+policy.getName());
		// The catalog entry is removed only when both sides count as deleted. The source flag
		// starts false, so a missing source server keeps the entry. The target flag starts true,
		// so a missing target server, or a policy that is not a logical delete, leaves the
		// decision to the source side alone.
		if(isSourceReplicationDeleted && isTargetReplicationDeleted){
			removeObjectWithPk(new StorageCatalogReplication(), storageCatalogReplication.getPrimaryKey());
		}
	}
	
	private void deleteAllStorageCatalogReplications(String jobId){
		List<ApiFilterUtils.FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "volume");
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		// Removes both base and version records of every volume replication entry for the job.
		recoveryCatalogProviderContext.delete(new StorageCatalogReplication(), filterString, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}
	
	
	@SuppressWarnings("unchecked")
	private Set<String> getSubPolicyTypes(Policies.Policy policy) {
		Set<String> subpolicyTypes = new HashSet<String>();
		for (@SuppressWarnings("rawtypes")
		Map subpolicy : subPoliciess) {
			// Null entries and entries whose type is not a String are skipped. The set collapses
			// duplicate types.
			if (subpolicy != null && (subpolicy.get("type")instanceof String)) {
				subpolicyTypes.add((String)subpolicy.get("type"));
			}
		}
		return subpolicyTypes;
	}
	
	
	/**
	 * 
	 * Storage server identity: storage type, storage server id and storage id
	 * 
	 * */
	private class StorageServerInfo{
		String storageType;
		String storageServerId;
		String storageId;
		
		
		public String getStorageType() {
			return storageType;
		}
		public void setStorageType(String storageType) {
			this.storageType = storageType;
		}
		public String getStorageServerId() {
			return storageServerId;
		}
		public void setStorageServerId(String storageServerId) {
			this.storageServerId = storageServerId;
		}
		public String getStorageId() {
			return storageId;
		}
		public void setStorageId(String storageId) {
			this.storageId = storageId;
		}
		
	}
	
	/** 
	 * Sets the storage cleanup status in taskContext for subsequent tasks to access it.
	 * */
	private void setCleanupStatus(){
	    // COMPLETED unless cleanupFailed is set. Then 3 deleted objects give PARTIAL and 0 give
	    // FAILED.
	    XSBStatus status = XSBStatus.COMPLETED;
	    if(cleanupFailed){
	        if(totalObjectsDeleted > 0){ // if some objects were deleted, cleanup is PARTIAL
	            status = XSBStatus.PARTIAL;
	        }
	        else{
	            status = XSBStatus.FAILED;
	        }
	    }
	    taskContext.setProperty("CLEANUP_TASK_STATUS", status);
	}
	
}
