/*
 * Holds one task of a job session: a composite key (job session id, task id, optional job name),
 * start and end times as Long values, a status, and a task type kept as the enum constant's name
 * in the inherited type string. The session-id and task-id accessors on the DTO delegate to the
 * key object, so they share its state. Both setType and setJobsessionTaskType write the name
 * string that getJobsessionTaskType parses back.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.policy.XSBStatus;

public class JobsessionTaskDTO extends DTOBase
{
	/**
	 * UNKNOWN is the value the constructor sets and the one setType(null) picks.
	 */
	public enum JobsessionTaskType
	{
		UNKNOWN,
		GENERIC, DECOMPOSE, DISCOVER, INDEX, PURGE, RUNREPORT, SCRIPT, NETAPP
	}
	private JobsessionTaskKey jobsessionTaskId;
	private Long startTime;
	private Long endTime;
	private XSBStatus taskStatus = XSBStatus.UNKNOWN;

	public static class JobsessionTaskKey
	{
		private String		jobName;
		private Long		jobsessionId;
		/**
		 * taskId starts at 0, so a key built by the no-arg constructor prints as "null.0".
		 */
		private Long		taskId	= 0L;

		public JobsessionTaskKey()
		{}

		public JobsessionTaskKey(Long jobsessionId, Long taskId)
		{
			this.jobsessionId = jobsessionId;
			this.taskId = taskId;
		}

		public JobsessionTaskKey(String jobName, Long jobsessionId, Long taskId)
		{
			this.jobName = jobName;
			this.jobsessionId = jobsessionId;
			this.taskId = taskId;
		}

		public String getJobName()
		{
			return jobName;
		}

		public void setJobName(String jobName)
		{
			this.jobName = jobName;
		}

		public Long getJobsessionId()
		{
			return jobsessionId;
		}

		public void setJobsessionId(Long jobsessionId)
		{
			this.jobsessionId = jobsessionId;
		}

		public Long getTaskId()
		{
			return taskId;
		}

		public void setTaskId(Long taskId)
		{
			this.taskId = taskId;
		}

		public String toString()
		{
			return jobsessionId + "." + taskId;
		}

		/**
		 * Equality and hashing both go through toString, which uses only jobsessionId and taskId,
		 * so keys that differ only in jobName are equal. For example, ("a", 5, 2) and ("b", 5, 2)
		 * both render as "5.2".
		 */
		public boolean equals(Object o)
		{
			if (o == null)
				return false;
			else if (o instanceof JobsessionTaskKey)
			{
				return toString().equals(o.toString());
			}
			else
				return false;
		}

		public int hashCode()
		{
			return toString().hashCode();
		}
	}

	public JobsessionTaskDTO()
	{
		jobsessionTaskId = new JobsessionTaskKey();
		this.type = JobsessionTaskType.UNKNOWN.name();
	}

	public Long getJobsessionId()
	{
		return jobsessionTaskId.getJobsessionId();
	}

	public void setJobsessionId(Long jobsessionId)
	{
		this.jobsessionTaskId.setJobsessionId(jobsessionId);
	}

	public Long getTaskId()
	{
		return jobsessionTaskId.getTaskId();
	}

	public void setTaskId(Long taskId)
	{
		this.jobsessionTaskId.setTaskId(taskId);
	}

	public JobsessionTaskKey getJobsessionTaskId()
	{
		return jobsessionTaskId;
	}

	public void setJobsessionTaskId(JobsessionTaskKey jobsessionTaskId)
	{
		this.jobsessionTaskId = jobsessionTaskId;
	}

	public String getJobsessionTaskName()
	{
		return super.getName();
	}

	public void setJobsessionTaskName(String name)
	{
		super.setName(name);
	}

	/**
	 * A non-null type must match a constant name exactly, or valueOf throws
	 * IllegalArgumentException; setTaskStatus(String) falls back to UNKNOWN instead.
	 */
	@Override
	public void setType(String type)
	{
		if (type == null)
		{
			setJobsessionTaskType(JobsessionTaskType.UNKNOWN);
		}
		else
		{
			JobsessionTaskType x = JobsessionTaskType.valueOf(type);
			setJobsessionTaskType(x);
		}
	}

	/**
	 * Throws IllegalArgumentException if the inherited type string is not a constant name.
	 */
	public JobsessionTaskType getJobsessionTaskType()
	{
		return JobsessionTaskType.valueOf(super.getType());
	}

	public void setJobsessionTaskType(JobsessionTaskType type)
	{
		this.type = type.name();
	}

	public Long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Long startTime)
	{
		this.startTime = startTime;
	}

	public Long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Long endTime)
	{
		this.endTime = endTime;
	}

	public void setTaskStatus(XSBStatus status)
	{
		this.taskStatus = status;
	}

	/**
	 * A null name and an unknown name both fall back to UNKNOWN instead of propagating the
	 * exception.
	 */
	public void setTaskStatus(String status)
	{
		try
		{
			this.taskStatus = XSBStatus.valueOf(status);
		}
		catch (IllegalArgumentException iae)
		{
			this.taskStatus = XSBStatus.UNKNOWN;
		}
		catch (NullPointerException npe)
		{
			this.taskStatus = XSBStatus.UNKNOWN;
		}
	}

	public XSBStatus getTaskStatus()
	{
		return this.taskStatus;
	}

	@Override
	public String toString()
	{
		return "JobsessionTask (" + getJobsessionTaskId().toString() + ")";
	}
}
