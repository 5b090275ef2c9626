/*
 * Holds one page of report instance resources for JSON output, leaving null properties out of the
 * serialized form.
 */
package com.melrotra.dp.xsb.api.endeavour.report.reportinstance.resource;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.LinkedList;
import java.util.List;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ReportInstancesResource extends BaseResourceSupport {
	/**
	 * Starts as an empty list, so an unset list serializes as an empty array instead of being left
	 * out.
	 */
	private List<ReportInstanceResource> reportInstances = new LinkedList<ReportInstanceResource>();
	private int page;

	public List<ReportInstanceResource> getReportInstances() {
		return reportInstances;
	}

	public void setReportInstances(List<ReportInstanceResource> reportInstances) {
		this.reportInstances = reportInstances;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
