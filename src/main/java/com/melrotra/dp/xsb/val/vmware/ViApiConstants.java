package com.melrotra.dp.xsb.val.vmware;

/**
 * This class provides the constants used by the VI API's
 */
public final class ViApiConstants {
	
	/**
	 * These are vSphere managed-object type names, plus the property name "name".
	 */
	public static final String XECMD_VMHOST = "HostSystem";
	public static final String XECMD_VMGUEST = "VirtualMachine";
	public static final String XECMD_DATACENTER = "Datacenter";
	
	public static final String XE_PARAM_NAME = "name";
	/**
	 * Multiplier from kilobytes to bytes, so 4 × 1024 = 4096.
	 */
	public static final int KB_TO_BYTE = 1024;

	/**
	 * Providing a private constructor to denote that this cannot be instantiated.
	 */
	private ViApiConstants() {
		
	}

}
