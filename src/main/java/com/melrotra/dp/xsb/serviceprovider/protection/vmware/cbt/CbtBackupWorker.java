/*
 * Backs up one source VM as a Callable held in a prototype-scoped Spring bean. call checks for job
 * cancellation, logs in as the native admin user, opens a provider session, and resolves the VM's
 * host and default resource pool. It then prepares destination datastores and a temporary VM
 * folder and runs the provider backup with flags taken from the worker info. The outcome (success
 * flag, result, manifest file name, error text) is written into the shared CbtBackupWorkerInfo and
 * SourceVmInfo, and the worker info is returned. Destination datastore setup and timestamp
 * generation serialize across workers through a lock on the class object.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.utility.ByteConversionUtil;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.DatastoreDestination;
import com.melrotra.dp.xsb.serviceprovider.commons.type.VadpBackupInfo.StorageProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereSession;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo.DatastoreInfo;
import com.melrotra.dp.xsb.serviceprovider.catalog.vmware.VsphereNode;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.PolicyUtils;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmUpdater;
import com.vmware.vim25.mo.ResourcePool;

import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Worker for backing up a single VM.
 *
 */
@Component("cbtBackupWorkerBean")
@Scope("prototype")
public class CbtBackupWorker implements Callable<CbtBackupWorkerInfo> {
	private final static Logger logger = LoggerFactory.getLogger(CbtBackupWorker.class);
	@Autowired
	private VsphereProvider vsphereProvider;
	@Autowired
	private VsphereClient vsphereHelperClient;
	@Autowired
	private MessageUtils messageUtils;
	@Autowired
	private CbtDatastoreHandlerFactory datastoreHandlerFactory;
	@Autowired
	private AuthService authService;
	@Autowired private EnumMessageSource messageSource;
	/**
	 * Input and output holder for this worker, supplied through the constructor; call reads the
	 * VM, task context and handlers from it and writes the success flag and backup result back
	 * into it.
	 */
	private CbtBackupWorkerInfo cbtBackupWorkerInfo;
	/**
	 * Context passed to every helper-client call; init builds it and vsphereReconnectIfRequired
	 * rebuilds it.
	 */
	private VsphereProvCtx vSpehereContext;
	private VsphereSession vSphereSession;
	/**
	 * Set by createSubFolderForClone; a non-null value is what makes the finally block delete the
	 * folder.
	 */
	private VsphereFolder destFolder;
	private VsphereNode vsphereNode;
	/**
	 * Passed to getDestinationDatastore when looking for an existing destination; the injected
	 * property value replaces the false initializer.
	 */
	@Autowired
	@Value("${protection.protectionprovider.mountvadptargetdatastoreonallhosts}")
	private boolean mountTargetDatastoreOnAllHosts = false;
	
	public CbtBackupWorker(CbtBackupWorkerInfo cbtbackupWorkerInfo) {
		cbtBackupWorkerInfo = cbtbackupWorkerInfo;
	}

	@Override
	public CbtBackupWorkerInfo call() throws Exception {
		//setup logging markers
		setJobsessionMarkers();
		
		// Returning here happens before the running-VM count, sessions and try/finally, so nothing
		// needs cleanup and the task percentage is not advanced.
		if(JobAndTaskContextUtils.isJobCancelRequested(cbtBackupWorkerInfo.getTaskContext())) {
			return cbtBackupWorkerInfo;
		}
		JobsessionContext jc = cbtBackupWorkerInfo.getTaskContext().getJobsessionContext();
		// The job session's status updater is used both for progress messages and for the
		// percentage update at the end of call.
		TaskStatusUpdater statusUpdater = (TaskStatusUpdater) jc.getProperty("STATUS_UPDATER");
		messageUtils.setStatusUpdater(statusUpdater);
		
		// increment count of currently running VMs
		cbtBackupWorkerInfo.getCbtBackupStatus().incrementCurrentVm();
		messageUtils.cbtInProgressMessage(cbtBackupWorkerInfo.getCbtBackupStatus().getMessage());
		com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vsphereProviderClient = null;
		SourceVmInfo sourceVm = cbtBackupWorkerInfo.getSourceVmInfo();
		// Logged in before the try block; the session id is attached to the provider client and
		// deleted in finally together with the provider session.
		SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
		
		try {
			init();

			// Update the status message about the current VM being processed
			cbtBackupWorkerInfo.getCbtBackupStatus().reportProgress(sourceVm.getName(), null);
			messageUtils.cbtInProgressMessage(cbtBackupWorkerInfo.getCbtBackupStatus().getMessage());
			vsphereProviderClient = vsphereProvider.openSession(vsphereNode.getHostAddress(), vsphereNode.getUsername(),
					vsphereNode.getPassword(), vsphereNode.getSslConnection(), String.valueOf(vsphereNode.getPortNumber()));
			
			//store the vcenter id
			vsphereProviderClient.setVsphereId(vsphereNode.getId());
			vsphereProviderClient.setVsphereProvider(vsphereProvider);
			vsphereProviderClient.setSessionId(adminSessionId.getID());;
			
			// Check of the last backup results of this VM. If this is null then this will be a first time backup for this VM
			VsphereBackupVmResult backupResult = cbtBackupWorkerInfo.getBackupResultIn();
			String sourceVmUuid = sourceVm.getUuid();
			String destVmName = sourceVm.getName();
			
			// The host MOR of the VM selects the resource pool here, and
			// createDestinationDatastores looks it up again to pick destination datastores.
			String hostMor = vsphereHelperClient.getHostMorForVm(vSpehereContext, null, sourceVm.getUuid());
			
			ResourcePool rp = vsphereHelperClient.getDefaultResourcePool(vSpehereContext, null, hostMor);
			logger.info("Default resource pool name:" + rp.getName() + ":" + rp.getMOR().get_value());
			String destResourcePoolMor = rp.getMOR().get_value();
			
			CbtTargetDatastoreHandler cbtTargetDatastoreHandler = cbtBackupWorkerInfo.getTargetDatastoreHandler();
			VsphereBackupVmUpdater updater = new CbtBackupUpdateHandler(sourceVm, messageUtils,
					cbtBackupWorkerInfo.getCbtBackupStatus(), cbtBackupWorkerInfo.getTaskContext(), cbtTargetDatastoreHandler); 
			String backupTimestamp = getBackupTimeStamp();
			
			// Must run before getSourceToDestinationDatastoreMappings, which only reads the
			// destination datastores added to the source VM here.
			createDestinationDatastores();
			Map<String, String> datastoreMappings = getSourceToDestinationDatastoreMappings();
			// Reset before the backup so that any exception or any status other than complete
			// leaves the worker reported as failed.
			cbtBackupWorkerInfo.setSuccess(false);
			
			// Flags are ORed together: overwrite always, quiesce when app-consistent, and
			// full-mode VADP when requested. For example, an app-consistent VM with the VADP
			// option off gets OVERWRITE|QUIESCE.
			int backupFlags = VsphereProvider.BackupVMOptions.BACKUP_VM_OVERWRITE.getFlag();
			if(cbtBackupWorkerInfo.isAppConsistent()) {
				backupFlags = backupFlags | VsphereProvider.BackupVMOptions.BACKUP_VM_QUIESCE.getFlag();
			}
			//if the requested base/differential is by setting
			if(cbtBackupWorkerInfo.getUuseVadpForBase()) {
				LogUtil.jobLog(logger, "Using VADP for the full copy of the virtual machine " + sourceVm.getName());
				backupFlags = backupFlags | VsphereProvider.BackupVMOptions.BACKUP_VM_FULLMODE_VADP.getFlag();
			}
			
			logger.info("Flags for cbt backup for vm:" + sourceVm.getName() + ":" + backupFlags
					+ ":backup type:" + ((backupResult == null) ? "base" : "incremental"));
			
			// Runs after the datastore preparation because backupVm needs the MOR of the folder
			// created here; this step also rejects VMs whose hardware version is too old.
			createSubFolderForClone();
			
			LogUtil.jobLog(logger, "Starting VADP backup of vm :" + sourceVm.getName() + " (esx:" + sourceVm.getHostId() + ")");
			// The previous result (null for a first backup) is passed in and the returned result
			// replaces it, so backupResult now reflects this run.
			backupResult = vsphereProvider.backupVm(backupTimestamp, vsphereProviderClient, sourceVmUuid, backupResult,
					null, destFolder.getMor(), destResourcePoolMor, destVmName, null, null, datastoreMappings,
					backupFlags, 3, 1, null, updater);
			String backupStatus = backupResult.getStatus();
			// Only a status equal to complete, ignoring case, counts as success; any other status
			// still records the manifest and logs the transfer figures below.
			if (backupStatus != null && backupStatus.equalsIgnoreCase("complete")) {
				sourceVm.setVadpFailed(false);
				cbtBackupWorkerInfo.setSuccess(true);
				cbtBackupWorkerInfo.setBackupResultOut(backupResult);
			}

			String manifestFileName = backupResult.getSource().getBackManifestFile();
			if (manifestFileName != null && manifestFileName.length() > 0){
				logger.info("Backup manifest file for " + sourceVm.getName() + " :"	+ manifestFileName);
				sourceVm.setVmSnapshotManifestFile(manifestFileName);
			}
			// Full backups report provisioned and transferred bytes, while incremental ones report
			// only changed bytes; all sizes are formatted to two decimals.
			if (backupResult.isFullBackup()){
				LogUtil.jobLog(logger, "Finished VADP backup of vm (Base) " + sourceVm.getName()
						+ " with status " + backupResult.getStatus()
						+ ". Vm total provisioned size " + ByteConversionUtil.byteToSize(backupResult.getTotalBytes(), 2)
						+ ". Vm total transferred " + ByteConversionUtil.byteToSize(backupResult.getProcessedBytes(), 2)
						+ " in " + ByteConversionUtil.formatDuration(backupResult.getTransferDuration()));
			} else{
				LogUtil.jobLog(logger, "Finished VADP backup of vm (Incremental) "	+ sourceVm.getName()
						+ " with status " + backupResult.getStatus()
						+ ". Total bytes transferred " + ByteConversionUtil.byteToSize(backupResult.getChangedBytes(), 2)
						+ " in " + ByteConversionUtil.formatDuration(backupResult.getTransferDuration()));
			}
		} catch (Exception e) {
			// The exception is absorbed here rather than rethrown, so call still returns the
			// worker info with success left false and the error text appended to the source VM.
			String localizedMsg = HttpUtil.getLocalizedMessageFromException(e);
			if (e.getLocalizedMessage() != null) {
				sourceVm.appendToLastErrorMessage(e.getLocalizedMessage());
			}
			String message = "VADP backup of vm " + sourceVm.getName() + " failed. " + localizedMsg;
			
			Object quotaCheckFailed = jc.getProperty("VADP_TARGET_QUOTA_EXCEEDED");
			// The quota note is added whenever the property holds any Boolean, including false;
			// values of other types are ignored.
			if(quotaCheckFailed != null) {
				if(quotaCheckFailed instanceof Boolean) {
					message = message + " VADP target quota exceeded.";
				}
			}
			logger.error(message.toString());
			logger.info("Exception details:", e);
		} finally {
			// Before we do any cleanup make sure we are connected to the VM host
			vsphereReconnectIfRequired();				
			// All done, decrement current running count for reporting purposes
			cbtBackupWorkerInfo.getCbtBackupStatus().removeVm(sourceVm.getName());
			messageUtils.cbtInProgressMessage(cbtBackupWorkerInfo.getCbtBackupStatus().getMessage());

			// Cleanup temporary folder
			if (destFolder != null) {
				deleteSubFolderForClone();
			}

			// The provider session and admin session are released only when openSession returned a
			// client.
			if (vsphereProviderClient != null) {
				vsphereProvider.closeSession(vsphereProviderClient);
				authService.deleteSession(adminSessionId);
			}
			if (vSphereSession != null) {
				vsphereHelperClient.DestroySession(vSphereSession);
			}
		}

		// The worker's share is added to the job's percentage with its fractional part dropped;
		// for example, 40 done plus a share of 12.5 gives 52.
		int currentPercent = statusUpdater.getPercentDone();
		currentPercent = currentPercent + (int) cbtBackupWorkerInfo.getStatusPercent();
		statusUpdater.setPercentDone(currentPercent);
		return cbtBackupWorkerInfo;
	}
	/**
	 * Rebuilds the helper context from the existing session object when that session reports it is
	 * disconnected; otherwise nothing changes.
	 */
	private void vsphereReconnectIfRequired() {
		if (vSphereSession != null && !vSphereSession.isConnected()) {
			logger.info("Reconnecting to vsphere host: " + vsphereNode.getName());
			vSpehereContext = new VsphereProvCtx(vSphereSession);
		}
	}
	private void init() {
		SourceVmInfo sourceVm = cbtBackupWorkerInfo.getSourceVmInfo();
		sourceVm.getRegistrationUrl();
		vSpehereContext = new VsphereProvCtx(vSphereSession);
	}
	
	/**
	 * Holds the class-wide lock so concurrent workers resolve or create destination datastores one
	 * at a time. Each source datastore must carry vSphere details or the backup aborts with
	 * XSBException. An existing destination for the VM's host is reused; otherwise the handler
	 * chosen for that datastore supplies one.
	 */
	private void createDestinationDatastores(){
		synchronized (CbtBackupWorker.class) {
			SourceVmInfo sourceVm = cbtBackupWorkerInfo.getSourceVmInfo();
			String hostMor = vsphereHelperClient.getHostMorForVm(vSpehereContext, null, sourceVm.getUuid());
			sourceVm.setHostMor(hostMor);
			List<DatastoreInfo> sourceDatastores = sourceVm.getDatastores();
			for (DatastoreInfo sourceDatastore : sourceDatastores) {
				
				if(sourceDatastore.getVsphereDatastore() == null){
					throw new XSBException("There is no datastore details for data store " + sourceDatastore.getDatastoreName());
				}
				
				DatastoreInfo destDatastore = sourceDatastore.getDestinationDatastore(hostMor, mountTargetDatastoreOnAllHosts);
				if (destDatastore == null) {
					//Get the specific handler for this specific source datastore
					CbtTargetDatastoreHandler targetDatastoreHandler = getTargetDatastoreHandler(sourceDatastore);
					destDatastore = targetDatastoreHandler.getTargetDatastore(sourceVm, sourceDatastore, vSpehereContext);
				}
				sourceVm.addDestinationDatastore(destDatastore);
			}
		}
	}
	
	/**
	 * Chooses the handler for one source datastore by matching its primary key, ignoring case,
	 * against the policy handler's mapping; the first match wins. The policy handler is returned
	 * when there is no match, the match has no storage provider, or the provider type already
	 * equals the policy handler's type. Only a differing type leads to a new handler.
	 */
	private CbtTargetDatastoreHandler getTargetDatastoreHandler(DatastoreInfo sourceDatastore){
		
		//Get default handler from which we will get the datastore mapping
		CbtTargetDatastoreHandler policyTargetDatastoreHandler = cbtBackupWorkerInfo.getTargetDatastoreHandler();
		
		//Find the mapping for this specific datastore
		List<DatastoreDestination> dsDestinations = policyTargetDatastoreHandler.getDatastoreMapping();
		VsphereDatastore srcVSphereDatastore = sourceDatastore.getVsphereDatastore();
		DatastoreDestination currentDestination = null;
		for (DatastoreDestination dsDestination : dsDestinations) {
			if (dsDestination.getSourcePk().equalsIgnoreCase(srcVSphereDatastore.getPrimaryKey())) {			
				currentDestination = dsDestination;
				break;
			}
		}

		//Couldn't find any mapping or destination, we will use default
		if (currentDestination == null) {
			return policyTargetDatastoreHandler;
		}

		CbtTargetDatastoreHandler newTargetDatastoreHandler = null;

		StorageProvider destSp = currentDestination.getStorageProvider();
		if(destSp == null){
			//We couldn't find any valid destination, we will use default
			return policyTargetDatastoreHandler;		
		}
		
		String subPolicySubType = null;
		// For storage-workflow policies, the VM copy sub-policy's subtype is passed on so the
		// policy handler can report the type it would use for that subtype.
		if (PolicyUtils.isStorgeWorkFlowPolicy(cbtBackupWorkerInfo.getTaskContext().getJobsessionContext())) {
			SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo)cbtBackupWorkerInfo.getTaskContext().getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
			String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
			subPolicySubType = swfPolicyInfo.getSubPolicySubType(subPolicyName);
		}
		
		// Both handlers are exactly the same, no changes needed
		String dsDestinationType = destSp.toString();
		String policyDestinationType = policyTargetDatastoreHandler.getTargetDatastoreHandlerType(subPolicySubType);
		if (dsDestinationType.equalsIgnoreCase(policyDestinationType)) {
			//We will use the default
			return policyTargetDatastoreHandler;
		}
		
		// Looks like the handler for this specific datastore doesn't match the main handler for this VM, get a new handler
		LogUtil.jobLogWarn(logger, "Current VADP target type is: " + policyDestinationType + ", Target for datastore "
							+ sourceDatastore.getDatastoreName() + " was created to use a type of "	+ dsDestinationType);
		newTargetDatastoreHandler = getTargetDatastoreHandler(dsDestinationType);
		return newTargetDatastoreHandler;
	}
	
	/**
	 * Gets a fresh handler of the given type from the factory and copies the policy handler's
	 * target, resource list and datastore mapping into it. A type the factory cannot serve raises
	 * XSBException.
	 */
	private CbtTargetDatastoreHandler getTargetDatastoreHandler(String type){
		
		//Get default handler from which we will get the datastore mapping
		CbtTargetDatastoreHandler policyTargetDatastoreHandler = cbtBackupWorkerInfo.getTargetDatastoreHandler();
		
		CbtTargetDatastoreHandler targetDatastoreHandler = datastoreHandlerFactory.getTargetDatastoreHandler(type);
		if(targetDatastoreHandler == null){
			throw new XSBException("Failed to get a vadp datastore handler for type:" + type);
		}
		Map<String, Object> destinationTarget = policyTargetDatastoreHandler.getDestinationTarget();
		List<Object> destinationResource = policyTargetDatastoreHandler.getDestinationResource();
		List<DatastoreDestination> dsDestinations = policyTargetDatastoreHandler.getDatastoreMapping();
		targetDatastoreHandler.setTargetAndMappingInfo(destinationTarget, destinationResource, dsDestinations, cbtBackupWorkerInfo.getTaskContext());
		
		return targetDatastoreHandler;
	}
	
	/**
	 * Maps source datastore names to destination datastore names. Sources without a destination
	 * are left out, and a repeated source name keeps the last destination seen.
	 */
	private Map<String, String> getSourceToDestinationDatastoreMappings() {
		Map<String, String> mappings = new HashMap<String, String>();

		List<DatastoreInfo> sourceDatastores = 	cbtBackupWorkerInfo.getSourceVmInfo().getDatastores();
		for (DatastoreInfo sourceDatastore : sourceDatastores) {
			DatastoreInfo destDatastore = sourceDatastore.getDestinationDatastore();
			if (destDatastore != null) {
				mappings.put(sourceDatastore.getDatastoreName(), destDatastore.getDatastoreName());
			}
		}
		return mappings;
	}
	
	/**
	 * Builds a local-time stamp shaped yyyyMMdd-HHmmss-millis. Month is incremented because
	 * Calendar months start at zero, and the millisecond field is not zero-padded, so 7 ms prints
	 * as 7.
	 */
	private String getBackupTimeStamp() {
		globalWait();
		Calendar cal = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);
		formatter.format("%04d%02d%02d-%02d%02d%02d-%d",
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND),
				cal.get(Calendar.MILLISECOND));
		formatter.close();
		return sb.toString();
	}

	/**
	 * Sleeps 2 ms while holding the same class-wide lock as createDestinationDatastores, which
	 * spaces out timestamp generation across concurrent workers; an interrupt is only logged.
	 */
	private void globalWait() {
		synchronized (CbtBackupWorker.class) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				logger.error("Global wait thread is interrupted...");
			}
		}
	}
	
	/**
	 * Loads and caches the VsphereVM when the source VM has none yet. A known hardware version
	 * below 7 aborts with a localized message, while 0 (unparsed) skips the check. The folder path
	 * is the VM's folder plus the VM name and the hex hash of its UUID; for example, folder prod,
	 * name web and hash 255 give prod/web_ff, and with an empty folder the slash is omitted.
	 */
	private void createSubFolderForClone() throws Exception {
		SourceVmInfo sourceVm = cbtBackupWorkerInfo.getSourceVmInfo();
		VsphereVM vsphereVM = sourceVm.getVsphereVM();
		if (vsphereVM == null) {
			vsphereVM = vsphereHelperClient.getVM(vSpehereContext, (String) null, sourceVm.getUuid());
			sourceVm.setVsphereVM(vsphereVM);
		}
		String configVersion = vsphereVM.getConfigVersion();
		int version = getVersion(configVersion);
		if(version != 0 && version < 7) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_VM_HARDWARE_VERSION_NOT_ALLOWED, new Object[] {version, 7});
			throw new Exception(message);
		}
		String path = vsphereVM.getPath();
		String pathType = vsphereVM.getPathType();
		VMPath vmPath = new VMPath(path, pathType);
		String datacenter = vmPath.getDatacenter();
		String vmFolderPath = vmPath.getVMFolderPath();
		if (!vmFolderPath.isEmpty()) {
			vmFolderPath = vmFolderPath + "/";
		}
		vmFolderPath = vmFolderPath + sourceVm.getName() + "_" + Integer.toHexString(sourceVm.getUuid().hashCode());
		destFolder = vsphereHelperClient.createVMFolder(vSpehereContext, datacenter, vmFolderPath);
	}

	/**
	 * Removes the folder created by createSubFolderForClone using its MOR and the current helper
	 * context.
	 */
	private void deleteSubFolderForClone() {
		vsphereHelperClient.destroyVMFolder(vSpehereContext, destFolder.getMor());
	}
	
	/**
	 * Takes the number after the single dash in the config version; for example, vmx-13 gives 13.
	 * A null value or a string that does not split into exactly two parts gives 0.
	 */
	private int getVersion(String configVersion) {
		int version = 0;
		if(configVersion == null) {
			return version;
		}
		String[] parts = configVersion.split("-");
		if(parts == null || (parts != null && parts.length != 2)) {
			return version;
		}
		version = Integer.parseInt(parts[1]);
		return version;
	}
	
	/**
	 * Sets logging markers only when a task context exists; any id that is missing is passed as
	 * null.
	 */
	private void setJobsessionMarkers() {
		String jobsessionId = null;
		String taskId = null;
		String policyId = null;
		String jobId = null;

		TaskContext tc = cbtBackupWorkerInfo.getTaskContext();
		if(tc != null) {
			if(tc.getSessionId() != null) {
				jobsessionId = tc.getSessionId().toString();
			}
			if(tc.getTaskId() != null) {
				taskId = tc.getTaskId().toString();
			}
			JobsessionContext sc = tc.getJobsessionContext();
			if(sc != null) {
				if(sc.getPolicySnapshot() != null && sc.getPolicySnapshot().getId() != null) {
					policyId = sc.getPolicySnapshot().getId().toString();
				}
				if(sc.getJobId() != null) {
					jobId = sc.getJobId();
				}
			}
			LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
		}
	}	
}
