/*
 * Serializes a list of igroup detail resources under "igroups", together with a total count. The
 * list starts empty, and the count is a separate value that setTotal must keep in step with the
 * list.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class NodeIGroupsResource extends BaseResourceSupport {

	@JsonProperty("igroups")
	private List<NodeIGroupDetailResource> igroups = new ArrayList<NodeIGroupDetailResource>();

	/**
	 * Not derived from the list: it stays 0 unless set, even when igroups has elements.
	 */
	private int total;

	public List<NodeIGroupDetailResource> getIgroups() {
		return igroups;
	}

	public void setIgroups(List<NodeIGroupDetailResource> igroups) {
		this.igroups = igroups;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
