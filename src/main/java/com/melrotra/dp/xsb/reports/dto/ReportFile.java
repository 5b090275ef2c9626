/*
 * Describes one report file by name, path and a java.util.Date built from epoch milliseconds.
 */
package com.melrotra.dp.xsb.reports.dto;

import java.util.Date;

public class ReportFile {

	/**
	 * The path is not set here and stays null until setFilePath.
	 */
	public ReportFile(String name, long time) {
		this.fileName = name;
		fileDate = new Date(time);
	}

	private String filePath;
	private String fileName;


	private Date   fileDate;

	public void setFileName(String name) {
		this.fileName = name;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Builds a new Date from the milliseconds and does not change the old one.
	 */
	public void setFileDate(long time) {
		this.fileDate = new Date(time);
	}

	public Date getFileDate() {
		return fileDate;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	public String getFilePath() {
		return filePath;
	}
}
