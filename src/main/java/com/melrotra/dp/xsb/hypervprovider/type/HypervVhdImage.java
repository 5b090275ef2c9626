/*
 * Carries the properties of one virtual hard disk image as fields with getter and setter pairs,
 * none of which validate or convert. Unlike HypervSnapshot and HypervTaskState, the numeric
 * properties are primitives, so an unset size, format or type reads as 0, not null.
 */
package com.melrotra.dp.xsb.hypervprovider.type;

public class HypervVhdImage {

	/* Holds the properties of a Hyper-V virtual hard disk image
	 */

	short Type;
	/**
	 * These fields have no access modifier, so classes in the same package can read and write them
	 * directly without the setters.
	 */
	long MaxInternalSize;
	String ParentPath;
	String Path;
	String InstanceID;
	String Caption;
	String Description;
	String ElementName;
	short Format;
	int BlockSize;
	int LogicalSectorSize;
	int PhysicalSectorSize;
	String VirtualDiskId;

	public short getType() {
		return Type;
	}

	public void setType(short type) {
		// The bare assignment reaches the field only because its name is capitalized and the
		// parameter's is not; giving the parameter the field's exact name would make it assign to
		// itself.
		Type = type;
	}

	public long getMaxInternalSize() {
		return MaxInternalSize;
	}

	public void setMaxInternalSize(long maxInternalSize) {
		MaxInternalSize = maxInternalSize;
	}

	public String getParentPath() {
		return ParentPath;
	}

	public void setParentPath(String parentPath) {
		ParentPath = parentPath;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public String getInstanceID() {
		return InstanceID;
	}

	public void setInstanceID(String instanceID) {
		InstanceID = instanceID;
	}

	public String getCaption() {
		return Caption;
	}

	public void setCaption(String caption) {
		Caption = caption;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getElementName() {
		return ElementName;
	}

	public void setElementName(String elementName) {
		ElementName = elementName;
	}

	public short getFormat() {
		return Format;
	}

	public void setFormat(short format) {
		Format = format;
	}

	public int getBlockSize() {
		return BlockSize;
	}

	public void setBlockSize(int blockSize) {
		BlockSize = blockSize;
	}

	public int getLogicalSectorSize() {
		return LogicalSectorSize;
	}

	public void setLogicalSectorSize(int logicalSectorSize) {
		LogicalSectorSize = logicalSectorSize;
	}

	public int getPhysicalSectorSize() {
		return PhysicalSectorSize;
	}

	public void setPhysicalSectorSize(int physicalSectorSize) {
		PhysicalSectorSize = physicalSectorSize;
	}

	public String getVirtualDiskId() {
		return VirtualDiskId;
	}

	public void setVirtualDiskId(String virtualDiskId) {
		VirtualDiskId = virtualDiskId;
	}
}
