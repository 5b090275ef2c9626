/*
 * Carries one server time value in milliseconds, read and written through a single accessor pair.
 */
package com.melrotra.dp.xsb.api.endeavour.sysdiag.domain;

public class Time {
	
	private long serverTimeMillis;

	public long getServerTimeMillis() {
		return serverTimeMillis;
	}

	public void setServerTimeMillis(long serverTimeMillis) {
		this.serverTimeMillis = serverTimeMillis;
	}

}
