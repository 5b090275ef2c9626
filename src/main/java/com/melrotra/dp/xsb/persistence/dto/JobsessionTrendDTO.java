/*
 * Holds one period's session figures plus a summary of the whole returned range, and seeds three
 * outcome entries at construction. stats has no setter, so callers fill the entries in place
 * through getStats.
 */
package com.melrotra.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Job session outcomes in one period start..end (epoch ms, end inclusive) or for one job. The
 * stats hold one entry each for "successful", "failed" and "warning". from, to and total describe
 * the whole set of periods returned.
 */
public class JobsessionTrendDTO extends DTOBase {

	private long start;
	private long end;
	private long segmentNum;
	private long incrementNum;
	private long totalCount;
	private long totalCountExcludeRunning;
	private long totalRunTime;
	/**
	 * Stored, not computed: totalRunTime 9000 over totalCount 3 gives 3000 only if the caller sets
	 * averageRunTime to that.
	 */
	private long averageRunTime;
	/**
	 * Also set by the caller; nothing here derives it from the stats counts or totalCount.
	 */
	private float successPercent;
	private long from;
	private long to;
	private long total;
	/**
	 * Initialised at declaration, which runs before the constructor body, so the add calls there
	 * find a ready list.
	 */
	private List<JobsessionTrendInfo> stats = new ArrayList<JobsessionTrendInfo>();

	/**
	 * Adds successful, failed and warning in that order, so indexes 0, 1 and 2 name those outcomes
	 * until the live list is changed.
	 */
	public JobsessionTrendDTO() {
		stats.add(new JobsessionTrendInfo("successful"));
		stats.add(new JobsessionTrendInfo("failed"));
		stats.add(new JobsessionTrendInfo("warning"));
	}

	public long getStart() { return start; }

	public void setStart(long start) { this.start = start; }

	public long getEnd() { return end; }

	public void setEnd(long end) { this.end = end; }

	public long getSegmentNum() { return segmentNum; }

	public void setSegmentNum(long segmentNum) { this.segmentNum = segmentNum; }

	public long getIncrementNum() { return incrementNum; }

	public void setIncrementNum(long incrementNum) { this.incrementNum = incrementNum; }

	public long getTotalCount() { return totalCount; }

	public void setTotalCount(long totalCount) { this.totalCount = totalCount; }

	public long getTotalCountExcludeRunning() { return totalCountExcludeRunning; }

	public void setTotalCountExcludeRunning(long count) { this.totalCountExcludeRunning = count; }

	public long getTotalRunTime() { return totalRunTime; }

	public void setTotalRunTime(long totalRunTime) { this.totalRunTime = totalRunTime; }

	public long getAverageRunTime() { return averageRunTime; }

	public void setAverageRunTime(long averageRunTime) { this.averageRunTime = averageRunTime; }

	public float getSuccessPercent() { return successPercent; }

	public void setSuccessPercent(float successPercent) { this.successPercent = successPercent; }

	public long getFrom() { return from; }

	public void setFrom(long from) { this.from = from; }

	public long getTo() { return to; }

	public void setTo(long to) { this.to = to; }

	public long getTotal() { return total; }

	public void setTotal(long total) { this.total = total; }

	/**
	 * Returns the live list, so changes through it alter this object's stats.
	 */
	public List<JobsessionTrendInfo> getStats() { return stats; }

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
