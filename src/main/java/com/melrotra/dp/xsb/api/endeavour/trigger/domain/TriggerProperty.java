package com.melrotra.dp.xsb.api.endeavour.trigger.domain;

/**
 * Marker interface for trigger property
 */
public interface TriggerProperty {

}
