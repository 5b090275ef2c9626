/*
 * Holds the result of one job session count query as plain fields: one counter per status, runs,
 * total, the time window and the filter text. No value is derived here, so total is not kept equal
 * to the sum of the status counters, and callers set each one.
 */
package com.melrotra.dp.xsb.persistence.dto;

/**
 * Counts of job sessions by status over the window start..end (epoch ms), for one job or for all
 * jobs matched by the filter.
 */
public class JobsessionStatsDTO extends DTOBase {

	/**
	 * Counters are primitive long, so an unset count reads as 0 rather than null and cannot be
	 * told from a real zero.
	 */
	private long pending;
	private long waiting;
	private long running;
	private long cancelled;
	private long cancelling;
	private long stopped;
	private long aborted;
	private long failed;
	private long partial;
	private long completed;
	private long other;
	private long runs;
	private long total;
	/**
	 * Window bounds default to 0, the epoch itself, so an unset window cannot be told from one
	 * that starts there.
	 */
	private long start;
	private long end;
	/**
	 * The only reference field, so it stays null until set, unlike the counters.
	 */
	private String filter;

	public long getPending() { return pending; }

	public void setPending(long pending) { this.pending = pending; }

	public long getWaiting() { return waiting; }

	public void setWaiting(long waiting) { this.waiting = waiting; }

	public long getRunning() { return running; }

	public void setRunning(long running) { this.running = running; }

	public long getCancelled() { return cancelled; }

	public void setCancelled(long cancelled) { this.cancelled = cancelled; }

	public long getCancelling() { return cancelling; }

	public void setCancelling(long cancelling) { this.cancelling = cancelling; }

	public long getStopped() { return stopped; }

	public void setStopped(long stopped) { this.stopped = stopped; }

	public long getAborted() { return aborted; }

	public void setAborted(long aborted) { this.aborted = aborted; }

	public long getFailed() { return failed; }

	public void setFailed(long failed) { this.failed = failed; }

	public long getPartial() { return partial; }

	public void setPartial(long partial) { this.partial = partial; }

	public long getCompleted() { return completed; }

	public void setCompleted(long completed) { this.completed = completed; }

	public long getOther() { return other; }

	public void setOther(long other) { this.other = other; }

	public long getRuns() { return runs; }

	public void setRuns(long runs) { this.runs = runs; }

	public long getTotal() { return total; }

	public void setTotal(long total) { this.total = total; }

	public long getStart() { return start; }

	public void setStart(long start) { this.start = start; }

	public long getEnd() { return end; }

	public void setEnd(long end) { this.end = end; }

	public String getFilter() { return filter; }

	public void setFilter(String filter) { this.filter = filter; }

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
