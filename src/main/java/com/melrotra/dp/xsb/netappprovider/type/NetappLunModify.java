/*
 * Holds the parameters for changing an existing LUN, named by name, as plain fields. Every field
 * is boxed or a String, so options a caller does not set read as null rather than false or zero.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappLunModify {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private Long size;

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	/**
	 * Null, false and true are all distinct values here; the class only stores the flag next to
	 * size and never compares the new size with any current one.
	 */
	private Boolean forceReduceSize;

	public Boolean getForceReduceSize() {
		return forceReduceSize;
	}

	public void setForceReduceSize(Boolean forceReduceSize) {
		this.forceReduceSize = forceReduceSize;
	}

	private String comment;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	private String qosPolicyGroup;

	public String getQosPolicyGroup() {
		return qosPolicyGroup;
	}

	public void setQosPolicyGroup(String qosPolicyGroup) {
		this.qosPolicyGroup = qosPolicyGroup;
	}

	private Boolean spaceAllocation;

	public Boolean getSpaceAllocation() {
		return spaceAllocation;
	}

	public void setSpaceAllocation(Boolean spaceAllocation) {
		this.spaceAllocation = spaceAllocation;
	}

	private Boolean spaceReservationInfo;

	public Boolean getSpaceReservationInfo() {
		return spaceReservationInfo;
	}

	public void setSpaceReservationInfo(Boolean spaceReservationInfo) {
		this.spaceReservationInfo = spaceReservationInfo;
	}
}
