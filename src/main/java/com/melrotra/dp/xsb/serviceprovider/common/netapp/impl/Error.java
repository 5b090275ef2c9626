/*
 * Turns a wrapped provider exception into a numeric error code that callers can compare with the
 * constants declared here. A volume-not-found exception becomes ENOENT, a direct
 * NaAPIFailedException cause supplies its own errno, and anything else gives -1.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.exception.NetappVolumeNotFoundException;

import netapp.manage.NaAPIFailedException;

public class Error {
	public static final int ENOENT = 2;					// Volume not found

	public static final int EEXIST = 17;				// Volume with same name exists

	public static final int ESNAPSHOTDOESNOTEXIST = 13021; // Snapshot does not exist error

	public static final int EVOLUMEOFFLINE = 13042;

	public static final int EINTERNALERROR = 13114;

	public static final int EVOLUMENOTCLONE = 13170;

	public static final int EVOLOPNOTUNDERWAY = 13171;

	/**
	 * Only the immediate cause is checked, so a NaAPIFailedException nested deeper in the chain
	 * gives -1; a null argument also gives -1.
	 */
	public static int getErrno(XSBException ex) {
		if (ex != null) {
			if (ex instanceof NetappVolumeNotFoundException) {
				return ENOENT;
			}
			Throwable cause = ex.getCause();
			if (cause != null && cause instanceof NaAPIFailedException) {
				NaAPIFailedException naex = (NaAPIFailedException)cause;
				return naex.getErrno();
			}
		}
		return -1;
	}
}
