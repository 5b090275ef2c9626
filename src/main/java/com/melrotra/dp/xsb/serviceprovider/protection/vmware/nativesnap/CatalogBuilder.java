/*
 * Builds the protection catalog for one VM protection run. It reads the job session's source VMs,
 * datastores, storage servers and protected volumes, fills in live details through VsphereClient,
 * and persists a recovery point and every related object through the catalog provider. catalogData
 * sets the order: load context, collect VM, datastore and ESX host details, then create the
 * recovery point. Creating it stamps its key onto the VM, cloud gateway, Netapp and common storage
 * snapshots and volumes, which are gathered into instance lists. Those lists, consistency groups,
 * nodes, storage and the vCenter object trees are then persisted, the catalog is condensed and
 * application logs are truncated. catalogTaskInfo runs afterwards and writes the per-sub-policy
 * task record from the lists and context that catalogData leaves behind.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.cloud.types.CloudProviderNode;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VmwareNetappProtectionProviderUtils;
import com.melrotra.dp.xsb.cloud.types.CloudSnapshot;
import com.melrotra.dp.xsb.cloud.types.CloudStorageGatewaySystemInfo;
import com.melrotra.dp.xsb.cloud.types.CloudVolume;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.NetappNode;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSession;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSessionFactory;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.GuidGenerator;
import com.melrotra.dp.xsb.commons.utility.ObjectMappingUtil;
import com.melrotra.dp.xsb.commons.utility.Tree;
import com.melrotra.dp.xsb.commons.utility.TreeNode;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo.StorageSnapshotInfo;
import com.melrotra.dp.xsb.persistence.dto.SubPolicyStatus;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore.DataStoreHostInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVNicAndNetworkInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.VolumeInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.VsphereData;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup of this bean a fresh instance, so the accumulating lists and
 * per-run fields below belong to a single catalog run and are never cleared.
 */
@Component
@Scope ("prototype")
public class CatalogBuilder {
	private static final Logger logger = LoggerFactory.getLogger(CatalogBuilder.class);
	// Set only by catalogData, so every other public method depends on catalogData having run
	// first on this instance.
	private TaskContext taskContext;
	private UserContext userId = null;
	private ProtectionCatalogProviderContext vmwareCatalogProvider;
	// Source VMs grouped by the vSphere URL they were protected from; each key is also used to
	// open a vCenter connection and, after its last '/', as the VM snapshot provider node id.
	private Map<String, Set<SourceVmInfo>> sourceVms;
	private Map<String, Set<DatastoreInfo>> sourceDatastores;
	private List<StorageServer> storageServersToCatalog;
	private List<StorageServer> commonStorageServersToCatalog;
	private List<CloudStorageGatewaySystemInfo> cloudStorageGatewayNodesToCatalog;
	private RecoveryPoint recoveryPoint;
	private TaskStatusUpdater statusUpdater;
	private ProtectionJobHelper jobHelper;
	// The lists from here to netappSnapshots are filled while the recovery point is created and
	// persisted later by the catalog* steps, which is why createRecoveryPoint must run before
	// them.
	private final List<VsphereVsnapShot> vsphereSnapshots = new ArrayList<VsphereVsnapShot>();
	private final List<StorageCatalogVolume> storageCatalogVolumes = new ArrayList<>();
	private final List<StorageCatalogSnapshot> storageCatalogSnapshots = new ArrayList<>();
	private final List<StorageCatalogConsistencyGroup> storageCatalogConsistencyGroups = new ArrayList<>();
	private final List<StorageCatalogConsistencyGroupSnapshot> storageCatalogConsistencyGroupSnapshots = new ArrayList<>();
	private final List<CloudSnapshot> cloudSnapshots = new ArrayList<>();
	private final List<CloudVolume> cloudVolumes = new ArrayList<CloudVolume>();
	private final List<NetappVolume> netappVolumes = new ArrayList<NetappVolume>();
	private final List<NetappSnapshot> netappSnapshots = new ArrayList<NetappSnapshot>();
	private ProtectionInfo policyProtectionInfo;
	// Total source VMs across all URLs, set by collectVmsData and read by collectEsxHosts to skip
	// host collection when nothing was protected.
	private int vmsCount;
	private SWFPolicyInfo swfPolicyInfo;
	// When true, every catalog write made under catalogData goes through the overload that takes
	// the derived session id from getNewSessionId.
	private boolean changeSessionId;
	// Boxed so beforeExecution can tell "not given" from false; after beforeExecution it is never
	// null.
	private Boolean skipSnapshotVolumeCataloging;
	// Task parameter that, when non-empty, replaces the generated recovery point key so a
	// replication run reuses an existing recovery point.
	private String replicationRecoveryPointPk;
	// Filled per vSphere URL by catalogVCenterObjects from the tree builder and consumed by
	// truncateVMLogs.
	private Map<String, Set<SourceVmInfo>> vmsToTruncateLogs = new HashMap<String, Set<SourceVmInfo>>();
	// Holds only the result of the most recent getProtectionInfo call, since each call overwrites
	// it.
	private boolean isIncrementalsSnapshot = false;

	// The injected collaborators below are shared beans; this class owns no state inside them
	// except that messageUtils receives this task's status updater in beforeExecution.
	@Autowired
	private VsphereClient vsphereClient;
	@Autowired
	private VmwareNetappProtectionProviderUtils utils;
	
	@Autowired
	private CatalogTreeBuilder catalogTreeBuilder;
	
	@Autowired
	private EnumMessageSource messageSource;
	
	@Autowired
	private MessageUtils messageUtils;
	
	@Autowired
	private CatalogCondense catalogCondense;
	
	@Autowired
	private LogsTruncator logsTruncator;

	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	// Copies everything this run needs from the job session context and task parameters into
	// fields; taskContext must already be set, which catalogData does before calling it.
	public void beforeExecution() {
		userId = taskContext.getJobsessionContext().getRunAsUserContext();
		vmwareCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
		sourceVms = (Map<String, Set<SourceVmInfo>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_PROTECTION_SOURCE_VMS");
		sourceDatastores = (Map<String, Set<DatastoreInfo>>) taskContext.getJobsessionContext().getProperty("SOURCE_DATASTORES");
		storageServersToCatalog = (List<StorageServer>) taskContext.getJobsessionContext().getProperty("IBM_NODES_TO_CATALOG");
		commonStorageServersToCatalog = (List<StorageServer>) taskContext.getJobsessionContext().getProperty("COMMONSTORAGE_NODES_TO_CATALOG");
		cloudStorageGatewayNodesToCatalog = (List<CloudStorageGatewaySystemInfo>) taskContext.getJobsessionContext().getProperty("CLOUDSTORAGEGATEWAY_NODES_TO_CATALOG");
		String skipCat = (String) taskContext.getJobsessionContext().getProperty("SKIPSNAPSHOT_CATALOGING");
		replicationRecoveryPointPk = (String) taskContext.getParameters().getParameter("recoveryPointPk");

		// Boolean.valueOf yields true only for "true" in any letter case, so any other string
		// disables nothing and snapshot and volume cataloging stays on.
		if(skipCat != null){
			skipSnapshotVolumeCataloging = Boolean.valueOf(skipCat);
		}
		// A missing property leaves the field null, and it is defaulted to false here so later
		// negations cannot unbox null.
		if(skipSnapshotVolumeCataloging == null) {
			skipSnapshotVolumeCataloging = false;
		}
		policyProtectionInfo = (ProtectionInfo) taskContext.getJobsessionContext().getProperty("PROTECTION_INFO");
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		statusUpdater =  (TaskStatusUpdater) taskContext.getJobsessionContext().getProperty("STATUS_UPDATER"); 
		// Points the shared message helper at this task's updater so the begin and end messages of
		// later steps report against this task.
		messageUtils.setStatusUpdater(statusUpdater);
	}

	// Runs the whole catalog pass in a fixed order: later steps read state that earlier ones leave
	// behind. vmsCount comes from collectVmsData, the recovery point key comes from
	// createRecoveryPoint, and vmsToTruncateLogs comes from catalogVCenterObjects.
	public void catalogData(TaskContext context, boolean changeSessionId) {
		taskContext = context;
		this.changeSessionId = changeSessionId;
		beforeExecution();
		messageUtils.collectVmsAndDatastoresDetailsBeginMessage();
		collectVmsData();
		// A cancel request seen after VM or datastore collection returns before the recovery point
		// exists, so nothing for this run is persisted.
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}
		
		collectDatastoresData();
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}
		
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			return;
		}
		// Uses the VsphereVM objects collectVmsData attached to each source VM to find the ESX
		// hosts to describe.
		collectEsxHosts();
		messageUtils.collectVmsAndDatastoresDetailsEndMessage();
		// Must precede catalogRecoveryPoint and every catalog* call, because it sets the recovery
		// point key and fills the lists those calls persist.
		createRecoveryPoint();
		catalogRecoveryPoint();
		
		// The skip flag suppresses only snapshots and volumes; consistency groups, nodes, storage
		// and vCenter objects are still written.
		if(!skipSnapshotVolumeCataloging) {
			catalogSnapshots();
		}
		if(!skipSnapshotVolumeCataloging) {
			catalogVolumes();
		}
		catalogConsistencyGroups();
		catalogConsistencyGroupSnapshots();
		catalogNodes();
		catalogStorage();
		catalogVCenterObjects();
		// Condensing runs only after every object of the run has been persisted.
		catalogCondense.condenseCatalog(taskContext);
		// Runs last because it needs the VMs collected into vmsToTruncateLogs while the vCenter
		// trees were built.
		truncateVMLogs();
		
	}
	
	// Writes a task record only when the storage workflow policy is both a primary snapshot backup
	// and a CBT backup, and then only for its VM copy sub-policy; otherwise nothing is written.
	private void catalogTaskInfoForSnapshotSubPolicies() {
		String subpolicyName = null;
		if (swfPolicyInfo.isPrimarySnapshotBackup() && swfPolicyInfo.isCbtBackup()) {
			subpolicyName = swfPolicyInfo.getVMCopySubPolicyName();
			catalogSnapshotsProtectionTaskInfo(subpolicyName);
		}
	}
	
	// Public step run after catalogData: a storage workflow policy picks its sub-policy from the
	// SWF policy info, while any other policy uses the job session's "subpolicyName" property.
	public void catalogTaskInfo() {
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			catalogTaskInfoForSnapshotSubPolicies();
		} else {
			String subpolicyName = (String) taskContext.getJobsessionContext().getProperty("subpolicyName");
			catalogSnapshotsProtectionTaskInfo(subpolicyName);
		}
	}
	
	// Gathers ESX host details per vSphere URL and publishes them in the job session as
	// "ESX_HOSTS", a map from URL to the set of VsphereHost objects found.
	private void collectEsxHosts() {
		// With no source VMs the method returns before setting "ESX_HOSTS", so that property is
		// left as it was.
		if(vmsCount == 0){
			return; // no vm protected
		}
		
		Map<String, Set<String>> esxHostNames = new HashMap<String, Set<String>>();
		
		for (Map.Entry<String, Set<SourceVmInfo>> entry : sourceVms.entrySet()) {
			// collect ESX host names per vSphere URL
			Set<String> hostNames = new HashSet<String>();
			for (SourceVmInfo vi : entry.getValue()) {						
				// VMs without a VsphereVM or host name, such as failed lookups with no host, add
				// nothing.
				if(vi.getVsphereVM() != null && vi.getVsphereVM().getEsxHostName()!=null){
					hostNames.add(vi.getVsphereVM().getEsxHostName());
				}				   
			}
			
			// take cluster hosts if applicable
			Set<String> clusterHostNames = new HashSet<String>();
			for(String hostName: hostNames) {
				VsphereSession vSphereSession = null;
				String[] hnfc = null;
				try {
					// Each host check opens its own vCenter session, and the finally block
					// destroys it whether or not the lookup failed.
					VsphereProvCtx ctx = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(entry.getKey(), userId)));
					// A host already pulled in as a member of an earlier host's cluster is not
					// looked up again. For example, hosts a and b where a's cluster holds a and b
					// makes one cluster query, not two.
					if(!clusterHostNames.contains(hostName) && vsphereClient.isClusterHost(ctx, hostName)) {
						// The cluster is found as the parent managed object of the host system,
						// and its member host names are fetched by that object's value.
						hnfc = vsphereClient.getHostNamesForCluster(ctx, vsphereClient.getHostSystem(ctx, hostName).getParent().getMOR().getVal());
					}
				} catch(Exception e) {
					logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), 
							LogMessages.ERROR_GET_HOSTNAMES_FOR_CLUSTER, 
							new Object[] {hostName, e.getMessage()}));
				} finally {
					if(vSphereSession!=null) {
						vsphereClient.DestroySession(vSphereSession);
					}
				}
				
				if(hnfc != null) {
					Collections.addAll(clusterHostNames, hnfc);
				}
				
			}
			// Merging cluster members widens the set. For example, VMs on hosts a and b, with a in
			// a cluster of a and c, yields a, b and c.
			hostNames.addAll(clusterHostNames);
			
			// URLs whose VMs yielded no host names are left out of the map, so the second pass
			// skips them.
			if(!hostNames.isEmpty()){
				esxHostNames.put(entry.getKey(), hostNames);
			}
		}
		
		Map<String, Set<VsphereHost>> esxHosts = new HashMap<String, Set<VsphereHost>>();
		
		for(Map.Entry<String, Set<String>> entry: esxHostNames.entrySet()){
			String vSphereURL = entry.getKey();
			Set<VsphereHost> vh = new HashSet<VsphereHost>();
			
			for(String hostName: entry.getValue()) {
				VsphereSession vSphereSession = null;
				try {			
					VsphereProvCtx ctx = new VsphereProvCtx(vSphereSession = utils.connectVcenter(utils.getVsphereNode(vSphereURL, userId)));
					// Extended info is requested so the returned VsphereHost carries the fuller
					// host details.
					ctx.setExtendedInfo(true);
					VsphereHost vsphereHost = vsphereClient.getVsphereHost(ctx, hostName);
					// Each host is stamped with this job's id and session id so it can be tied to
					// this run.
					vsphereHost.setJobId(taskContext.getJobsessionContext().getJobId());
					vsphereHost.setSessionId(taskContext.getJobsessionContext().getSessionId());
					vh.add(vsphereHost);
	
				} catch (Exception e) {
					logger.warn(this.messageSource.getMessage(XSBEnv.getLogLocale(), 
							LogMessages.ERROR_GET_VSPHERE_HOST,
							new Object[] {hostName, e.getMessage()}));
				} finally {
					if(vSphereSession!=null) {
						vsphereClient.DestroySession(vSphereSession);
					}
				}
			}
			
			// Only URLs with at least one host read successfully appear in the published map.
			if(!vh.isEmpty()) {
				esxHosts.put(vSphereURL, vh);
			}			
		}
		
		taskContext.getJobsessionContext().setProperty("ESX_HOSTS", esxHosts);
	}


	// Attaches a live VsphereVM, and for protected VMs their NIC and network details, to each
	// source VM. A VM that fails to load is given a placeholder object instead.
	private void collectVmsData() {

		vmsCount = getProtectedVmsCount();
		if(vmsCount == 0){
			return; // no vm protected
		}
		
		for(Map.Entry<String, Set<SourceVmInfo>> entry : sourceVms.entrySet()) {
			String vSphereURL = entry.getKey();
			// One vCenter context per URL serves every VM under that URL.
			VsphereProvCtx vSpehereContext = new VsphereProvCtx(utils.connectVcenter(utils.getVsphereNode(vSphereURL, userId)));
			Set<SourceVmInfo> sourceInfoList = entry.getValue();
			for(SourceVmInfo sourceInfo : sourceInfoList) {
				// Cancellation is checked per VM, so a long list stops mid-way and leaves the
				// remaining VMs without a VsphereVM.
				if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}
				try {
					
					getDatasourceUrls(sourceInfo, userId);
					// The VM is looked up by UUID only; the name argument is passed as null.
					VsphereVM vsphereVM = vsphereClient.getVM(vSpehereContext, (String) null, sourceInfo.getUuid());
					vsphereVM.setMetadataPath(sourceInfo.getMetadataPath());
					vsphereVM.setParentVmFolderId(sourceInfo.getParentVmFolderId());
					sourceInfo.setVsphereVM(vsphereVM);
					// NIC and network details are fetched only for VMs marked protected.
					if(sourceInfo.isProtected()) {
						VsphereVNicAndNetworkInfo[] nicAndNetworks = vsphereClient.getVNicAndNetworks(vSpehereContext, sourceInfo.getUuid());
						if(nicAndNetworks != null) {
							sourceInfo.setVirtualNicAndNetworks(Arrays.asList(nicAndNetworks));
						}
					}
				} catch (Exception e) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_GET_VM_INFO,
							new Object[] {sourceInfo.getName(), e.getMessage()});
					// A placeholder with the VM's name and its UUID as primary key is created only
					// when no VsphereVM was attached yet, so later steps still find an object. The
					// error text is recorded only in that case.
					if(sourceInfo.getVsphereVM() == null) {
						VsphereVM vsphereVM = new VsphereVM();
						vsphereVM.setName(sourceInfo.getName());
						vsphereVM.setPrimaryKey(sourceInfo.getUuid());
						sourceInfo.setVsphereVM(vsphereVM);
						sourceInfo.appendToLastErrorMessage(message);
					}
					logger.error(message);
				}
			}
		}
	}

	// Returns at once when every datastore of the VM already has a URL, including when the VM has
	// no datastores.
	private void getDatasourceUrls(final SourceVmInfo sourceInfo, UserContext userId) {
		boolean allUrlsExist = true;
		for (DatastoreInfo datastore : sourceInfo.getDatastores()) {
			if(datastore.getUrl() == null) {
				allUrlsExist = false;
				break;
			}
		}

		if(allUrlsExist) {			
			return ;
		}
		
		// need to get the urls
		Map<String, String> datastoreMorsAndUrls = new HashMap<String, String>();
		for (DatastoreInfo datastore : sourceInfo.getDatastores()) {
			if(datastore.getUrl() == null) {
				String datastoreUrl = datastoreMorsAndUrls.get(datastore.getDatastoreMOR());
				datastore.setUrl(datastoreUrl);
			}
		}
	}

	// Counts every source VM across all URLs, protected or not. For example, two URLs with 3 and 2
	// VMs give 5.
	private int getProtectedVmsCount() {
		int vmsCount = 0;
		for (Entry<String, Set<SourceVmInfo>> entry : sourceVms.entrySet()) {
			Set<SourceVmInfo> protectedVms = entry.getValue();
			vmsCount += protectedVms.size();
		}
		return vmsCount;
	}

	// Makes sure each source datastore carries a VsphereDatastore and copies its metadata path
	// onto it. Host names attached to each datastore are gathered per URL along the way.
	private void collectDatastoresData() {
		Map<String, Set<String>> allHosts = new HashMap<String, Set<String>>();		
		for (Map.Entry<String, Set<DatastoreInfo>> entry : sourceDatastores.entrySet()) {
			String vSphereURL = entry.getKey();
			VsphereProvCtx vSpehereContext = new VsphereProvCtx(utils.connectVcenter(utils.getVsphereNode(vSphereURL, userId)));
			// Extended info is requested so datastore objects fetched here carry their attached
			// host information.
			vSpehereContext.setExtendedInfo(true);
			Set<DatastoreInfo> datastoreList = entry.getValue();
			Set<String> hosts = new HashSet<String>();
			for(DatastoreInfo datastoreInfo : datastoreList) {
				// Returning on cancel leaves later datastores, and later URLs, without fetched
				// details.
				if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
					return;
				}
				VsphereDatastore vsphereDatastore = datastoreInfo.getVsphereDatastore();
				// A datastore object already attached is reused, so vCenter is queried only for
				// datastores not yet loaded.
				if(vsphereDatastore == null) {				
					vsphereDatastore = vsphereClient.getDatastore(vSpehereContext, datastoreInfo.getDatastoreMOR());
					datastoreInfo.setVsphereDatastore(vsphereDatastore);
				}
				if(datastoreInfo.getMetadataPath() == null && datastoreInfo.getUrl()!=null) {
				    datastoreInfo.setMetadataPath(null);				    
				}
				// The datastore info's metadata path is copied onto the vSphere object whether or
				// not it is null.
				vsphereDatastore.setMetadataPath(datastoreInfo.getMetadataPath());
				// Datastores with no attached host information contribute no host names.
				VsphereDatastore.DataStoreHostInfo[] attachedHosts = vsphereDatastore.getHostInfo();
				if(attachedHosts != null) {
					for(DataStoreHostInfo hostInfo : attachedHosts) {
						hosts.add(hostInfo.getName());
					}
				}								
			}
			allHosts.put(vSphereURL, hosts);
		}
				
	}

	// Builds one catalog tree per vSphere URL under the recovery point key and persists it node by
	// node, noting which VMs the builder marked for log truncation.
	private void catalogVCenterObjects() {
		messageUtils.catalogObjectsBeginMessage();
		Set<String> vSphereUrls = new HashSet<String>();
		// The union of VM and datastore URLs means a URL that contributed only datastores still
		// gets its objects catalogued, and a URL in both is processed once.
		vSphereUrls.addAll(sourceVms.keySet());
		vSphereUrls.addAll(sourceDatastores.keySet());
		for (String vsphereUrl : vSphereUrls) {
			Tree<VsphereData> catalogTree = catalogTreeBuilder.buildCatalogTree(vsphereUrl, taskContext, recoveryPoint.getPrimaryKey());
			catalogTree(catalogTree.getRootElement());
			// The builder is read right after each build, so the VMs recorded belong to the URL
			// just processed.
			Set<SourceVmInfo> truncateLogsVms = catalogTreeBuilder.getVmsToTruncateLogs();
			if (truncateLogsVms != null && truncateLogsVms.size() > 0) {
				vmsToTruncateLogs.put(vsphereUrl, truncateLogsVms);
			}
		}
		
		messageUtils.catalogObjectsEndMessage();
	}
	
	// Reads the VM snapshot options of one chosen sub-policy and, only when application log
	// truncation is enabled there, truncates logs on the collected VMs one vCenter URL at a time.
	private void truncateVMLogs() {
		// A single representative sub-policy decides the truncate option for the whole run.
		String randomSubPolicyName = getRandomSwfSubpolicyName();
		PolicyUtils.VmSnapshotPolicyOptions vmSnapshotOptions = PolicyUtils.getVmSnapshotPolicyOptions(taskContext, jobHelper, randomSubPolicyName);
		if (!vmSnapshotOptions.isTruncateApplicationLogs()) {
			logger.info("Truncate logs is not specified.");
			return;
		}
		
		if (vmsToTruncateLogs == null || vmsToTruncateLogs.size() == 0) {
			logger.info("There are no vm for log truncation");
		}
		// With an empty map the begin and end messages are still sent, but no truncation is done.
		messageUtils.truncateLogsBeginMessage();
		for (Map.Entry<String, Set<SourceVmInfo>> vmEntry :  vmsToTruncateLogs.entrySet()) {
			String vcenterUrl = vmEntry.getKey();
			Set<SourceVmInfo> sourceVms = vmEntry.getValue();
			logsTruncator.truncateLogs(vcenterUrl, sourceVms, taskContext);
		}
		messageUtils.truncateLogsEndMessage();
	}

	
	/*
	 * Function just for testing and debug purposes
	 */
	private void printTree(TreeNode<VsphereData> node, int level) {
		// Logs each node with its depth, then recurses into the children with the level one
		// higher, so the root appears at the level passed in.
		StringBuilder op = new StringBuilder();
		op.append(node.getData().toString());
		logger.info("level:" + level + " content:" + op.toString());
		level++;
		List<TreeNode<VsphereData>> children = node.getChildren();
		for (TreeNode<VsphereData> child : children) {
			printTree(child, level);
		}
	}
	
	// Builds the recovery point from the policy snapshot and fixes its primary key. It then
	// collects the storage and VM snapshots of the run, stamping each with that key.
	private void createRecoveryPoint() {
		final EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
		recoveryPoint = new RecoveryPoint();
		recoveryPoint.setPolicyName(policy.getName());
		recoveryPoint.setPolicyId(policy.getId());
		recoveryPoint.setPolicyType(policy.getType());
		recoveryPoint.setName(policy.getName());
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		String recoveryPointPk;
		// A non-empty replication key from the task parameters is used as is; the session id is
		// still switched when changeSessionId is set, but it does not affect the key.
		if(replicationRecoveryPointPk != null && !replicationRecoveryPointPk.isEmpty()) {
			if(changeSessionId) {
				sessionId = getNewSessionId();
			}
			recoveryPointPk = replicationRecoveryPointPk;
		} else {
			if(changeSessionId) {
				sessionId = getNewSessionId();
			}
			// The generated key is seeded with the policy name plus id and the policy type plus
			// the session id. With changeSessionId on and session 1234567, the seed uses the
			// derived id 1234950.
			recoveryPointPk = GuidGenerator.generateGUID(policy.getName() + policy.getId(), policy.getType()+ sessionId);
		}
		// The key is set before the collection calls below because getProtectionInfo reads
		// recoveryPoint.getPrimaryKey() for protected objects.
		recoveryPoint.setPrimaryKey(recoveryPointPk);

		getCloudStorageGatewayVolumesAndSnapshots(recoveryPointPk);
		getNetappVolumesAndSnapshots(recoveryPointPk);
		getCommonStorageVolumesAndSnapshots(recoveryPointPk);
		getCommonStorageConsistencyGroupsSnapshots(recoveryPointPk);
		for (Map.Entry<String, Set<SourceVmInfo>> vmsEntry : sourceVms.entrySet()) {
			// The provider node id is the part of the URL key after its last '/'. For example, the
			// key "a/b/42" gives "42", and a key with no '/' is used whole.
			String provNodeId = vmsEntry.getKey().substring(vmsEntry.getKey().lastIndexOf('/') + 1);
			Set<SourceVmInfo> vms = vmsEntry.getValue();
			for (SourceVmInfo vm : vms) {
				// VMs without a VM snapshot are skipped; those with one are linked to their VM's
				// primary key when a VsphereVM is present.
				VsphereVsnapShot vmSnapshot = vm.getVmSnapshot();
				if (vmSnapshot != null) {
					if(vm.getVsphereVM() != null) {
						vmSnapshot.setParentPrimaryKey(vm.getVsphereVM().getPrimaryKey());
					}
					// Passing a null sub-policy name means no incremental flag is set on VM
					// snapshots.
					vmSnapshot.setProtectionInfo(getProtectionInfo(true,null));
					vmSnapshot.setRecoveryPoint(recoveryPointPk);
					vmSnapshot.setProviderNodeId(provNodeId);
					vsphereSnapshots.add(vmSnapshot);
				}
			}
		}
		
		// The protection time is taken when collection finishes, not when the recovery point
		// object was created.
		recoveryPoint.setProtectionTime(System.currentTimeMillis());
	}

	  
	// Turns the protected volumes of each cloud storage gateway node into catalog volumes and
	// snapshots. Each snapshot is linked to its volume, the recovery point and the node's site.
	private void getCloudStorageGatewayVolumesAndSnapshots(String recoveryPointPk) {
		Map<CloudProviderNode, Set<VolumeInfo>> protectedVols = (Map<CloudProviderNode, Set<VolumeInfo>>) taskContext.getJobsessionContext()
		.getProperty("CLOUDSTORAGEGATEWAY_PROTECTED_VOLUMES");

		if (protectedVols == null) {
			return;
		}
		for (Map.Entry<CloudProviderNode, Set<VolumeInfo>> volEntry: protectedVols.entrySet()) {			
			final CloudProviderNode cloudNode = volEntry.getKey();			
			Set<VolumeInfo> volumeInfos = volEntry.getValue(); 						
			
			for (VolumeInfo volumeInfo: volumeInfos) {								
				//catalog snapshots
				CloudSnapshot cloudSnapshot = volumeInfo.getCloudSnapshot();				
				// A volume info without a snapshot is logged and skipped entirely, so its volume
				// is not catalogued either.
				if(cloudSnapshot == null) {
					logger.error("Snapshot object is null....");
					continue;
				}
				cloudSnapshot.setRecoveryPoint(recoveryPointPk);
				cloudSnapshot.setProviderNodeId(volumeInfo.getNodeId());
				
				// Catalog Volumes
				CloudVolume cloudVolume = volumeInfo.getCloudVolume();								
				// The volume is tied to the recovery point only when it was snapshotted; otherwise
				// its ProtectionInfo carries no recovery point.
				ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo.isSnapshotted(), volumeInfo.getSubPolicyName());
				if (volumeInfo.isSnapshotted()) {
					String snapshotVersionUuid = cloudSnapshot.getSnapshotId();
					protectionInfo.setSnapshotIds(new String[]{snapshotVersionUuid});
					// A snapshotted volume records its snapshot id and name, with the snapshot
					// cost fixed at zero.
					final long storageCost = 0L;
					protectionInfo.setPolicySnapshotCost(storageCost);
					protectionInfo.setSnapShotName(cloudSnapshot.getName());
					
				}
				// Volume-level sub-policy name, type and sub-type override the policy-wide values
				// copied by getProtectionInfo, but only where the volume info has them.
				setSubPolicyInformation(volumeInfo, protectionInfo);
				cloudVolume.setProtectionInfo(protectionInfo);
				cloudVolume.setProviderNodeId(volumeInfo.getNodeId());
				cloudVolume.setSiteId(cloudNode.getSiteId());
				cloudVolumes.add(cloudVolume);
				cloudSnapshot.setParentPrimaryKey(cloudVolume.getPrimaryKey());
				cloudSnapshot.setSiteId(cloudNode.getSiteId());
				// A ProtectionInfo already on the snapshot is kept and only gets the sub-policy
				// fields; a missing one is replaced by a fresh unprotected one.
				protectionInfo = cloudSnapshot.getProtectionInfo();				
				if (protectionInfo == null)	{
					protectionInfo = getProtectionInfo(false, volumeInfo.getSubPolicyName());
					cloudSnapshot.setProtectionInfo(protectionInfo);
				}	
				setSubPolicyInformation(volumeInfo, protectionInfo);
				cloudSnapshots.add(cloudSnapshot);
				
			}
		}
	}
	

	/**
	 * The NetApp volumes the run snapshotted and their snapshots, as the NetApp volume snapshot
	 * handler left them on their volume infos; a volume with no snapshot is skipped.
	 */
	private void getNetappVolumesAndSnapshots(String recoveryPointPk) {
		Map<NetappNode, Set<VolumeInfo>> protectedVols = (Map<NetappNode, Set<VolumeInfo>>) taskContext.getJobsessionContext()
		.getProperty("NETAPP_PROTECTED_VOLUMES");
		if (protectedVols == null) {
			return;
		}
		for (Set<VolumeInfo> volumeInfos : protectedVols.values()) {
			for (VolumeInfo volumeInfo : volumeInfos) {
				NetappSnapshot netappSnapshot = volumeInfo.getNetappSnapshot();
				NetappVolume netappVolume = volumeInfo.getNetappVolume();
				// Volumes that were not snapshotted, or that lack either the Netapp volume or the
				// snapshot object, are skipped.
				if (!volumeInfo.isSnapshotted() || netappSnapshot == null || netappVolume == null) {
					continue;
				}
				// The volume gets a protected ProtectionInfo carrying the snapshot's version UUID
				// and name.
				ProtectionInfo protectionInfo = getProtectionInfo(true, volumeInfo.getSubPolicyName());
				protectionInfo.setSnapshotIds(new String[]{netappSnapshot.getVersionUUID()});
				protectionInfo.setSnapShotName(netappSnapshot.getName());
				setSubPolicyInformation(volumeInfo, protectionInfo);
				netappVolume.setProtectionInfo(protectionInfo);
				netappVolume.setProviderNodeId(volumeInfo.getNodeId());
				netappVolumes.add(netappVolume);
				netappSnapshot.setRecoveryPoint(recoveryPointPk);
				netappSnapshot.setProviderNodeId(volumeInfo.getNodeId());
				netappSnapshot.setParentPrimaryKey(netappVolume.getPrimaryKey());
				// The snapshot's own ProtectionInfo is built unprotected, so only the volume and
				// the snapshot object themselves carry the recovery point key.
				ProtectionInfo snapshotProtectionInfo = getProtectionInfo(false, volumeInfo.getSubPolicyName());
				setSubPolicyInformation(volumeInfo, snapshotProtectionInfo);
				netappSnapshot.setProtectionInfo(snapshotProtectionInfo);
				netappSnapshots.add(netappSnapshot);
			}
		}
	}

	// Converts each protected common storage volume and its snapshot into catalog objects,
	// handling mirror sub-policies by cataloguing the mirror target in place of the source volume.
	private void getCommonStorageVolumesAndSnapshots(String recoveryPointPk) {
		Map<StorageServer, Set<VolumeInfo>> protectedVols = (Map<StorageServer, Set<VolumeInfo>>) taskContext.getJobsessionContext()
		.getProperty("COMMONSTORAGE_PROTECTED_VOLUMES");

		if (protectedVols == null) {
			return;
		}
		for(Entry<StorageServer, Set<VolumeInfo>> volEntry: protectedVols.entrySet()) {			
			final StorageServer storageServer = volEntry.getKey();			
			Set<VolumeInfo> volumeInfos = volEntry.getValue(); 	

			for (VolumeInfo volumeInfo: volumeInfos) {								
				//catalog snapshots
				StorageSnapshot storageSnapshot = volumeInfo.getStorageSnapshot();
				// Without a snapshot the volume info is logged and skipped, so its volume is not
				// catalogued.
				if( storageSnapshot == null) {
					logger.error("Snapshot object is null....");
					continue;
				}
				// The snapshot and volume are converted from their plugin catalog objects, so
				// changes below touch the converted copies.
				StorageCatalogSnapshot catalogSnapshot = ObjectMappingUtil.convert(storageSnapshot.getCatalogObject() ,
						StorageCatalogSnapshot.class);
				catalogSnapshot.setRecoveryPoint(recoveryPointPk);
				catalogSnapshot.setProviderNodeId(volumeInfo.getNodeId());

				// Catalog Volumes - if mirror set replicated volume as volume to be catalog
				StorageVolume storageVolume = volumeInfo.getStorageVolume();								
				StorageCatalogVolume catalogVolume = ObjectMappingUtil.convert(storageVolume.getCatalogObject() ,
						StorageCatalogVolume.class);
				
				ProtectionInfo.VolumeInfo parentVolumeInfo = null;
				// The sub-policy type must be non-null here. "MIRROR" in any letter case switches
				// to the mirror target volume.
				if (volumeInfo.getSubPolicyType().equalsIgnoreCase("MIRROR")) {
					catalogSnapshot.setStorageVolumeId(volumeInfo.getMirrorTargetVolume().getId());
					
					// In the mirror case the snapshot points at the target volume's id and the
					// catalogued volume is the target. The source volume is remembered in
					// parentVolumeInfo with this server's node and site.
					catalogVolume = ObjectMappingUtil.convert(volumeInfo.getMirrorTargetVolume().getCatalogObject(), StorageCatalogVolume.class); 
					
					PluginStorageCatalogVolume parentVolume = storageVolume.getCatalogObject();
					
					parentVolumeInfo = new ProtectionInfo.VolumeInfo();
					parentVolumeInfo.setName(parentVolume.getName());
					parentVolumeInfo.setPrimaryKey(parentVolume.getPrimaryKey());
					parentVolumeInfo.setNodeName(volumeInfo.getHostName());
					parentVolumeInfo.setProviderNodeId(storageServer.getId());
					parentVolumeInfo.setSiteId(storageServer.getSiteId());
				}
				// The volume is tied to the recovery point only when snapshotted; a snapshotted
				// volume also records one StorageSnapshotInfo keyed by the snapshot's catalog
				// primary key, its storage type and replication id.
				ProtectionInfo protectionInfo = getProtectionInfo(volumeInfo.isSnapshotted(), volumeInfo.getSubPolicyName());
				if (volumeInfo.isSnapshotted()) {
					String snapshotVersionUuid = catalogSnapshot.getPrimaryKey();
					protectionInfo.setSnapshotIds(new String[]{snapshotVersionUuid});
					final StorageSnapshotInfo snapInfo = new StorageSnapshotInfo();
					snapInfo.setStorageSnapshotId(snapshotVersionUuid);
					snapInfo.setStorageType(storageVolume.getStorageType());
					snapInfo.setStorageSnapshotId(snapshotVersionUuid);
					snapInfo.setSnapshotReplicationId(volumeInfo.getSnapshotReplicationId());
					protectionInfo.setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[]{snapInfo});
				}
				setSubPolicyInformation(volumeInfo, protectionInfo);
				catalogVolume.setProtectionInfo(protectionInfo);
				// The auto-provisioned sub-policy name always comes from the policy-wide
				// ProtectionInfo, whatever the volume's own sub-policy is.
				catalogVolume.setAutoProvisionedsubPolicyName(policyProtectionInfo.getSubPolicyName());
				
				// Provider node, site and host are filled from the server and volume info only
				// when the converted volume left them null, so values from the plugin win.
				if (catalogVolume.getProviderNodeId() == null) {
					catalogVolume.setProviderNodeId(storageServer.getId());
				}
				
				if (catalogVolume.getSiteId() == null) {
					catalogVolume.setSiteId(storageServer.getSiteId());
				}
		
				if (catalogVolume.getHost() == null) {
					catalogVolume.setHost(volumeInfo.getHostName());
				}
				
				storageCatalogVolumes.add(catalogVolume);
				// The snapshot is parented to the catalogued volume, which in the mirror case is
				// the target rather than the source.
				catalogSnapshot.setParentPrimaryKey(catalogVolume.getPrimaryKey());				

				// add site information if it is not set
				if(catalogSnapshot.getSiteId() == null) {
					catalogSnapshot.setSiteId(storageServer.getSiteId());
				}
				
				// A ProtectionInfo already on the snapshot is left untouched. Only a new one gets
				// the source volume as primary volume info and the sub-policy fields.
				protectionInfo = catalogSnapshot.getProtectionInfo();				
				if (protectionInfo == null)	{
					protectionInfo = getProtectionInfo(false, volumeInfo.getSubPolicyName());
					if (parentVolumeInfo != null) {
						protectionInfo.setPrimaryVolumeInfo(parentVolumeInfo);
					}
					catalogSnapshot.setProtectionInfo(protectionInfo);
					setSubPolicyInformation(volumeInfo, protectionInfo);
				}	
				storageCatalogSnapshots.add(catalogSnapshot);
			}
		}
	}
	
	// Collects the consistency groups and their snapshots referenced by the protected common
	// storage volumes, catalogs each once, and marks all of them protected and primary.
	private void getCommonStorageConsistencyGroupsSnapshots(String recoveryPointPk) {
		Map<StorageServer, Set<VolumeInfo>> protectedVols = (Map<StorageServer, Set<VolumeInfo>>) taskContext.getJobsessionContext()
		.getProperty("COMMONSTORAGE_PROTECTED_VOLUMES");

		if (protectedVols == null) {
			return;
		}
		// Maps keyed by id remove duplicates when many volumes share a group. If volumes of one
		// group carry different sub-policy names, the last one visited wins.
		Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<>();
		Map<String, StorageConsistencyGroupSnapshot> consistencyGroupSnapshots = new HashMap<>();
		
		Map<String, String> consistencyGroupSubPolicyName = new HashMap<>();
		Map<String, String> consistencyGroupSnapshotSubpolicyName = new HashMap<>();
		
		for(Entry<StorageServer, Set<VolumeInfo>> volEntry: protectedVols.entrySet()) {			
			final StorageServer storageServer = volEntry.getKey();			
			Set<VolumeInfo> volumeInfos = volEntry.getValue(); 	
			for (VolumeInfo volumeInfo: volumeInfos) {								
				StorageConsistencyGroup storageConsistencyGroup = volumeInfo.getStorageConsistencyGroup();
				StorageConsistencyGroupSnapshot consistencyGroupSnapshot = volumeInfo.getStorageConsistencyGroupSnapshot();
				if(storageConsistencyGroup != null) {
					consistencyGroups.put(storageConsistencyGroup.getId(), storageConsistencyGroup);
					consistencyGroupSubPolicyName.put(storageConsistencyGroup.getId(), volumeInfo.getSubPolicyName());
				}
				
				if (consistencyGroupSnapshot != null) {
					consistencyGroupSnapshots.put(consistencyGroupSnapshot.getId(), consistencyGroupSnapshot);
					consistencyGroupSnapshotSubpolicyName.put(consistencyGroupSnapshot.getId(), volumeInfo.getSubPolicyName());
				}
			}	
		}
		
		// Snapshot sub-policy names are looked up by the id of the converted catalog object.
		for (StorageConsistencyGroupSnapshot consistencyGroupSnapshot: consistencyGroupSnapshots.values()) {
			StorageCatalogConsistencyGroupSnapshot cgSsnapshot = ObjectMappingUtil.convert(consistencyGroupSnapshot.getCatalogObject(),
					StorageCatalogConsistencyGroupSnapshot.class);
			String subPolicyName = consistencyGroupSnapshotSubpolicyName.get(cgSsnapshot.getId());
			cgSsnapshot.setRecoveryPoint(recoveryPointPk);
			cgSsnapshot.setProtectionInfo(getProtectionInfo(true, subPolicyName));
			// The protected flag ties each group snapshot to the recovery point, and primary is
			// set on its new ProtectionInfo.
			cgSsnapshot.getProtectionInfo().setPrimary(true);
			storageCatalogConsistencyGroupSnapshots.add(cgSsnapshot);
		}

		for (StorageConsistencyGroup consistencyGroup: consistencyGroups.values()) {
			StorageCatalogConsistencyGroup cg = ObjectMappingUtil.convert(consistencyGroup.getCatalogObject(),
					StorageCatalogConsistencyGroup.class);
			String subPolicyName = consistencyGroupSubPolicyName.get(consistencyGroup.getId());
			cg.setRecoveryPoint(recoveryPointPk);
			cg.setProtectionInfo(getProtectionInfo(true, subPolicyName));
			cg.getProtectionInfo().setPrimary(true);
			storageCatalogConsistencyGroups.add(cg);
		}		
	}

	// Copies only the non-null sub-policy name, type and sub-type from the volume info, so values
	// already on the ProtectionInfo survive where the volume has none.
	private void setSubPolicyInformation(VolumeInfo volumeInfo, ProtectionInfo protectionInfo) {
		if (volumeInfo.getSubPolicyName() != null) {
			protectionInfo.setSubPolicyName(volumeInfo.getSubPolicyName());	
		}
		
		if (volumeInfo.getSubPolicyType() != null) {
			protectionInfo.setSubPolicyType(volumeInfo.getSubPolicyType());
		}

		if (volumeInfo.getSubPolicySubType() != null) {
			protectionInfo.setSubPolicySubType(volumeInfo.getSubPolicySubType());
		}
	}

	// Builds a fresh ProtectionInfo from the policy-wide one, with the given sub-policy name as
	// both name and label. The recovery point key is included only when isProtected is true.
	private ProtectionInfo getProtectionInfo(boolean isProtected, String subPolicyName) {
		ProtectionInfo protectionInfo = new ProtectionInfo();
		jobHelper.getSubPolicyLabel(subPolicyName);
		protectionInfo.setPolicyName(policyProtectionInfo.getPolicyName());
		protectionInfo.setSubPolicyName(subPolicyName);
		protectionInfo.setSubPolicyLabel(subPolicyName);
		// Type and sub-type start as the policy-wide values; callers narrow them afterwards with
		// setSubPolicyInformation.
		protectionInfo.setSubPolicyType(policyProtectionInfo.getSubPolicyType());
		protectionInfo.setSubPolicySubType(policyProtectionInfo.getSubPolicySubType());
		protectionInfo.setProtectionTime(policyProtectionInfo.getProtectionTime());
		protectionInfo.setMirrorLabel(policyProtectionInfo.getMirrorLabel());
		protectionInfo.setSnapShotName(policyProtectionInfo.getSnapShotName());
		protectionInfo.setSnapLabels(policyProtectionInfo.getSnapLabels());
		protectionInfo.setStorageType(policyProtectionInfo.getStorageType());
		// The incremental flag is set only when a sub-policy name is given and the job helper
		// reports incremental flash copy for it.
		isIncrementalsSnapshot = isIncSnapshotEnabled(subPolicyName);
		if(isIncrementalsSnapshot) {
			protectionInfo.setIncrementalSnapshot(true);	
		}
		
		if (isProtected) {
			protectionInfo.setRecoveryPoint(recoveryPoint.getPrimaryKey());
		}		
		return protectionInfo;
	}

	// Persists the recovery point alone, before any object that refers to it.
	private void catalogRecoveryPoint() {
		if(changeSessionId) {
			long newSessionId = getNewSessionId();
			vmwareCatalogProvider.persistProviderObjects(null, null, newSessionId, new RecoveryPoint[] {recoveryPoint});
		} else {			
			vmwareCatalogProvider.persistProviderObjects(null, null, new RecoveryPoint[] {recoveryPoint});
		}
		// When the source VMs came from another policy, the recovery point is also published in
		// the job session for later steps.
		if (ProtectionUtils.isSourceVmsFromAnotherPolicy(taskContext)) {
			// Recovery point is saved under property JOB_CONTEXT_VMWARE_PROTECTION_RECOVERY_POINT
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_RECOVERY_POINT", recoveryPoint);
		}
	}
	
	// Persists the four snapshot lists built in createRecoveryPoint; empty lists cause no write.
	private void catalogSnapshots() {
		catalogProviderObjects(vsphereSnapshots);
		catalogProviderObjects(cloudSnapshots);
		catalogProviderObjects(netappSnapshots);
		catalogProviderObjects(storageCatalogSnapshots);		
	}

	// Persists the common storage servers, the cloud gateway nodes, and the Netapp nodes and
	// vservers left in the job session, skipping any that are null or empty.
	private void catalogNodes() {
		
		// Catalog Common storage nodes
		List<StorageCatalogServer> commonStorageNodes = getCommonCatalogServersToCatalog();
		catalogProviderObjects(commonStorageNodes);	
		
		List<CloudStorageGatewaySystemInfo> cloudStorageGatwayNodes = getCloudStorageGatewayNodesToCatalog();
		catalogProviderObjects(cloudStorageGatwayNodes);

		// NetApp systems and vservers of the snapshotted volumes
		catalogProviderObjects((List<NetappNodeInfo>) taskContext.getJobsessionContext().getProperty("NETAPP_NODES_TO_CATALOG"));
		catalogProviderObjects((List<NetappVserver>) taskContext.getJobsessionContext().getProperty("NETAPP_VSERVERS_TO_CATALOG"));
	}
	
	// Fetches each common storage server's storage object through a new storage session, links it
	// to the recovery point with the policy-wide ProtectionInfo marked primary, and persists them
	// together.
	private void catalogStorage() {
		final List<StorageCatalogStorage> storageServers = new ArrayList<>();
		List<StorageCatalogServer> commonStorageNodes = getCommonCatalogServersToCatalog();
		for(StorageCatalogServer storageNode: commonStorageNodes) {
			StorageSession storageSession = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
			try {
				// The storage is looked up by the server's storage id. A failure is logged and
				// that server's storage is left out while the rest continue.
				StorageCatalogStorage storage = ObjectMappingUtil.convert(storageSession.getStorage(storageNode.getStorageId()).getCatalogObject(), StorageCatalogStorage.class);
				storageSession.close();
				storage.setRecoveryPoint(recoveryPoint.getPrimaryKey());
				storage.setProtectionInfo(policyProtectionInfo);
				storage.getProtectionInfo().setPrimary(true);
				storageServers.add(storage);
			} catch (Exception e) {
				e.printStackTrace();
				logger.error("Failed to catalog the storage: " + e.getMessage());
			}
		}
		catalogProviderObjects(storageServers);
	}

	// Persists the cloud gateway, Netapp and common storage volume lists.
	private void catalogVolumes() {
		// Catalog cloud volumes 
		catalogProviderObjects(cloudVolumes);
		catalogProviderObjects(netappVolumes);
		// common storage volumes		
		catalogProviderObjects(storageCatalogVolumes);
	}
	
	private void catalogConsistencyGroups() {
		catalogProviderObjects(storageCatalogConsistencyGroups);
	}
	
	private void catalogConsistencyGroupSnapshots() {
		catalogProviderObjects(storageCatalogConsistencyGroupSnapshots);
	}
	
	 // Single write path for object lists: null or empty lists are ignored, otherwise the whole
	 // list goes in one persist call.
	 private <T extends DTOProviderBase> void catalogProviderObjects(List<T> objectList) {
		if(objectList == null || objectList.size() == 0) {
			return;
		}

		DTOProviderBase[] objArray = objectList.toArray(new DTOProviderBase[objectList.size()]);
		// The derived session id is recomputed on each call; it depends only on the job's session
		// id, so every call gets the same value.
		if(changeSessionId) {
			long newSessionId = getNewSessionId();
			vmwareCatalogProvider.persistProviderObjects(null, null, newSessionId, objArray);
		} else {			
			vmwareCatalogProvider.persistProviderObjects(null, null, objArray);
		}
	}

	// Converts the configured common storage servers to catalog servers with their name, storage
	// id and provider node id; a null list yields an empty one.
	private List<StorageCatalogServer> getCommonCatalogServersToCatalog() {
		List<StorageCatalogServer> storageCatalogServers = new ArrayList<>();
		
		if (commonStorageServersToCatalog == null) {
			logger.info("commonStorageServersToCatalog is null");
			return storageCatalogServers;
		}
		
		for(StorageServer storageServer: commonStorageServersToCatalog) {
			StorageCatalogServer server = ObjectMappingUtil.convert(storageServer.getCatalogObject(), StorageCatalogServer.class);
			// A server that converts to null ends the loop, returning only the servers converted
			// before it.
			if (server == null) {
				logger.info("StorageCatalogServer is null");
				return storageCatalogServers;
			}
			server.setName(storageServer.getName());
			server.setStorageId(storageServer.getStorageId());
			server.setProviderNodeId(storageServer.getId());
			storageCatalogServers.add(server);
		}
		return storageCatalogServers;
	}
	
	// Returns the configured gateway nodes, or a new empty list when none were set, so callers
	// never see null.
	private List<CloudStorageGatewaySystemInfo> getCloudStorageGatewayNodesToCatalog() {
		return cloudStorageGatewayNodesToCatalog == null ? new ArrayList<CloudStorageGatewaySystemInfo>() : cloudStorageGatewayNodesToCatalog;
	}
	

	// Builds and stores the task record for one sub-policy. Its status and volume list come from
	// this run's VMs and catalogued volumes, and the policy status is carried over from the latest
	// earlier record.
	private void catalogSnapshotsProtectionTaskInfo(String subpolicyName) {
		ProtectionTaskInfo protectionTaskInfo;
		SubPolicyStatus policyStatus = null;
		String status = null;
		// The earlier record is looked up by the task parameter "subpolicyName", which may differ
		// from the subpolicyName argument used everywhere else here.
		String sPName = (String)taskContext.getParameters().getParameter("subpolicyName");
		String subPolicySubType;
		String subPolicyType;
		
		// Type and sub-type come from the SWF policy info for storage workflow policies, otherwise
		// from job session properties; the earlier record fills either one that is still null.
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			subPolicySubType = swfPolicyInfo.getSubPolicySubType(subpolicyName);
			subPolicyType =  swfPolicyInfo.getSubPolicyTypeByName(subpolicyName);
		} else {
			subPolicyType =  (String)taskContext.getJobsessionContext().getProperty("subpolicyType");
			subPolicySubType = (String)taskContext.getJobsessionContext().getProperty("subpolicySubType");
		}

		protectionTaskInfo = vmwareCatalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), sPName, null, null);
		if(protectionTaskInfo != null) { 
			policyStatus = protectionTaskInfo.getPolicyStatus();
			// An earlier record without a primary key is deleted for this job and sub-policy.
			if(protectionTaskInfo.getPrimaryKey() == null) {
				vmwareCatalogProvider.deleteProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(), subpolicyName);
			}
			// An earlier record with no policy status starts this run's status as "COMPLETED";
			// without any earlier record the status starts as null.
			if(policyStatus == null) {
				status = "COMPLETED";
			}
			subPolicyType = (subPolicyType == null) ? protectionTaskInfo.getSubPolicyType() : subPolicyType;
			subPolicySubType = (subPolicySubType == null) ? protectionTaskInfo.getSubPolicySubType() : subPolicySubType;
		}
		
		ProtectionTaskInfo jInfo = new ProtectionTaskInfo();
		jInfo.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
		jInfo.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
		jInfo.setSubPolicyName(subpolicyName);
		jInfo.setSubPolicyLabel(subpolicyName);
		jInfo.setSubPolicyType(subPolicyType);
		jInfo.setSubPolicySubType(subPolicySubType);
		jInfo.setProtectionTime(policyProtectionInfo.getProtectionTime());
		jInfo.setParentSubPolicyName(jobHelper.getParentSubPolicyName(jInfo.getSubPolicyName()));
		jInfo.setParentSubPolicyType(jobHelper.getSubPolicyType(jInfo.getParentSubPolicyName()));
		jInfo.setStatus(status);
		jInfo.setMirrorLabel(policyProtectionInfo.getMirrorLabel());
		jInfo.setJobId(taskContext.getJobsessionContext().getJobId());
		List<ProtectionTaskInfo.VolumeInfo> pVols = new ArrayList<>();
		// Both subPolicySubType and subPolicyType must be non-null here, since each is compared by
		// calling equals on it.
		if (subPolicySubType.equals("PURE")) {
			// For the "PURE" sub-type each catalogued common storage volume is listed with its
			// host, name, key, protection time and snapshot name, and the status is recomputed
			// from the VMs' sub-types.
			for (StorageCatalogVolume volume : storageCatalogVolumes) {
				ProtectionTaskInfo.VolumeInfo pVol = new ProtectionTaskInfo.VolumeInfo();
				pVol.setNode(volume.getHost());
				pVol.setVolumeName(volume.getName());
				pVol.setVolumePk(volume.getPrimaryKey());
				pVol.setProtectionTime(volume.getProtectionInfo().getProtectionTime());
				pVol.setSnapShotName(volume.getProtectionInfo().getSnapShotName());
				pVols.add(pVol);
			}
			status = getSubPolicyStatus(subPolicySubType);
		} 
		// For "VMCOPY" the status is recomputed from the VMs' sub-policy types, overriding any
		// earlier value.
		if (subPolicyType.equals("VMCOPY")) {
			status = getSubPolicyStatusByPolicyType(subPolicyType);
		}
		// The earlier record's status object is reused, so its run times carry over; without one a
		// new SubPolicyStatus is made.
		if(policyStatus != null) {
			policyStatus.setCurrentStatus(status);
		} else {
			policyStatus = new SubPolicyStatus();
			policyStatus.setCurrentStatus(status);
		}
		Long runtime = policyStatus.getCurrentRunTime();
		// The last successful run time advances only on "COMPLETED", while the last run time
		// always takes the current run time.
		if (status != null && status.equals("COMPLETED")) {
			policyStatus.setLastSuccessfulRunTime(runtime);
		}
		policyStatus.setLastRunTime(runtime);
		jInfo.setPolicyStatus(policyStatus);
		if(pVols != null) {
			jInfo.setProtectedVolumes(pVols);
		}
		jInfo.setName(jInfo.getPolicyName() + "_" + jInfo.getSubPolicyName());
		// The key repeats the job id around the sub-policy name. For example, job 12 and
		// sub-policy "snap" give "12_snap_12".
		jInfo.setPrimaryKey(jInfo.getJobId() + "_" + jInfo.getSubPolicyName() + "_" + jInfo.getJobId());

		// Deleting the job's record for this sub-policy before persisting makes the write replace
		// any earlier record.
		vmwareCatalogProvider.deleteProtectionTaskInstance(jInfo.getJobId(), subpolicyName);
		vmwareCatalogProvider.persistProviderObjects(null, null, new ProtectionTaskInfo[] {jInfo});
	}
	
	// Derives a status from the source VMs whose sub-type matches, or whose sub-type is null. For
	// example, 3 countable VMs with 2 protected give "PARTIAL", 3 with 0 give "FAILED", 3 with 3
	// give "COMPLETED", and none gives "NOT_USED".
	private String getSubPolicyStatus(String subPolicySubType) {
		int protectableCount = 0;
		int protectedCount = 0;
		for (Map.Entry<String, Set<SourceVmInfo>> serverAndVms : sourceVms.entrySet()) {
			final Set<SourceVmInfo> vms = serverAndVms.getValue();
			for (SourceVmInfo vm : vms) {
				String vmSubPolicySubType = vm.getSubPolicySubType();
				// A VM without a sub-type counts as protectable but is never counted as protected,
				// so its presence alone keeps the result from "COMPLETED".
				if (vmSubPolicySubType == null) {
					protectableCount++;
					continue;
				}
				if (vmSubPolicySubType.equals(subPolicySubType)) {
					protectableCount++;
					if (vm.isProtected()) {
						protectedCount++;
					}
				}
			}
		}
		
		if (protectableCount == 0) {
			return "NOT_USED";
		}
		if (protectableCount > protectedCount && protectedCount != 0) {
			return "PARTIAL";
		}
		if (protectableCount == protectedCount) {
			return "COMPLETED";
		}
		return "FAILED";
	}

	// Same counting and outcomes as getSubPolicyStatus, but it matches VMs on sub-policy type
	// instead of sub-type.
	private String getSubPolicyStatusByPolicyType(String subPolicyType) {
		int protectableCount = 0;
		int protectedCount = 0;
		for (Map.Entry<String, Set<SourceVmInfo>> serverAndVms : sourceVms.entrySet()) {
			final Set<SourceVmInfo> vms = serverAndVms.getValue();
			for (SourceVmInfo vm : vms) {
				String vmSubPolicyType = vm.getSubPolicyType();
				if (vmSubPolicyType == null) {
					protectableCount++;
					continue;
				}
				if (vmSubPolicyType.equals(subPolicyType)) {
					protectableCount++;
					if (vm.isProtected()) {
						protectedCount++;
					}
				}
			}
		}
		
		if (protectableCount == 0) {
			return "NOT_USED";
		}
		if (protectableCount > protectedCount && protectedCount != 0) {
			return "PARTIAL";
		}
		if (protectableCount == protectedCount) {
			return "COMPLETED";
		}
		return "FAILED";
	}
	
	// Persists the tree depth-first, each node in its own call before its children, so parents are
	// written before the objects under them.
	private void catalogTree(TreeNode<VsphereData> node) {
		if(node != null) {
			// The node's own object supplies the provider node id for its write; a node without an
			// object passes null.
			String providerNodeId = node.getData().getObj() != null ? node.getData().getObj().getProviderNodeId() : null;
			if(changeSessionId) {
				long newSessionId = getNewSessionId();
				vmwareCatalogProvider.persistProviderObjects(null, providerNodeId, newSessionId, new DTOProviderBase[] {node.getData().getObj()});
			} else {
				vmwareCatalogProvider.persistProviderObjects(null, providerNodeId, new DTOProviderBase[] {node.getData().getObj()});
			}
			List<TreeNode<VsphereData>> children = node.getChildren();
			if(children != null) {
				for(TreeNode<VsphereData> child: children) {
					catalogTree(child);
				}
			}
		}	
	}
	
	// Derives a session id by keeping the thousands and replacing the last three digits with 950.
	// For example, 1234567 becomes 1234000 plus 950, which is 1234950.
	private long getNewSessionId() {
		long sessionId = taskContext.getJobsessionContext().getSessionId();
		long newSessionId = (sessionId / 1000) * 1000 + 950;
		// The derived id is also published in the job session each time it is computed, so later
		// steps can find it.
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_VMWARE_PROTECTION_NEW_SESSION_ID", newSessionId);
		return newSessionId;
	}
	
	// Pairs a ProtectionStatus with an error message; both are set by the constructor and can be
	// changed through the setters.
	static class VmProtectionInfo {
		private ProtectionStatus protectionStatus;
		private String errorMessage;
		public VmProtectionInfo(final ProtectionStatus status, final String message) {
			protectionStatus = status;
			errorMessage = message;
		}
		public ProtectionStatus getProtectionStatus() {
			return protectionStatus;
		}
		public void setProtectionStatus(ProtectionStatus protectionStatus) {
			this.protectionStatus = protectionStatus;
		}
		public String getErrorMessage() {
			return errorMessage;
		}
		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
		
	}
	
	// Three protection levels: all, some or none.
	enum ProtectionStatus {
		FULL,
		PARTIAL,
		NONE
	}
	
	// Reloads the job helper from the job session before asking it, and returns false when the
	// sub-policy name or the helper is null.
	private boolean isIncSnapshotEnabled(String subPolicyName) {
		jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		boolean incrementalFcEnaled = false;
		if (subPolicyName != null && jobHelper!=null) {
			incrementalFcEnaled = jobHelper.isIncrementalFlashCopy(subPolicyName);
		}
		return incrementalFcEnaled;
	}

	private String getRandomSwfSubpolicyName() {
		String randomSubPolicyName = null;
		if (PolicyUtils.isStorgeWorkFlowPolicy(taskContext.getJobsessionContext())) {
			swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			// A primary snapshot policy yields its common storage SNAPSHOT sub-policy, else its
			// (NetApp) SNAPSHOT sub-policy.
			if (swfPolicyInfo.isPrimarySnapshotBackup()) {
				if (swfPolicyInfo.isCommonStorageBackup("SNAPSHOT")) {
					randomSubPolicyName = swfPolicyInfo.getCommonStoragePrimarySnapshotSubPolicyName();
				} else {
					randomSubPolicyName = swfPolicyInfo.getSnapshotSubPolicyName();
				}
			} else if (swfPolicyInfo.isCbtBackup()) {
				// A storage workflow policy that is not a primary snapshot backup but is a CBT
				// backup uses its VM copy sub-policy.
				randomSubPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
			} else {
				// Any other storage workflow policy falls back to whichever sub-policy the SWF
				// policy info returns.
				randomSubPolicyName = swfPolicyInfo.getAnySubPolicyName();
			}
		} else {
			// Policies that are not storage workflow policies use the job session's single
			// "subpolicyName" property.
			randomSubPolicyName = (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
		}
		return randomSubPolicyName;
	}
}
