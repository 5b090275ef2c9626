/*
 * Application callback that discards status updates and reports cancellation whenever the job
 * behind its task context has a cancel request.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.vmware.nativesnap;

import com.melrotra.dp.xsb.serviceprovider.helper.application.ApplicationCallBack;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationStatus;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogsTruncatorCallBack implements ApplicationCallBack {
	private static final Logger logger = LoggerFactory.getLogger(LogsTruncatorCallBack.class);
	private TaskContext taskContext;
	
	public LogsTruncatorCallBack(TaskContext taskContext) {
		this.taskContext = taskContext;
	}
	
	@Override
	public void statusUpdate(ApplicationStatus status) {
		
	}

	@Override
	public boolean isCancelled() {
		// Queried on every call with no caching, so a cancel request made after a call is seen by
		// the next one; each positive answer logs a line.
		if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			logger.info("Cancelling discovery operation...");
			return true;
		}
		else
			return false;
	}

}
