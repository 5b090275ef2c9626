/*
 * Holds one disk image's properties as plain fields with pass-through getters and setters and no
 * checks. The codes and sizes are primitives, so none can be null and each reads 0 when never set,
 * while the strings stay null until set. hypervId ties the image to its host.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.disk;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * A virtual hard disk image file of a Hyper-V host.
 */
public class VhdResource extends BaseResourceSupport {

	private String hypervId;
	private String instanceID;
	/**
	 * type and format are raw short codes with no mapping to names, and an unset one reads 0.
	 */
	private short type;
	/**
	 * maxInternalSize is a long, so values past the int limit of 2147483647 are held without
	 * overflow.
	 */
	private long maxInternalSize;
	/**
	 * parentPath is a separate string from path; nothing here checks that it names another image.
	 */
	private String parentPath;
	private String path;
	private String caption;
	private String description;
	private String elementName;
	private short format;
	/**
	 * blockSize and the two sector sizes are ints with no range check, and each reads 0 when never
	 * set.
	 */
	private int blockSize;
	private int logicalSectorSize;
	private int physicalSectorSize;
	private String virtualDiskId;

	public String getHypervId() {
		return hypervId;
	}

	public void setHypervId(String hypervId) {
		this.hypervId = hypervId;
	}

	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public long getMaxInternalSize() {
		return maxInternalSize;
	}

	public void setMaxInternalSize(long maxInternalSize) {
		this.maxInternalSize = maxInternalSize;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public short getFormat() {
		return format;
	}

	public void setFormat(short format) {
		this.format = format;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public int getLogicalSectorSize() {
		return logicalSectorSize;
	}

	public void setLogicalSectorSize(int logicalSectorSize) {
		this.logicalSectorSize = logicalSectorSize;
	}

	public int getPhysicalSectorSize() {
		return physicalSectorSize;
	}

	public void setPhysicalSectorSize(int physicalSectorSize) {
		this.physicalSectorSize = physicalSectorSize;
	}

	public String getVirtualDiskId() {
		return virtualDiskId;
	}

	public void setVirtualDiskId(String virtualDiskId) {
		this.virtualDiskId = virtualDiskId;
	}
}
