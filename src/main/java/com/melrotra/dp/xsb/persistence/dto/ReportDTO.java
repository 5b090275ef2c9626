/*
 * Holds a report's metadata on top of DTOBase. This covers group and parent report ids, category,
 * description and display texts, design document and language names, export and bundle flags, and
 * an image size array. The report kind is stored as an enum constant's name in the inherited type
 * string. It is initialised to UNKNOWN, written by setType or setReportType and parsed back by
 * getReportType. Id and name come from DTOBase through report-named aliases; every other field is
 * a plain property.
 */
package com.melrotra.dp.xsb.persistence.dto;

public class ReportDTO extends DTOBase {
	
	/**
	 * Saved by name, so BIRT, UNKNOWN and GENERIC are the only strings that setType and
	 * getReportType accept.
	 */
	public enum ReportType {
		BIRT,
		UNKNOWN,
		GENERIC
	}
	
	/**
	 * Holds a value of the kind ReportGroupDTO exposes through getReportGroupId; the link is by
	 * value only and is not checked here.
	 */
	private Long reportGroupId;
	private String category;
    private String categoryDisplayNameName;
    private String description;
    private String descriptionName;
    private String designDocName;
    private String displayName;
    private String langType;
    private String properties;
    private Long parentReportId;
    /**
     * Wrapper Booleans start null, so a caller that unboxes getIsExportable or getIsBundle into
     * boolean needs a null check.
     */
    private Boolean isExportable;
    private Boolean isBundle;
    
    /**
     * The getter and setter pass the same array reference through, so edits made to a returned
     * array change this object; its length is not checked.
     */
    private Integer[] imageSize;
	public ReportDTO() {
		super();
		this.type = ReportType.UNKNOWN.name();
	}

	public Long getReportId() {
		return super.getId();
	}

	public void setReportId(Long id) {
		super.setId(id);
	}

	public String getReportName() {
		return super.getName();
	}
	
	public void setReportName(String name) {
		super.setName(name);
	}
	
	/**
	 * Null becomes UNKNOWN. A non-null string must exactly equal one of the constant names,
	 * otherwise valueOf throws IllegalArgumentException.
	 */
	public void setType(String type) {
		if (type == null) {
			this.setReportType(ReportType.UNKNOWN);
		} else {
			ReportType x = ReportType.valueOf(type);
			this.setReportType(x);
		}
	}

	public ReportType getReportType() {
		return ReportType.valueOf(super.getType());
	}

	/**
	 * A null argument throws NullPointerException at type.name(); setType(null) is the way to
	 * reset to UNKNOWN.
	 */
	public void setReportType(ReportType type) {
		this.type = type.name();
	}

	public Long getReportGroupId() {
		return reportGroupId;
	}

	public void setReportGroupId(Long reportGroupId) {
		this.reportGroupId = reportGroupId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryDisplayNameName() {
		return categoryDisplayNameName;
	}

	public void setCategoryDisplayNameName(String categoryDisplayNameName) {
		this.categoryDisplayNameName = categoryDisplayNameName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionName() {
		return descriptionName;
	}

	public void setDescriptionName(String descriptionName) {
		this.descriptionName = descriptionName;
	}

	public String getDesignDocName() {
		return designDocName;
	}

	public void setDesignDocName(String designDocName) {
		this.designDocName = designDocName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	public Long getParentReportId() {
		return parentReportId;
	}

	public void setParentReportId(Long parentReportId) {
		this.parentReportId = parentReportId;
	}

	public Boolean getIsExportable() {
		return isExportable;
	}

	public void setIsExportable(Boolean isExportable) {
		this.isExportable = isExportable;
	}

	public Integer[] getImageSize() {
		return imageSize;
	}

	public void setImageSize(Integer[] imageSize) {
		this.imageSize = imageSize;
	}

	public Boolean getIsBundle() {
		return isBundle;
	}

	public void setIsBundle(Boolean isBundle) {
		this.isBundle = isBundle;
	}

}
