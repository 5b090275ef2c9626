package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.policy.XSBSkippableStepException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;
import com.melrotra.dp.xsb.job.JobTaskParameters;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.step.skip.NonSkippableReadException;
import org.springframework.context.NoSuchMessageException;

/**
 * An identity translator between xsb job parameters/status and spring-batch job parameters/status.
 * The target context is xsb batch adapter.
 *
 */
@SuppressWarnings("ALL")
public final class JobmanUtil
{
	/**
	 * Key under which the job execution context holds the ExecutorContainer id read by
	 * BasicTasklet.
	 */
	public static final String KEY_EXECUTOR_ID = "idExecutor";
	public static final String KEY_EXECUTOR_TYPE = "typeExecutor";

	private JobmanUtil() {}

	/**
	 * @param sbParams Spring-Batch job parameters
	 * 
	 * @return xsb job parameters
	 */
	@SuppressWarnings("rawtypes")
	public static JobTaskParameters toJobTaskParameters(JobParameters sbParams) {

		JobTaskParameters xsbParams = new JobTaskParameters();
		
		Set<Map.Entry<String, JobParameter>> entries = sbParams.getParameters().entrySet();
		// Each raw value is copied unchanged, so it keeps its Spring Batch parameter type.
		for (Map.Entry<String, JobParameter> e : entries) {
			xsbParams.setParameter(e.getKey(), e.getValue().getValue());
		}
		
		return xsbParams;
	}
	
	/**
	 * @param jp xsb job parameters
	 * 
	 * @return Spring-Batch job parameters
	 */
	static JobParameters toSBJobParameters(JobTaskParameters jp) throws JobParametersInvalidException {
		
		JobParametersBuilder builder = new JobParametersBuilder();
		// Every value must be non-null, because unlisted types go through toString. Integer 5
		// becomes Long 5, and Boolean true becomes the string "true".
		for (Map.Entry<String, Object> entry : ((Map<String, Object>) jp.getParameters()).entrySet()) {
			Object val = entry.getValue();
			if (val instanceof String) {
				builder.addString(entry.getKey(), (String)val );
			} else if (val instanceof Long) {
				builder.addLong(entry.getKey(), (Long)val );
			} else if (val instanceof Integer) {
				builder.addLong(entry.getKey(), (long)((Integer)val).intValue() );
			} else {// any other type is passed as its string form
				builder.addString(entry.getKey(), val.toString() );
			}
		}
		return builder.toJobParameters();
	}

	/**
	 * Translate from Spring Batch step status to xsb.
	 * 
	 * @param step Spring Batch step execution result
	 * 
	 * @return xsb step result status
	 */
	public static XSBStatus toXsbStatus(StepExecution step) {
		
		// The batch status gives the base value, and the exit status may then override it.
		XSBStatus status = JobmanUtil.toXsbStatus(step.getStatus());
		return JobmanUtil.toXsbStatus(step.getExitStatus(), status);
	}
	/**
	 * Translate from Spring Batch job status to xsb. A failed job whose failed steps
	 * all failed with a skippable step exception is reported as skipped.
	 * 
	 * @param job Spring Batch job execution result
	 * 
	 * @return xsb job result status
	 */
	public static XSBStatus toXsbStatus(JobExecution job) {
		
		XSBStatus status = JobmanUtil.toXsbStatus(job.getStatus());
		status = JobmanUtil.toXsbStatus(job.getExitStatus(), status);
		// Only a FAILED result is re-examined. For example, two steps whose exit descriptions both
		// name the skippable exception give SKIPPED. If any other step is present, even a
		// completed one, the result stays FAILED. With no steps, it also stays FAILED.
		if(status == XSBStatus.FAILED ) {
			boolean isSkippable = false; 
			boolean isFailed = false; 
			for(StepExecution t : job.getStepExecutions()) {
				if(t.getExitStatus().getExitDescription().contains(XSBSkippableStepException.class.getName())) 
					isSkippable = true;
				else
					isFailed = true;
			}
			if(isSkippable && isFailed == false)
				status = XSBStatus.SKIPPED;
		}
		return status;
	}

	private static XSBStatus toXsbStatus(BatchStatus status) {
		
		XSBStatus ret = XSBStatus.UNKNOWN;
		// STOPPING and ABANDONED count as STOPPED, and STARTING counts as RUNNING. Any status not
		// listed stays UNKNOWN.
		switch(status) {
		case STOPPED:
		case ABANDONED:
		case STOPPING:
			ret = XSBStatus.STOPPED;
			break;
		case COMPLETED:
			ret = XSBStatus.COMPLETED;
			break;
		case FAILED:
			ret = XSBStatus.FAILED;
			break;
		case STARTED:
		case STARTING:
			ret = XSBStatus.RUNNING;
			break;
		case UNKNOWN:
		default:
			break;
		}
		return ret;
	}

	// The exit code may carry custom statuses (PARTIAL, SKIPPED) that override the batch status
	private static XSBStatus toXsbStatus(ExitStatus exitStatus, XSBStatus batchStatus) {
		
		XSBStatus ret = batchStatus;
		// FAILED is tested first, so a failed exit wins over custom codes. For example, batch
		// COMPLETED with exit code "PARTIAL" gives PARTIAL.
		if(exitStatus.equals(ExitStatus.FAILED))
			ret = XSBStatus.FAILED;
		else if(exitStatus.getExitCode().equals(XSBStatus.PARTIAL.name()))
			ret = XSBStatus.PARTIAL;
		else if(exitStatus.getExitCode().equals(XSBStatus.SKIPPED.name()))
			ret = XSBStatus.SKIPPED;
		return ret;
	}
	
	/**
	 * @return true if the task is considered done
	 */
	public static boolean isDone(XSBStatus sbjs) {
		
		// RUNNING and UNKNOWN are not treated as done, and neither is any status missing from this
		// list.
		if(sbjs == XSBStatus.COMPLETED || sbjs == XSBStatus.PARTIAL || sbjs == XSBStatus.FAILED || sbjs == XSBStatus.STOPPED || sbjs == XSBStatus.CANCELLED || sbjs == XSBStatus.SKIPPED || sbjs == XSBStatus.ABORTED)
			return true;
		return false;
	}
	
	/**
	 * These finders read fixed parameter names ("session", "taskId", "jobId", "policyId",
	 * "resource"), which must match the names used when the job was started.
	 */
	public static Long findJobsessionId(JobExecution je) {
		return je.getJobParameters().getLong("session");
	}
	
	public static Long findTaskId(JobExecution je) {
		return je.getJobParameters().getLong("taskId");
	}
	
	public static Long findJobId(JobExecution je) {
		return je.getJobParameters().getLong("jobId");
	}
	
	public static Long findPolicyId(JobExecution je) {
		return je.getJobParameters().getLong("policyId");
	}
	
	public static String findResourceId(JobExecution je) {
		return je.getJobParameters().getString("resource");
	}
	
	public static Long findExecutorStoreId(JobExecution je) {
		// Throws ClassCastException if the stored value is not a Long.
		return (Long) je.getExecutionContext().get(KEY_EXECUTOR_ID);
	}

	// Determines the failure exception type (or message key) of the first failure of the job execution
	public static String getFailureExceptionType(JobExecution jobExecution) {
		String failureExceptionType = null;
		// Only the first failure is examined. For example, NonSkippableReadException wrapping
		// XSBSkippableStepException wrapping IOException gives "java.io.IOException".
		List<Throwable> exceptions = jobExecution.getAllFailureExceptions();
		if (!exceptions.isEmpty()) {
			Throwable failureException = exceptions.get(0);
			Throwable cause = null;
			if (failureException.getClass().isAssignableFrom(NonSkippableReadException.class)) { // unwrap NonSkippableReadException
				cause = failureException.getCause();

				// If the inner skippable exception has no cause, cause becomes null and the outer
				// exception's type is reported.
				if (cause != null && cause.getClass().isAssignableFrom(XSBSkippableStepException.class)) { //Unwrap 
					cause = cause.getCause();
				}
			}
			else if (failureException.getClass().isAssignableFrom(XSBSkippableStepException.class)) { //Unwrap 
				cause = failureException.getCause();
			}
			else if (failureException.getClass().isAssignableFrom(XSBDiskSpaceConcernException.class)) { //XSBDiskSpaceConcernException message is used as the key (rather than exception type)
				// If this message is null, the class name is used as the key instead.
				failureExceptionType = failureException.getMessage();
			}

			if (cause != null) {
				failureException = cause;
			}

			if (failureExceptionType == null) {
				failureExceptionType = failureException.getClass().getName();
			}
		}
		return failureExceptionType;
	}

	// use failureExceptionType as a key to get the localized reason string from the message source
	public static String getFailureReason(EnumMessageSource messageSource, Locale locale, String failureExceptionType) {
		// A null type or a key missing from the message source both yield an empty string, never
		// null.
		String failureReason = "";

		if (failureExceptionType == null) {
			return failureReason;
		}

		try {
			failureReason = messageSource.getMessage(locale, failureExceptionType, new Object[0]);
		}
		catch (NoSuchMessageException e) {

		}

		return failureReason;
	}
}
