package com.melrotra.dp.xsb.reports.dto;

import java.util.List;

public class ReportCategoryDir {
	private String categoryName;
	private String categoryDisplayName;


	// A Category, such as , Reports, has a collection (sub-dirs)
	// and each collection has one or more report files..

	private List<ReportDisplayDir> reportDisplayDir;

	public void setCategoryName(String name) {
		this.categoryName = name;
	}
	public String getCategoryName() {
		return categoryName;
	}
	/**
	 * The setter name differs from getReportDisplayDir, so bean tools that pair getters with
	 * setters by name see two separate properties.
	 */
	public void setReportDisplay(List<ReportDisplayDir> dir) {
		reportDisplayDir = dir;
	}
	public List<ReportDisplayDir> getReportDisplayDir() {
		return reportDisplayDir;
	}
	public String getCategoryDisplayName() {
		return categoryDisplayName;
	}
	public void setCategoryDisplayName(String categoryDisplayName) {
		this.categoryDisplayName = categoryDisplayName;
	}

}
