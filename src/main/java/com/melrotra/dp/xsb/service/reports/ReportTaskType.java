package com.melrotra.dp.xsb.service.reports;

/**
 * Each constant carries the code that getReportTaskType maps back. Only "Invalid" is capitalized.
 */
public enum ReportTaskType {
	TASK_CATEGORY_RUN_REPORT("run"),
    TASK_CATEGORY_RUN_REPORT_AND_EXPORT_DATA("run_export"),
    TASK_CATEGORY_RUN_REPORT_AND_STORE_DATA("run_store"),
    TASK_CATEGORY_RUN_REPORT_STORE_AND_EXPORT_DATA("run_store_export"),
    TASK_CATEGORY_EXPORT_DATA("export"),
    TASK_CATEGORY_INVALID("Invalid");
    
	private String type;
	
    /**
     * These repeat the enum codes. No enum constant has the code "store", so getReportTaskType
     * returns INVALID for it.
     */
    public final static String RUN_AND_STORE_DATA = "run_store";
	public final static String RUN_STORE_AND_EXPORT_DATA = "run_store_export";
	public final static String RUN_AND_EXPORT_DATA ="run_export";
	public final static String EXPORT_DATA = "export";

    public final static String RUN = "run";
    public final static String EXPORT = "export";
    public final static String STORE = "store";

    public final static String RUN_EXPORT = "run_export";
    public final static String RUN_STORE = "run_store";
    public final static String RUN_STORE_EXPORT = "run_store_export";

    public final static String INVALID = "Invalid";

	ReportTaskType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}
	
	/**
	 * Helper to check runs
	 * @param type the report task type
	 * @return true if the task type runs the report
	 */
	public static boolean isRunReportTaskType(ReportTaskType type) {
		
		boolean isRun = false;
		// A null type throws NullPointerException here. Only EXPORT_DATA and INVALID return false.
		switch (type) {

            case TASK_CATEGORY_RUN_REPORT:
            case TASK_CATEGORY_RUN_REPORT_AND_EXPORT_DATA:
            case TASK_CATEGORY_RUN_REPORT_AND_STORE_DATA:
            case TASK_CATEGORY_RUN_REPORT_STORE_AND_EXPORT_DATA: 
            {
				isRun = true;
				break;
			}
			case TASK_CATEGORY_EXPORT_DATA:
			default: break;
			
		}
		
		return isRun;
	}
	
	/**
	 * Get report task type from type
	 * @param value the task type string
	 * @return the matching task type, or TASK_CATEGORY_INVALID
	 */
	public static ReportTaskType getReportTaskType(String value) {
		
		ReportTaskType type;
		
		final String report_task_type = value;
		
		// A null value throws NullPointerException. Any unmatched string, including "Invalid",
		// gives TASK_CATEGORY_INVALID.
		if (report_task_type.equals(RUN)) {
			type = TASK_CATEGORY_RUN_REPORT;
		} else if (report_task_type.equals(RUN_AND_STORE_DATA)) {
			type = TASK_CATEGORY_RUN_REPORT_AND_STORE_DATA;
		} else if (report_task_type.equals(RUN_AND_EXPORT_DATA)) {
			type = TASK_CATEGORY_RUN_REPORT_AND_EXPORT_DATA;
		} else if (report_task_type.equals(RUN_STORE_AND_EXPORT_DATA)) {
			type = TASK_CATEGORY_RUN_REPORT_STORE_AND_EXPORT_DATA;
		} else if (report_task_type.equals(EXPORT_DATA)) {
			type = TASK_CATEGORY_EXPORT_DATA;
		} else {
			type = TASK_CATEGORY_INVALID;
		}
		
		return type;		
	}
	
	/**
	 * Get run report task type from the store and export flags
	 * @param store whether data is stored
	 * @param export whether data is exported
	 * @return the matching run report task type
	 */
	public static ReportTaskType getReportRunTaskType(boolean store, boolean export) {
		
		final ReportTaskType type;
		// This always returns a run type, since no flag pair yields EXPORT_DATA. For example,
		// (true, false) gives TASK_CATEGORY_RUN_REPORT_AND_STORE_DATA.
		if (store && export) {
			type = TASK_CATEGORY_RUN_REPORT_STORE_AND_EXPORT_DATA;
		} else if (!store && export) {
			type = TASK_CATEGORY_RUN_REPORT_AND_EXPORT_DATA;
		} else if (store && !export) {
			type = TASK_CATEGORY_RUN_REPORT_AND_STORE_DATA;
		} else {
			type = TASK_CATEGORY_RUN_REPORT;
		}
		
		return type;		
	}
}
