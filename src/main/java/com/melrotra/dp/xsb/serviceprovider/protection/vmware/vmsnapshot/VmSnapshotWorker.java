/*
 * Takes one VM's snapshot as a Runnable and records the outcome on that VM's SourceVmInfo instead
 * of throwing. run sets log markers and returns early if the job was cancelled. Otherwise it
 * deletes older snapshots whose names start with "spp" or the configured label, creates a new
 * snapshot, and stores the snapshot and its disks on the SourceVmInfo. If the snapshot reports a
 * backup manifest, the file is copied from its datastore to a timestamped zip path in the local
 * temp directory. VmSnapshotWorkerInfo carries every input that run reads, and the caller must
 * fill it before run starts.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.vmsnapshot;

import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.VsphereClient;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapshotAndVDisks;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap.MessageUtils;
import com.melrotra.dp.xsb.vsphereprovider.VsphereProvider;

import java.io.File;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope means each request for this bean yields a new instance, and the constructor
 * binds that instance to a single VmSnapshotWorkerInfo, so one worker handles one VM.
 */
@Component("vmSnapshotWorkerBean")
@Scope("prototype")
public class VmSnapshotWorker implements Runnable {
	
	private static final Logger logger = LoggerFactory.getLogger(VmSnapshotWorker.class);
	private VmSnapshotWorkerInfo vmSnapshotWorkerInfo;
	/**
	 * Splits a datastore path such as "[ds1] vm/backup.zip" into group 1, the datastore name
	 * "ds1", and group 2, the rest " vm/backup.zip", which is trimmed later to "vm/backup.zip".
	 */
	private static String VSS_MANIFEST_FILENAME_PATTERN = "\\[([^\\]]+)\\](.+)";
	/**
	 * Inventory path type that marks the datacenter segment when getDatacenterPath walks the VM
	 * path.
	 */
	private static String pathTypeDatacenter = "Datacenter";
	/**
	 * Path segment with this exact name is skipped and never added to the datacenter path.
	 */
	private static String pathDatacenters = "Datacenters";

	@Autowired
	private VsphereClient vsphereClient;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private MessageUtils messageUtils;
	@Autowired
	private VsphereProvider vsphereProvider;

	
	public VmSnapshotWorker(VmSnapshotWorkerInfo vmSnapshotWorkerInfo) {
		this.vmSnapshotWorkerInfo = vmSnapshotWorkerInfo;
	}

	@Override
	public void run() {		
		// Markers are set first so that every log line from this thread carries the job, task and
		// policy ids.
		setJobsessionMarkers();
		// Check if job is cancelled.
		if (JobAndTaskContextUtils.isJobCancelRequested(vmSnapshotWorkerInfo.getTaskContext())) {
			return;
		}
		
		// The progress message sent below is published through this updater, so it must be set
		// before that call.
		messageUtils.setStatusUpdater(vmSnapshotWorkerInfo.getStatusUpdater());
		SourceVmInfo sourceVmInfo = vmSnapshotWorkerInfo.getSourceVmInfo();
		VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus = vmSnapshotWorkerInfo.getVmSnapshotStatus();
		VsphereProvCtx vSpehereContext = vmSnapshotWorkerInfo.getVSpehereContext();
		// The getCurrentVm value passed to the progress message below already includes this
		// increment.
		vmSnapshotStatus.incrementCurrentVm();
		
		try {
			// Leftover removal catches its own exceptions, so a failed cleanup is only logged and
			// snapshot creation still runs.
			removeLeftOverSnapshots(sourceVmInfo, vSpehereContext);
			JobsessionContext jobsessionContext = vmSnapshotWorkerInfo.getTaskContext().getJobsessionContext();
			// Snapshot creation began.....
			messageUtils.vmSnapshotMessaage(sourceVmInfo.getName(), vmSnapshotStatus.getTotalVms(),
					 vmSnapshotStatus.getCurrentVm(), vmSnapshotWorkerInfo.isIncludeMemory(), vmSnapshotWorkerInfo.isVmConsistancy(),
					 sourceVmInfo.getHostId());	
			
			// Builds the snapshot from the configured name, description, memory flag and
			// consistency flag; any exception from here on marks the VM as failed in the catch
			// block.
			VsphereVsnapshotAndVDisks vmSnapshotAndVDisks = vsphereClient.createVMSnapshot(vSpehereContext, sourceVmInfo.getUuid(), 
					vmSnapshotWorkerInfo.getVmSnapshotName(), vmSnapshotWorkerInfo.getSnapshotDescription(), 
					vmSnapshotWorkerInfo.isIncludeMemory(), vmSnapshotWorkerInfo.isVmConsistancy());

			sourceVmInfo.setVmSnapshot(vmSnapshotAndVDisks.getVsphereVsnapshot());
			List<VsphereVDisk> vDisksFromSnapshot = vmSnapshotAndVDisks.getvDisksInSnapshot();
			// Disks are replaced only when the snapshot reports at least one, so a null or empty
			// list keeps whatever disks the SourceVmInfo already held.
			if(vDisksFromSnapshot != null && vDisksFromSnapshot.size() > 0) {
				sourceVmInfo.setVirtualDisks(vDisksFromSnapshot);
			}

			//copy manifest file 
			copyManifestFile();
			
		} catch (Exception e) {
			sourceVmInfo.setVmSnapshotFailed(true);
			// An exception without a message falls back to the text that points to the vCenter
			// logs, so the logged reason is never blank.
			String reason = e.getLocalizedMessage()!=null ? e.getLocalizedMessage() : "";
			if(reason == null || reason.isEmpty() ) {
				reason = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_CHECK_VCENTER_LOGS);
			}
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_VM_SNAPSHOT, 
					new Object[]{
							sourceVmInfo.getName(), reason});
			logger.error(message);
			logger.info("Exception details: ", e);
			// The message is appended rather than set, so earlier errors on this VM are kept.
			sourceVmInfo.appendToLastErrorMessage(message);
		} 
	}
	

	/**
	 * Runs only after the snapshot is stored on the SourceVmInfo, because it reads the manifest
	 * name from there. A missing manifest, an unparsable name or a failed copy is only logged. The
	 * manifest path is recorded on the VM only after the copy succeeds, so callers can treat a set
	 * path as a file that exists locally.
	 */
	private void copyManifestFile() {
		SourceVmInfo sourceVmInfo = vmSnapshotWorkerInfo.getSourceVmInfo();

		VsphereVsnapShot vmSnapshot = sourceVmInfo.getVmSnapshot();
		if(vmSnapshot == null || vmSnapshot.getInfo() == null || vmSnapshot.getInfo().getBackupManifest() == null){
			logger.info("Vm snapshot did not generate a manifest file...");
			return;
		}
		
		String manifestFile = vmSnapshot.getInfo().getBackupManifest();
		Pattern pattern = Pattern.compile(VSS_MANIFEST_FILENAME_PATTERN);
		Matcher matcher = pattern.matcher(manifestFile);
		if(!matcher.matches()){
			logger.error("Failed to parse vm snapshot manifest file name");
			return;
		}
		// The pattern has exactly two capture groups, so after a full match this check only fails
		// if the pattern is changed.
		int groupCount = matcher.groupCount();
		if(groupCount!= 2){
			logger.error("Failed to parse vm snapshot mainfiest file name");
			return;
		}
		String datastoreName = matcher.group(1);
		String fileName = matcher.group(2).trim();
		
		try {
			com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vsphereProviderClient = vmSnapshotWorkerInfo.getVsphereProviderClient();
			// The destination name and datacenter path are resolved inside the try, so an error
			// from either is logged like a failed copy.
			String destFileName = getManifestDestinationFilename(sourceVmInfo.getName());
			String datacenterPath = getDatacenterPath();
			logger.info("Copying manfiest file " + manifestFile + " to " + destFileName + " :Datacenter path " + datacenterPath);
			vsphereProvider.copyDatastoreFile(vsphereProviderClient, datastoreName, datacenterPath, fileName, destFileName);
			logger.info("Successfully copied manifest file " + manifestFile + " to " + destFileName );
			sourceVmInfo.setVmSnapshotManifestFile(destFileName);
		} catch (Exception e) {
			logger.error("Failed to copy manifest file:" + e.getLocalizedMessage());
		}
	}

    /**
     * Walks the VM's inventory path and path types in step, index by index. Segments named
     * "Datacenters" are skipped, folder segments before the first Datacenter-typed segment are
     * collected, and that datacenter name is appended. For example, path
     * "Datacenters/F1/DC1/vm/VM1" with types "X/Folder/Datacenter/Folder/VirtualMachine" gives
     * "/F1" plus "/DC1", so the result is "/F1/DC1". Without folders the bare name "DC1" is
     * returned.
     */
    private String getDatacenterPath() {
        String dcPath = "";
        SourceVmInfo sourceVm = vmSnapshotWorkerInfo.getSourceVmInfo();
    	VsphereVM vsphereVM = sourceVm.getVsphereVM();
        // The VM is looked up by uuid only when it is not cached, and it is then stored on the
        // SourceVmInfo for later calls.
        if (vsphereVM == null) {
            VsphereProvCtx vSpehereContext = vmSnapshotWorkerInfo.getVSpehereContext();
            vsphereVM = vsphereClient.getVM(vSpehereContext, (String) null, sourceVm.getUuid());
            sourceVm.setVsphereVM(vsphereVM);
        }
        String path = vsphereVM.getPath();
        String pathType = vsphereVM.getPathType();
        String[] paths = path.split("/");
        String[] pathTypes = pathType.split("/");
        if (paths == null || pathTypes == null)
            throw new XSBException("Vm path/pathtype is null");

        // Each path segment must line up with a path type at the same index, so arrays of
        // different lengths are rejected.
        if(paths.length != pathTypes.length){
        	throw new XSBException("Vm path/pathtype have different length");
        }
        String dc = null;
        for (int i = 0; i < paths.length; i++) {
            String p = paths[i];
            if (p.equals(pathDatacenters)) {
                continue;
            }
            String type = pathTypes[i];
            if (type.equals(pathTypeDatacenter)) {
                dc = p;
                break;
            }
            dcPath += "/" + p;
        }
        if (dcPath.isEmpty())
        	return dc;
        return dcPath + "/" + dc;
    }
	
	/**
	 * Builds "<vmName>_" followed by fourteen zero-padded digits of local year, month, day, hour,
	 * minute and second, then ".zip", placed in java.io.tmpdir or in "/tmp" if that property is
	 * empty. Names are therefore unique per VM only to the second.
	 */
	private String getManifestDestinationFilename(String srcVmName) {
		String tmpDir = System.getProperty("java.io.tmpdir");
		if(tmpDir == null || tmpDir.isEmpty()){
			logger.warn("Failed to get temp folder location");
			tmpDir = "/tmp";
		}
		Calendar cal = Calendar.getInstance();

		StringBuilder sb = new StringBuilder();
		Formatter formatter = new Formatter(sb);

		formatter.format("%s_%04d%02d%02d%02d%02d%02d", srcVmName,
				cal.get(Calendar.YEAR),
				(1 + cal.get(Calendar.MONTH)),
				cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE),
				cal.get(Calendar.SECOND)
				);
		formatter.close();
		String s = sb.toString() + ".zip";
		
		return new File(tmpDir, s).toString();
	}

	/**
	 * Method to remove left over snapshots for a VM.
	 * 
	 * @param vmInfo
	 * @param vSpehereContext
	 */
	private void removeLeftOverSnapshots(SourceVmInfo vmInfo,
			VsphereProvCtx vSpehereContext){
		try {			
			// Any exception in this block ends the loop, so snapshots after the one that failed
			// are left in place and only one error is logged for the VM.
			VsphereVsnapShot[] vSnapshots = vsphereClient.getVSnapshot(vSpehereContext, vmInfo.getUuid()) ;
			if (vSnapshots == null || vSnapshots.length == 0) {
				return;
			}

			for (VsphereVsnapShot vSnapshot : vSnapshots) {
				String snapshotName = vSnapshot.getName();
				// Only snapshots that match the naming rule are deleted; snapshots with other
				// names stay untouched.
				if (isEcxSnapshot(snapshotName)) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REMOVE_LEFTOVER_VMSNAPSHOT, 
							new Object[] {	snapshotName, vmInfo.getName()});
					LogUtil.jobLog(logger, message);
					vsphereClient.deleteVMSnapshot(vSpehereContext, vmInfo.getUuid(), snapshotName, 0);					
				}
			}
		} catch (Exception e) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_FIND_REMOVE_VMSNAPSHOTS, new Object[] {vmInfo.getName()});
				logger.error(message);
		}
	}

	/**
	 * Verifies if this is a ECX created snapshot.
	 * 
	 * @param snapshotName
	 */
	private boolean isEcxSnapshot(String snapshotName) {
		// Names starting with "spp" always match, whatever the configured label is.
		if (snapshotName.startsWith("spp")) {
			return true;
		}
		String snapshotLabel = vmSnapshotWorkerInfo.getSnapshotLabel();
		// A null or blank label never matches, because otherwise every name would start with an
		// empty prefix; the label is compared untrimmed.
		if (snapshotLabel != null && snapshotLabel.trim().length() > 0
				&& snapshotName.startsWith(snapshotLabel)) {
			return true;
		}
		return false;
	}


	
	/**
	 * Holds the inputs for a snapshot deletion: the vSphere context, the VM, the shared status
	 * counter and the status updater.
	 */
	public static class VmSnapshotDeleteWorkerInfo {
		private VsphereProvCtx vSpehereContext;
		private SourceVmInfo sourceVmInfo;
		private VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus;
		private TaskStatusUpdater statusUpdater;
			
		public VsphereProvCtx getvSpehereContext() {
			return vSpehereContext;
		}
		public SourceVmInfo getSourceVmInfo() {
			return sourceVmInfo;
		}
		public VmSnapshotHandler.VmSnapshotStatus getVmSnapshotStatus() {
			return vmSnapshotStatus;
		}
		public void setvSpehereContext(VsphereProvCtx vSpehereContext) {
			this.vSpehereContext = vSpehereContext;
		}
		public void setSourceVmInfo(SourceVmInfo sourceVmInfo) {
			this.sourceVmInfo = sourceVmInfo;
		}
		public void setVmSnapshotStatus(VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus) {
			this.vmSnapshotStatus = vmSnapshotStatus;
		}
		public TaskStatusUpdater getStatusUpdater() {
			return statusUpdater;
		}
		public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
			this.statusUpdater = statusUpdater;
		}

	}
	/**
	 * Holds the per-VM inputs that run reads. The caller must set the context, VM, task context,
	 * status updater and status counter before run, because run dereferences them without null
	 * checks.
	 */
	public static class VmSnapshotWorkerInfo {
		private VsphereProvCtx vSpehereContext;
		private SourceVmInfo sourceVmInfo;
		private String snapshotLabel;
		private boolean vmConsistancy;
		private boolean includeMemory;
		private String vmSnapshotName;
		private String snapshotDescription;
		private TaskContext taskContext;
		private TaskStatusUpdater statusUpdater;
		private VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus;
		private com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vsphereProviderClient;
		private AuthService authService;
		
		public VsphereProvCtx getVSpehereContext() {
			return vSpehereContext;
		}
		
		public void setVSpehereContext(VsphereProvCtx vSpehereContext) {
			this.vSpehereContext = vSpehereContext;
		}
		
		public SourceVmInfo getSourceVmInfo() {
			return sourceVmInfo;
		}
		
		public void setSourceVmInfo(SourceVmInfo sourceVmInfo) {
			this.sourceVmInfo = sourceVmInfo;
		}
		
		public String getSnapshotLabel() {
			return snapshotLabel;
		}
	
		public void setSnapshotLabel(String snapshotLabel) {
			this.snapshotLabel = snapshotLabel;
		}
		
		public boolean isVmConsistancy() {
			return vmConsistancy;
		}
		public void setVmConsistancy(boolean vmConsistancy) {
			this.vmConsistancy = vmConsistancy;
		}
		public boolean isIncludeMemory() {
			return includeMemory;
		}
		public void setIncludeMemory(boolean includeMemory) {
			this.includeMemory = includeMemory;
		}
		public String getVmSnapshotName() {
			return vmSnapshotName;
		}
		public void setVmSnapshotName(String vmSnapshotName) {
			this.vmSnapshotName = vmSnapshotName;
		}
		public String getSnapshotDescription() {
			return snapshotDescription;
		}
		public void setSnapshotDescription(String snapshotDescription) {
			this.snapshotDescription = snapshotDescription;
		}
		public TaskContext getTaskContext() {
			return taskContext;
		}
		public void setTaskContext(TaskContext taskContext) {
			this.taskContext = taskContext;
		}
		public TaskStatusUpdater getStatusUpdater() {
			return statusUpdater;
		}
		public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
			this.statusUpdater = statusUpdater;
		}
		public VmSnapshotHandler.VmSnapshotStatus getVmSnapshotStatus() {
			return vmSnapshotStatus;
		}
		public void setVmSnapshotStatus(VmSnapshotHandler.VmSnapshotStatus vmSnapshotStatus) {
			this.vmSnapshotStatus = vmSnapshotStatus;
		}
		public com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient getVsphereProviderClient() {
			return vsphereProviderClient;
		}
		public void setVsphereProviderClient(com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient vsphereProviderClient) {
			this.vsphereProviderClient = vsphereProviderClient;
		}
		
		public AuthService getAuthService() {
			return authService;
		}
		public void setAuthService(AuthService authService) {
			this.authService = authService;
		}

	}
	
	/**
	 * Converts each id to a string and leaves it null when absent. Markers are applied only when a
	 * task context exists; without one, log lines carry no job markers.
	 */
	private void setJobsessionMarkers() {
	   	String jobsessionId = null, taskId = null,  policyId = null, jobId = null;
	   	TaskContext tc = vmSnapshotWorkerInfo.getTaskContext();
	   	if (tc != null) {
	   		if (tc.getSessionId() != null) {
	   			jobsessionId = tc.getSessionId().toString();
	   		}
	   		if (tc.getTaskId() != null) {
    			taskId = tc.getTaskId().toString();
    		}
	   		JobsessionContext sc = tc.getJobsessionContext();
	   		if (sc !=null) {
	   			if (sc.getPolicySnapshot() != null &&  sc.getPolicySnapshot().getId() != null) {
	   				policyId = sc.getPolicySnapshot().getId().toString();
	   			}
	   			if (sc.getJobId() != null){
	   				jobId = sc.getJobId();
	   			}
	   		}

	   		LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
   	}
}
}
