package com.melrotra.dp.xsb.service.jobmanager.aspect;

import com.melrotra.dp.xsb.commons.XSBLogMarker;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.persistence.dto.JobsessionDTO;
import com.melrotra.dp.xsb.service.jobmanager.sb.JobmanUtil;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.slf4j.MDC;
import org.springframework.batch.core.JobExecution;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * Advices to set markers before and after user job code snippets are executed
 */
@Aspect
@Order(2)
@Component
public class ListenerAdvicesForLoggerMarker {

public ListenerAdvicesForLoggerMarker() {

}

//----------------------------------------------------------------
//	Endeavour Job Specific code adviced to server job listener.
///----------------------------------------------------------------

//advise to set the log markers before the task
@Before("execution(void com.melrotra.dp.xsb.service.jobmanager.listener.*.beforeJob(*))"
		+ "&& args(jobExecution)")
public void beforeTask(JobExecution jobExecution) {
	Long jobsessionId = JobmanUtil.findJobsessionId(jobExecution);
	Long taskId = JobmanUtil.findTaskId(jobExecution);
	Long jobId = JobmanUtil.findJobId(jobExecution);
	Long policyId = JobmanUtil.findPolicyId(jobExecution);

	setMarkers(policyId, jobId, jobsessionId, taskId);
}

//advise to clear the log markers after the task
@After("execution(void com.melrotra.dp.xsb.service.jobmanager.listener.*.afterJob(*))"
		  + "&& args(jobExecution)")
public void afterTask(JobExecution jobExecution) {
	clearMarkers();
}

//----------------------------------------------------------------
//	Endeavour Job Specific code adviced to server job listener. code invoked around user code.
///----------------------------------------------------------------

//advise to set MDC in endeavour job code while executing
@Around("execution(* com.melrotra.dp.xsb.service.jobmanager.listener.*.createFirstTask(..))"
		  + "&& args(sessionId,params,liveSessions)")
public JobTaskParameters doCreateFirstTask(ProceedingJoinPoint pjp, 
		   Long sessionId, Map<String, Object> params,List<JobsessionDTO> liveSessions) throws Throwable {

	// Runs through executeJobMethod so the session marker is set during task creation; the cast
	// requires the advised method to return JobTaskParameters.
	return (JobTaskParameters) executeJobMethod(sessionId, pjp, new Object[] { sessionId, params, liveSessions});

}

/**
 * Each marker is set only when its id is present. jobsessionId must be non-null because it is
 * unboxed for the comparison, and only positive values are recorded.
 */
private void setMarkers(Long policyId, Long jobId, Long jobsessionId, Long taskId) {
	if (jobId != null)
		MDC.put(XSBLogMarker.JOBID.name(), jobId.toString());
	if (taskId != null)
		MDC.put(XSBLogMarker.TASKID.name(), taskId.toString());
	if (policyId != null)
		MDC.put(XSBLogMarker.POLICYID.name(), policyId.toString());
	
	if (jobsessionId > 0) {
		MDC.put(XSBLogMarker.JOBSESSIONID.name(), jobsessionId.toString());
	} 
}
/**
 * Removes all four markers whether or not they were set, so none carry over to later work on this
 * thread.
 */
private void clearMarkers() {
	MDC.remove(XSBLogMarker.JOBID.name());
	MDC.remove(XSBLogMarker.TASKID.name());
	MDC.remove(XSBLogMarker.POLICYID.name());
	MDC.remove(XSBLogMarker.JOBSESSIONID.name()); 
}

//advise to set MDC in endeavour job code while executing
@Around("execution(* com.melrotra.dp.xsb.service.jobmanager.listener.*.beforeEndeavourJob(*))"
		  + "&& args(sessionId)")
public void doBeforeJob(ProceedingJoinPoint pjp, Long sessionId) throws Throwable {

	executeJobMethod(sessionId, pjp, new Object[] { sessionId });
}

//advise to set MDC in endeavour job code while executing
@Around("execution(* com.melrotra.dp.xsb.service.jobmanager.listener.*.afterEndeavourJob(..))"
		  + "&& args(sessionId, status)")
public void doAfterJob(ProceedingJoinPoint pjp, Long sessionId, XSBStatus status) throws Throwable {

	executeJobMethod(sessionId, pjp, new Object[] { sessionId, status });
}

private Object executeJobMethod(Long sessionId, ProceedingJoinPoint pjp, Object[] params) throws Throwable {
	// The current markers are saved for restoring later. The task marker is forced to "0" while
	// session-level code runs, so those log lines are not tied to the surrounding task.
	String sessionMarker = MDC.get(XSBLogMarker.JOBSESSIONID.name());
	MDC.put(XSBLogMarker.JOBSESSIONID.name(), sessionId.toString());

	String taskMarker = MDC.get(XSBLogMarker.TASKID.name());
	MDC.put(XSBLogMarker.TASKID.name(), "0");

	try {

		// The explicit argument array must match the advised method's parameters in number and
		// order.
		return pjp.proceed(params);

	} finally {
		//restore the previous markers
		if (sessionMarker == null) {
			// A marker that was absent before the call is removed rather than left at its
			// temporary value.
			MDC.remove(XSBLogMarker.JOBSESSIONID.name());
		} else {
			MDC.put(XSBLogMarker.JOBSESSIONID.name(), sessionMarker);
		}
		if (taskMarker==null) {
			MDC.remove(XSBLogMarker.TASKID.name());
		} else {
			MDC.put(XSBLogMarker.TASKID.name(), taskMarker);
		}
	}
}

}
