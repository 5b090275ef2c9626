/*
 * Signals that the vmdkbackup process exited abnormally. The no-argument constructor uses a fixed
 * message; the others forward a reason and an optional cause.
 */
package com.melrotra.dp.xsb.vsphereprovider.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class VsphereVMDKBackupExitAbnormallyException extends XSBException {

	

	private static final long serialVersionUID = 236384508866503579L;

	public VsphereVMDKBackupExitAbnormallyException() {
		super("vmdkbackup(.exe) backup process exits abnormally.");
	}
	
	public VsphereVMDKBackupExitAbnormallyException(String reason) {
		super(reason);
	}

	public VsphereVMDKBackupExitAbnormallyException(String reason,
			Throwable cause) {
		super(reason, cause);
	}

}
