package com.melrotra.dp.xsb.ibmsvcprovider.exception;

/**
 * Stands in for the SAN Volume Controller storage provider library's exception (which does not
 * ship with this back end) for a volume that is not mapped to the host.
 */
public class IBMSVCHostVolumeMapNotFoundException extends Exception {

	public IBMSVCHostVolumeMapNotFoundException(String message) {
		super(message);
	}
}
