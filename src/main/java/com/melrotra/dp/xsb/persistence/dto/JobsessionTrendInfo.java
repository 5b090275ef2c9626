package com.melrotra.dp.xsb.persistence.dto;

/**
 * Trend of one outcome (type "successful", "failed" or "warning"): how many sessions ended so,
 * and the first and last end time (epoch ms, 0 when none).
 */
public class JobsessionTrendInfo {

	private String type;
	private long count;
	private long first;
	private long last;

	public JobsessionTrendInfo(String type) {
		this.type = type;
	}

	public String getType() { return type; }

	public long getCount() { return count; }

	public void setCount(long count) { this.count = count; }

	public long getFirst() { return first; }

	public void setFirst(long first) { this.first = first; }

	public long getLast() { return last; }

	public void setLast(long last) { this.last = last; }
}
