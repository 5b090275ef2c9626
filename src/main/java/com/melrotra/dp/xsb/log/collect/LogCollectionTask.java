/*
 * Runs one collection's work on its own thread and publishes STARTED, then COMPLETED or FAILED
 * with the exception's message. start must come before waitUntilComplete. Both methods read the
 * thread under the object's lock, and failure carries the exception back to the waiting caller.
 */
package com.melrotra.dp.xsb.log.collect;

import com.melrotra.dp.xsb.log.collect.event.PublishableEventStream;

/**
 * One log collection, run on its own thread once started. waitUntilComplete blocks until it has
 * ended and throws what made it fail.
 */
public class LogCollectionTask {

	/** The work of a collection. */
	public interface Collection {
		void collect() throws Exception;
	}

	private final String id;
	private final Collection collection;
	private final PublishableEventStream events;
	private Thread thread;
	/**
	 * Written by the worker thread and read by the waiter once join returns.
	 */
	private volatile Exception failure;

	public LogCollectionTask(String id, Collection collection, PublishableEventStream events) {
		this.id = id;
		this.collection = collection;
		this.events = events;
	}

	public String getId() {
		return id;
	}

	public synchronized void start() {
		// A second call fails here instead of starting a second thread.
		if (thread != null) {
			throw new IllegalStateException("Log collection " + id + " was already started");
		}
		thread = new Thread(this::run, "log-collection-" + id);
		thread.start();
	}

	private void run() {
		events.publish(id, "STARTED");
		try {
			collection.collect();
			events.publish(id, "COMPLETED");
		} catch (Exception e) {
			failure = e;
			events.publish(id, "FAILED: " + e.getMessage());
		}
	}

	public void waitUntilComplete() throws Exception {
		Thread t;
		synchronized (this) {
			t = thread;
		}
		if (t == null) {
			throw new IllegalStateException("Log collection " + id + " was not started");
		}
		t.join();
		if (failure != null) {
			throw failure;
		}
	}
}
