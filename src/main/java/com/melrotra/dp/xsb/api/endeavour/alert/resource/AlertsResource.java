/*
 * Holds one page of alert detail resources together with the total count, the unacknowledged count
 * and the page number, for return as a response body.
 */
package com.melrotra.dp.xsb.api.endeavour.alert.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class AlertsResource extends BaseResourceSupport {
	private long total;
	private long unacknowledged;
	private int page;

	/**
	 * Starts as an empty list, so a resource built without alerts has an empty list rather than
	 * null unless setAlerts passes null.
	 */
	private List<AlertDetailResource> alerts = new ArrayList<AlertDetailResource>();

	public List<AlertDetailResource> getAlerts() {
		return alerts;
	}

	public void setAlerts(List<AlertDetailResource> alerts) {
		this.alerts = alerts;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getUnacknowledged() {
		return unacknowledged;
	}

	public void setUnacknowledged(long unacknowledged) {
		this.unacknowledged = unacknowledged;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
