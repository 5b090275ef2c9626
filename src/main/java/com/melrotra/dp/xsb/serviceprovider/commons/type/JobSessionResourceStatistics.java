package com.melrotra.dp.xsb.serviceprovider.commons.type;

import java.util.ArrayList;

/**
 * The counts of one kind of resource that a job session handled: how many succeeded, failed or
 * were skipped, and the names of those counted.
 */
public class JobSessionResourceStatistics {

	public enum ResourceType {
		vm
	}

	private ResourceType resourceType;
	private Integer total;
	private int success;
	private int failed;
	private int skipped;
	private ArrayList<String> names = new ArrayList<>();

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getFailed() {
		return failed;
	}

	public void setFailed(int failed) {
		this.failed = failed;
	}

	public int getSkipped() {
		return skipped;
	}

	public void setSkipped(int skipped) {
		this.skipped = skipped;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}
}
