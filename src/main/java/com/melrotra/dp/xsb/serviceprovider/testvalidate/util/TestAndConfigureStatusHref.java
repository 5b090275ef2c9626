package com.melrotra.dp.xsb.serviceprovider.testvalidate.util;

/**
 * The address at which the client polls the status of a test it started.
 */
public class TestAndConfigureStatusHref {

    private final String statusHref;

    public TestAndConfigureStatusHref(String statusHref) {
        this.statusHref = statusHref;
    }

    public String getStatusHref() { return statusHref; }
}
