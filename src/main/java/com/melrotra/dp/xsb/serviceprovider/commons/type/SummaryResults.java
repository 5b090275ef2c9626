/*
 * Wraps a String-keyed map of ServerSummaryInfo values. The no-argument constructor starts it
 * empty, while the other constructor and the setter store the given map, which may be null.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.type;

import java.util.HashMap;
import java.util.Map;

public class SummaryResults {
	Map<String, ServerSummaryInfo> serverSummaryResults;
	
	public SummaryResults() {
	serverSummaryResults = new HashMap<String, ServerSummaryInfo>();
	}
	
	public SummaryResults(Map<String, ServerSummaryInfo> serverSummaryResults) {
		super();
		this.serverSummaryResults = serverSummaryResults;
	}
	
	/**
	 * Returns the held map itself, so callers' edits change this object.
	 */
	public Map<String, ServerSummaryInfo> getServerSummary() {
		return serverSummaryResults;
	}

	public void setServerSummary(Map<String, ServerSummaryInfo> serverSummaryResults) {
		this.serverSummaryResults = serverSummaryResults;
	}
}
