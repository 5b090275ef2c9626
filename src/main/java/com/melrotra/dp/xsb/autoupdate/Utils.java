/*
 * Waits for a bundle to start by polling its URL until a request succeeds. waitForAPIBundle
 * neither throws nor returns whether the bundle came up; it only logs the outcome.
 */
package com.melrotra.dp.xsb.autoupdate;

import com.fasterxml.jackson.databind.JsonNode;
import com.melrotra.dp.xsb.restclient.RestClient;

import org.slf4j.Logger;

public class Utils {

	private Utils() {
	}
	
	public static void waitForAPIBundle(String name, String nameUpperCase, String url, int maxRetries, int retryIntervalInMillis, 
			RestClient restClient, String clientSessionId, Logger logger) {
		logger.info(" Waiting for " + name + " bundle to be up ");
		int i = 0;
		boolean apiFound = false;
		// i counts only failed tries. A first-try success logs 0, and with maxRetries 3 and two
		// failures before a success, i is 2. An interrupt during the sleep stops waiting before i
		// is incremented.
		while(i < maxRetries) {
			try {
				restClient.getRemote(url, JsonNode.class, clientSessionId);
				apiFound = true;
				break;
			} catch(Exception e) {
				try {
					Thread.sleep(retryIntervalInMillis);
				} catch (InterruptedException e1) {
					break;
				}
			}
			i++;
		}
		if(apiFound) {
			logger.info(" " + nameUpperCase + " bundle is up.  Total Retries :" + i);
		} else {
			logger.info(" " + nameUpperCase + " bundle is not up yet.  Total Retries :" + i);
		}
	}
}
