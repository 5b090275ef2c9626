/*
 * Signals that the vmdkbackup process could not be launched; every constructor starts the message
 * with st_msg and appends any reason after a space.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVMDKBackupLaunchException extends XSBException {

	

	private static final long serialVersionUID = 236384508866503579L;
	
	private static String st_msg = "vmdkbackup backup process could not be launched."; //$NON-NLS-1$

	public VsphereVMDKBackupLaunchException() {
		super(st_msg);
	}
	
	public VsphereVMDKBackupLaunchException(Throwable cause) {
		// If the cause has no message, only st_msg is used, so no trailing " null" appears;
		// otherwise the cause's message follows after a space.
		super(cause.getMessage()!=null? (st_msg + " " + cause.getMessage()) : st_msg, cause);
	}
	
	public VsphereVMDKBackupLaunchException(String reason) {
		super(st_msg + " " + reason);
	}

	public VsphereVMDKBackupLaunchException(String reason,
			Throwable cause) {
		super(st_msg + " " + reason, cause);
	}
	


}
