package com.vmware.vcloud.sdk;

/**
 * Stand-in for the vCloud Director Java SDK's failure (the SDK is served by no registry): a call
 * that the vCloud Director refused, with its HTTP status, or that did not reach it (status 0).
 */
public class VCloudException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int status;

    public VCloudException(int status, String message) {
        super(message);
        this.status = status;
    }

    public VCloudException(String message, Throwable cause) {
        super(message, cause);
        this.status = 0;
    }

    public int getStatus() {
        return status;
    }
}
