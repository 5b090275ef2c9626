/*
 * Three constants naming log messages about service instance registration.
 */
package com.melrotra.dp.xsb.commons.plugin.messages;

public enum LogMessages {
    //Plugin loader messages
    SERVICE_INSTANCE_ADDED,
    SERVICE_INSTANCE_REMOVED,
    SERVICE_INSTANCE_NOT_REGISTERED

}
