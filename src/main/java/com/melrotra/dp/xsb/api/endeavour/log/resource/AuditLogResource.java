/*
 * Holds one page of audit entries from the audit assembler, with the search's match count and page
 * count.
 */
package com.melrotra.dp.xsb.api.endeavour.log.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import java.util.List;

/**
 * One page of audit log entries with the total number of matches.
 */
public class AuditLogResource extends BaseResourceSupport {

	private List<AuditLogDetailResource> logs;
	private long total;
	/**
	 * Number of pages found, not the current page index; 0 in the empty resource.
	 */
	private long page;

	public List<AuditLogDetailResource> getLogs() {
		return logs;
	}

	public void setLogs(List<AuditLogDetailResource> logs) {
		this.logs = logs;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public long getPage() {
		return page;
	}

	public void setPage(long page) {
		this.page = page;
	}
}
