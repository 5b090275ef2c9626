/*
 * Wraps the listener package's beforeJob and afterJob with task bookkeeping. Before beforeJob
 * runs, it reads the session and task ids from the execution and drops any leftover executor. It
 * then starts the session's Endeavour job if the listener says it has not started, and records the
 * task start in the catalog. After afterJob, it builds a TaskDTO from the execution's status and
 * translated failure type and hands it to the job manager.
 */
package com.melrotra.dp.xsb.service.jobmanager.aspect;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.repository.JobCatalogManager;
import com.melrotra.dp.xsb.persistence.dto.TaskDTO;
import com.melrotra.dp.xsb.service.jobmanager.listener.EndeavourJobListener;
import com.melrotra.dp.xsb.service.jobmanager.sb.ExecutorContainer;
import com.melrotra.dp.xsb.service.jobmanager.sb.JobmanUtil;
import com.melrotra.dp.xsb.service.jobmanager.sb.SBJobManager;
import com.melrotra.dp.xsb.service.jobmanager.sb.WaitTaskEndRequest;

import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Aspect
@Order(4)
@Component
public class ListenerAdvices {

/**
 * Matched by exact name first, because this name also starts with the Spring prefix below; if the
 * prefix test came first, it would be reported as a framework exception.
 */
private static final String SBJOB_INTERRUPTED_EXCEPTION = "org.springframework.batch.core.JobInterruptedException";
private static final String TRANSLATE_INTERRUPTED_EXCEPTION = "com.melrotra.xsb.dp.service.jobmanager.TaskInterruptedException";
private static final String SPRING_FRAMEWORK_EXCEPTION = "org.springframework";
private static final String TRANSLATE_FRAMEWORK_EXCEPTION = "com.melrotra.xsb.dp.service.jobmanager.FrameworkException";

protected JobCatalogManager catalogManager;
private EndeavourJobListener xsbJobListener;
private SBJobManager jobMan;

public ListenerAdvices() {

}

//----------------------------------------------------------------
//	Endeavour Job Specific code adviced to server job listener.
///----------------------------------------------------------------

//advise to end the before job processing and record task start
@Before("execution(void com.melrotra.dp.xsb.service.jobmanager.listener.*.beforeJob(*))"
		+ "&& args(jobExecution)")
public void beforeTask(JobExecution jobExecution) {
Long jobsessionId = JobmanUtil.findJobsessionId(jobExecution);
Long taskId = JobmanUtil.findTaskId(jobExecution);
//drop any executor left over in the job execution context
clearContextBeforeTask(jobExecution);
//start the Endeavour job only once per session
if(!xsbJobListener.hasJobStarted(jobsessionId)) {
	xsbJobListener.beforeEndeavourJob(jobsessionId);
}

TaskDTO dto = new TaskDTO();
dto.setSessionId(jobsessionId);
dto.setTaskId(taskId);
// The batch execution id, as text, ties this task record to the execution; message and results
// start empty and percent at 0.
dto.setTrackingId(jobExecution.getId().toString());
dto.setMessage("");
dto.setResults("");
dto.setPercent(0);
catalogManager.taskStarted(dto);
}

//advise to end job processing and record task end
@After("execution(void com.melrotra.dp.xsb.service.jobmanager.listener.*.afterJob(*))"
		  + "&& args(jobExecution)")
public void afterTask(JobExecution jobExecution) {
Long jobsessionId = JobmanUtil.findJobsessionId(jobExecution);
Long taskId = JobmanUtil.findTaskId(jobExecution);
Long jobExecutionId = jobExecution.getId();

XSBStatus status = JobmanUtil.toXsbStatus(jobExecution);
String reportedFailureExceptionType = JobmanUtil.getFailureExceptionType(jobExecution);

//translate exception class names
if(SBJOB_INTERRUPTED_EXCEPTION.equals(reportedFailureExceptionType)){
	reportedFailureExceptionType = TRANSLATE_INTERRUPTED_EXCEPTION;
} else if ((reportedFailureExceptionType != null) && reportedFailureExceptionType.startsWith(SPRING_FRAMEWORK_EXCEPTION)){
	reportedFailureExceptionType = TRANSLATE_FRAMEWORK_EXCEPTION;
} 
String failureExceptionType = reportedFailureExceptionType;

boolean retry = false;

TaskDTO dto = new TaskDTO();
dto.setSessionId(jobsessionId);
dto.setTaskId(taskId);
dto.setStatus(status.name());
// Message and results both carry the translated type, so both are null whenever the reported type
// is null; the status is stored by its enum name.
dto.setMessage(failureExceptionType);
dto.setResults(failureExceptionType);
			
// The task end is not written to the catalog here; the job manager receives the execution id and
// the prepared DTO.
jobMan.requestProcessTaskEnd(new WaitTaskEndRequest(jobExecutionId, dto, false));

}

/**
 * Looks for an executor id under the idExecutor key and, if present, removes it from
 * ExecutorContainer and from the context, so no executor from earlier use of this context stays
 * registered; without the key nothing changes.
 */
private void clearContextBeforeTask(JobExecution jobExecution) {
	ExecutionContext jobExecutionContext = jobExecution.getExecutionContext();
	if (jobExecutionContext.containsKey("idExecutor")) {
		String executorId = jobExecutionContext.getString("idExecutor");
		ExecutorContainer.removeExecutor(executorId);
		jobExecutionContext.remove("idExecutor");
	}
}

//-------------------------- Getters and setters -------------------------------

public JobCatalogManager getCatalogManager() {
	return catalogManager;
}
/**
 * Setter injection: each collaborator is null until Spring calls its setter, and the advices use
 * them without null checks.
 */
@Autowired
public void setCatalogManager(JobCatalogManager catalogManager) {
	this.catalogManager = catalogManager;
}

public EndeavourJobListener getXsbJobListener() {
	return xsbJobListener;
}
@Autowired
public void setXsbJobListener(EndeavourJobListener xsbJobListener) {
	this.xsbJobListener = xsbJobListener;
}

public SBJobManager getJobMan() {
	return jobMan;
}
@Autowired
public void setJobMan(SBJobManager jobMan) {
	this.jobMan = jobMan;
}


}
