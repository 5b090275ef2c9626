package com.melrotra.dp.xsb.catalog.restore.service.cleanup;

/**
 * The catalog restore clean-up configuration file could not be deleted.
 */
public class FailedToDeleteConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public FailedToDeleteConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
