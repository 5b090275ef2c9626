/*
 * Names log message keys for the netapp API; the constants hold no data.
 */
package com.melrotra.dp.xsb.api.netapp.messages;

public enum LogMessages {
     
     NA_UNUSED_MESSAGE,
     NA_LOGIN_SUCCESSFUL,
     NA_LOGOUT,
     NA_DECRYPT_FAILED,
     NA_ASSOC_EDGES_FOUND,
     NA_IN_USE
     
     ;
}
