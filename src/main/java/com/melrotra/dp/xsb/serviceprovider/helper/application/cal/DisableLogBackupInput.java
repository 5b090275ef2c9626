package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.JobInfo;
import java.util.List;

/**
 * The instances and databases whose log backup an application agent is asked to disable, for a job.
 */
public class DisableLogBackupInput {

	private JobInfo jobInfo;
	private List<InstanceInputInfo> instances;

	public JobInfo getJobInfo() {
		return jobInfo;
	}

	public void setJobInfo(JobInfo jobInfo) {
		this.jobInfo = jobInfo;
	}

	public List<InstanceInputInfo> getInstances() {
		return instances;
	}

	public void setInstances(List<InstanceInputInfo> instances) {
		this.instances = instances;
	}
}
