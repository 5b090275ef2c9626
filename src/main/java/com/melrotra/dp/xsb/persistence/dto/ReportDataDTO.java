/*
 * Describes one item of report data on top of DTOBase, with an instance name, size, unit and file
 * path. getInstance and convert are the factories. convert builds on getInstance, marks the type
 * FILE, and replaces the current-time creation stamp with the file's last-modified time.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.io.File;
import java.util.Date;

public class ReportDataDTO extends DTOBase{
	private String reportInstanceName;

	public String getReportInstanceName() {
		return reportInstanceName;
	}

	public void setReportInstanceName(String reportInstanceName) {
		this.reportInstanceName = reportInstanceName;
	}

	public ReportDataDTO() {
		super();
		this.type = ReportDataType.UNKNOWN.name();
	}
	
	public static ReportDataDTO getInstance(String reportDataName) {
		ReportDataDTO reportDataDTO = new ReportDataDTO();
		reportDataDTO.setName(reportDataName);
		reportDataDTO.setCreationTime(new Date());
		
		return reportDataDTO;
	}
	
	/**
	 * A primitive long, so an unset size reads as 0 and can never be null.
	 */
	private long size;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	private String unit;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
	
	public enum ReportDataType {
		FILE,
		DATABASE,
		UNKNOWN,
		GENERIC
	}
	
	/**
	 * File.lastModified() returns 0 when the file is missing or cannot be read. The creation time
	 * then becomes the epoch instead of raising an error.
	 */
	public static ReportDataDTO convert(File file) {
		ReportDataDTO reportDataDTO = ReportDataDTO.getInstance(file.getName());
		
		reportDataDTO.setType(ReportDataType.FILE);
		reportDataDTO.setFilePath(file.getAbsolutePath());
		reportDataDTO.setCreationTime(new Date(file.lastModified()));
		
		return reportDataDTO;
	}
	
	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	/**
	 * There is no null branch here. Null throws NullPointerException and an unknown name throws
	 * IllegalArgumentException.
	 */
	public void setType(String type) {
		this.setType(ReportDataType.valueOf(type));
	}
	
	public void setType(ReportDataType type) {
		this.type = type.name();
	}
	
}
