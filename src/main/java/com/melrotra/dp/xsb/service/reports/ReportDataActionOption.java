/*
 * Turns a report task type into store and export flags, plus an optional export file type and an
 * optional export directory. The longer constructors chain into the one-argument constructor. They
 * replace the defaults only when given a usable value.
 */
package com.melrotra.dp.xsb.service.reports;

import com.melrotra.dp.xsb.commons.io.XSBExportFileType;

public class ReportDataActionOption {

	private boolean storeData = false;
	private boolean exportData = false;
	private String exportDirectory = null;
	/**
	 * Stays UNKNOWN_TYPE unless a non-null file type reaches the constructor or setType is called.
	 */
	private XSBExportFileType type = XSBExportFileType.UNKNOWN_TYPE;

	public boolean isStoreData() {
		return storeData;
	}

	public void setStoreData(boolean storeData) {
		this.storeData = storeData;
	}

	public boolean isExportData() {
		return exportData;
	}

	public void setExportData(boolean exportData) {
		this.exportData = exportData;
	}

	public XSBExportFileType getType() {
		return type;
	}

	public void setType(XSBExportFileType type) {
		this.type = type;
	}

	/**
	 * Constructor from report task type
	 * 
	 * @param type the report task type
	 */
	public ReportDataActionOption(ReportTaskType type) {

		// Run-export and export-only set exportData, run-store sets storeData, and
		// run-store-export sets both. Plain run, invalid or null leave both flags false, since ==
		// tests on null fail without throwing.
		if (type == ReportTaskType.TASK_CATEGORY_RUN_REPORT_AND_EXPORT_DATA || type == ReportTaskType.TASK_CATEGORY_EXPORT_DATA) {
			setExportData(true);
		} else if (type == ReportTaskType.TASK_CATEGORY_RUN_REPORT_AND_STORE_DATA) {
			setStoreData(true);
		} else if (type == ReportTaskType.TASK_CATEGORY_RUN_REPORT_STORE_AND_EXPORT_DATA) {
			setExportData(true);
			setStoreData(true);
		}
	}

	public ReportDataActionOption(ReportTaskType type, XSBExportFileType fileType) {
		this(type);
		// A null file type keeps the UNKNOWN_TYPE default instead of clearing it.
		if (null != fileType) {
			this.type = fileType;
		}
	}

	public ReportDataActionOption(ReportTaskType type, XSBExportFileType fileType, String exportLocation) {
		this(type, fileType);
		// A null or empty location leaves exportDirectory null, while setExportDirectory stores
		// any value as given.
		if (null != exportLocation && !exportLocation.isEmpty()) {
			this.exportDirectory = exportLocation;
		}
	}

	public String getExportDirectory() {
		return exportDirectory;
	}

	public void setExportDirectory(String exportDirectory) {
		this.exportDirectory = exportDirectory;
	}
}
