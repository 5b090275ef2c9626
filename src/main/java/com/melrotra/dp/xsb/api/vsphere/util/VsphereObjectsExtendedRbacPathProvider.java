/*
 * Builds RBAC path strings for vSphere datacenters, folders, content items, VMs, vApps, datastores
 * and hosts. Each object's slash-separated path to root is rewritten into RBAC notation and placed
 * into a MessageFormat template. Every template starts with the vSphere's RBAC path from the
 * VsphereRbac, then "/vfld:" plus the unique id from the VsphereStore plus ".group-d1", and ends
 * with a type prefix and the object id. The public entry points send single-segment paths to
 * per-type builders and longer paths to constructPathForMultiLevelVSphereObjects. Both
 * collaborators must be set through the setters before any path is built, and any input that
 * cannot be classified yields Constants.UNKNOWN.
 */
package com.melrotra.dp.xsb.api.vsphere.util;

import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereStore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereContent;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastore;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereFolder;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereHost;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVm;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsphereObjectsExtendedRbacPathProvider {

	private static final Logger logger =LoggerFactory.getLogger(VsphereObjectsExtendedRbacPathProvider.class);
	
	/**
	 * Supplies the unique id that fills template slot {1}. It must be set before any path call
	 * except a root folder, which reads only rbac.
	 */
	private VsphereStore vsphereStore;
	/**
	 * Supplies the leading RBAC path of the vSphere, template slot {0}, for every path built here.
	 */
	private VsphereRbac rbac;
	private static final String FORWARD_SLASH ="/";
	private static final String VSPHERE_FOLDER = "folder";
	private static final String VSPHERE_FOLDER_RBAC_NOTATION = "vfld:";
	private static final String VSPHERE_DATACENTER = "datacenter";
	private static final String VSPHERE_DATCENTER_RBAC_NOTATION = "vdc:";
	private static final String VSPHERE_VIRTUALAPP ="vapp";
	private static final String VSPHERE_VIRTUALAPP_RBAC_NOTATION = "vapp:"; 
	private static final String VSPHERE_CLUSTER = "cluster";
	private static final String VSPHERE_CLUSTER_RBAC_NOTATION = "vcluster:";
	private static final String VSPHERE_HOST = "host";
	private static final String VSPHERE_HOST_RBAC_NOTATION = "vhost:";
	private static final String VSPHERE_RESOURCEPOOL = "resourcepool";
	private static final String VSPHERE_RESOURCEPOOL_RBAC_NOTATION = "vrespool:";
	private static final String VSPHERE_DATASTORECLUSTER = "datastorecluster";
	/**
	 * A datastore cluster takes the same vfld: prefix as a folder.
	 */
	private static final String VSPHERE_DATASTORECLUSTER_RBAC_NOTATION = "vfld:";
	
	/**
	 * These type strings are compared exactly, case included, with VsphereContent.getType().
	 */
	private static final String VSPHERECONTENT_DATACENTER_TYPE = "Datacenter";
	private static final String VSPHERECONTENT_FOLDER_TYPE = "Folder";
	private static final String VSPHERECONTENT_VM_TYPE = "VirtualMachine";
	private static final String VSPHERECONTENT_VIRTUALAPP_TYPE = "VirtualApp";
	private static final String VSPHERECONTENT_DATASTORE_TYPE = "Datastore";
	private static final String VSPHERECONTENT_CLUSTERCOMPUTERESOURCE_TYPE = "ClusterComputeResource";
	private static final String VSPHERECONTENT_HOSTSYSTEM_TYPE = "HostSystem";
	private static final String VSPHERECONTENT_COMPUTERESOURCE_TYPE = "ComputeResource";
	private static final String VSPHERECONTENT_STORAGEPOD_TYPE = "StoragePod";
	private static final String VSPHERECONTENT_NETWORK_TYPE = "Network";
	private static final String VSPHERECONTENT_RESOURCEPOOL_TYPE = "ResourcePool";
	
	/**
	 * Mirrors the content type strings so that the string switches can be turned into an enum
	 * switch that picks a template.
	 */
	private enum VContentType  {VSPHERECONTENT_DATACENTER_TYPE,
								VSPHERECONTENT_FOLDER_TYPE,
								VSPHERECONTENT_VM_TYPE,
								VSPHERECONTENT_VIRTUALAPP_TYPE,
								VSPHERECONTENT_DATASTORE_TYPE,
								VSPHERECONTENT_CLUSTERCOMPUTERESOURCE_TYPE,
								VSPHERECONTENT_HOSTSYSTEM_TYPE,
								VSPHERECONTENT_COMPUTERESOURCE_TYPE,
								VSPHERECONTENT_STORAGEPOD_TYPE,
								VSPHERECONTENT_NETWORK_TYPE,
								VSPHERECONTENT_RESOURCEPOOL_TYPE
								};
	
	/**
	 * Used with matches(), so the whole string must fit. An example is
	 * "vsphere:12/folder:abc.group-d1", which captures vsphereId "12". The dot before group-d1 is
	 * unescaped and accepts any character.
	 */
	private static final Pattern datacenterUnderVspherePattern = Pattern
			.compile("vsphere:(?<vsphereId>\\d+)\\/folder:\\S+.group-d1");
	
	/**
	 * Slots are {0} the RBAC path, {1} the store's unique id, and {2} the datacenter id.
	 */
	private static final String datacenterUnderVspherePathFormat = "{0}/vfld:{1}.group-d1/vdc:{2}";


	/**
	 * Needs at least one "/folder:..." segment after the group-d1 segment, and everything from
	 * there to the end becomes folderList.
	 */
	private static final Pattern datacenterUnderFolderPattern = Pattern.compile("vsphere:(?<vsphereId>\\d+)\\/folder:\\S+.group-d1\\/(?<folderList>folder:\\S+)");
	
	private static final String datacenterUnderFolderPathFormat = "{0}/vfld:{1}.group-d1/{2}/vdc:{3}";
	
	/**
	 * In the four-slot templates below, {2} is the converted intermediate path and {3} is the
	 * object id. The single-level and multi-level templates for a given type have the same layout.
	 */
	private static final String folderDirectlyUnderVspherePathFormat = "{0}/vfld:{1}.group-d1/vfld:{2}";
	
	private static final String folderUnderVsphereAndFolderPathFormat = "{0}/vfld:{1}.group-d1/{2}/vfld:{3}";
	
	/**
	 * A root folder path skips the unique-id segment and is just the RBAC path plus "/vfld:" and
	 * the folder id.
	 */
	private static final String folderRootFormat = "{0}/vfld:{1}";
	
	private static final String datacenterContentDirectlyUnderVspherePathFormat = "{0}/vfld:{1}.group-d1/vdc:{2}";
	
	private static final String datacenterUnderFolderForContentPathFormat = "{0}/vfld:{1}.group-d1/{2}/vdc:{3}";
	
	private static final String vmUnderDatacenterPathFormat = "{0}/vfld:{1}.group-d1/{2}/vm:{3}";
	
	private static final String virtualappUnderDatacenterPathFormat = "{0}/vfld:{1}.group-d1/{2}/vapp:{3}";
	
	private static final String multilevelPathFormatVM = "{0}/vfld:{1}.group-d1/{2}/vm:{3}";
	private static final String multilevelPathFormatFolder = "{0}/vfld:{1}.group-d1/{2}/vfld:{3}";
	private static final String multilevelPathFormatDatacenter = "{0}/vfld:{1}.group-d1/{2}/vdc:{3}";
	private static final String multilevelPathFormatVirtualApp = "{0}/vfld:{1}.group-d1/{2}/vapp:{3}";
	private static final String multilevelPathFormatDatastore = "{0}/vfld:{1}.group-d1/{2}/vds:{3}";
	private static final String multilevelPathFormatDatastoreCluster = "{0}/vfld:{1}.group-d1/{2}/vfld:{3}";
	private static final String multilevelPathFormatCluster = "{0}/vfld:{1}.group-d1/{2}/vcluster:{3}";
	private static final String multilevelPathFormatResourcePool = "{0}/vfld:{1}.group-d1/{2}/vrespool:{3}";
	private static final String multilevelPathFormatHost = "{0}/vfld:{1}.group-d1/{2}/vhost:{3}";
	
	private static final String datastorePathFormat = "{0}/vfld:{1}.group-d1/{2}/vds:{3}";
	
	private static final String clusterPathFormat = "{0}/vfld:{1}.group-d1/{2}/vcluster:{3}";
	
	private static final String resourcePoolPathFormat = "{0}/vfld:{1}.group-d1/{2}/vrespool:{3}";
	
	private static final String hostPathFormat = "{0}/vfld:{1}.group-d1/{2}/vhost:{3}";
	
	/**
	 * The id of the vSphere is taken from the matched path, not passed in. Example:
	 * "vsphere:12/folder:abc.group-d1/folder:group-v5" with datacenterId "datacenter-2" fails the
	 * first pattern and matches the second. That gives folderList "folder:group-v5" and a result
	 * of rbac/vfld:uid.group-d1/vfld:group-v5/vdc:datacenter-2.
	 */
	public String getVsphereDatacenterPath(String datacenterId,String datacenterPathFromVsphere){
		Matcher datacenterUnderVsphere=null;
		Matcher datacenterUnderFolder=null;
		String vsphereId=null;
		String folderList=null;
		
		 // The direct-under-vSphere pattern is tried first, and the folder pattern only after it
		 // fails.
		 datacenterUnderVsphere = datacenterUnderVspherePattern
				.matcher(datacenterPathFromVsphere);
		if(datacenterUnderVsphere.matches()){
			vsphereId=datacenterUnderVsphere.group("vsphereId");
			return constructVsphereObjectPath(vsphereId,datacenterId);
		}
		
		datacenterUnderFolder = datacenterUnderFolderPattern
				.matcher(datacenterPathFromVsphere);
		if(datacenterUnderFolder.matches()){
			vsphereId=datacenterUnderFolder.group("vsphereId");
			folderList=datacenterUnderFolder.group("folderList");
			return constructVsphereObjectPath(vsphereId,datacenterId,folderList);
		}
		logger.info("VsphereObjectsExtendedRbacPathProvider: getVsphereDatacenterPath: datacenterPathFromVsphere does not match patterns, path " + datacenterPathFromVsphere);
		// A path matching neither pattern is logged and reported as UNKNOWN rather than raising an
		// error.
		return Constants.UNKNOWN;
	}

	/**
	 * Sends folders and VsphereContent to their own resolvers; any other object class is logged
	 * and yields UNKNOWN.
	 */
	public String getVsphereFolderAndContentPath(String vsphereId,Object vsphereObject){

		if(vsphereObject instanceof VsphereFolder)
		{
			VsphereFolder vsphereFolder = (VsphereFolder)vsphereObject;
			return getVsphereFolderPath(vsphereId, vsphereFolder);
		}
		else if(vsphereObject instanceof VsphereContent)
		{
			VsphereContent vsphereContent = (VsphereContent)vsphereObject;
			return getVsphereContentPath( vsphereId, vsphereContent);
		}
		logger.info("VsphereObjectsExtendedRbacPathProvider: getVsphereFolderAndContentPath: unknown object " + vsphereObject.getClass().getName());
		return Constants.UNKNOWN;

	}

	/**
	 * An empty or null path to root is resolved only for Datacenter and Folder content, which are
	 * placed directly under the vSphere. Any other content then returns UNKNOWN, and a non-empty
	 * path goes to the general path processor.
	 */
	private String getVsphereContentPath(String vsphereId, VsphereContent vsphereContent){
		String pathFromVsphere = null;
		String contentId = null;
		contentId = vsphereContent.getId();
		pathFromVsphere = vsphereContent.getRbacPathToRoot();
		if(isNullOrEmpty(pathFromVsphere))
		{
			/*If path to root is empty, only a datacenter or folder directly under vsphere is handled*/
			if(vsphereContent.getType().contentEquals(VSPHERECONTENT_DATACENTER_TYPE))
				return constructPathDatacenterVsphereContent(vsphereId, contentId);
			else if(vsphereContent.getType().contentEquals(VSPHERECONTENT_FOLDER_TYPE))
				return constructPathForFolderUnderVsphere(vsphereId, contentId);
			logger.info("VsphereObjectsExtendedRbacPathProvider: getVsphereContentPath: unknown vsphereContent type " +  vsphereContent.getType());
			return Constants.UNKNOWN;
		}
		else{
			return newProcessPathFromVsphere(pathFromVsphere,vsphereId,contentId,vsphereContent);
		}
	}
	/**
	 * Root folders are tested first because they use the short template without the unique id. A
	 * non-root folder whose path is null or empty is placed directly under the vSphere.
	 */
	private String getVsphereFolderPath(String vsphereId, VsphereFolder vsphereFolder){
		String pathFromVsphere=null;
		String folderId = null;
		if(isRootFolder(vsphereFolder))
			return constructVsphereRootFolder(vsphereId,vsphereFolder);

		folderId = vsphereFolder.getId();
		pathFromVsphere = vsphereFolder.getRbacPathToRoot();
		if(isNullOrEmpty(pathFromVsphere))
			return constructPathForFolderUnderVsphere(vsphereId,folderId);
		else
			return newProcessPathFromVsphere(pathFromVsphere, vsphereId, folderId,vsphereFolder);

	}

	/**
	 * Unlike folders and content, a VM has no top-level fallback. A null, empty or UNKNOWN path to
	 * root gives UNKNOWN.
	 */
	public String getVsphereVmPath(String vsphereId, VsphereVm vsphereVm){
		String pathFromVsphere=null;
		String vmId  = null;
		vmId = vsphereVm.getId();
		pathFromVsphere = vsphereVm.getRbacPathToRoot();
		if(isNotValue(pathFromVsphere))
		{
			return Constants.UNKNOWN;
		}
		else
			return newProcessPathFromVsphere(pathFromVsphere, vsphereId, vmId,vsphereVm);
	}
	
	/**
	 * Follows the same rule as the VM path: an unusable path to root gives UNKNOWN, and any other
	 * path goes to the general processor.
	 */
	public String getVsphereVappPath(String vsphereId, VsphereVapp vsphereVapp){
		String pathFromVsphere=null;
		String vappId  = null;
		vappId = vsphereVapp.getId();
		pathFromVsphere = vsphereVapp.getRbacPathToRoot();
		if(isNotValue(pathFromVsphere))
		{
			return Constants.UNKNOWN;
		}
		else
			return newProcessPathFromVsphere(pathFromVsphere, vsphereId, vappId,vsphereVapp);
	}
	
	/**
	 * A datastore with a null, empty or UNKNOWN path to root has no position to build from, so
	 * UNKNOWN is returned.
	 */
	public String getVsphereDatastorePath(String vsphereId, VsphereDatastore vsphereDatastore){
		String pathFromVsphere=null;
		String datastoreId  = null;
		datastoreId =  vsphereDatastore.getId();
		pathFromVsphere = vsphereDatastore.getRbacPathToRoot();
		if(isNotValue(pathFromVsphere))
		{
			return Constants.UNKNOWN;
		}
		else
			return newProcessPathFromVsphere(pathFromVsphere, vsphereId, datastoreId,vsphereDatastore);
	}
	
	/**
	 * Host paths follow the same rule as VMs, vApps and datastores.
	 */
	public String getVsphereHostPath(String vsphereId, VsphereHost vsphereHost){
		String pathFromVsphere=null;
		String hostId  = vsphereHost.getId();
		pathFromVsphere = vsphereHost.getRbacPathToRoot();
		if(isNotValue(pathFromVsphere))
		{
			return Constants.UNKNOWN;
		}
		else
			return newProcessPathFromVsphere(pathFromVsphere, vsphereId, hostId,vsphereHost);
	}
	
	/*
	 
	 Will construct path Type as below  -
	 folder :------   vfld:folderId
	 datacenter :------------  vdc:datacenterId
	 vapp :------------------  vapp:appId
	 cluster :------------   vcluster:clusterID
	 host :-----------   vhost:hostID
	 resourcepool :-----------   vrespool:resourcePoolID
	 datastorecluster :----------------vfld:datastoreClusterID
	 */
	
	
	private String constructPathForVsphereObject(String objArray) {
		// Converts one "type:id" path segment into its RBAC form. Example: "folder:group-v3"
		// becomes "vfld:group-v3" and "cluster:domain-c7" becomes "vcluster:domain-c7". Matching
		// is by prefix, so "hostsystem:host-9" becomes "vhost:host-9", while types with no listed
		// prefix, such as vm or datastore, yield UNKNOWN.
		StringBuffer rbacString =  new StringBuffer();
		// The segment must split into exactly two parts, so an id that itself contains a colon
		// does not fit.
		String [] objType = objArray.split(":");
		String vSphereObjectType =null;
		if(objType.length==2)
		{
			if(objType[0].startsWith(VSPHERE_FOLDER))
				vSphereObjectType = VSPHERE_FOLDER;
			else if(objType[0].startsWith(VSPHERE_DATACENTER))
				vSphereObjectType = VSPHERE_DATACENTER;
			else if(objType[0].startsWith(VSPHERE_VIRTUALAPP))
				vSphereObjectType = VSPHERE_VIRTUALAPP;
			else if(objType[0].startsWith(VSPHERE_CLUSTER))
				vSphereObjectType = VSPHERE_CLUSTER;
			else if(objType[0].startsWith(VSPHERE_HOST))
				vSphereObjectType = VSPHERE_HOST;
			else if(objType[0].startsWith(VSPHERE_DATASTORECLUSTER))
				vSphereObjectType = VSPHERE_DATASTORECLUSTER;
			else if(objType[0].startsWith(VSPHERE_RESOURCEPOOL))
				vSphereObjectType = VSPHERE_RESOURCEPOOL;
			else
				vSphereObjectType = Constants.UNKNOWN;
		}
		// The type variable holds one of the plain type names or UNKNOWN. UNKNOWN matches no case
		// and reaches the final return.
		switch (vSphereObjectType) {
			case VSPHERE_FOLDER:
				return rbacString.append(VSPHERE_FOLDER_RBAC_NOTATION+objType[1]).toString();
			case VSPHERE_DATACENTER:
				return rbacString.append(VSPHERE_DATCENTER_RBAC_NOTATION+objType[1]).toString();
			case VSPHERE_VIRTUALAPP:
				return rbacString.append(VSPHERE_VIRTUALAPP_RBAC_NOTATION+objType[1]).toString();
			case VSPHERE_CLUSTER:
				return rbacString.append(VSPHERE_CLUSTER_RBAC_NOTATION+objType[1]).toString();
			case VSPHERE_HOST:
				return rbacString.append(VSPHERE_HOST_RBAC_NOTATION+objType[1]).toString();
			case VSPHERE_DATASTORECLUSTER:
				return rbacString.append(VSPHERE_DATASTORECLUSTER_RBAC_NOTATION+objType[1]).toString();
			case VSPHERE_RESOURCEPOOL:
				return rbacString.append(VSPHERE_RESOURCEPOOL_RBAC_NOTATION+objType[1]).toString();
		}
		return Constants.UNKNOWN;
		
	}

	/**
	 * Rewrites the path to root and picks a template from the object's class, or from its type
	 * string when the object is VsphereContent. A one-segment path uses the single-level builders,
	 * and a longer path is converted segment by segment and handed to the multi-level builder.
	 */
	private String newProcessPathFromVsphere(String pathFromVsphere,String vsphereId,String vObjectId,Object vsphereObject){
		StringBuffer rbacString = new StringBuffer();
		VContentType  contentType=null;
		// The slash is escaped because split takes a regex. A path with no slash comes back as a
		// one-element array holding the whole string.
		String arrayOfPathFromVpshere[] = pathFromVsphere.split("\\"+FORWARD_SLASH);
		if(arrayOfPathFromVpshere.length==1) // single level path
		{
				
				if(vsphereObject instanceof VsphereFolder)
				{
					
					// A folder with one parent segment uses the template that ends in vfld:.
					return constructPathForFolderUnderVsphere(vsphereId,constructPathForVsphereObject(arrayOfPathFromVpshere[0]),vObjectId);
				}
				else if(vsphereObject instanceof  VsphereContent)
				{
					// Content is classified by its type string rather than its Java class, so
					// content of the same class can land in different templates.
					String vSphereContentType = ((VsphereContent)vsphereObject).getType();
					switch (vSphereContentType) {
						case VSPHERECONTENT_DATACENTER_TYPE:
							contentType= VContentType.VSPHERECONTENT_DATACENTER_TYPE ; 
							break;
						case VSPHERECONTENT_FOLDER_TYPE:
							contentType= VContentType.VSPHERECONTENT_FOLDER_TYPE ; 
							break;
						case VSPHERECONTENT_VM_TYPE:
							contentType= VContentType.VSPHERECONTENT_VM_TYPE ; 
							break;
						case VSPHERECONTENT_VIRTUALAPP_TYPE:
							contentType= VContentType.VSPHERECONTENT_VIRTUALAPP_TYPE ; 
							break;
						case VSPHERECONTENT_DATASTORE_TYPE:
							contentType= VContentType.VSPHERECONTENT_DATASTORE_TYPE ; 
							break;
						case VSPHERECONTENT_CLUSTERCOMPUTERESOURCE_TYPE:
							contentType= VContentType.VSPHERECONTENT_CLUSTERCOMPUTERESOURCE_TYPE ; 
							break;
						case VSPHERECONTENT_HOSTSYSTEM_TYPE:
							contentType= VContentType.VSPHERECONTENT_HOSTSYSTEM_TYPE ; 
							break;
						case VSPHERECONTENT_COMPUTERESOURCE_TYPE:
							contentType= VContentType.VSPHERECONTENT_COMPUTERESOURCE_TYPE ; 
							break;
						case VSPHERECONTENT_STORAGEPOD_TYPE:
							contentType= VContentType.VSPHERECONTENT_STORAGEPOD_TYPE ; 
							break;
						case VSPHERECONTENT_NETWORK_TYPE:
							contentType= VContentType.VSPHERECONTENT_NETWORK_TYPE ; 
							break;
						case VSPHERECONTENT_RESOURCEPOOL_TYPE:
							contentType= VContentType.VSPHERECONTENT_RESOURCEPOOL_TYPE ; 
							break;
					}
					
					// contentType stays null for any type string not listed above, and such content
					// then gets UNKNOWN. Type names must match exactly, case included.
					if (contentType == null)
						return Constants.UNKNOWN;
					switch (contentType) {
					case VSPHERECONTENT_DATACENTER_TYPE:
						return constructPathForDatacenterUnderVsphereForContent(vsphereId,constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					case VSPHERECONTENT_FOLDER_TYPE:
						return constructPathForFolderUnderVsphere(vsphereId, constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					case VSPHERECONTENT_VM_TYPE:
						return constructPathForVmUnderDatacenter(vsphereId,constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					case VSPHERECONTENT_VIRTUALAPP_TYPE:
						return constructPathForVirtualAppUnderDatacenter(vsphereId,constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					case VSPHERECONTENT_DATASTORE_TYPE:
						return constructPathForDatastore(vsphereId,constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					case VSPHERECONTENT_CLUSTERCOMPUTERESOURCE_TYPE:
						return constructPathForClusterComputeResource(vsphereId, constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					case VSPHERECONTENT_HOSTSYSTEM_TYPE:
						return constructPathForHost(vsphereId, constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					// A ComputeResource uses the host template and ends in vhost:, just as a
					// HostSystem does.
					case VSPHERECONTENT_COMPUTERESOURCE_TYPE:
						return constructPathForHost(vsphereId, constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					// StoragePod content ends in vfld:, the datastore-cluster prefix, as in the
					// multi-level form.
					case VSPHERECONTENT_STORAGEPOD_TYPE:
						return constructPathForFolderUnderVsphere(vsphereId, constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					// Network content uses the datacenter template, so its id follows vdc:.
					case VSPHERECONTENT_NETWORK_TYPE:
						return constructPathForDatacenterUnderVsphereForContent(vsphereId,constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					case VSPHERECONTENT_RESOURCEPOOL_TYPE:
						return constructPathForResourcePoolUnderVsphereForContent(vsphereId, constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					}
				}
				else{
					// Non-content objects are dispatched by class here. Any class not listed,
					// VsphereDatacenter included, falls through to UNKNOWN.
					if(vsphereObject instanceof  VsphereVm){
						return constructPathForVmUnderDatacenter(vsphereId,constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					}
					else if(vsphereObject instanceof  VsphereDatastore){
						return constructPathForDatastore(vsphereId, constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					}
					else if(vsphereObject instanceof  VsphereVapp){
						return constructPathForVirtualAppUnderDatacenter(vsphereId,constructPathForVsphereObject(arrayOfPathFromVpshere[0]), vObjectId);
					}
					else if(vsphereObject instanceof  VsphereHost){
						return constructPathForHost(vsphereId, constructPathForVsphereObject(arrayOfPathFromVpshere[0]),vObjectId);
					}
				}
				
				return Constants.UNKNOWN;
		}
		else  //multilevel object
		{
			
			// Example: "datacenter:datacenter-2/folder:group-v3" becomes
			// "vdc:datacenter-2/vfld:group-v3". The slash is added only between segments, so there
			// is no trailing slash before the template adds its own.
			for(int i=0;i<=arrayOfPathFromVpshere.length-1;i++)
				{
					rbacString.append(constructPathForVsphereObject(arrayOfPathFromVpshere[i]));
					if (i<arrayOfPathFromVpshere.length-1)
						rbacString.append(FORWARD_SLASH);
				}
			return constructPathForMultiLevelVSphereObjects(vsphereId,rbacString.toString(), vObjectId,vsphereObject);
		}
		
	}
	/**
	 * Treats a folder as the root only when it has no parent id, its path to root is null rather
	 * than empty, and its type equals "Folder" ignoring case. An empty path therefore takes the
	 * folder-under-vSphere route instead.
	 */
	private static boolean isRootFolder(VsphereFolder vsphereFolder){

		String parentFolderId = vsphereFolder.getParentFolderId();
		String pathToRoot = vsphereFolder.getRbacPathToRoot();
		String type = vsphereFolder.getType();
		if (parentFolderId == null && pathToRoot == null && type .equalsIgnoreCase("Folder"))
		{
			return true;
		}
		return false;

	}

	/**
	 * Builds the path for a datacenter directly under the vSphere, using the store's unique id for
	 * the group-d1 segment.
	 */
	private String constructVsphereObjectPath(String vsphereId,
			String vsphereDatacenterId) {
	return MessageFormat.format(datacenterUnderVspherePathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				vsphereDatacenterId);
	}

	/**
	 * Every "folder:" in folderList becomes "vfld:" through a regex replace. Example:
	 * "folder:group-v5/folder:group-v9" becomes "vfld:group-v5/vfld:group-v9".
	 */
	private String constructVsphereObjectPath(String vsphereId,
			String vsphereDatacenterId, String folderList) {
		return MessageFormat.format(datacenterUnderFolderPathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				folderList.replaceAll(VSPHERE_FOLDER+":",VSPHERE_FOLDER_RBAC_NOTATION),
				vsphereDatacenterId);
	}
	/**
	 * Reads only rbac, so this builder works even when vsphereStore has not been set.
	 */
	private String constructVsphereRootFolder(String vsphereId, VsphereFolder vsphereFolder){
		return MessageFormat.format(folderRootFormat,
				rbac.getRbacPath(vsphereId),
				vsphereFolder.getId());
	}
	
	/**
	 * The two-argument form puts the folder directly under the vSphere's group-d1 segment.
	 */
	private String constructPathForFolderUnderVsphere(String vsphereId, String folderId){
		return MessageFormat.format(folderDirectlyUnderVspherePathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				folderId);
	}
	
	/**
	 * The three-argument form inserts an already converted segment between group-d1 and the folder
	 * id.
	 */
	private String constructPathForFolderUnderVsphere(String vsphereId,
			String constructedPath, String folderId) {
		
		return MessageFormat.format(folderUnderVsphereAndFolderPathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),constructedPath,folderId);
	}

	
	/**
	 * Used for Datacenter content that has no path to root, giving the same layout as a datacenter
	 * matched directly under the vSphere.
	 */
	private String constructPathDatacenterVsphereContent(String vsphereId,
														 String datacenterId) {
		return MessageFormat.format(datacenterContentDirectlyUnderVspherePathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				datacenterId);
	}
	
	/**
	 * The folderList argument must already be in RBAC notation, since it is inserted unchanged.
	 */
	private String constructPathForDatacenterUnderVsphereForContent(String vsphereId, String folderList,String vsphereDatacenterId){
		return MessageFormat.format(datacenterUnderFolderForContentPathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				folderList,
				vsphereDatacenterId);
	}

	/**
	 * The converted parent segment goes between group-d1 and "vm:" followed by the VM id.
	 */
	private String constructPathForVmUnderDatacenter(String vsphereId,
			String constructPathForVsphereObject, String vObjectId) {
		return MessageFormat.format(vmUnderDatacenterPathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				constructPathForVsphereObject,
				vObjectId);
	}
	
	/**
	 * The virtual app id follows a "vapp:" prefix after the converted parent segment.
	 */
	private String constructPathForVirtualAppUnderDatacenter(String vsphereId,
			String constructPathForVsphereObject, String vObjectId) {
		return MessageFormat.format(virtualappUnderDatacenterPathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				constructPathForVsphereObject,
				vObjectId);
	}

	
	/**
	 * The datastore id follows the "vds:" prefix after the converted parent segment.
	 */
	private String constructPathForDatastore(String vsphereId,
			String constructPathForVsphereObject, String vObjectId) {
		return MessageFormat.format(datastorePathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				constructPathForVsphereObject,
				vObjectId);
	}

	/**
	 * Used for ClusterComputeResource content, whose id follows "vcluster:".
	 */
	private String constructPathForClusterComputeResource(String vsphereId,
			String constructPathForVsphereObject, String vObjectId) {
		return MessageFormat.format(clusterPathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				constructPathForVsphereObject,
				vObjectId);
	}

	
	/**
	 * Used for ResourcePool content, whose id follows "vrespool:".
	 */
	private String constructPathForResourcePoolUnderVsphereForContent(
			String vsphereId, String constructPathForVsphereObject,
			String vObjectId) {
		return MessageFormat.format(resourcePoolPathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				constructPathForVsphereObject,
				vObjectId);
	}
	
	/**
	 * Shared by HostSystem and ComputeResource content and by VsphereHost objects, so all three
	 * end in vhost:.
	 */
	private String constructPathForHost(String vsphereId,
			String constructPathForVsphereObject, String vObjectId) {
		return MessageFormat.format(hostPathFormat,
				rbac.getRbacPath(vsphereId),
				vsphereStore.readVsphereUniqueId(vsphereId),
				constructPathForVsphereObject,
				vObjectId);
	}

	/**
	 * The constructedPath argument is the already converted and slash-joined ancestor chain.
	 * Content is matched by its type string and other objects by their class, and either can end
	 * in UNKNOWN.
	 */
	private String constructPathForMultiLevelVSphereObjects(String vsphereId,String constructedPath, String vObjectId,Object vsphereObject){
		if(vsphereObject instanceof  VsphereContent)
		{
			VContentType  contentTypeMultipath=null;
			String vSphereContentType = ((VsphereContent)vsphereObject).getType();
			switch (vSphereContentType) {
				case VSPHERECONTENT_DATACENTER_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_DATACENTER_TYPE ; 
					break;
				case VSPHERECONTENT_FOLDER_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_FOLDER_TYPE ; 
					break;
				case VSPHERECONTENT_VM_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_VM_TYPE ; 
					break;
				case VSPHERECONTENT_VIRTUALAPP_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_VIRTUALAPP_TYPE ; 
					break;
				case VSPHERECONTENT_DATASTORE_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_DATASTORE_TYPE ; 
					break;
				case VSPHERECONTENT_CLUSTERCOMPUTERESOURCE_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_CLUSTERCOMPUTERESOURCE_TYPE ; 
					break;
				case VSPHERECONTENT_HOSTSYSTEM_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_HOSTSYSTEM_TYPE ; 
					break;
				case VSPHERECONTENT_COMPUTERESOURCE_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_COMPUTERESOURCE_TYPE ; 
					break;
				case VSPHERECONTENT_STORAGEPOD_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_STORAGEPOD_TYPE ; 
					break;
				case VSPHERECONTENT_NETWORK_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_NETWORK_TYPE ; 
					break;
				case VSPHERECONTENT_RESOURCEPOOL_TYPE:
					contentTypeMultipath= VContentType.VSPHERECONTENT_RESOURCEPOOL_TYPE ; 
					break;
			}
			
			if (contentTypeMultipath == null)
				return Constants.UNKNOWN;
			switch (contentTypeMultipath) {
			case VSPHERECONTENT_DATACENTER_TYPE:
				return MessageFormat.format(multilevelPathFormatDatacenter,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			case VSPHERECONTENT_FOLDER_TYPE:
				return MessageFormat.format(multilevelPathFormatFolder,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			case VSPHERECONTENT_VM_TYPE:
				return MessageFormat.format(multilevelPathFormatVM,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			case VSPHERECONTENT_VIRTUALAPP_TYPE:
				return MessageFormat.format(multilevelPathFormatVirtualApp,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			case VSPHERECONTENT_DATASTORE_TYPE:
				return MessageFormat.format(multilevelPathFormatDatastore,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			case VSPHERECONTENT_CLUSTERCOMPUTERESOURCE_TYPE:
				return MessageFormat.format(multilevelPathFormatCluster,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			case VSPHERECONTENT_HOSTSYSTEM_TYPE:
				return MessageFormat.format(multilevelPathFormatHost,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			// ComputeResource content uses the host template here too, in line with the
			// single-level case.
			case VSPHERECONTENT_COMPUTERESOURCE_TYPE:
				return MessageFormat.format(multilevelPathFormatHost,
						
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			// A StoragePod ends in vfld:, the same prefix a datastore cluster segment gets.
			case VSPHERECONTENT_STORAGEPOD_TYPE:
				return MessageFormat.format(multilevelPathFormatDatastoreCluster,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			// Network content shares the datacenter template, as in the single-level case.
			case VSPHERECONTENT_NETWORK_TYPE:
				return MessageFormat.format(multilevelPathFormatDatacenter,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			case VSPHERECONTENT_RESOURCEPOOL_TYPE:
				return MessageFormat.format(multilevelPathFormatResourcePool,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			}
		}
		else{
			// This branch also covers VsphereDatacenter, which the single-level branch does not,
			// so only a multi-segment datacenter path gets a vdc: result here.
			if (vsphereObject instanceof VsphereFolder)
			{
				return MessageFormat.format(multilevelPathFormatFolder,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			}
			else if (vsphereObject instanceof VsphereVm){
				return MessageFormat.format(multilevelPathFormatVM,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);
			}
			else if (vsphereObject instanceof VsphereDatastore){
				return MessageFormat.format(multilevelPathFormatDatastore,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);

			}
			else if (vsphereObject instanceof VsphereDatacenter){
				return MessageFormat.format(multilevelPathFormatDatacenter,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);

			}
			else if (vsphereObject instanceof VsphereVapp){
				return MessageFormat.format(multilevelPathFormatVirtualApp,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);

			}
			else if (vsphereObject instanceof  VsphereHost){
				return MessageFormat.format(multilevelPathFormatHost,
						rbac.getRbacPath(vsphereId),
						vsphereStore.readVsphereUniqueId(vsphereId),
						constructedPath,
						vObjectId);

			}
			// Classes with no template are logged by name before UNKNOWN is returned.
			logger.info("VsphereObjectsExtendedRbacPathProvider: constructPathForMultiLevelVSphereObjects: unknown object " + vsphereObject.getClass().getName());
		}
		return Constants.UNKNOWN;
	}

	/**
	 * Stricter than isNullOrEmpty because it also rejects the UNKNOWN marker in any letter case.
	 * It guards the VM, vApp, datastore and host entry points.
	 */
	private static boolean isNotValue(String stringValue){
		if(stringValue==null || stringValue.isEmpty() || stringValue.equalsIgnoreCase(Constants.UNKNOWN))
			return true;
		else
			return false;
	}
	/**
	 * Checks only for null or empty, so a path equal to UNKNOWN passes this test and is processed
	 * like any other path.
	 */
	private static boolean isNullOrEmpty(String stringValue){
		if(stringValue==null || stringValue.isEmpty())
			return true;
		else
			return false;
	}
	
	public VsphereStore getVsphereStore() {
		return vsphereStore;
	}

	/**
	 * Must be called before any path is built, except the root-folder case.
	 */
	public void setVsphereStore(VsphereStore vsphereStore) {
		this.vsphereStore = vsphereStore;
	}

	public VsphereRbac getRbac() {
		return rbac;
	}

	/**
	 * Must be called before any path is built, since every template starts with this
	 * collaborator's RBAC path.
	 */
	public void setRbac(VsphereRbac rbac) {
		this.rbac = rbac;
	}

}
