/*
 * Spring component that builds a JobLogCollector for each event stream, handing every collector it
 * creates the same injected LogServiceFactory.
 */
package com.melrotra.dp.xsb.log.collect.job;

import com.melrotra.dp.xsb.log.collect.event.PublishableEventStream;
import com.melrotra.dp.xsb.service.log.LogServiceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobLogCollectorFactory {

	@Autowired
	private LogServiceFactory logServiceFactory;

	public JobLogCollector create(PublishableEventStream events) {
		return new JobLogCollector(logServiceFactory, events);
	}
}
