/*
 * Describes one provider node under inventory and copies the session id, job id and job name from
 * the task's job session context when it is built. Its identity is the "type.id" key. Equals and
 * hashCode both use the inventory type and provider id, so nodes for the same provider made by
 * different jobs compare equal.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.cache;

import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.job.TaskContext;

public class ProviderNodeInfo
{
	private String inventoryType;
	private String providerId;
	private String providerName;
	private Long jobSessionId;
	private String jobId;
	private String jobName;
	/**
	 * Starts true; the tracker sets it false on its stored entry when the same key is added again.
	 */
	private boolean isNew=true;

	private static final String format = "%s.%s";

	public ProviderNodeInfo(String inventoryType,String providerId,String providerName,TaskContext taskContext)
	{
		this.inventoryType=inventoryType;
		this.providerId=providerId;
		this.providerName=providerName;
		addTaskProperties(taskContext);
	}

	public String getInventoryType()
	{
		return inventoryType;
	}
	public String getProviderId()
	{
		return providerId;
	}

	public String getProviderName()
	{
		return providerName;
	}

	public Long getJobSessionId() {
		return jobSessionId;
	}

	public String getJobId() {
		return jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * Used as the tracker's map key; for example type "vm" and id "7" give "vm.7".
	 */
	public String getKey(){
		return String.format(format,getInventoryType(),getProviderId());
	}

	/**
	 * The task context, its job session context and its policy snapshot must be non-null, or
	 * construction ends with a NullPointerException.
	 */
	protected void addTaskProperties(TaskContext taskContext){
		JobsessionContext jobsessionContext = taskContext.getJobsessionContext();
		jobSessionId = jobsessionContext.getSessionId();
		jobId = jobsessionContext.getJobId();
		jobName = jobsessionContext.getPolicySnapshot().getName();
	}

	@Override
	public boolean equals(Object o){
		if (o instanceof ProviderNodeInfo){
			ProviderNodeInfo compareNode = (ProviderNodeInfo)o;
			return this.inventoryType.equals(compareNode.inventoryType) && this.providerId.equals(compareNode.providerId);
		}
		else if(o instanceof String){
			String value=(String) o;
			return this.getKey().equals(value);
		}
		else
			return super.equals(o);
	}

	@Override
	public int hashCode(){
		return getKey().hashCode();
	}
}
