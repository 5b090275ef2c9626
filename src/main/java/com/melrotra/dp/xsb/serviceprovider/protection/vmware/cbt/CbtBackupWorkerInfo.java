/*
 * Mutable holder passed to a CBT backup worker, grouping the source VM, an incoming and an
 * outgoing vSphere backup result, the target datastore handler, the job task context and flags for
 * app consistency and VADP use, plus a success flag, a backup status and a percent value. It has
 * only plain getters and setters with no validation or copying, so objects, flags and the percent
 * stay null, false or 0 until a setter runs.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.cbt;

import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.protection.common.vmware.SourceVmInfo;
import com.melrotra.dp.xsb.vsphereprovider.backup.VsphereBackupVmResult;

/**
 * Class to hold information required for the CBT Backup Worker.<br>
 */
public class CbtBackupWorkerInfo {
	
    private SourceVmInfo sourceVmInfo;
    /**
     * Holds a result handed in to the worker; kept apart from backupResultOut so the two are never
     * the same field.
     */
    private VsphereBackupVmResult backupResultIn;
    private VsphereBackupVmResult backupResultOut;
    private CbtTargetDatastoreHandler targetDatastoreHandler;
    private boolean appConsistent;
    /**
     * Defaults to false, so a worker that never calls setSuccess reads as failed.
     */
    private boolean success;
    private TaskContext taskContext;
    /**
     * Stays null until setCbtBackupStatus is called, so readers must allow for a missing status.
     */
    private CbtBackupStatus cbtBackupStatus;
    /**
     * Float progress value with no range check; it starts at 0 and takes whatever the setter
     * receives.
     */
    private float statusPercent;
    private boolean useVadpForBase;

    
    public SourceVmInfo getSourceVmInfo() {

	return sourceVmInfo;
    }

 
    public void setSourceVmInfo(SourceVmInfo sourceVmInfo) {

	this.sourceVmInfo = sourceVmInfo;
    }

    
    public VsphereBackupVmResult getBackupResultIn() {

		return backupResultIn;
	}

	
	public void setBackupResultIn(VsphereBackupVmResult backupResultIn) {

		this.backupResultIn = backupResultIn;
	}

	
	public VsphereBackupVmResult getBackupResultOut() {

		return backupResultOut;
	}

	
	public void setBackupResultOut(VsphereBackupVmResult backupResultOut) {

		this.backupResultOut = backupResultOut;
	}


    
	public boolean isSuccess() {        
	
                return success;
    }
    
    
    public void setSuccess(boolean success) {
        
                this.success = success;
    }
    
    
    public TaskContext getTaskContext() {
        
                return taskContext;
    }
    
    
    public void setTaskContext(TaskContext taskContext) {
    
                this.taskContext = taskContext;
	}


	public CbtTargetDatastoreHandler getTargetDatastoreHandler() {

		return targetDatastoreHandler;
	}


	public void setTargetDatastoreHandler(
	        CbtTargetDatastoreHandler targetDatastoreHandler) {

	    this.targetDatastoreHandler = targetDatastoreHandler;
	}

	
	public boolean isAppConsistent() {

		return appConsistent;
	}


	public void setAppConsistent(boolean isAppConsistent) {

		appConsistent = isAppConsistent;
	}


    public CbtBackupStatus getCbtBackupStatus() {
        return cbtBackupStatus;
    }


    public void setCbtBackupStatus(CbtBackupStatus cbtBackupStatus) {
        this.cbtBackupStatus = cbtBackupStatus;
    }


    public float getStatusPercent() {
        return statusPercent;
    }


    public void setStatusPercent(float statusPercent) {
        this.statusPercent = statusPercent;
    }


    /**
     * Returns the flag stored by setUseVadpForBase, false until set; callers must use this exact
     * method name.
     */
    public boolean getUuseVadpForBase() {
        return useVadpForBase;
    }


    public void setUseVadpForBase(boolean useVadpForBase) {
        this.useVadpForBase = useVadpForBase;
    }

}
