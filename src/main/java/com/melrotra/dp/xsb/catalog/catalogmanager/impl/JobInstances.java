/*
 * Collects job instance numbers as a list of Longs.
 */
package com.melrotra.dp.xsb.catalog.catalogmanager.impl;

import com.melrotra.dp.xsb.persistence.dto.DTOBase;

import java.util.ArrayList;
import java.util.List;

public class JobInstances extends DTOBase{
	private List<Long> jobInstances;

	public List<Long> getJobInstances() {
		return jobInstances;
	}

	public void setJobInstances(List<Long> jobInstances) {
		this.jobInstances = jobInstances;
	}
	
	/**
	 * Appends instead of replacing and creates the list on first use, so repeated calls build up
	 * the list.
	 */
	public void setJobInstance(Long jobInstance) {
		if (jobInstances == null){
			jobInstances = new ArrayList<Long>();
		}
		jobInstances.add(jobInstance);
	}
	
	/**
	 * Ignores its argument; no type is stored.
	 */
	public void setType(String type) {
	}
}
