/*
 * Runs a CBT backup for a batch of VMs and gathers where each VM's backup landed. The public
 * performCbtBackups first stores the options and task context, then init hands the job's status
 * updater to MessageUtils. Next, the CBT-protectable VMs are grouped by ESX host id, and vRDM disk
 * capacities are added to the matching source datastores. Then one worker per VM is submitted to a
 * fixed thread pool per host, and the results are read in submission order. Successful VMs update
 * the shared previous-backup map and have their disk list, disk destination paths and VMX data
 * rewritten. Per-run state lives in fields, and cbtBackupResult is created once and only grows, so
 * an instance is meant for a single run.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk.VDiskType;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.DatastoreStorageInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.Script;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils.VmSnapshotPolicyOptions;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupDisk;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype")
@Component
public class CbtBackupHandler {
	/**
	 * Output of a run, keyed by vCenter registration URL: a set of destination datastores,
	 * deduplicated by DatastoreInfo equality, and a list of storage infos that keeps duplicates.
	 */
	public static class CbtBackupResult {

		private Map<String, Set<SourceVmInfo.DatastoreInfo>> targetDatastores = new HashMap<String, Set<SourceVmInfo.DatastoreInfo>>();
		private Map<String, List<DatastoreStorageInfo>> targetDatastoreStorages = new HashMap<String, List<DatastoreStorageInfo>>();

		public Map<String, Set<SourceVmInfo.DatastoreInfo>> getTargetDatastores() {
			return targetDatastores;
		}

		/**
		 * Creates the set for a URL on first use, so callers never see a null bucket for a URL
		 * they have added to.
		 */
		public void addToTargetDatastores(String vCenterUrl, DatastoreInfo datastoreInfo) {
			Set<SourceVmInfo.DatastoreInfo> datastores = targetDatastores.get(vCenterUrl);
			if (datastores == null) {
				datastores = new HashSet<SourceVmInfo.DatastoreInfo>();
				targetDatastores.put(vCenterUrl, datastores);
			}
			datastores.add(datastoreInfo);
		}

		public Map<String, List<DatastoreStorageInfo>> getTargetDatastoreStorages() {
			return targetDatastoreStorages;
		}

		public void setTargetDatastoreStorages(Map<String, List<DatastoreStorageInfo>> targetDatastoreStorages) {
			this.targetDatastoreStorages = targetDatastoreStorages;
		}

		/**
		 * Filled once per destination datastore of each successful VM, so two VMs on the same
		 * target datastore add two entries for the same URL.
		 */
		public void addToTargetDatastoreStorages(String vCenterUrl, DatastoreStorageInfo datastoreStorage) {
			List<DatastoreStorageInfo> datastoreStorages = targetDatastoreStorages.get(vCenterUrl);
			if (datastoreStorages == null) {
				datastoreStorages = new ArrayList<DatastoreStorageInfo>();
				targetDatastoreStorages.put(vCenterUrl, datastoreStorages);
			}
			datastoreStorages.add(datastoreStorage);
		}
	}

	/**
	 * Holder filled by the caller before performCbtBackups. The whole object is also passed to the
	 * datastore handler factory, which picks the target handler from it.
	 */
	public static class CbtBackupOptions {

		private String subPolicySubType;
		private Map<String, Object> destinationTarget;
		private List<Object> destinationResource;
		private List<VadpBackupInfo.DatastoreDestination> cbtDatastoreMapping;
		/**
		 * Keyed by VM uuid. Each worker gets the entry as its input result (null if there was no
		 * earlier backup), and the entry is overwritten with the new result for each successful
		 * VM, so the map must be non-null and mutable.
		 */
		private Map<String, VsphereBackupVmResult> previousBackupMetadata;
		/**
		 * Only the values are read. The outer key is ignored because VMs are regrouped by host id.
		 */
		private Map<String, Set<SourceVmInfo>> vmsToBackup;
		private VmSnapshotPolicyOptions vmSnapshotPolicyOptions;
		private String destDatastorStorageType;
		private String destDatastoreProtocol;
		private boolean useVadpForBase;

		public Map<String, Object> getDestinationTarget() {
			return destinationTarget;
		}

		public void setDestinationTarget(Map<String, Object> destinationTarget) {
			this.destinationTarget = destinationTarget;
		}

		public List<Object> getDestinationResource() {
			return destinationResource;
		}

		public void setDestinationResource(List<Object> destinationResource) {
			this.destinationResource = destinationResource;
		}

		public List<VadpBackupInfo.DatastoreDestination> getCbtDatastoreMapping() {
			return cbtDatastoreMapping;
		}

		public void setCbtDatastoreMapping(List<VadpBackupInfo.DatastoreDestination> cbtDatastoreMapping) {
			this.cbtDatastoreMapping = cbtDatastoreMapping;
		}

		public Map<String, VsphereBackupVmResult> getPreviousBackupMetadata() {
			return previousBackupMetadata;
		}

		public void setPreviousBackupMetadata(Map<String, VsphereBackupVmResult> previousBackupMetadata) {
			this.previousBackupMetadata = previousBackupMetadata;
		}

		public Map<String, Set<SourceVmInfo>> getVmsToBackup() {
			return vmsToBackup;
		}

		public void setVmsToBackup(Map<String, Set<SourceVmInfo>> vmsToBackup) {
			this.vmsToBackup = vmsToBackup;
		}

		public VmSnapshotPolicyOptions getVmSnapshotPolicyOptions() {
			return vmSnapshotPolicyOptions;
		}

		public void setVmSnapshotPolicyOptions(VmSnapshotPolicyOptions vmSnapshotPolicyOptions) {
			this.vmSnapshotPolicyOptions = vmSnapshotPolicyOptions;
		}

		public String getSubPolicySubType() {
			return subPolicySubType;
		}

		public void setSubPolicySubType(String subPolicySubType) {
			this.subPolicySubType = subPolicySubType;
		}

		public String getDestDatastorStorageType() {
			return destDatastorStorageType;
		}

		public void setDestDatastorStorageType(String storageType) {
			destDatastorStorageType = storageType;
		}

		public String getDestDatastoreProtocol() {
			return destDatastoreProtocol;
		}

		public void setDestDatastoreProtocol(String protocol) {
			destDatastoreProtocol = protocol;
		}

		public boolean isUseVadpForBase() {
			return useVadpForBase;
		}

		public void setUseVadpForBase(boolean useVadpForBase) {
			this.useVadpForBase = useVadpForBase;
		}
	}

	private final static Logger logger = LoggerFactory.getLogger(CbtBackupHandler.class);

	@Autowired
	private CbtBackupWorkerFactory cbtBackupWorkerFactory;

	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private CbtDatastoreHandlerFactory datastoreHandlerFactory;

	private TaskContext taskContext;
	private CbtBackupResult cbtBackupResult = new CbtBackupResult();
	private CbtBackupOptions backupOptions;
	private Set<String> consistencyVmUuids;
	/**
	 * Share of the 0 to 35 % status range given to each VM. It is set by categorizeVmsBasedOnEsx
	 * and passed to every worker.
	 */
	private float incStatusBy;

	/**
	 * The order matters. The fields must be set before init, which reads both. Categorizing must
	 * come before the worker phase, because it sets incStatusBy and produces the host grouping
	 * that the worker phase consumes.
	 */
	public CbtBackupResult performCbtBackups(CbtBackupOptions backupOptions, TaskContext taskContext) {
		this.backupOptions = backupOptions;
		this.taskContext = taskContext;
		init();
		Map<String, Set<SourceVmInfo>> vmsCategorizedByEsx = categorizeVmsBasedOnEsx();
		calculateVRdmLunSizes(vmsCategorizedByEsx);
		performCbtBackups(vmsCategorizedByEsx);
		return cbtBackupResult;
	}

	private Map<String, Set<SourceVmInfo>> categorizeVmsBasedOnEsx() {
		Map<String, Set<SourceVmInfo>> categorizedVms = new HashMap<String, Set<SourceVmInfo>>();
		int totalVms = 0;
		for (Entry<String, Set<SourceVmInfo>> entryVCenterVms : backupOptions.getVmsToBackup().entrySet()) {
			Set<SourceVmInfo> sourceVmInfos = entryVCenterVms.getValue();
			for (SourceVmInfo vmInfo : sourceVmInfos) {
				if (!vmInfo.isProtectableByCBT())
					continue;
				// A host's set is created only when its first VM is added, so every set in the
				// result is non-empty.
				Set<SourceVmInfo> vmsOnEsx = categorizedVms.get(vmInfo.getHostId());
				if (vmsOnEsx == null) {
					vmsOnEsx = new HashSet<SourceVmInfo>();
					categorizedVms.put(vmInfo.getHostId(), vmsOnEsx);
				}
				++totalVms;
				vmsOnEsx.add(vmInfo);
			}
		}
		// For example, 7 protectable VMs give 35 / 7 = 5.0 per VM. With none, the float division
		// yields infinity instead of throwing, and no worker ever receives it.
		incStatusBy = 35.0f / totalVms; // reserved 0 to 35 % status for
										// snapshot creation
		return categorizedVms;
	}

	// Add vRDM disks also to the size calculation:
	private void calculateVRdmLunSizes(Map<String, Set<SourceVmInfo>> vmsBasedOnEsx) {
		// For each vRDM disk, its capacity is added to every datastore of that VM whose name
		// equals the disk's datastore name. For example, two 10 GiB vRDM disks on one datastore
		// add 20 GiB to it. A failure inside one VM is logged by name only and skips the rest of
		// that VM, while the other VMs continue.
		for (Entry<String, Set<SourceVmInfo>> vmsBasedOnEsxEntry : vmsBasedOnEsx.entrySet()) {
			Set<SourceVmInfo> vmsOnEsx = vmsBasedOnEsxEntry.getValue();
			for (SourceVmInfo vmInfo : vmsOnEsx) {
				try {
					List<VsphereVDisk> vDisks = vmInfo.getVirtualDisks();
					for (VsphereVDisk vDisk : vDisks) {
						VDiskType vDiskType = vDisk.getDiskType();
						if (vDiskType == VDiskType.VRDM) {
							long diskCapacity = vDisk.getInfo().getCapacityInBytes();
							String diskDSName = vDisk.getDataStore();
							List<DatastoreInfo> datastores = vmInfo.getDatastores();
							for (DatastoreInfo datastore : datastores) {
								if (datastore.getDatastoreName().equals(diskDSName)) {
									logger.info("Adding vrdm size of " + diskCapacity + " to datastore "
											+ datastore.getDatastoreName());
									datastore.addToRdmLunsSize(diskCapacity);
								}
							}
						}
					}
				} catch (Exception e) {
					logger.error("Failed to calculate vRDM size for vm " + vmInfo.getName());
				}
			}
		}
	}

	/**
	 * Each host gets its own pool of min(VMs on host, concurrent snapshot limit) threads. For
	 * example, a host with 5 VMs and a limit of 2 gets 2 threads, and a host with 1 VM gets 1.
	 * Hosts therefore run in parallel, while snapshots on one host are capped.
	 */
	private void performCbtBackups(Map<String, Set<SourceVmInfo>> vmsBasedOnEsx) {
		messageUtils.cbtInProgressMessage(null);
		int totalEsxes = vmsBasedOnEsx.size();
		List<Future<CbtBackupWorkerInfo>> futures = new ArrayList<Future<CbtBackupWorkerInfo>>();
		List<ExecutorService> execServices = new ArrayList<ExecutorService>(totalEsxes);
		int maxConcurrentSnapshots = backupOptions.getVmSnapshotPolicyOptions().getConcurrentSnapshotsEsx();
		// Floors the limit at 1, because newFixedThreadPool throws IllegalArgumentException for a
		// thread count below 1.
		maxConcurrentSnapshots = maxConcurrentSnapshots < 1 ? 1 : maxConcurrentSnapshots;
		int totalVms = getTotalVms(vmsBasedOnEsx);
		// A single status object is shared by every worker on every host, so progress and the
		// final message cover the whole batch.
		CbtBackupStatus cbtBackupStatus = new CbtBackupStatus(totalVms);
		// One target datastore handler is shared by all workers. If none is available, the
		// XSBException is thrown before any pool is created.
		CbtTargetDatastoreHandler targetDatastoreHandler = getTargetDatastoreHandler();

		for (Entry<String, Set<SourceVmInfo>> vmsBasedOnEsxEntry : vmsBasedOnEsx.entrySet()) {
			String esx = vmsBasedOnEsxEntry.getKey();
			Set<SourceVmInfo> vmsOnEsx = vmsBasedOnEsxEntry.getValue();
			int threadCount = vmsOnEsx.size() > maxConcurrentSnapshots ? maxConcurrentSnapshots : vmsOnEsx.size();
			logger.info(
					"Vm snapshot(cbt) thread pool options, esx: " + esx + " vms:" + vmsOnEsx.size() + " threads:" + threadCount);
			ExecutorService execService = Executors.newFixedThreadPool(threadCount);
			execServices.add(execService);
			for (SourceVmInfo sourceVm : vmsOnEsx) {

				CbtBackupWorkerInfo cbtBackupWorkerInfo = new CbtBackupWorkerInfo();
				// Scripts are looked up by VM uuid. When one is found, both its pre- and
				// post-guest-snap entries are dereferenced without a null check.
				Script script = backupOptions.getVmSnapshotPolicyOptions().getScripts().get(sourceVm.getUuid());
				if (script != null) {
					sourceVm.setPreSnap(script.getPreSnap());
					sourceVm.setPostSnap(script.getPostSnap());
					sourceVm.setPreGuestSnapScriptHref(script.getPreGuestSnap().getScriptHref());
					sourceVm.setPostGuestSnapScriptHref(script.getPostGuestSnap().getScriptHref());
					sourceVm.setPreGuestSnapArgs(script.getPreGuestSnap().getArgs());
					sourceVm.setPostGuestSnapArgs(script.getPostGuestSnap().getArgs());
					sourceVm.setPreGuestSnapIdentityUsername(script.getPreGuestSnap().getIdentityUsername());
					sourceVm.setPostGuestSnapIdentityUsername(script.getPostGuestSnap().getIdentityUsername());
					sourceVm.setPreGuestSnapIdentityHref(script.getPreGuestSnap().getIdentityHref());
					sourceVm.setPostGuestSnapIdentityHref(script.getPostGuestSnap().getIdentityHref());
					sourceVm.setContinueScriptsOnError(script.getContinueScriptsOnError());
				}
				cbtBackupWorkerInfo.setSourceVmInfo(sourceVm);

				VsphereBackupVmResult backupResult = backupOptions.getPreviousBackupMetadata().get(sourceVm.getUuid());
				cbtBackupWorkerInfo.setBackupResultIn(backupResult);
				cbtBackupWorkerInfo.setTargetDatastoreHandler(targetDatastoreHandler);
				cbtBackupWorkerInfo.setTaskContext(taskContext);
				boolean consistencyPolicy = backupOptions.getVmSnapshotPolicyOptions().isConsistency();
				// The VM is treated as app-consistent if the policy flag is set or its uuid is in
				// consistencyVmUuids.
				boolean vmConsistency = consistencyPolicy | isVmSelectedForConsistency(sourceVm);
				cbtBackupWorkerInfo.setAppConsistent(vmConsistency);
				cbtBackupWorkerInfo.setCbtBackupStatus(cbtBackupStatus);
				cbtBackupWorkerInfo.setStatusPercent(incStatusBy);
				cbtBackupWorkerInfo.setUseVadpForBase(backupOptions.isUseVadpForBase());

				CbtBackupWorker backupWorker = cbtBackupWorkerFactory.getCbtBackupWorker(cbtBackupWorkerInfo);
				Future<CbtBackupWorkerInfo> future = execService.submit(backupWorker);
				futures.add(future);
			}
		}

		// shutdown only stops new submissions. Queued workers still run, and the waiting happens
		// in the Future.get loop below.
		for (ExecutorService service : execServices) {
			service.shutdown();
		}

		// Blocks on each future in submission order. A worker exception arrives here wrapped, is
		// logged, and only that VM is skipped. Destination datastores are recorded for every
		// completed worker, but storage infos, metadata and VM rewrites are applied only on
		// success.
		for (Future<CbtBackupWorkerInfo> result : futures) {
			try {
				CbtBackupWorkerInfo backupWorkerInfo = result.get();
				SourceVmInfo vm = backupWorkerInfo.getSourceVmInfo();
				List<DatastoreInfo> vmDestDatastores = vm.getDestinationDatastores();
				for (DatastoreInfo datastoreInfo : vmDestDatastores) {
					cbtBackupResult.addToTargetDatastores(vm.getRegistrationUrl(), datastoreInfo);
				}
				if (backupWorkerInfo.isSuccess()) {
					// Replaces the previous result with this run's result, so the caller's map now
					// holds the latest backup for the VM.
					backupOptions.getPreviousBackupMetadata().put(vm.getUuid(), backupWorkerInfo.getBackupResultOut());
					for (DatastoreInfo datastoreInfo : vmDestDatastores) {
						DatastoreStorageInfo datastoreStorageInfo = datastoreInfo.getDatastoreStorgaeInfo();
						cbtBackupResult.addToTargetDatastoreStorages(vm.getRegistrationUrl(), datastoreStorageInfo);
					}

					removeIndependentDisks(vm);
					setVDiskDestinationFileNameMappings(vm, backupWorkerInfo.getBackupResultOut());
					setVmxAndVmxfInformation(vm, backupWorkerInfo.getBackupResultOut());
				}
			} catch (Exception e) {
				logger.error("CBT backup of vm failed....:" + e.getMessage());
			}
		}
		// Runs after all futures have been read, so the total message reflects every VM that
		// reported progress.
		messageUtils.performCbtEndMessage(cbtBackupStatus.getTotalMessage());
	}

	// Remove all Independent (both persistent and non-persistent) virtual disks (attached) from the vm's disk list
	private void removeIndependentDisks(SourceVmInfo vm) {
		// A null disk list is left as is.
		List<VsphereVDisk> vDiskList = vm.getVirtualDisks();
		if( vDiskList == null) {
			return;
		}
		List<VsphereVDisk> removeList = new ArrayList<VsphereVDisk>();
		List<VsphereVDisk> newList = new ArrayList<VsphereVDisk>();
		for (VsphereVDisk vDisk : vDiskList) {
			VirtualDisk virtualDiskInfo = vDisk.getInfo();
			if (virtualDiskInfo != null) {
				VirtualDeviceBackingInfo vDBackInfo = virtualDiskInfo.getBacking();
				// Only flat version 2 backings are examined. Other backing types are always kept,
				// whatever their mode.
				if (vDBackInfo != null && vDBackInfo instanceof VirtualDiskFlatVer2BackingInfo) {
					VirtualDiskFlatVer2BackingInfo vDiskBackinfInfo = (VirtualDiskFlatVer2BackingInfo) vDBackInfo;
					// Matches both vSphere independent modes (persistent and nonpersistent) by
					// their common prefix.
					if (vDiskBackinfInfo.getDiskMode().startsWith("independent")) {
						removeList.add(vDisk);
					}
				}
			}
		}
		// The VM's list is replaced only when something was removed. Otherwise the original list
		// object is kept.
		if( removeList.isEmpty()) {
			return;
		}
		for (VsphereVDisk vDisk : vDiskList) {
			if(!removeList.contains(vDisk)) {
				newList.add(vDisk);
			}
		}
		vm.setVirtualDisks(newList);
	}

	private int getTotalVms(Map<String, Set<SourceVmInfo>> vmsBasedOnEsx) {
		int totalVms = 0;
		for (Entry<String, Set<SourceVmInfo>> entry : vmsBasedOnEsx.entrySet()) {
			totalVms += entry.getValue().size();
		}
		return totalVms;
	}

	private boolean isVmSelectedForConsistency(SourceVmInfo sourceInfo) {
		if (consistencyVmUuids.contains(sourceInfo.getUuid()))
			return true;
		return false;
	}

	// The consistency vm hrefs are not converted to uuids, so the returned set is always empty.
	private Set<String> getConsistencyVmUuids(UserContext userId) {
		Set<String> consistencyVmUuids = new HashSet<String>();
		List<String> consistencyVmHRefs = backupOptions.getVmSnapshotPolicyOptions().getConsistencyVmHrefs();
		if (consistencyVmHRefs == null) {
			return consistencyVmUuids;
		}
		return consistencyVmUuids;
	}

	/**
	 * Copy the VMX and VMXF information of the backup result destination to
	 * the SourceVmInfo.
	 */
	private void setVmxAndVmxfInformation(SourceVmInfo sourceVm, VsphereBackupVmResult backupResult) {

		// With no destination, the VM's VMX and VMXF fields are left unchanged.
		if ( backupResult.getDestination() != null ) {
			sourceVm.setVmxBackup(backupResult.getDestination().getVmxBackup());
			sourceVm.SetVmxfBackup(backupResult.getDestination().getVmxfBackup());
			sourceVm.setVmx(backupResult.getDestination().getVmx());
			sourceVm.SetVmxf(backupResult.getDestination().getVmxf());
		}
	}

	private void setVDiskDestinationFileNameMappings(SourceVmInfo sourceVm, VsphereBackupVmResult backupResult) {
		// Without disks, the VM keeps whatever mapping it already had.
		List<VsphereBackupDisk> destinationDisks = backupResult.getDisks();
		if (destinationDisks == null) {
			return;
		}
		Map<Integer, String> destKeyToFileNameMap = new HashMap<Integer, String>();
		for (VsphereBackupDisk vDisk : destinationDisks) {
			// Maps each source device key to its backup path. If a key appears twice, the later
			// disk's path wins.
			destKeyToFileNameMap.put(vDisk.getSourceDeviceKey(), vDisk.getDestinationPath());
		}
		sourceVm.setVDiskDestinationMappings(destKeyToFileNameMap);
	}

	private void init() {
		// The status updater is read from the job session property STATUS_UPDATER. If that
		// property holds another type, the cast fails and the run aborts before any work starts.
		consistencyVmUuids = getConsistencyVmUuids(taskContext.getJobsessionContext().getRunAsUserContext());
		TaskStatusUpdater statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext()
				.getProperty("STATUS_UPDATER");
		messageUtils.setStatusUpdater(statusUpdater);
	}

	private CbtTargetDatastoreHandler getTargetDatastoreHandler() {
		CbtTargetDatastoreHandler targetDatastoreHandler = datastoreHandlerFactory.getTargetDatastoreHandler(backupOptions);
		if (targetDatastoreHandler == null) {
			throw new XSBException("Failed to get a vadp datastore handler...");
		}
		// Configures the shared handler once with destination target, resource, datastore mapping
		// and task context before any worker can use it.
		targetDatastoreHandler.setTargetAndMappingInfo(backupOptions.getDestinationTarget(), backupOptions.getDestinationResource(),
				backupOptions.getCbtDatastoreMapping(), taskContext);
		return targetDatastoreHandler;
	}
}
