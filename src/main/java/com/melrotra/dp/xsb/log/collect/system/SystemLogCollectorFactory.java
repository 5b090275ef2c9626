/*
 * Spring component that creates a new SystemLogCollector for each event stream and holds no state
 * of its own.
 */
package com.melrotra.dp.xsb.log.collect.system;

import com.melrotra.dp.xsb.log.collect.event.PublishableEventStream;

import org.springframework.stereotype.Component;

@Component
public class SystemLogCollectorFactory {

	public SystemLogCollector create(PublishableEventStream events) {
		return new SystemLogCollector(events);
	}
}
