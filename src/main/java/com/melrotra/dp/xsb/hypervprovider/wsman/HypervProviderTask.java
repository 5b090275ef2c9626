/*
 * Reads the progress and the result of a Hyper-V job through WS-Management references held by a
 * HypervTask. getTaskState dereferences the job reference, copies every job property into an
 * MsvmConcreteJob, and then copies those values into a HypervTaskState. isTaskRunning and
 * isTaskSuccess classify that state by its job state number. getTaskResult dereferences the result
 * reference and reduces its InstanceID to a disk id. Every member is static, and the logger is the
 * only shared field.
 */
package com.melrotra.dp.xsb.hypervprovider.wsman;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTask;
import com.melrotra.dp.xsb.hypervprovider.type.HypervTaskState;
import com.melrotra.dp.xsb.hypervprovider.type.wmi.MsvmConcreteJob;

import intel.management.wsman.ManagedInstance;
import intel.management.wsman.ManagedReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervProviderTask {

	private final static Logger logger = LoggerFactory.getLogger(HypervProviderTask.class);

	/**
	 * Return code values: COMPLETED is zero, STARTED is 0x1000, and the failure codes count up one
	 * at a time from 0x8000.
	 */
	public final static int RETURN_CODE_COMPLETED = 0;
	public final static int RETURN_CODE_STARTED = 0x1000;
	public final static int RETURN_CODE_FAILED = 0x8000;
	public final static int RETURN_CODE_ACCESS_DENIED = 0x8001;
	public final static int RETURN_CODE_NOT_SUPPORTED = 0x8002;
	public final static int RETURN_CODE_UNKNOWN = 0x8003;
	public final static int RETURN_CODE_TIMEOUT = 0x8004;
	public final static int RETURN_CODE_INVALID_PARAMETER = 0x8005;
	public final static int RETURN_CODE_SYSTEM_IN_USE = 0x8006;
	public final static int RETURN_CODE_INVALID_STATE = 0x8007;
	public final static int RETURN_CODE_INCORRECT_DATA_TYPE = 0x8008;
	public final static int RETURN_CODE_SYSTEM_NOT_AVAILABLE = 0x8009;
	public final static int RETURN_CODE_OUT_OF_MEMORY = 0x800A;

	/**
	 * Values compared with the JobState property; of these, only STARTING, RUNNING and COMPLETED
	 * are read by the methods below.
	 */
	public static final int JOB_STATE_NEW = 2;
	public static final int JOB_STATE_STARTING = 3;
	public static final int JOB_STATE_RUNNING = 4;
	public static final int JOB_STATE_SUSPENDED = 5;
	public static final int JOB_STATE_SHUTTING_DOWN = 6;
	public static final int JOB_STATE_COMPLETED = 7;
	public static final int JOB_STATE_TERMINATED = 8;
	public static final int JOB_STATE_KILLED = 9;
	public static final int JOB_STATE_EXCEPTION = 10;
	public static final int JOB_STATE_SERVICE = 11;

	/**
	 * Throws XSBException before any remote call if the task holds no job reference. Otherwise it
	 * fetches the instance, copies its properties and builds the state, in that order, and any
	 * failure surfaces as an exception rather than as a null result.
	 */
	public static HypervTaskState getTaskState(HypervTask task) {
		if(task.getHypervJob() == null) {
			throw new XSBException("HypervJob is null");
		}

		ManagedInstance inst = getJobInstance(task);
		MsvmConcreteJob job = buildCimConcreteJob(inst);

		return buildHypervTaskState(job);
	}

	private static ManagedInstance getJobInstance(HypervTask task) {
		try {
			// The cast assumes the stored job object is a ManagedReference; a ClassCastException
			// here is caught below like any other failure.
			ManagedReference ref = (ManagedReference)task.getHypervJob();

			ManagedInstance inst = ref.get();

			if (inst == null) {
				logger.error("Failed to get Hyper-V job instance");
				throw new XSBException("failed to get job instance");
			}

			return inst;

		} catch (Exception e) {
			logger.error("Failed to get Hyper-V job instance");
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Returns the input unchanged unless it starts with "Microsoft:" and has exactly four
	 * backslashes after its first one; in that case the id is everything after the first backslash
	 * with all backslashes removed. A null instanceId fails with a NullPointerException at
	 * startsWith.
	 */
	private static String getDiskIdFromInstanceId(String instanceId) {
		String diskId = instanceId;
		String slash = "\\";
		// extract disk id
		if (instanceId.startsWith("Microsoft:")) {
			// If there is no backslash at all, indexOf gives -1 and the substring starts at 0, so
			// the loop counts zero backslashes and the id is returned as is.
			String s = instanceId.substring(instanceId.indexOf(slash) + 1);
			int index = 0;
			int count = 0;
			// Counts the backslashes that remain after the first one, advancing past each one in
			// turn.
			while ((index = s.indexOf(slash)) != -1) {
				s = s.substring(index + slash.length());
				count += 1;
			}

			// Example: "Microsoft:A\B\C\D\E" gives s = "B\C\D\E" and a count of 3, so the result
			// is "BCDE"; with two or four remaining backslashes, the full instanceId is returned.
			if (count == 3) {
				diskId = instanceId.substring(instanceId.indexOf(slash) + 1).replace(slash, "");
			}
		}

		return diskId;
	}

	/**
	 * Throws XSBException if the task has no result reference. The InstanceID cast is outside any
	 * try block, so a non-String value fails here as a ClassCastException instead of going through
	 * the exception handler.
	 */
	public static String getTaskResult(HypervTask task) {
		if(task.getResultRef() == null) {
			throw new XSBException("Hyperv Result is null");
		}

		ManagedInstance inst = getResultInstance(task);
		String instanceID = (String)inst.getProperty("InstanceID");
		return getDiskIdFromInstanceId(instanceID);
	}

	/**
	 * Same steps as getJobInstance, but for the result reference; errors are logged and converted
	 * by HypervProviderExceptionHandler.
	 */
	private static ManagedInstance getResultInstance(HypervTask task) {
		try {
			ManagedReference ref = (ManagedReference)task.getResultRef();

			ManagedInstance inst = ref.get();

			if (inst == null) {
				logger.error("Failed to get Hyper-V Result instance");
				throw new XSBException("failed to get Result instance");
			}

			return inst;

		} catch (Exception e) {
			logger.error("Failed to get Hyper-V Result instance");
			throw HypervProviderExceptionHandler.createSpecificException(e);
		}
	}

	/**
	 * Picks each property reader by the value's type (string, date, int, int array, string array
	 * or boolean). A property added to the WMI job must be read here and copied again in
	 * buildHypervTaskState before callers can see it.
	 */
	private static MsvmConcreteJob buildCimConcreteJob(ManagedInstance inst) {
		MsvmConcreteJob job = new MsvmConcreteJob();

		job.setCaption(HypervProviderUtils.getHypervStringProperty(inst, "Caption"));
		job.setDescription(HypervProviderUtils.getHypervStringProperty(inst, "Description"));
		job.setElementName(HypervProviderUtils.getHypervStringProperty(inst, "ElementName"));
		job.setInstallDate(HypervProviderUtils.getHypervDateProperty(inst, "InstallDate"));
		job.setOperationalStatus(HypervProviderUtils.getHypervIntArrayProperty(inst, "OperationalStatus"));
		job.setStatusDescriptions(HypervProviderUtils.getHypervStringArrayProperty(inst, "StatusDescriptions"));
		job.setStatus(HypervProviderUtils.getHypervStringProperty(inst, "Status"));
		job.setHealthState(HypervProviderUtils.getHypervIntProperty(inst, "HealthState"));
		job.setJobStatus(HypervProviderUtils.getHypervStringProperty(inst, "JobStatus"));
		job.setTimeSubmitted(HypervProviderUtils.getHypervDateProperty(inst, "TimeSubmitted"));
		job.setScheduledStartTime(HypervProviderUtils.getHypervDateProperty(inst, "ScheduledStartTime"));
		job.setStartTime(HypervProviderUtils.getHypervDateProperty(inst, "StartTime"));
		job.setElapsedTime(HypervProviderUtils.getHypervDateProperty(inst, "ElapsedTime"));
		job.setJobRunTimes(HypervProviderUtils.getHypervIntProperty(inst, "JobRunTimes"));
		job.setRunMonth(HypervProviderUtils.getHypervIntProperty(inst, "RunMonth"));
		job.setRunDay(HypervProviderUtils.getHypervIntProperty(inst, "RunDay"));
		job.setRunDayOfWeek(HypervProviderUtils.getHypervIntProperty(inst, "RunDayOfWeek"));
		job.setRunStartInterval(HypervProviderUtils.getHypervDateProperty(inst, "RunStartInterval"));
		job.setLocalOrUtcTime(HypervProviderUtils.getHypervIntProperty(inst, "LocalOrUtcTime"));
		job.setUntilTime(HypervProviderUtils.getHypervDateProperty(inst, "UntilTime"));
		job.setNotify(HypervProviderUtils.getHypervStringProperty(inst, "Notify"));
		job.setOwner(HypervProviderUtils.getHypervStringProperty(inst, "Owner"));
		job.setPriority(HypervProviderUtils.getHypervIntProperty(inst, "Priority"));
		job.setPercentComplete(HypervProviderUtils.getHypervIntProperty(inst, "PercentComplete"));
		job.setDeleteOnCompletion(HypervProviderUtils.getHypervBooleanProperty(inst, "DeleteOnCompletion"));
		job.setErrorCode(HypervProviderUtils.getHypervIntProperty(inst, "ErrorCode"));
		job.setErrorDescription(HypervProviderUtils.getHypervStringProperty(inst, "ErrorDescription"));
		job.setErrorSummaryDescription(HypervProviderUtils.getHypervStringProperty(inst, "ErrorSummaryDescription"));
		job.setRecoveryAction(HypervProviderUtils.getHypervIntProperty(inst, "RecoveryAction"));
		job.setOtherRecoveryAction(HypervProviderUtils.getHypervStringProperty(inst, "OtherRecoveryAction"));
		job.setInstanceId(HypervProviderUtils.getHypervStringProperty(inst, "InstanceID"));
		job.setName(HypervProviderUtils.getHypervStringProperty(inst, "Name"));
		job.setJobState(HypervProviderUtils.getHypervIntProperty(inst, "JobState"));
		job.setTimeOfLastStateChange(HypervProviderUtils.getHypervDateProperty(inst, "TimeOfLastStateChange"));
		job.setTimeBeforeRemoval(HypervProviderUtils.getHypervDateProperty(inst, "TimeBeforeRemoval"));
		job.setCancellable(HypervProviderUtils.getHypervBooleanProperty(inst, "Cancellable"));

		return job;
	}

	/**
	 * A field-by-field copy, so the returned state keeps no link to the MsvmConcreteJob or to the
	 * remote instance.
	 */
	private static HypervTaskState buildHypervTaskState(MsvmConcreteJob job) {
		HypervTaskState taskState = new HypervTaskState();
		taskState.setCaption(job.getCaption());
		taskState.setDescription(job.getDescription());
		taskState.setElementName(job.getElementName());
		taskState.setInstallDate(job.getInstallDate());
		taskState.setOperationalStatus(job.getOperationalStatus());
		taskState.setStatusDescriptions(job.getStatusDescriptions());
		taskState.setStatus(job.getStatus());
		taskState.setHealthState(job.getHealthState());
		taskState.setJobStatus(job.getJobStatus());
		taskState.setTimeSubmitted(job.getTimeSubmitted());
		taskState.setScheduledStartTime(job.getScheduledStartTime());
		taskState.setStartTime(job.getStartTime());
		taskState.setElapsedTime(job.getElapsedTime());
		taskState.setJobRunTimes(job.getJobRunTimes());
		taskState.setRunMonth(job.getRunMonth());
		taskState.setRunDay(job.getRunDay());
		taskState.setRunDayOfWeek(job.getRunDayOfWeek());
		taskState.setRunStartInterval(job.getRunStartInterval());
		taskState.setLocalOrUtcTime(job.getLocalOrUtcTime());
		taskState.setUntilTime(job.getUntilTime());
		taskState.setNotify(job.getNotify());
		taskState.setOwner(job.getOwner());
		taskState.setPriority(job.getPriority());
		taskState.setPercentComplete(job.getPercentComplete());
		taskState.setDeleteOnCompletion(job.getDeleteOnCompletion());
		taskState.setErrorCode(job.getErrorCode());
		taskState.setErrorDescription(job.getErrorDescription());
		taskState.setErrorSummaryDescription(job.getErrorSummaryDescription());
		taskState.setRecoveryAction(job.getRecoveryAction());
		taskState.setOtherRecoveryAction(job.getOtherRecoveryAction());
		taskState.setInstanceId(job.getInstanceId());
		taskState.setName(job.getName());
		taskState.setJobState(job.getJobState());
		taskState.setTimeOfLastStateChange(job.getTimeOfLastStateChange());
		taskState.setTimeBeforeRemoval(job.getTimeBeforeRemoval());
		taskState.setCancellable(job.getCancellable());
		return taskState;
	}

	/**
	 * The null check comes first because getJobState is compared with null and so is a boxed
	 * value; without the check, unboxing a missing state would throw. Example: 3 or 4 gives true,
	 * and 2 or 7 gives false.
	 */
	public static boolean isTaskRunning(HypervTaskState state) {
		return state.getJobState() != null && (state.getJobState() == JOB_STATE_STARTING || state.getJobState() == JOB_STATE_RUNNING);
	}

	/**
	 * Only state 7 counts as success. TERMINATED, KILLED, EXCEPTION, a still-running job and a
	 * missing state all return false, so callers need isTaskRunning to tell a pending job from a
	 * failed one.
	 */
	public static boolean isTaskSuccess(HypervTaskState state) {
		return state.getJobState() != null && state.getJobState() == JOB_STATE_COMPLETED;
	}
}
