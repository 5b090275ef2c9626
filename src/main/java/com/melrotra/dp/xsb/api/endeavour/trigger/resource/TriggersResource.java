package com.melrotra.dp.xsb.api.endeavour.trigger.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.List;

/**
 * One page of triggers with the total, the 1-based page number and the RBAC path of the collection.
 */
public class TriggersResource extends BaseResourceSupport {

	@JsonProperty("triggers")
	private List<TriggerResource> triggers;

	private int page;

	private int total;

	/* RBAC Path for the resource*/
	private String rbacPath;

	public List<TriggerResource> getTriggers() {
		return triggers;
	}

	public void setTriggers(List<TriggerResource> triggers) {
		this.triggers = triggers;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getrbacPath() {
		return rbacPath;
	}

	public void setrbacPath(String rbacPath) {
		this.rbacPath = rbacPath;
	}
}
