package com.melrotra.dp.xsb.api.endeavour.event.resource;

/**
 * Event resource
 * 
 *
 */
public class EventResource extends EventDetailResource {

}
