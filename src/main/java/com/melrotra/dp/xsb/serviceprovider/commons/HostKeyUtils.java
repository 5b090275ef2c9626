/*
 * Reports trust-on-first-use as enabled unless the disabling marker file exists.
 */
package com.melrotra.dp.xsb.serviceprovider.commons;

import java.io.File;

public class HostKeyUtils {

	public static  boolean IsTrustOnFirstUseEnabled(){
		File tofuFile = new File("/data/disable-trust-on-first-use");
		return !tofuFile.exists();		
	}
}
