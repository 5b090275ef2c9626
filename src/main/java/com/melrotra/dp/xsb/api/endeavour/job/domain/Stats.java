/*
 * Holds four job counts set once through the public constructor and read back through getters;
 * there are no setters, so a built instance keeps its values.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

public class Stats {

	/**
	 * Private, so outside code must supply all four counts; an instance made here would have every
	 * count at zero.
	 */
	private Stats() {};
	
	/**
	 * Parameters come in the order active, pending, idle, total, not the field order, so callers
	 * must pass them in this order; total is stored as given, not computed or checked against the
	 * other three.
	 */
	public Stats(long active, long pending, long idle, long total) {
		this.active = active;
		this.pending = pending;
		this.idle = idle;
		this.total = total;;
	}
	
	private long total;
	private long active;
	private long idle;
	private long pending;
	
	public long getTotal() {
		return total;
	}
	public long getActive() {
		return active;
	}
	public long getIdle() {
		return idle;
	}
	public long getPending() {
		return pending;
	}
}
