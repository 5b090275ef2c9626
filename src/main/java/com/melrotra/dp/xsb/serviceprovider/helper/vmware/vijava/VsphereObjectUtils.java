/*
 * Builds name, type, location and RBAC path strings for vSphere inventory objects.
 * getPathAttributes walks from an entity up through its ancestors, prepending one segment per
 * level, and returns the four strings in a map keyed by PATH_PROPERTIES. getRBACPath supplies each
 * "key:pk" segment, and appendToRBACPath adds a further segment to a finished path.
 * translateRBACPath rewrites a path into ":::"-separated short form and passes it to the session's
 * association object to obtain a numeric path id.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.vijava;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.association.PathToID;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.util.MorUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class VsphereObjectUtils {

	public enum PATH_PROPERTIES {
		PATH,
		PATHTYPE,
		LOCATION,
		RBACPATH
	};
	
	/*
	 * Converts object prefix to short form for use in rbac path
	 */
	public static String VMWARE_FOLDER = "vfld";
	public static String VMWARE_VM = "vm";
	public static String VMWARE_HOST = "vhost";
	public static String VMWARE_VAPP = "vapp";
	public static String VMWARE_DATACENTER = "vdc";
	public static String VMWARE_DATASTORE = "vds";
	private static String VIJAVA_FOLDER = "Folder";
	private static String VIJAVA_VAPP = "VirtualApp";
	private static String VIJAVA_DATACENTER = "Datacenter";
	
	/**
	 * Joins a short type and a primary key, e.g. type "vm" and key "42" give "vm:42".
	 */
	private static String KEY_FORMAT = "{0}:{1}";


	public static String appendToRBACPath(Map<PATH_PROPERTIES, String> properties, String type, String primaryKey){
		return appendToRBACPath(properties.get(PATH_PROPERTIES.RBACPATH), type, primaryKey);
	}

	/**
	 * A null or empty rbacPath yields the segment alone; otherwise, e.g. "vdc:1/vfld:7" plus
	 * ("vm", "42") gives "vdc:1/vfld:7/vm:42".
	 */
	public static String appendToRBACPath(String rbacPath, String type, String primaryKey){
		if(rbacPath != null && rbacPath.length() > 0) {
			return rbacPath + "/" + MessageFormat.format(KEY_FORMAT,type,primaryKey);
		}
		else{
			return MessageFormat.format(KEY_FORMAT,type,primaryKey);
		}
	}

	/**
	 * Returns null when path is null, when the session has no RBAC processor object, or when it
	 * returns no PathToID.
	 */
	public static Long translateRBACPath(VsphereSessionImpl session, String path, String currentObjPk, boolean includeHostInfo) {
		Long value = null;

		if(path == null) return value;

		String newPath = null;
		if(includeHostInfo) {
			newPath = "vmware:" +session.getHostIdInCatalog()+"/"+ path;
		}
		else {
			newPath = path;
		}
		// Changes /Folder:<pk> -> /vfld:<pk> and /Datacenter:<pk> -> /vdc:<pk>
		newPath = newPath.replaceAll("/"+VIJAVA_FOLDER +":", "/"+VMWARE_FOLDER +":");
		newPath = newPath.replaceAll("/"+VIJAVA_DATACENTER+":", "/"+VMWARE_DATACENTER +":");
		// Change "/" to ":::" in rbac path
		newPath = newPath.replaceAll("/", ":::");

		if(session.getRbacProcObj() != null) {
			PathToID result = null;
			Association associationObj = (Association)session.getRbacProcObj();
			result = (PathToID)associationObj.addRBACPathToId(session.getHostId(), currentObjPk, newPath);
			if(result != null) {
				value = result.getPathID();
			}
		}
		return value;
	}

	/**
	 * Only Folder and VirtualApp types are told apart; any other type gets the "vdc" key and a
	 * datacenter primary key lookup.
	 */
	public static String getRBACPath(ManagedEntity mEntity, VsphereSessionImpl session){
		//rbacPath is like vdc:1234
		String rbacPath = "";
		String type = mEntity.getMOR().getType();
		String key = "";
		String value = "";
		if(type.equals(VIJAVA_FOLDER)){
			key = VsphereObjectUtils.VMWARE_FOLDER;
			value = VsphereFolderImpl.getPrimaryKeyFromMorValue(session, mEntity.getMOR().getVal());
		}
		else if(type.equals(VIJAVA_VAPP)){
			VirtualApp vApp;
			if(mEntity instanceof VirtualApp){
				vApp = (VirtualApp)mEntity;
			}
			else {
					// A plain ManagedEntity of type VirtualApp is rebuilt as a VirtualApp so
					// VsphereVappImpl.getPrimaryKey can take it.
					vApp = (VirtualApp)MorUtil.createExactManagedObject(mEntity.getServerConnection(),mEntity.getMOR());
			}
			key = VsphereObjectUtils.VMWARE_VAPP;
			value = VsphereVappImpl.getPrimaryKey(session, vApp);
		}
		else {
			key = VsphereObjectUtils.VMWARE_DATACENTER;
			value = VsphereDatacenterImpl.getPrimaryKey(session, mEntity.getMOR().getVal());
		}
		rbacPath = MessageFormat.format(KEY_FORMAT,key,value);

		return rbacPath;

	}

	/**
	 * Each pass prepends the current entity to all strings, so results read root first. Example:
	 * folder "Prod" under folder "vm" under datacenter "DC1" under root folder "Datacenters" gives
	 * path "Datacenters/DC1/vm/Prod", pathType "Folder/Datacenter/Folder/Folder" and location
	 * "DC1/Prod".
	 */
	public static Map<PATH_PROPERTIES,String> getPathAttributes(ManagedEntity parentPath, VsphereSessionImpl session) {
		Map<PATH_PROPERTIES, String> properties = new HashMap<PATH_PROPERTIES, String>();
		String path = "";
		String pathType = "";
		String location = "";
		String rbacPath = "";


		while(parentPath!=null){
			// An empty path marks the first pass, which has no "/" to add.
			if(path.equals("")){
				path = parentPath.getName();
				pathType = parentPath.getMOR().getType();
				rbacPath = getRBACPath(parentPath, session);
			}
			else {
				path = parentPath.getName()+"/"+path;
				pathType = parentPath.getMOR().getType() + "/" + pathType;
				rbacPath = getRBACPath(parentPath, session)+"/"+rbacPath;
			}
			// The root and a VIJAVA_FOLDER directly under a VIJAVA_DATACENTER are left out of the location
			if(parentPath.getParent()==null ||  (parentPath.getMOR().getType().equals(VIJAVA_FOLDER) && (parentPath.getParent().getMOR().getType().equals(VIJAVA_DATACENTER)))){
				//Do not set location to anything
			}
			else {
				if(location.length()==0){
					location = parentPath.getName();
				}
				else {
					location = parentPath.getName()+"/"+location;
				}
			}

			ManagedEntity temp = null;
			// For a vApp the next entity is its parent vApp, or its parent folder when there is no
			// parent vApp; temp stays null for other types.
			if(parentPath.getMOR().getType().equals(VIJAVA_VAPP)){
				VirtualApp v=null;
				if(parentPath instanceof VirtualApp){
					v = (VirtualApp)parentPath;
				}
				else {
					v = (VirtualApp)MorUtil.createExactManagedObject(parentPath.getServerConnection(),parentPath.getMOR());
				}
				temp = v.getParentVApp();
				if(temp==null || temp.getMOR()==null){
					temp = v.getParentFolder();
				}
			}
			
			// A vApp continues with its parent vApp or folder, anything else with its parent
			if(parentPath.getMOR() == null){
				parentPath = null;
			} else if(temp != null && temp.getMOR() != null){
				parentPath = temp;
			} else {
				parentPath = parentPath.getParent();
			}
			
		}

		properties.put(PATH_PROPERTIES.PATH, path);
		properties.put(PATH_PROPERTIES.PATHTYPE, pathType);
		properties.put(PATH_PROPERTIES.LOCATION, location);
		properties.put(PATH_PROPERTIES.RBACPATH, rbacPath);

		return properties;
	}

}
