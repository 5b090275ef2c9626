/*
 * Represents a group of reports as a DTOBase record whose id and name are exposed under
 * report-group names. Its kind is stored as an enum constant's name in the inherited type string,
 * starting at UNKNOWN, and toString labels the group by name.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class ReportGroupDTO extends DTOBase {
	
	public enum ReportGroupType {
		UNKNOWN,
		GENERIC
	}
	
	public ReportGroupDTO() {
		super();
		this.type = ReportGroupType.UNKNOWN.name();
	}
	
	public Long getReportGroupId() {
		return super.getId();
	}

	public void setReportGroupId(Long id) {
		super.setId(id);
	}

	public String getReportGroupName() {
		return super.getName();
	}
	
	public void setReportGroupName(String name) {
		super.setName(name);
	}
	
	public void setType(String type) {
		if (type == null) {
			this.setReportGroupType(ReportGroupType.UNKNOWN);
		} else {
			ReportGroupType x = ReportGroupType.valueOf(type);
			this.setReportGroupType(x);
		}
	}

	public ReportGroupType getReportGroupType() {
		return ReportGroupType.valueOf(super.getType());
	}

	public void setReportGroupType(ReportGroupType type) {
		this.type = type.name();
	}
	
	@Override
	public String toString () {
		return "Report group (" + this.getReportGroupName() + ")";
	}

}
