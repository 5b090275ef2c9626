package com.melrotra.dp.xsb.serviceprovider.common.storage;

/**
 * Options of a safeguarded snapshot: the days the storage keeps it.
 */
public class SafeguardParams {

	private int retentiondays;

	public void setRetentiondays(int retentiondays) {
		this.retentiondays = retentiondays;
	}

	public int getRetentiondays() {
		return retentiondays;
	}
}
