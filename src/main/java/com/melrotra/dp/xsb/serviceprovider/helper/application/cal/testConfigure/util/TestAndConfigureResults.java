package com.melrotra.dp.xsb.serviceprovider.helper.application.cal.testConfigure.util;

/**
 * The state of one test: RUNNING until it ends, then SUCCESS or FAILED with the reason.
 */
public class TestAndConfigureResults {

    public static final String RUNNING = "RUNNING";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILED = "FAILED";

    private String status;
    private String message;

    public TestAndConfigureResults(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() { return status; }

    public String getMessage() { return message; }
}
