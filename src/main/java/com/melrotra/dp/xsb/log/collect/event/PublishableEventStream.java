package com.melrotra.dp.xsb.log.collect.event;

/**
 * Receives the progress of a log collection: one message when it starts, ends or fails.
 */
public interface PublishableEventStream {

	void publish(String collectionId, String message);
}
