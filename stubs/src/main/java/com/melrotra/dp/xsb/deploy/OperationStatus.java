package com.melrotra.dp.xsb.deploy;

/**
 * Stands in for the agent deployment library's result of a command run in a guest: its exit code and
 * its output.
 */
public class OperationStatus {

	private final int resultCode;
	private final String resultData;

	public OperationStatus(int resultCode, String resultData) {
		this.resultCode = resultCode;
		this.resultData = resultData;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultData() {
		return resultData;
	}
}
