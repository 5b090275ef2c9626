/*
 * Holds the settings of one vSphere virtual machine: its name, uuid, vmx path, the Mor strings for
 * datastore, host, resource pool and folder, and a template flag. Each field is only stored and
 * returned by its accessors, with no checks and no defaults beyond Java's own.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

public class VsphereVMConfig {

	private String name; 
	private String uuid; 
	private String vmxPath; 
	private String datastoreMor; 
	private String hostMor; 
	private String resourcePoolMor; 
	private String folderMor;
	/**
	 * False unless setAsTemplate(true) is called; every String field stays null until its setter
	 * runs.
	 */
	private boolean asTemplate;
 
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getVmxPath() {
		return vmxPath;
	}
	public void setVmxPath(String vmxPath) {
		this.vmxPath = vmxPath;
	}
	public String getDatastoreMor() {
		return datastoreMor;
	}
	public void setDatastoreMor(String datastoreMor) {
		this.datastoreMor = datastoreMor;
	}
	public String getHostMor() {
		return hostMor;
	}
	public void setHostMor(String hostMor) {
		this.hostMor = hostMor;
	}
	public String getResourcePoolMor() {
		return resourcePoolMor;
	}
	public void setResourcePoolMor(String resourcePoolMor) {
		this.resourcePoolMor = resourcePoolMor;
	}
	public String getFolderMor() {
		return folderMor;
	}
	public void setFolderMor(String folderMor) {
		this.folderMor = folderMor;
	}
	/**
	 * Reads the template flag, but has no is or get prefix, so JavaBeans introspection finds only
	 * the setter for this property.
	 */
	public boolean asTemplate() {
		return asTemplate;
	}
	public void setAsTemplate(boolean asTemplate) {
		this.asTemplate = asTemplate;
	}
	
}
