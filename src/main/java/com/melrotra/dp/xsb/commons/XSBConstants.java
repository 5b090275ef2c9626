package com.melrotra.dp.xsb.commons;

/**
 * <p>
 * ****************************************************************************  
 * <b> Responsibilities:</b> <br>
 * This class contains the constants that can be used across the components
 * <p>
 * ****************************************************************************  
 */
public class XSBConstants {

    /**
     * Names used as keys for connection options, distinct from the scheme and port values below.
     */
    public static final String CONN_OPTS_NO_SSL = "NO_SSL";
    public static final String CONN_OPTS_PORT_NUMBER = "PORT_NUMBER";
    public static final String CONN_OTHER_PROPERTIES = "OTHER_PROPERTIES";
    /**
     * Used with URL_SCHEME_HTTPS when no port is given.
     */
    public static final int HTTPS_DEFAULT_PORT = 443;
    /**
     * Used with URL_SCHEME_HTTP when no port is given.
     */
    public static final int HTTP_DEFAULT_PORT = 80;
    public static final String URL_SCHEME_HTTPS = "https";
    public static final String URL_SCHEME_HTTP  = "http";
    /**
     * The trailing hyphen separates the prefix from the name, e.g. "DELETED-" + "snap1" gives
     * "DELETED-snap1".
     */
    public static final String SNAPSHOT_DELETED_PREFIX = "DELETED-";
    public static final String SNAPSHOT_RENAMED_PREFIX = "RENAMED-";
    
    /**
	 * The NODETYPE for VM Guest
	 */
	public static final String NODETYPE_VMGUEST="VMGUEST";
	/**
	 * The NODETYPE for ESX Host
	 */
	public static final String NODETYPE_ESXHOST="ESXHOST";
	/*
	 * The NODETYPE for Vmware
	 */
	public static final String NODETYPE_VMWARE="VMWARE";
	

	/**
	 * Dynamic Catalog
	 */
	
	public static final String CATALOG_APPLICATION="application";
	public static final String CATALOG_VMWARE="vmware";
	public static final String CATALOG_SYSTEM="system";
	public static final String CATALOG_RECOVERY="recovery";
	public static final String CATALOG_PURESTORAGE="purestorage";
	public static final String CATALOG_HYPERVISOR="hypervisor";
        public static final String CATALOG_STORAGE="storage";
        public static final String CATALOG_PERFORMANCE="performance";
	/**
	 * Several catalog names equal type names in ServiceProviderConstants, e.g. "hypervisor",
	 * "storage" and "event".
	 */
	public static final String CATALOG_EVENT="event";

	/**
	 *Netapp Dynamic File Protection
	 */
	
	public static final String NETAPP_FILEPROV_SNAPDIFF="snapDiff";
	/**
	 * Case-sensitive values in camel case, unlike the lowercase catalog names.
	 */
	public static final String NETAPP_FILEPROV_FILEWALK="fileWalk";

	/*
	 * SLA Policy Trigger Type
	 */
	public static final String TRIGGER = "TRIGGER";
	/**
	 * Events Reporting
	 */
	public static final String INADEQUATE_PERMISSION = "inadequatePermission";

}
