package com.melrotra.dp.xsb.api.endeavour.event.resource;

/**
 * Assembler for transforming a {@link Event} into a {@link EventResource}.
 * 
 *
 */
public class EventResourceAssembler extends EventDetailResourceAssembler {

}
