/*
 * Wraps the collection of this machine's logs in a LogCollectionTask keyed by the context's
 * collection id, streaming the logs into the writer's zip and reporting through the given events.
 */
package com.melrotra.dp.xsb.log.collect.system;

import com.melrotra.dp.xsb.log.collect.LogCollectionTask;
import com.melrotra.dp.xsb.log.collect.bundle.zip.ZipLogBundleWriter;
import com.melrotra.dp.xsb.log.collect.event.PublishableEventStream;
import com.melrotra.dp.xsb.logcollect.LogCollector;

/**
 * Collects this machine's logs of the program, as the logcollect command does, into a bundle.
 */
public class SystemLogCollector {

	private final PublishableEventStream events;

	public SystemLogCollector(PublishableEventStream events) {
		this.events = events;
	}

	public LogCollectionTask createCollection(SystemContext context, ZipLogBundleWriter writer) {
		return new LogCollectionTask(context.getCollectionId(), () -> {
			try {
				new LogCollector().collectLogsInto(writer.getZipOutputStream());
			} finally {
				// Runs even when collecting throws, so the bundle is always finished.
				writer.finish();
			}
		}, events);
	}
}
