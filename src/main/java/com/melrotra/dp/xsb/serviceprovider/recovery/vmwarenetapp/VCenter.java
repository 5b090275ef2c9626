package com.melrotra.dp.xsb.serviceprovider.recovery.vmwarenetapp;

import com.melrotra.dp.xsb.serviceprovider.recovery.common.Catalog;
import com.melrotra.dp.xsb.serviceprovider.recovery.common.VMwareContext;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVCenter;

import java.util.HashSet;
import java.util.Set;

/**
 * Internal representation of a vCenter.
 */
public class VCenter {
	/** URI uniquely identifying this vCenter */
	private final String uri;

	/** vCenter name. */
	private String name;

	/** The VM names recorded for this vCenter. */
	private Set<String> vmNames;

	/** The vApp names recorded for this vCenter. */
	private Set<String> vappNames;

	/** Catalog-specific vCenter.getId() */
	private String nodeId;

	/** Is this vCenter remote? */
	private boolean isRemote;

	/**
	 * Local representation of a vCenter, known only by its URI.
	 * 
	 * @param ecxUri
	 *            The URI of the vCenter.
	 */
	public VCenter(String ecxUri) {
		// Only the URI is set; name, nodeId and both name sets stay null until assigned.
		this.uri = ecxUri;
	}

	/**
	 * Local representation of a vCenter stored in the catalog.
	 * 
	 * @param catalogVCenter
	 *            The catalog representation of the vCenter.
	 */
	public VCenter(Catalog.VCenter catalogVCenter) {
		this.uri = catalogVCenter.getLinks().getSelf();
		setName(catalogVCenter.getName());
		setNodeId(catalogVCenter.getId());
	}

	/**
	 * Get the {@link VMwareVCenter} by node ID, falling back to the vCenter name.
	 * 
	 * @return the {@link VMwareVCenter} or null if none is found.
	 */
	public VMwareVCenter getVMwareVCenter(VMwareContext vc) {
		// Falls back to the name when the node ID lookup finds nothing. With the URI-only
		// constructor both keys are null.
		VMwareVCenter vmwareVCenter = vc.getVMwareVCenter(nodeId);
		if (vmwareVCenter == null) {
			vmwareVCenter = vc.getVMwareVCenterByName(name);
		}
		return vmwareVCenter;
	}

	/** @return the URI of this vCenter */
	public String getUri() {
		return uri;
	}

	/** @return the vCenter name. */
	public String getName() {
		return name;
	}

	/** Set the vCenter name. */
	public void setName(String name) {
		this.name = name;
	}

	/** @return the VM names recorded for this vCenter. */
	public Set<String> getVMNames() {
		// Null until one of the setVMNames overloads has run.
		return vmNames;
	}

	/** Set the VM names recorded for this vCenter. */
	public void setVMNames(String[] vmNames) {
		// The array is copied into a new HashSet, so duplicate names collapse into one entry.
		this.vmNames = new HashSet<String>();
		for (String vmName : vmNames) {
			this.vmNames.add(vmName);
		}
	}

	/** Set the VM names recorded for this vCenter. */
	public void setVMNames(Set<String> vmNames) {
		// Keeps the caller's set itself, so later changes to that set show up here.
		this.vmNames = vmNames;
	}

	/** @return the vApp names recorded for this vCenter. */
	public Set<String> getVAppNames() {
		return vappNames;
	}

	/** Set the vApp names recorded for this vCenter. */
	public void setVAppNames(String[] vappNames) {
		this.vappNames = new HashSet<String>();
		for (String vappName : vappNames) {
			this.vappNames.add(vappName);
		}
	}

	/** Set the vApp names recorded for this vCenter. */
	public void setVAppNames(Set<String> vappNames) {
		this.vappNames = vappNames;
	}

	/** @return the Catalog-specific vCenter.getId() */
	public String getNodeId() {
		return nodeId;
	}

	/** Set the Catalog-specific vCenter.getId() */
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	/** Determine if this vCenter is remote. */
	public boolean isRemote() {
		// False unless setRemote(true) has been called.
		return isRemote;
	}

	/** Record if this vCenter is remote. */
	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

}
