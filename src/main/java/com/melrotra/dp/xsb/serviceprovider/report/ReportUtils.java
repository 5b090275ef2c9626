package com.melrotra.dp.xsb.serviceprovider.report;

import com.melrotra.dp.xsb.job.TaskContext;

/**
 * ReportUtils contains utility functions for the report task.
 * 
 *
 */
public class ReportUtils {
	
	/**
	 * 
	 * @param taskContext
	 * @return true, if stop task was requested, false, otherwise
	 */
	public static boolean isTaskStopRequested(TaskContext taskContext) {
		// internal flag set when a stop of the task was requested
		Object stopped = taskContext.getProperty("stoptask");
		// A Boolean true or the string "true" in any case counts as a stop; an absent flag or
		// anything else does not.
		if ((stopped != null) && (Boolean.parseBoolean(stopped.toString()))) {
			return true;
		} else {
			return false;
		}
	}	



}
