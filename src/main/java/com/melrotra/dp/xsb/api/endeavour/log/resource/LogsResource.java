package com.melrotra.dp.xsb.api.endeavour.log.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.persistence.dto.LogTypeDTO;
import java.util.List;

/**
 * One page of log entries with the total number of matches and, for job logs, the log types.
 */
public class LogsResource extends BaseResourceSupport {

	private List<LogDetailResource> logs;
	private List<LogTypeDTO> logTypes;
	private long total;
	private int page;

	public List<LogDetailResource> getLogs() {
		return logs;
	}

	public void setLogs(List<LogDetailResource> logs) {
		this.logs = logs;
	}

	public List<LogTypeDTO> getLogTypes() {
		return logTypes;
	}

	public void setLogTypes(List<LogTypeDTO> logTypes) {
		this.logTypes = logTypes;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
