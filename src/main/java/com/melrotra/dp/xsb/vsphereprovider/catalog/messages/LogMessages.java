/*
 * Enum of log message keys; the constants carry no data.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog.messages;

public enum LogMessages {

    VSP_UNUSED_MESSAGE,

    /* VSPhereHost */
    VS_HOST_GENERATE_HOSTID_FAILED,
    VS_HOST_RETRIEVE_NETWORK_CONFIG_FAILED

}
