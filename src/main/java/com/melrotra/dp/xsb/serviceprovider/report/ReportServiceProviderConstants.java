/*
 * Holds string keys shared by the report service provider: chunk executor bean names, task and
 * chunk type ids, policy status values, task parameter keys, policy spec field names and the
 * render output subdirectory. A private constructor prevents instantiation.
 */
package com.melrotra.dp.xsb.serviceprovider.report;

/**
 * Constants to be used in Report service provider module. 
 *
 */
public class ReportServiceProviderConstants {

	private ReportServiceProviderConstants() {
		// Empty constructor
	}

	public static final String POLICY_TYPE = "serviceprovider.report";
	public static final String POLICY_TYPE_1_2 = "REPORT.";
	static final String SP_REPORT_RESOLVE_CHUNK = "spReportResolveChunk";
	static final String SP_REPORT_RUNREPORT_CHUNK = "spReportRunreportChunk";
	static final String SP_REPORT_STORE_EXPORT_CHUNK = "spReportStoreExportChunk";
	static final String SP_REPORT_MAINTENANCE_CHUNK = "spReportMaintenanceChunk";
	
	public final static String TASK_TYPE_RESOLVE = "REPORT_RESOLVE_TASK";
	public final static String TASK_TYPE_EXECUTE = "REPORT_EXECUTE_TASK";
	public static final String TASK_TYPE_STOREEXPORT = "REPORT_STOREEXPORT_TASK";
	public static final String TASK_TYPE_MAINTENANCE = "REPORT_MAINTENANCE_TASK"; 
	
	public final static String CHUNK_TYPE_STOREEXPORT = "REPORT_STOREEXPORT_CHUNK";
	public final static String CHUNK_TYPE_RESOLVE = "REPORT_RESOLVE_CHUNK";
	public final static String CHUNK_TYPE_RUNREPORT = "REPORT_RUNREPORT_CHUNK";
	public static final String CHUNK_TYPE_MAINTENANCE = "REPORT_MAINTENANCE_CHUNK";
	
	public final static String POLICY_STATUS_STARTED="Started";
	public final static String POLICY_RESULT_FINISHED="Completed";
	
	public final static String POLICY_STATUS_STOPPED="Stopped";
	
	public final static String PRAMETER_REPORT_INDEX = "ReportIndex";
	/**
	 * Parameter keys that the run-report executor sets on the store/export task it queues; the
	 * instance name is stored as a String, the report id as a Long and the document path as a
	 * String.
	 */
	public final static String PARAMETER_REPORT_INSTANCE_NAME="ReportInstanceName";
	public final static String PARAMETER_REPORT_REPORT_ID="ReportId";
	public final static String PARAMETER_REPORT_REPORTDOC_FILE_PATH="ReportDocPath";
    public final static String ONE_STEP_JOB = "basicOneStepJob";
    
    public final static String TASK_NAME_RESOLVE = "Resolve";
    public final static String TASK_NAME_EXECUTE = "Execute (Report)";
    public final static String TASK_NAME_STOREEXPORT = "Store Export (Report)";
    /**
     * Format for task types, filled with a task name and an instance name, as in "Store Export
     * (Report):Sales".
     */
    public final static String TASK_NAME_PATTERN = "%s:%s";
    /**
     * Key to store the DTO ReportTaskInfo object  to the task parameters
     */
    public final static String REPORT_TASK_INFO = "REPORT_TASK_INFO";
    
    // constants related to policy spec
    public final static String POLICY_SPEC_SOURCE = "source";
    /**
     * Field names read from a policy spec: the source link and name, the render, store and export
     * options, and the notification setting.
     */
    public final static String POLICY_SPEC_SOURCE_URI = "href";
    public final static String POLICY_SPEC_SOURCE_NAME = "name";
    public final static String POLICY_SPEC_OPTION = "option";
    public final static String TASK_PROPERTY_REPORTNAME = "Name";
    public final static String POLICY_SPEC_OPTION_RENDERPDF = "renderPdf";
    public final static String POLICY_SPEC_OPTION_RENDERWORD = "renderWord";
    public final static String POLICY_SPEC_OPTION_RENDEREXCEL = "renderExcel";
    public final static String POLICY_SPEC_OPTION_STORE = "store";
    public final static String POLICY_SPEC_OPTION_EXPORT = "export";
    
    public final static String POLICY_SPEC_OPTION_EXPORT_FORMAT = "format";
    public final static String POLICY_SPEC_OPTION_EXPORT_PATH = "exportPath";
    public final static String POLICY_SPEC_NOTIFICATION = "notification";
    
    public final static String REPORT_JOB_EXECUTOR_BEAN_NAME = "reportJobExecutor";
    
	/**
	 * Subdirectory under the ad hoc design home where rendered files are moved, followed by the
	 * job session id.
	 */
	public static final String REPORT_RENDER_OUTPUT_SUBDIR = "output";
	
    /**
     * Task property consulted when checking whether a stop was requested.
     */
    public static final String TASK_PROPERTY_STOP = "stoptask";

}
