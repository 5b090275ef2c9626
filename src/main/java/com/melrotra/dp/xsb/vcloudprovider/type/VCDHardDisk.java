package com.melrotra.dp.xsb.vcloudprovider.type;

/**
 * A hard disk of a VM, known by its instance id; diskSize is in MB.
 */
public class VCDHardDisk {

	private String instanceId;
	private String elementName;
	private String description;
	private long diskSize;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getDiskSize() {
		return diskSize;
	}

	public void setDiskSize(long diskSize) {
		this.diskSize = diskSize;
	}
}
