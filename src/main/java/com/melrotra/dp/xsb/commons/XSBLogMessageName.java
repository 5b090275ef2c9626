package com.melrotra.dp.xsb.commons;

/**
 * New Enum for different message types in job log
 *
 */

public enum XSBLogMessageName {
	  /**
	   * The only message name defined for job log entries.
	   */
	  JOB_LOG_BASIC;
}
