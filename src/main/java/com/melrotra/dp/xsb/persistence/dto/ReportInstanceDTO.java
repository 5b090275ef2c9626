/*
 * Holds one stored report instance: category, file path, report name, file date, raw content
 * bytes, display names, language type and an optional parent report id, on top of the common
 * fields kept in DTOBase. The constructor gives every new instance the UNKNOWN type. The static
 * getInstance factories build an instance either from loose values, stamping the creation time
 * with the current clock, or by copying most fields from another instance. The reportDataStored
 * flag is only changed through its own setter; no factory sets it.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.Date;

public class ReportInstanceDTO extends DTOBase {
	
	/**
	 * The constant's name() string is what goes into the inherited type field, so renaming a
	 * constant changes the type string that new instances carry.
	 */
	public enum ReportInstanceType {
			UNKNOWN,
			GENERIC
	}
	
	private String category;
    private String categoryDisplayName;
	private String filePath;
	private String reportName;
	private Date fileDate;
	private Long parentReportId;
	
	/**
	 * Raw report bytes. The getter and setter pass the array reference straight through, so
	 * callers share the same array with this object.
	 */
	private byte[] contents;
    private boolean reportDataStored;
	
	public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

  
    /**
     * Stores the string as given, with no check against ReportInstanceType, so any type name is
     * accepted.
     */
    @Override
    public void setType(String type){
        this.type = type;
    }
    
    public byte[] getContents() {
        return contents;
    }

    public void setContents(byte[] contents) {
        this.contents = contents;
    }

    public Date getFileDate() {
        return fileDate;
    }

    public void setFileDate(Date fileDate) {
        this.fileDate = fileDate;
    }
    
    public ReportInstanceDTO(){
        // default type.
        this.type = ReportInstanceType.UNKNOWN.name();
    } 
    
    private String reportDisplayName;
    
    public String getReportDisplayName() {
		return reportDisplayName;
	}

	public void setReportDisplayName(String reportDisplayName) {
		this.reportDisplayName = reportDisplayName;
	}

    private String langType ;
    
    public String getLangType() {
		return langType;
	}

	public void setLangType(String langType) {
		this.langType = langType;
	}
    
	/**
	 * Builds an instance from loose values, using rptDoc as the file path and the current time as
	 * the creation time; category display name, parent id and language type stay null.
	 */
	public static ReportInstanceDTO getInstance(String reportInstanceName, String reportCategory,
            String reportName, String reportDisplayName, String rptDoc, Date fileDate, byte[] contents) 
	{
        ReportInstanceDTO reportInstanceDTO = new ReportInstanceDTO();
        reportInstanceDTO.setName(reportInstanceName);
        reportInstanceDTO.setCategory(reportCategory);
        reportInstanceDTO.setCreationTime(new Date());                      
        reportInstanceDTO.setReportName(reportName);
        reportInstanceDTO.setFilePath(rptDoc);
        reportInstanceDTO.setFileDate(fileDate);
        reportInstanceDTO.setContents(contents);
        reportInstanceDTO.setReportDisplayName(reportDisplayName);
        return reportInstanceDTO;
    }	
	
	/**
	 * Same as the factory above but takes no file path, so the path stays null.
	 */
	public static ReportInstanceDTO getInstance(String reportInstanceName, String reportCategory,
            String reportName, String reportDisplayName, Date fileDate, byte[] contents) 
	{
        ReportInstanceDTO reportInstanceDTO = new ReportInstanceDTO();
        reportInstanceDTO.setName(reportInstanceName);
        reportInstanceDTO.setCategory(reportCategory);
        reportInstanceDTO.setCreationTime(new Date());                      
        reportInstanceDTO.setReportName(reportName);
        reportInstanceDTO.setFileDate(fileDate);
        reportInstanceDTO.setContents(contents);
        reportInstanceDTO.setReportDisplayName(reportDisplayName);
        return reportInstanceDTO;
    } 
	
	/**
	 * Copies name, comment, category and its display name, creation time, report name, file date,
	 * contents, display name, parent id and language type. File path, type and the stored flag are
	 * not carried over, so the copy has a null path, the UNKNOWN type and false; the contents
	 * array is shared rather than duplicated.
	 */
	public static ReportInstanceDTO getInstance(ReportInstanceDTO reportInstanceDTO)
	{
		ReportInstanceDTO retVal = new ReportInstanceDTO();
		retVal.setName(reportInstanceDTO.getName());
		retVal.setComment(reportInstanceDTO.getComment());
		retVal.setCategory(reportInstanceDTO.getCategory());
		retVal.setCategoryDisplayName(reportInstanceDTO.getCategoryDisplayName());
		retVal.setCreationTime(reportInstanceDTO.getCreationTime());
		retVal.setReportName(reportInstanceDTO.getReportName());
		retVal.setFileDate(reportInstanceDTO.getFileDate());
		retVal.setContents(reportInstanceDTO.getContents());
		retVal.setReportDisplayName(reportInstanceDTO.getReportDisplayName());
		retVal.setParentReportId(reportInstanceDTO.getParentReportId());
		retVal.setLangType(reportInstanceDTO.getLangType());
		return retVal;
	}	

	public boolean isReportDataStored() {
		return reportDataStored;
	}

	public void setReportDataStored(boolean reportDataStored) {
		this.reportDataStored = reportDataStored;
	}
	
	public String getCategoryDisplayName() {
        return categoryDisplayName;
    }

    public void setCategoryDisplayName(String categoryDisplayName) {
        this.categoryDisplayName = categoryDisplayName;
    }

	public Long getParentReportId() {
		return parentReportId;
	}

	public void setParentReportId(Long parentReportId) {
		this.parentReportId = parentReportId;
	}
}
