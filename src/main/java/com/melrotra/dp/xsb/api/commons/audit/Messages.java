/*
 * Holds the message key strings for audit log retrieval success and failure; neither class can be
 * instantiated.
 */
package com.melrotra.dp.xsb.api.commons.audit;

public final class Messages {

    private Messages() {
    }

    public static final class Keys {
        public static final String RETRIEVE_ALL_SUCCESS = "AUDIT_LOG_RETRIEVE_ALL_SUCCESS";
        public static final String RETRIEVE_ALL_FAILURE = "AUDIT_LOG_RETRIEVE_ALL_FAILURE";

        private Keys() {
        }
    }
}
