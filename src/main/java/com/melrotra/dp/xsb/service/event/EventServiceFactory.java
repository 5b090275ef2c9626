package com.melrotra.dp.xsb.service.event;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactory;

/**
 * Factory for EventService instances
 */
public interface EventServiceFactory extends XSBServiceFactory<EventService> {

}
