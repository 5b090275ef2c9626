/*
 * Recovery job exception subtype that adds nothing beyond its serialization version.
 */
package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.RecoveryJobException;

public class LoadSourceException extends RecoveryJobException {
	
	private static final long serialVersionUID = -5460687247650030706L;
}
