/*
 * Carries the settings of one report task. ReportTaskExecutor.beforeExecution fills it from the
 * policy snapshot and task parameters and stores it in the task context under "REPORT_TASK_INFO",
 * where ReportStoreExportChunkExecutor reads it back. It is a plain mutable bean with no
 * validation. Which fields hold values depends on the task type, and unset ones stay null, false
 * or zero.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

import java.util.List;

/**
 * ReportTaskInfo collects the information of a report task execution
 *
 */
public class ReportTaskInfo
{
	/**
	 * reportsCount
	 */
	private int reportsCount;
	/**
	 * sourceUri
	 */
	private String sourceUri;
	/**
	 * catagory
	 */
	private String catagory;
	/**
	 * displayName
	 */
	private String displayName;
	/**
	 * reportSourceName
	 */
	private String name;
	/**
	 * designDocName
	 */
	private String designDocName;
	/**
	 * renderPdf
	 */
	private boolean renderPdf;
	/**
	 * renderWord
	 */
	private boolean renderWord;
	/**
	 * renderExcel
	 */
	private boolean renderExcel;
	
	/**
	 * storeData
	 */
	private boolean storeData;
	/**
	 * exportData
	 */
	private boolean exportData;
	/**
	 * exportFileType
	 */
	private String exportFileType;
	/**
	 * notification
	 */
	private List<Object> notification;
	/**
	 * reportInstanceName
	 */
	private String reportInstanceName;
	/**
	 * reportId
	 */
	private Long reportId;
	/**
	 * reportInstanceFilePath
	 */
	private String reportInstanceFilePath;
	/**
	 * exportDirectory
	 */
	private String exportDirectory;
	
	/**
	 * 
	 * @return
	 */
	public int getReportsCount() 
	{
		// Set only by the resolve task, to the number of sources in the policy.
		return reportsCount;
	}
	/**
	 * 
	 * @param reportsCount
	 */
	public void setReportsCount(int reportsCount) 
	{
		this.reportsCount = reportsCount;
	}
	/**
	 * 
	 * @return
	 */
	public String getSourceUri() 
	{
		// The "href" of the policy source chosen by the execute task's ReportIndex.
		return sourceUri;
	}
	/**
	 * 
	 * @param sourceUri
	 */
	public void setSourceUri(String sourceUri) 
	{
		this.sourceUri = sourceUri;
	}
	/**
	 * 
	 * @return
	 */
	public String getCatagory()
	{
		return catagory;
	}
	/**
	 * 
	 * @param catagory
	 */
	public void setCatagory(String catagory)
	{
		this.catagory = catagory;
	}
	/**
	 * 
	 * @return
	 */
	public String getDisplayName()
	{
		// Read into ReportTaskExecutor's stop-request log message.
		return displayName;
	}
	/**
	 * 
	 * @param displayName
	 */
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	/**
	 * 
	 * @return
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * 
	 * @return
	 */
	public String getDesignDocName()
	{
		return designDocName;
	}
	/**
	 * 
	 * @param designDocName
	 */
	public void setDesignDocName(String designDocName)
	{
		this.designDocName = designDocName;
	}
	/**
	 * 
	 * @return
	 */
	public boolean isRenderPdf() 
	{
		// The three render flags are copied from the policy options by the execute task.
		return renderPdf;
	}
	/**
	 * 
	 * @param renderPdf
	 */
	public void setRenderPdf(boolean renderPdf) 
	{
		this.renderPdf = renderPdf;
	}
	/**
	 * 
	 * @return
	 */
	public boolean isRenderWord() 
	{
		return renderWord;
	}
	/**
	 * 
	 * @param renderWord
	 */
	public void setRenderWord(boolean renderWord)
	{
		this.renderWord = renderWord;
	}
	/**
	 * 
	 * @return
	 */
	public boolean isRenderExcel() 
	{
		return renderExcel;
	}
	/**
	 * 
	 * @param renderExcel
	 */
	public void setRenderExcel(boolean renderExcel)
	{
		this.renderExcel = renderExcel;
	}
	/**
	 * 
	 * @return
	 */
	public List<Object> getNotification()
	{
		// The policy's raw notification list, stored as given by the execute task.
		return notification;
	}
	/**
	 * 
	 * @param notification
	 */
	public void setNotification(List<Object> notification)
	{
		this.notification = notification;
	}
	/**
	 * The store and export flags default to false when the policy omits them, and
	 * ReportStoreExportChunkExecutor combines them into a ReportTaskType.
	 */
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
	/**
	 * Holds the policy's format, or "csv" by default, and is mapped to an XSBExportFileType before
	 * export.
	 */
	public String getExportFileType() {
		return exportFileType;
	}
	public void setExportFileType(String exportFileType) {
		this.exportFileType = exportFileType;
	}
	/**
	 * For store-export tasks this is also the single item the chunk executor processes and the
	 * prefix of each export request name.
	 */
	public String getReportInstanceName() {
		return reportInstanceName;
	}
	public void setReportInstanceName(String reportInstanceName) {
		this.reportInstanceName = reportInstanceName;
	}
	/**
	 * Parsed from the ReportId task parameter and used to load the report detail.
	 */
	public Long getReportId() {
		return reportId;
	}
	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}
	/**
	 * Taken from the ReportDocPath task parameter.
	 */
	public String getReportInstanceFilePath() {
		return reportInstanceFilePath;
	}
	public void setReportInstanceFilePath(String reportInstanceFilePath) {
		this.reportInstanceFilePath = reportInstanceFilePath;
	}
	/**
	 * Null when the policy has no exportPath option.
	 */
	public String getExportDirectory() {
		return exportDirectory;
	}
	public void setExportDirectory(String exportDirectory) {
		this.exportDirectory = exportDirectory;
	}
	
	

}
