/*
 * Runs the vMotion step of a recovery job. For each VM not already failed or relocated, it removes
 * snapshots when the target host needs it and starts a vMotion of the mounted VM, then polls
 * progress until no remaining VM reports below 101. run must be called first, because it assigns
 * the job context, VMware context and status manager that every helper reads. Each VMware failure
 * is posted as an error and recorded with setDependencyFailed, so later loops skip that VM. The
 * isPartial and isStartedVMotion flags collect state across VMs.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.recovery.netapp.messages.RecoveryStatusUpdater;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatacenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateFolderException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVMException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRemoveSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareVMotionCheckDestException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareVMotionException;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp.messages.RecoveryStepStatusMsgMgr;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 *	Launches vmotion tasks and monitors vmotion progress
 */
@Component("vmotionVmStep")
@Scope("prototype")
public class VMotionVMStep extends VMwareNetAppJobStep {

	private static final Logger logger = LoggerFactory.getLogger(VMotionVMStep.class);
	
	/**
	 * Assigned in run and null until then; every helper reads them.
	 */
	VMwareNetAppJobContext vnajc;
	VMwareContext vc;
	RecoveryStepStatusMsgMgr recoveryStepStatusMsgMgr;
	
	/**
	 * Poll interval in seconds, multiplied by 1000 for Thread.sleep, giving 5000 ms.
	 */
	private static final int VMOTION_STATUS_SLEEP = 5; // seconds

	/**
	 * Set when any VM's datastore map holds an entry with a null or empty value; nothing resets
	 * it, so run ends with a PARTIAL exception.
	 */
	private boolean isPartial = false;
	/**
	 * Set only when startVMotion actually launches a task; run monitors progress only when it is
	 * true.
	 */
	private boolean isStartedVMotion = false;

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_VMOTION;
	}

	/**
	 * Returning false makes getVMotionProgress read the mounted VM's object; an override returning
	 * true reads the VM's own object instead.
	 */
	public boolean isVmdkVmotion() {
		return false;
	}
	
	/**
	 * Returns true when the host needs no removal or when removal succeeded. Returns false after
	 * posting errors and marking the VM failed, which makes run skip that VM's vMotion.
	 */
	private boolean removeSnapshots(VM vm) {
		// snapshots are only removed for hosts older than major version 5
		EsxHost esxHost = vm.getTarget().getEsxHost(vnajc);
		// E.g. major version 6 returns true at once, while 4 falls through to removal.
		if(esxHost.getMajorVersion() >= 5) {
			return true;
		}
		
		VMwareVM vmwarevm = vm.getMounted().getVMwareVM(vc);
		String name = vmwarevm.getName();
		
		try {
			LogUtil.jobLog(logger, "Deleting VM (" + name + ") snapshots");
			vmwarevm.removeAllSnapshots();
			return true;
		} catch (VMwareCreateSessionException e) {
			// Posts the step error, then the underlying VMware error, then marks the VM failed so
			// that later loops skip it.
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_REMOVESNAPSHOTS, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		} catch (VMwareRemoveSnapshot e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_REMOVESNAPSHOTS, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_REMOVESNAPSHOTS, name);
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		}
		return false;
	}
	
	/**
	 * Returns true when the VM is already relocated, when a task starts, or when no datastore has
	 * a usable mapping, in which case nothing is launched. Returns false after a VMware failure
	 * that marks the VM failed.
	 */
	private boolean startVMotion(VM vm) {
		VM.Target target = vm.getTarget();
		
     	VMwareVM vmwarevm = vm.getMounted().getVMwareVM(vc);
     	String name = vmwarevm.getName();
     	
		try {
			// A relocated VM is logged as skipped and counts as success.
			if(vm.isRelocated()) {				
		   		LogUtil.jobLog(logger, vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), 
		   				LogMessages.INFO_VMOTION_SKIP, new Object[] { name }));
		   		return true;
			}


			recoveryStepStatusMsgMgr.LogStepProgressMessage(vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), 
	   				LogMessages.INFO_VMOTION_START, new Object[] { name }));	

    		Map<String,String> allDatastoreMors = vm.getVMotionDatastoreMap(vnajc, vc);
	    		
	    	// Keeps only entries with a non-empty value; any dropped entry marks the whole step
	    	// partial. E.g. {a->x, b->""} sends {a->x} and sets isPartial.
	    	Map<String,String> datastoreMors = new HashMap<String,String>(); 
	    	for(Map.Entry<String, String>  datastoreMor : allDatastoreMors.entrySet()) {
	    		if(datastoreMor.getValue() != null && !datastoreMor.getValue().isEmpty()) {
	    			datastoreMors.put(datastoreMor.getKey(), datastoreMor.getValue());
	    		} else {
	    			isPartial = true;
	    		}
	    	}

	    	// These stay null unless the job is LDIV, so otherwise vCenter, host and folder are
	    	// all passed as null.
	    	VMwareVCenter remoteVMwareVCenter = null;
	    	String remoteHostMor = null;
	    	String remoteFolderMor = null;
			if(vnajc.isLDIV()) {
				VCenter remoteVCenter = vnajc.getRemoteVCenter();
				if(remoteVCenter != null) {
					remoteVMwareVCenter = remoteVCenter.getVMwareVCenter(vc);
				}
				
				EsxHost remoteEsxHost = vnajc.getRemoteEsxHost();
				if(remoteEsxHost != null) {
					remoteHostMor = remoteEsxHost.getVMwareHost(vc).getMor();
				}
				
				String folderPath = null;
				if(target != null) {
					folderPath = target.getVMFolderPath();
				}
				
				// the vmotion API needs a folder mor for the destination folder. if the 
				// folder does not already exist, then create the folder.
				VMwareDatacenter remoteVMwareDatacenter = null;
				// A datacenter is looked up only when the folder path, remote host and remote
				// vCenter are all known; otherwise no folder mor is sent.
				if(folderPath != null && remoteEsxHost != null && remoteVCenter != null) {
					remoteVMwareDatacenter = vc.getVmwareDatacenter(remoteVCenter.getNodeId(), remoteEsxHost.getDatacenter());
				}
				VMwareFolder remoteFolder = null;
				if(remoteVMwareDatacenter != null) {
					remoteFolder = vc.getVMwareFolder(remoteVMwareDatacenter, folderPath);
				}
				
				if(remoteFolder == null && remoteVMwareDatacenter != null) {
					remoteFolder = remoteVMwareDatacenter.createVMFolder(folderPath);
					// Records the created folder in the context under the same datacenter and path
					// it was looked up by.
					vc.addVMwareFolder(remoteVMwareDatacenter, folderPath, remoteFolder);
				}
				if(remoteFolder != null) {
					remoteFolderMor = remoteFolder.getMor();
				}
				
			}

	    	// If every mapping was dropped, no task starts, yet the method still returns true and
	    	// run counts the VM.
	    	if(!datastoreMors.isEmpty()) {
	    		vmwarevm.startVMotion(remoteVMwareVCenter, remoteHostMor, null, remoteFolderMor, datastoreMors);
	    		LogUtil.jobLog(logger, "Started vMotion for VM (" + name + ")");
	    		isStartedVMotion = true;
	    	}
		    return true;
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_START, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		} catch (VMwareCreateFolderException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_START, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATEFOLDER, e.getFolderName());
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		} catch (VMwareVMotionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_START, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_VMOTION, name);
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		}
		return false;
	}
	
	/**
	 * Returns the value VMware reports, or 103 when no VMware VM object is found, or 102 after a
	 * failure that marks the VM failed. monitorVMotionProgress treats 101 as complete.
	 */
	private int getVMotionProgress(VM vm) {
		
		VMwareVM vmwarevm;
		if(isVmdkVmotion()) {
			vmwarevm = vm.getVMwareVM(vc);
		} else {
			vmwarevm = vm.getMounted().getVMwareVM(vc);
		}
		
		if(vmwarevm == null) {
			return 103;
		}
		String name = vmwarevm.getName();

		try {
			return vmwarevm.getVMotionProgress();
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_PROGRESS, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		} catch (VMwareVMotionCheckDestException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_PROGRESS, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_VMOTION_CHECK_DEST, name);
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		} catch (VMwareVMotionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_VMOTION_PROGRESS, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_VMOTION, name);
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		}
		return 102;
	}
	
	/**
	 * Looks up the moved VM on the remote vCenter by the mounted UUID and instance UUID, then
	 * swaps it into the context in place of the old object. Any failure marks the VM failed.
	 */
	private void getNewVm(VM vm) {
		VM.Mounted mounted = vm.getMounted();
		VMwareVM oldvm = mounted.getVMwareVM(vc);
		String name = oldvm.getName();

    	VMwareVM newvm;
		try {
			newvm = vnajc.getRemoteVCenter().getVMwareVCenter(vc).getVMByUUId(mounted.getUuid(), mounted.getInstanceUuid());
			// The swap happens only after the lookup succeeds, so on failure the context still
			// holds the old object.
			vc.removeVMwareVM(oldvm);
	        vc.addVMwareVM(newvm);
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		} catch (VMwareObjectNotFoundException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_OBJECTNOTFOUND, name);
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		} catch (VMwareGetVMException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_LOADVMWAREDATA_VM, name, e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_GETVM, name);
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e, RecoveryJobException.Reason.RRP_FAILED));
		}

    	
	}

	/**
	 * Returns without action when there is no mounted VM or VMware object. On success the returned
	 * template object replaces the old one in the context.
	 */
	private void markVmAsTemplate(VM vm) {
		// Mark VM as template
		VM.Mounted mounted = vm.getMounted();
		if(mounted == null) {
			return;
		}
		
		VMwareVM vmwarevm = mounted.getVMwareVM(vc);
		if(vmwarevm == null) {
			return;
		}
		
		VMwareVM templateVm;
		try {
			templateVm = vmwarevm.markAsTemplate();
			vc.removeVMwareVM(vmwarevm);
	        vc.addVMwareVM(templateVm);
		} catch (VMwareCreateSessionException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVM, vmwarevm.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_CREATESESSSION, e.getVCenterName());
	    	// These failures carry no RRP_FAILED reason, unlike the other handlers in this class.
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		} catch (VMwareReconfigVMException e) {
			recoveryStepStatusMsgMgr.PostErrorMessage(true, true, e, LogMessages.ERROR_MOVEVM, vmwarevm.getName(), e.getClass().getSimpleName());
			recoveryStepStatusMsgMgr.PostBubbledUpExceptionErrorMessage(false, true, e, LogMessages.ERROR_VMWARE_RECONFIGVM, vmwarevm.getName());
	    	vnajc.setDependencyFailed(vm, new VMwareNetAppJobException(e));
		}
	}
	
	/**
	 * Polls all pending VMs and returns how many completed during this call.
	 */
	public int monitorVMotionProgress() {
		int progress = 0;
		int relocated = 0;
		
		// Each pass starts progress at 101 and lowers it to the smallest VM value below that. A
		// pass in which every VM is done, failed (102) or missing (103) ends the loop. E.g. VMs at
		// 40 and 101 give 40, so another pass runs, with the finished VM now skipped.
		while(progress < 101) {
			// Reports the previous pass's minimum, which is 0 on the first pass.
			recoveryStepStatusMsgMgr.SetStepPercentageMessage(progress);
			progress = 101;
			
			for(VM vm : vnajc.getVMs()) {
		    	if(vnajc.isDependencyFailed(vm) || vm.isRelocated()) {
		    		continue;
		    	}
	    		
	       		int vmProgress = getVMotionProgress(vm);
	       		
				if(vmProgress < progress) {
					progress = vmProgress;
				}
				
	    		String vmName = vm.getName() != null ? vm.getName() : ""; 
	    		 
	    		// get message source for multi-progress messages
	    		String Status = vnajc.getMessageSource().getMessage(XSBEnv.getLogLocale(), 
	    				LogMessages.INFO_VMOTION_VM_STATUS, new Object[] { vmName });
	    		
	    		// Marking the VM relocated makes later passes skip it. For LDIV with a remote
	    		// vCenter, the object is refreshed before template marking and postRelocate, so
	    		// both act on the moved VM.
	    		if(vmProgress == 101) { // completed
					vm.setRelocated(true);
					relocated++;

					//Get the new VM once relocated
					if(vnajc.isLDIV() && vnajc.getRemoteVCenter() != null) {
						getNewVm(vm);
					}
					
			    	if(vm.isTemplate()) {
			    		markVmAsTemplate(vm);
			    	}
			    	
					postRelocate(vm);
					recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_COMPLETE);
				} else if(vmProgress == 102) { // error status
					recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, RecoveryStepStatusMsgMgr.PERCENT_FAILED);
				} else if(vmProgress != 103) {  
					recoveryStepStatusMsgMgr.SetStepPercentageMessage(Status, vmProgress);
				}
				// The stop check and the sleep run after each VM. While any VM so far in this pass
				// is below 101, each VM adds a 5-second wait. A stop request ends only the current
				// pass.
				if(vnajc.isStopping()) {
					break;
				} else if(progress < 101) {
					// a little sleep if all vms are not finished
					try {
						Thread.sleep(VMOTION_STATUS_SLEEP * 1000);
					} catch (InterruptedException e) {}
				}	
			}
		}
		return relocated;
	}
	
	/**
	 * Called after each VM completes, after any template marking; does nothing in this class.
	 */
	public void postRelocate(VM vm) {
	}
	
	/**
	 * steps:
	 * 1. remove snapshot for each vm
	 * 2. start vMotion for all the vms
	 * 3. monitor vMotion progress
	 */
	@Override
	public void run(JobsessionContext jc, VMwareNetAppJobContext vnajc, RecoveryStatusUpdater statusUpdater) {
		// These fields must be set before any helper runs, since all of them read them.
		this.vnajc = vnajc;
		vc = VMwareContext.get(jc);
		recoveryStepStatusMsgMgr = new RecoveryStepStatusMsgMgr(vnajc.getStatusStyle(), getStepID(), statusUpdater, vnajc.getMessageSource());
		// Counts VMs whose startVMotion returned true, including skipped and no-datastore cases;
		// both end messages report it.
		int nVMs = 0;
		try {
			recoveryStepStatusMsgMgr.BeginStepStatusMessage();
	
			for(VM vm : vnajc.getVMs()) {
		    	if(vnajc.isDependencyFailed(vm) || vm.isRelocated()) {
		    		continue;
		    	}
	    		// Set before snapshot removal, so it stays set even when removal fails.
	    		vm.setReadyToRelocate(true);

		    	// remove any snapshot before attempting vmotion
		    	if(!removeSnapshots(vm)) {
		    		continue;
		    	}
		    	
		    	// start vmotion
		    	if(startVMotion(vm)) {
		    		nVMs++;
		    	}
		    	if(vnajc.isStopping()) {
		    		break;
		    	}
		    }
		    
		    // monitor vmotion (if started)
		    if(isStartedVMotion) {
		    	monitorVMotionProgress();
		    }
		    if(isPartial) {
		    	// Thrown after monitoring, so the started VMs still finish. It skips
		    	// EndStepStatusMessageWithCount, but the finally block still posts the count.
		    	throw new VMwareNetAppJobException(XSBStatus.PARTIAL, XSBStatus.PARTIAL);
		    }
		    recoveryStepStatusMsgMgr.EndStepStatusMessageWithCount(nVMs);
		}
		finally {
	    	// Runs on normal return and on any exception, including the PARTIAL one.
	    	recoveryStepStatusMsgMgr.finallyStepStatusMessageWithCount(nVMs);
	    }
	}

}
