package com.melrotra.dp.xsb.serviceprovider.helper.application.cal;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.JobInfo;
import java.util.List;

/**
 * What an application agent is asked to delete: the job, the Azure registration of its server and the instances' database snapshots.
 */
public class DeleteSnapshotInput {

	private JobInfo jobInfo;
	private String azureRegistrationInfo;
	private List<InstanceInputInfo> instances;

	public JobInfo getJobInfo() {
		return jobInfo;
	}

	public void setJobInfo(JobInfo jobInfo) {
		this.jobInfo = jobInfo;
	}

	public String getAzureRegistrationInfo() {
		return azureRegistrationInfo;
	}

	public void setAzureRegistrationInfo(String azureRegistrationInfo) {
		this.azureRegistrationInfo = azureRegistrationInfo;
	}

	public List<InstanceInputInfo> getInstances() {
		return instances;
	}

	public void setInstances(List<InstanceInputInfo> instances) {
		this.instances = instances;
	}
}
