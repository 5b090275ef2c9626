package com.melrotra.dp.xsb.serviceprovider.testvalidate.util;

/**
 * The kinds of test the test observer runs.
 */
public enum TestAndConfigureTypes {
    SMTP
}
