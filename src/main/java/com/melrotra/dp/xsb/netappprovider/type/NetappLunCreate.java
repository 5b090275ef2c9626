/*
 * Carries the parameters of a LUN creation request as plain fields, each set and read back
 * unchanged, with no validation or defaults. Every field is boxed or a String, so any parameter a
 * caller never sets reads as null, which lets a consumer tell an omitted option from an explicit
 * false or zero.
 */
package com.melrotra.dp.xsb.netappprovider.type;

public class NetappLunCreate {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null when not set; no lower bound or unit conversion is applied to the value.
	 */
	private Long size;

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	private String foreignDisk;

	public String getForeignDisk() {
		return foreignDisk;
	}

	public void setForeignDisk(String foreignDisk) {
		this.foreignDisk = foreignDisk;
	}

	private String lunClass;

	public String getLunClass() {
		return lunClass;
	}

	public void setLunClass(String lunClass) {
		this.lunClass = lunClass;
	}

	private String ostype;

	public String getOstype() {
		return ostype;
	}

	public void setOstype(String ostype) {
		this.ostype = ostype;
	}

	private Long prefixSize;

	public Long getPrefixSize() {
		return prefixSize;
	}

	public void setPrefixSize(Long prefixSize) {
		this.prefixSize = prefixSize;
	}

	private String qosPolicyGroup;

	public String getQosPolicyGroup() {
		return qosPolicyGroup;
	}

	public void setQosPolicyGroup(String qosPolicyGroup) {
		this.qosPolicyGroup = qosPolicyGroup;
	}

	/**
	 * Boxed, so leaving it unset (null) differs from turning reservation off with false; the same
	 * holds for spaceAllocationEnabled.
	 */
	private Boolean spaceReservationEnabled;

	public Boolean getSpaceReservationEnabled() {
		return spaceReservationEnabled;
	}

	public void setSpaceReservationEnabled(Boolean spaceReservationEnabled) {
		this.spaceReservationEnabled = spaceReservationEnabled;
	}

	private String comment;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	private Boolean spaceAllocationEnabled;

	public Boolean getSpaceAllocationEnabled() {
		return spaceAllocationEnabled;
	}

	public void setSpaceAllocationEnabled(Boolean spaceAllocationEnabled) {
		this.spaceAllocationEnabled = spaceAllocationEnabled;
	}
}
