package com.melrotra.dp.xsb.commons.license;

/**
 * Features managed by the licensing system
 */
public enum LICENSE_FEATURES {
    /**
     *  High-level protection for application servers.
     */
    HLCO,
    
    /**
     *  Low-level protection supporting any type of application server.
     */
    LLCO,
    
    /**
     *  Searching and email alerts based on file contents.
     */
    SEARCH,
    
    /**
     *  Dashboard and reports showing the health of policy jobs.
     */
    REPORTING,
    
    /**
     *  Group-level reporting showing roll-up of system status.
     */
    REPORTING_GROUP
}
