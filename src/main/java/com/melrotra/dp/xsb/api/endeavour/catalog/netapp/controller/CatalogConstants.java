/*
 * Shared string constants for the NetApp catalog: the catalog reference id, a date filter
 * property, object-type and relation names, and a log format. The controller formats and passes
 * these values, and the private constructor blocks instantiation.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.controller;

public final class CatalogConstants {
	// Private constructor...cant be instantiated
	private CatalogConstants(){};
		
	public static final String CATALOG_REFERENCE_ID = "netapp";
	public static final String DATE_FILTER_PROPERTY = "catalogTime";
	
	public static final String NETAPP_FILE_TYPE = "file";
	
	public static final String SNAPSHOT = "snapshot";
	public static final String SNAPMIRROR = "snapmirror";
	public static final String SNAPVAULT = "snapvault";
	
	public static final String SNAPSHOTS = "snapshots";
	public static final String SNAPMIRRORS = "snapmirrors";
	public static final String SNAPVAULTS = "snapvaults";
	public static final String VERSIONS = "versions";
	public static final String FILELINKS = "filelinks";
	public static final String FILELINK = "filelink";
	
	/**
	 * Takes the supported object name first and the object id second, the order the controller's
	 * String.format calls pass them.
	 */
	public static final String READ_OBJECT_ASSOCIATIONS_FORMAT = "GET read Associations: Supported object: %s objectId: %s";
}
