package com.melrotra.dp.xsb.commons.policy;

/**
 * This class contains some possible and abstract status of XSB policy workflow
 * 
 */
public enum XSBStatus {
	UNKNOWN,
	
	/** policy execution status */
	ACTIVE, INVACTIVE,
    /** policy Detailed Status */
    WAITING, 
    RUNNING, 
    FAILED,
    STOPPING, 
    STOPPED, 
    PAUSING, 
    PAUSED,
    RESTARTING,
    PENDING("RESOURCE ACTIVE"), 
    COMPLETED, 
	PARTIAL, 
	SKIPPED,
	RESTART,
	RESTARTED,

    ABORTING, ABORTED, IDLE, SUSPENDING, SUSPENDED, HELD, RESUMING, ABANDONED,
    CANCELLING, CANCELLED
    ;
    
    private String displayName = null;

    XSBStatus() {
        displayName = this.name();
    }
    
    XSBStatus(String name) {
        displayName = name;
    }
    
    @Override
    public String toString() {
        return displayName;
    }
}
