package com.melrotra.dp.xsb.log.collect.event;

/**
 * An event stream for a collection nobody watches: the progress is dropped.
 */
public class DoNothingPublishableEventStream implements PublishableEventStream {

	@Override
	public void publish(String collectionId, String message) {
	}
}
