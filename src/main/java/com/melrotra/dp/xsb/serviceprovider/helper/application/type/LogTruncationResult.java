package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

/**
 * The outcome of truncating the logs of one application instance.
 */
public class LogTruncationResult {

	private String instance;
	private boolean success;
	private String message;

	public String getInstance() {
		return instance;
	}

	public boolean getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
