package com.melrotra.dp.xsb.catalog.restore.service.cleanup;

/**
 * The catalog restore clean-up configuration file could not be read.
 */
public class FailedToReadConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public FailedToReadConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
