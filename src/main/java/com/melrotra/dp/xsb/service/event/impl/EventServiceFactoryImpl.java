/*
 * Supplies, through getBeanID, the bean name "eventService", under which EventServiceImpl is
 * registered as a prototype Spring component, to the generic XSBServiceFactoryImpl it extends for
 * EventService.
 */
package com.melrotra.dp.xsb.service.event.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.event.EventService;
import com.melrotra.dp.xsb.service.event.EventServiceFactory;

import org.springframework.stereotype.Component;

@Component
public class EventServiceFactoryImpl extends
		XSBServiceFactoryImpl<EventService> implements EventServiceFactory {

	private static final String EVENT_SERVICE_BEANID = "eventService";

	@Override
	public String getBeanID() {
		return EVENT_SERVICE_BEANID;
	}

}
