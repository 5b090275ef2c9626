/*
 * Holds the job audit-log message keys as constants; neither the outer class nor Keys can be
 * instantiated.
 */
package com.melrotra.dp.xsb.api.endeavour.job.logging;

public class Messages {

    private Messages() {
    }

    /**
     * Message keys
     *
     */
    public static final class Keys {
        private Keys() {
        }

        /**
         * Prepends the shared prefix, so CREATE_SUCCESS becomes "AUDIT_LOG_JOB_CREATE_SUCCESS".
         */
        private static String prefix(String key) {
            return "AUDIT_LOG_JOB_" + key;
        }

        public static final String CREATE_SUCCESS = prefix("CREATE_SUCCESS");
        public static final String RETRIEVE_SUCCESS = prefix("RETRIEVE_SUCCESS");
        public static final String UPDATE_SUCCESS = prefix("UPDATE_SUCCESS");
        public static final String DELETE_SUCCESS = prefix("DELETE_SUCCESS");
    }
}
