/*
 * Entity holding a list of job instance ids, set whole or grown one at a time.
 */
package com.melrotra.dp.xsb.persistence.mongodb.entities;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;

import java.util.ArrayList;
import java.util.List;

public class JobInstances extends DTOBase{
	List<Long> jobInstances;

	public List<Long> getJobInstances() {
		return jobInstances;
	}

	public void setJobInstances(List<Long> jobInstances) {
		this.jobInstances = jobInstances;
	}

	/**
	 * Appends one id, creating the list first when it is still null.
	 */
	public void setJobInstance(Long jobInstance) {
		if (jobInstances == null) {
			jobInstances = new ArrayList<Long>();
		}
		jobInstances.add(jobInstance);
	}

	public void setType(String type){

	}

}
