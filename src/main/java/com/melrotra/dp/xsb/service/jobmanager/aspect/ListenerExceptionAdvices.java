/*
 * Marks a Spring Batch job or step execution as failed when a listener in the listener package
 * throws from beforeJob, afterJob, beforeStep or afterStep. Each advice adds the throwable to the
 * execution's failure exceptions and sets both the exit status and the batch status to FAILED. As
 * after-throwing advice it does not catch the exception, so it keeps propagating to the caller.
 */
package com.melrotra.dp.xsb.service.jobmanager.aspect;

import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.StepExecution;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Aspect
@Order(5)
@Component
public class ListenerExceptionAdvices {

public ListenerExceptionAdvices() {

}

/**
 * The job and step advices differ only in the execution type they update; all three calls act on
 * the same object the listener received.
 */
@AfterThrowing(value = "execution(void com.melrotra.dp.xsb.service.jobmanager.listener.*.beforeJob(*))"
		  + "&& args(jobExecution)",
		  throwing = "e")
public void onBeforeJobThrow(JobExecution jobExecution, Throwable e) {
	jobExecution.addFailureException(e);
	jobExecution.setExitStatus(ExitStatus.FAILED);
	jobExecution.setStatus(BatchStatus.FAILED);
}

@AfterThrowing(value = "execution(void com.melrotra.dp.xsb.service.jobmanager.listener.*.afterJob(*))"
		  + "&& args(jobExecution)",
		  throwing = "e")
public void onAfterJobThrow(JobExecution jobExecution, Throwable e) {
	jobExecution.addFailureException(e);
	jobExecution.setExitStatus(ExitStatus.FAILED);
	jobExecution.setStatus(BatchStatus.FAILED);
}

@AfterThrowing(value = "execution(void com.melrotra.dp.xsb.service.jobmanager.listener.*.beforeStep(*))"
		  + "&& args(stepExecution)",
		  throwing = "e")
public void onBeforeStepThrow(StepExecution stepExecution, Throwable e) {
	stepExecution.addFailureException(e);
	stepExecution.setExitStatus(ExitStatus.FAILED);
	stepExecution.setStatus(BatchStatus.FAILED);
}

@AfterThrowing(value = "execution(void com.melrotra.dp.xsb.service.jobmanager.listener.*.afterStep(*))"
		  + "&& args(stepExecution)",
		  throwing = "e")
public void onAfterStepThrow(StepExecution stepExecution, Throwable e) {
	stepExecution.addFailureException(e);
	stepExecution.setExitStatus(ExitStatus.FAILED);
	stepExecution.setStatus(BatchStatus.FAILED);
}

}
