/*
 * Collects the string names of resource types and request parameter keys, grouped by comments into
 * monitor, database, vmware, storage, network, RBAC, SLA and event sections. Every member is a
 * public static final String with a literal value, so the class holds no state. Each value is a
 * compile-time constant copied into the code that reads it, so changing a value means recompiling
 * those callers too. Values are matched as exact strings, so their case matters.
 */
package com.melrotra.dp.xsb.commons;

public class ServiceProviderConstants {
	/**
	 * monitor
	 */
	public static final String AGGREGATE = "aggregate";
	public static final String NODE = "node";
	public static final String SNAPSHOT = "snapshot";
	public static final String LUN = "lun";
	public static final String VOLUME = "volume";
	public static final String BACKUPMETADATA = "backupmetadata";
	public static final String SNAPMIRROR = "snapmirror";
	public static final String QTREE = "qtree";
	public static final String CIFS = "cifs";
	public static final String VFILER = "vfiler";
	public static final String VSERVER = "vserver";
	public static final String NFSEXPORT = "nfsexport";
	public static final String PROTOCOL = "protocol";
	public static final String POLICY = "policy";
        public static final String QUOTA = "quota";
	/**
 	* database
 	*/
	public static final String DB_INSTANCE="instance";
	public static final String DB_DATABASE ="database";
	
	/**
	 * vmware
	 */
	public static final String VSPHERE = "vsphere";
	public static final String ESXHOST = "esxhost";
	public static final String VM = "vm";
	public static final String VMAPPLIANCE = "vmappliance";
	public static final String ESXLUN = "esxlun";
	public static final String DATASTORE = "datastore";
        public static final String VDISK = "vdisk";
	public static final String VSNAPSHOT = "vsnapshot";
	public static final String FILE="file";
	public static final String FILEPOLICY="filepolicy";
	public static final String FILESNAPSHOTSCREATED="filesnapshotscreated";
	public static final String VAPP = "vapp" ;
    public static final String FOLDER = "folder";
    public static final String DATACENTER = "datacenter";
	public static final String VNIC = "vnic";
	public static final String PORTIP = "portip";
	
	/**
	 * storage
	 */
	
	public static final String HOST = "host";
	public static final String HOSTCONTAINER = "hostcontainer";
	public static final String MDISKGROUP = "mdiskgroup";
	public static final String MDISK = "mdisk";
	public static final String FLASHCOPY = "flashcopy";
	public static final String MIRROR = "mirror";
	public static final String IOGROUP = "iogroup";
	public static final String NODECANISTER = "nodecanister";
	public static final String HOSTIPPORT = "hostipport";
	public static final String POOL = "pool";
	public static final String STORAGERESOURCE = "storageresource";
	public static final String FILESYSTEM = "filesystem";
	public static final String STORAGERESOURCEREPLICATION = "storageresourcereplication";
	public static final String CIFSSHARE = "cifsshare";
	public static final String NASSERVER = "nasserver";
	public static final String NFSSHARE = "nfsshare";
	public static final String PORT = "port";
	public static final String HOSTGROUP = "hostgroup";
	public static final String PROTECTIONGROUP = "protectiongroup";
	public static final String PROTECTIONGROUPSNAPSHOT = "protectiongroupsnapshot";
	public static final String CLUSTER = "cluster";
		public static final String REMOTETARGET = "remotetarget";
	public static final String SYSTEMINFO = "systeminfo";
	public static final String HOSTVOLUME = "hostvolume";
	public static final String HOSTGROUPVOLUME = "hostgroupvolume";
	public static final String REMOTEARRAY = "remotearray";
    public static final String CONSISTENCYGROUP = "consistencygroup";
    public static final String CONSISTENCYGROUPSNAPSHOT = "consistencygroupsnapshot";
    
    /*
     * Storage provider
     */
    public static final String MANAGEMENTSERVER = "managementserver";
    /*
     * Vmware
     */
    
    public static final String HYPERVISORKEY="hypervisorKey";
    /**
     * Unlike the lowercase type names around it, this value and HYPERVISORKEY above are camel
     * case, so an equals check against a lowercased string fails for them.
     */
    public static final String NATIVEOBJECT="nativeObject";
    
    /*
     * Network 
     */
    public static final String NETWORK="network";
    
    /*
     * Storage
     */
    public static final String SCSIDISK="scsidisk";
    public static final String VMCONFIGINFO="vmconfiginfo";
    public static final String VMGROUP = "vmgroup";
    /**
     * STORAGE holds the same "storage" text as XSBConstants.CATALOG_STORAGE, and HYPERVISOR the
     * same text as CATALOG_HYPERVISOR, so values from the two classes compare equal.
     */
    public static final String STORAGE = "storage";
    /**
     * SERVER and APPSERVER further down both hold "server", so the two are interchangeable
     * wherever the value is compared.
     */
    public static final String SERVER = "server";
    public static final String HYPERVISOR = "hypervisor";
    
    public static final String NETINTERFACE="netinterface";
    public static final String GROUP="group";
    public static final String USERSESSIONID="userSessionId";
    public static final String TAG = "tag";
    public static final String TAGCATEGORY = "tagcategory";
    public static final String VMSNAPSHOT = "vmsnapshot";
	/**
	 * The value is "parentPk", not "parentKey"; anything that reads or writes this key by its
	 * literal text must use the value as written.
	 */
	public static final String PARENTKEY = "parentPk";   
	public static final String PROVIDERNODEID = "providerNodeId";
	public static final String PRIMARYKEY = "pk";
	public static final String INSTANCE = "instance";
	public static final String DATABASE = "database";
	public static final String DISK = "disk";
	public static final String APPSERVER = "server";

	public static final String DATABASEGROUP = "databasegroup";
	/**
	 * The value is "hostVm", in camel case, unlike the all-lowercase "hypervisorvm" below it.
	 */
	public static final String HOST_AND_VM = "hostVm";
	public static final String HYPERVISORVM = "hypervisorvm";
	
	 /*
    * RBAC
    */
	public static final String RBACID_PARAM_KEY= "rbacIdType";
	/**
	 * Unlike the other values, this one starts with a capital letter ("DoNotCheckService"), so it
	 * has to be matched with that exact case.
	 */
	public static final String DONOTCHECKSERVICE= "DoNotCheckService";

	 /*
    * Database SLA's
    */
	public static final String DATABASEFOLDER= "databasefolder";
	public static final String DATABASELABEL= "databaselabel";



    /*
    * Recover->Volumes folders
    */
    public static final String STORAGECLASS= "storageclass";
    
    /*
     * For performance folder resource summaries
     */
    public static final String RESOURCE_SUMMARY= "resourceSummary";
 
    /*
     * For Event Reporting
     */
    public static final String EVENT = "event";	  
    
    /**
     * EVENT and ATTACHMENT sit under the event-reporting heading; EVENT's value is the same as
     * XSBConstants.CATALOG_EVENT.
     */
    public static final String ATTACHMENT = "attachment";	  

} //end of ServiceProviderConstants.java
