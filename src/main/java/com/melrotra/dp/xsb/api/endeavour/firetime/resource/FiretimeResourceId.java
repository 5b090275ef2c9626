/*
 * Parses and rebuilds the composite firetime id "jobId:triggerId:dateTime". Callers run isValid
 * first, because the constructor reads three tokens without checking.
 */
package com.melrotra.dp.xsb.api.endeavour.firetime.resource;

import java.util.StringTokenizer;

/**
 *	resource Id for jobId + triggerId + datetime.
 */
public class FiretimeResourceId {

	private String triggerId;
	private String jobId;
	private String dateTime;

	private static final String DEL = ":";

	private static final int NUM_TOKEN = 3;

	/**
	 * StringTokenizer skips empty tokens, so "a::b:c" counts as three (a, b, c) and passes. Extra
	 * tokens are allowed.
	 */
	public static boolean isValid(String buf) {
		StringTokenizer tok = new StringTokenizer(buf, DEL);
		for (int i=0; i<NUM_TOKEN; i++) {
			if ( ! tok.hasMoreElements() ) {
				return false;
			}
			tok.nextToken();
		}
		
		return true;
	}

	public FiretimeResourceId(String buf) {
		StringTokenizer tok = new StringTokenizer(buf, DEL);

		jobId = tok.nextToken();
		triggerId = tok.nextToken();
		dateTime = tok.nextToken();
	}

	public String getTriggerId() {
		return this.triggerId;
	}
	public String getJobId() {
		return this.jobId;
	}
	public String getDateTime() {
		return this.dateTime;
	}
	@Override
	public String toString() {
		// This rejoins the three parts in parse order, so "j1:t1:100" comes back unchanged.
		return this.jobId + DEL + this.triggerId + DEL + this.dateTime;
	}
}
