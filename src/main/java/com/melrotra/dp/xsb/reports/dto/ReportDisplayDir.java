/*
 * Groups a list of ReportFile entries under an internal name and a display name, and
 * ReportCategoryDir holds a list of these.
 */
package com.melrotra.dp.xsb.reports.dto;

import java.util.List;

public class ReportDisplayDir {
	private String displayName;
	private String name;

	private List<ReportFile> reportFiles;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public List<ReportFile> getReportFiles() {
		return reportFiles;
	}

	/**
	 * The list itself is stored, not copied, so later changes to it show through.
	 */
	public void setReportFiles(List<ReportFile> files) {
		this.reportFiles = files;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
