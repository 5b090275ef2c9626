/*
 * Holds a datacenter's contents as string arrays of hosts and clusters, virtual machines, networks
 * and datastores. It also holds a parent path with its type and three more identifier strings. It
 * only stores and returns these values and does no checking or lookup.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.vmware.type;

import com.melrotra.dp.xsb.commons.annotations.ECSchemaProperty;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

public class VsphereDatacenter extends DTOProviderBase {

	/**
	 * Each array field is stored and returned as the same reference, with no copy. A caller that
	 * edits a returned array therefore changes this object. Every field is null until it is set.
	 */
	@ECSchemaProperty(promptText = "Hosts and Clusters")
	private String[] hostsAndCluster;

	@ECSchemaProperty(promptText = "Virtual Machine Names")
	private String[] vms;

	@ECSchemaProperty(promptText = "Networks")
	private String[] networks;

	@ECSchemaProperty(promptText = "Datastores")
	private String[] datastores;

	/**
	 * path and pathType are set separately, and nothing here keeps them consistent with each
	 * other.
	 */
	@ECSchemaProperty(promptText = "Parent Path")
	private String path;

	@ECSchemaProperty(promptText = "Parent Path Type")
	private String pathType;

	/**
	 * Unlike the fields above, mor, fcmId and fcmBackupId carry no ECSchemaProperty annotation.
	 */
	private String mor;

	private String fcmId;

	private String fcmBackupId;

	/**
	 * Returns the stored array itself, so writes to its elements show up in this object.
	 */
	public String[] getNetworks() {
		return this.networks;
	}

	public void setNetworks(String[] networks) {
		this.networks = networks;
	}

	public String[] getVms() {
		return this.vms;
	}

	public void setVms(String[] vms) {
		this.vms = vms;
	}

	public String[] getHostsAndCluster() {
		return hostsAndCluster;
	}

	public void setHostsAndCluster(String[] hostsAndCluster) {
		this.hostsAndCluster = hostsAndCluster;
	}

	public String[] getDatastores() {
		return datastores;
	}

	public void setDatastores(String[] datastores) {
		this.datastores = datastores;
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

	public String getFcmId() {
		return fcmId;
	}

	public void setFcmId(String fcmId) {
		this.fcmId = fcmId;
	}

	public String getFcmBackupId() {
		return fcmBackupId;
	}

	public void setFcmBackupId(String fcmBackupId) {
		this.fcmBackupId = fcmBackupId;
	}

}
