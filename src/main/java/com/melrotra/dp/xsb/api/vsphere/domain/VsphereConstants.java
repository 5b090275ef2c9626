/*
 * Holds lower-case string values that other code can compare or store instead of repeating
 * literals. The class has no state or methods, only public static final fields.
 */
package com.melrotra.dp.xsb.api.vsphere.domain;

/**
 * Names of the vSphere entity types.
 */
public class VsphereConstants {

	public static final String VM = "vm";
	public static final String VDISK = "vdisk";
	public static final String SNAPSHOT = "snapshot";
	public static final String CONTENT = "content";
	public static final String SUBENTITY = "subentity";
	public static final String FOLDER = "folder";
	public static final String DATACENTER = "datacenter";
	public static final String HOST = "host";
	public static final String CLUSTER = "cluster";
	public static final String NETWORK = "network";
	public static final String DATASTORE = "datastore";
	public static final String DATASTORECLUSTER = "datastorecluster";
	public static final String VAPP = "vapp";
	/**
	 * Unlike the other values, this one contains a hyphen and a digit rather than a single word.
	 */
	public static final String GROUPD1 = "group-d1";
	public static final String RESOURCEPOOL = "resourcepool";

}
