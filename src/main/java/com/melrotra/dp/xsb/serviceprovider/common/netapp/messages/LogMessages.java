/*
 * Declares four log message keys, three naming vserver, volume or policy-definition errors.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.messages;

public enum LogMessages {

    NP_UNUSED_MESSAGE,
    ERROR_GETTING_VSERVERS,
    ERROR_GETTING_VOLUMES,
    ERROR_INVALID_POLICY_DEFN;
}
