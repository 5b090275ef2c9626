package com.melrotra.dp.xsb.commons.utility;

/**
 * UniqueTimeUtil
 * 
 * Returns a unique time by resetting a static value
 * May have performance implications especially if multi threaded
 *
 */

public class UniqueTimeUtil {

	private static long uniqueValue = 0;
	
	public static synchronized long getUniqueTime(){
		long lValue = System.currentTimeMillis();
		
		// If the clock has not moved past the last value, wait 2 ms and read it once more.
		if(lValue <= uniqueValue){
			// retry after a short sleep
			try { Thread.sleep(2); } catch (InterruptedException e) {}
			
			lValue = System.currentTimeMillis();
		}
		// Becomes the baseline for the next call. Synchronization makes concurrent callers compare
		// against the same baseline.
		uniqueValue = lValue;

		return uniqueValue;
	}
	
	public static synchronized String getUniqueTimeAsHex(){
		// Lower-case hex of epoch milliseconds, without leading zeros.
		return Long.toHexString(getUniqueTime());
	}
}
