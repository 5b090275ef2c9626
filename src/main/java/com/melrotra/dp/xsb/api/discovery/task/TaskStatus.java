/*
 * Describes one discovery run: its id and spec, whether it is still running, how far it has got,
 * its start, end and processing times, and the servers found. Every field is set through a plain
 * setter, with no checks between fields.
 */
package com.melrotra.dp.xsb.api.discovery.task;

import java.util.List;

/**
 * A snapshot of one discovery task: its spec, progress, times in milliseconds (endTime null while
 * running) and the servers found.
 */
public class TaskStatus {

	private String id;
	private TaskSpec spec;
	private boolean running;
	/**
	 * Stored as given; no code here limits the value to 0 to 100.
	 */
	private int percentage;
	private long startTime;
	/**
	 * Boxed, unlike startTime, so it can stay null.
	 */
	private Long endTime;
	/**
	 * Kept as a field of its own; nothing here computes it from the start and end times.
	 */
	private long processingTime;
	private List<Server> servers;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public TaskSpec getSpec() {
		return spec;
	}

	public void setSpec(TaskSpec spec) {
		this.spec = spec;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	public long getProcessingTime() {
		return processingTime;
	}

	public void setProcessingTime(long processingTime) {
		this.processingTime = processingTime;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<Server> getServers() {
		return servers;
	}

	public void setServers(List<Server> servers) {
		this.servers = servers;
	}
}
