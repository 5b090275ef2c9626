/*
 * Extends the resource-pool type with the data a vSphere vApp carries: its configuration object,
 * the networks and datastores it uses, its parent path and path type, a mor string and a parent
 * folder id. Each value is kept by reference through plain accessors that do no checks.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.vmware.vim25.VAppConfigInfo;

public class VsphereVapp extends VsphereResourcePool {
	@ECSchemaProperty(promptText = "Subset of networks used by vApp")
	private String[] networks;

	@ECSchemaProperty(promptText = "Configuration information")
	private VAppConfigInfo vAppConfigInfo;
	
	@ECSchemaProperty(promptText = "Parent Path")
	private String path;

	@ECSchemaProperty(promptText = "Parent Path Type")
	private String pathType;

	/**
	 * This is spelled datastores here but dataStores in VsphereVM, so the property names derived
	 * from the accessors differ between the two types.
	 */
	@ECSchemaProperty(promptText = "Subset of datastores used by vApp")
	private String[] datastores;

	private String mor;


	@ECSchemaProperty(promptText = "Parent Folder Id")
	private String parentFolderId;

	public String[] getDatastores() {
		return datastores;
	}

	public void setDatastores(String[] datastores) {
		this.datastores = datastores;
	}

	/**
	 * The lowercase v after get keeps the JavaBeans property name as vAppConfigInfo, matching the
	 * field.
	 */
	public VAppConfigInfo getvAppConfigInfo() {
		return vAppConfigInfo;
	}

	public void setvAppConfigInfo(VAppConfigInfo vAppConfigInfo) {
		this.vAppConfigInfo = vAppConfigInfo;
	}

	public String[] getNetworks() {
		return networks;
	}

	public void setNetworks(String[] networks) {
		this.networks = networks;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathType() {
		return pathType;
	}

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public String getMor() {
		return mor;
	}

	public void setMor(String mor) {
		this.mor = mor;
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String folderId) {
		this.parentFolderId = folderId;
	}
}
