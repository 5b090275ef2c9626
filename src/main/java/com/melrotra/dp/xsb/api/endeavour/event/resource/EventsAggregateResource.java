package com.melrotra.dp.xsb.api.endeavour.event.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseAggregateResourceSupport;

/**
 * Aggregate events resource
 *
 */
public class EventsAggregateResource extends BaseAggregateResourceSupport {

}
