package com.melrotra.dp.xsb.commons.utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs elapsed time between two millisecond stamps, normally both taken from getTime().
 */
public class MethodProfiler {
	private static final Logger logger = LoggerFactory.getLogger(MethodProfiler.class);


	/**
	 * 
	 * getTime
	 * 
	 * Current time in milliseconds
	 * 
	 * @return System.currentTimeMillis()
	 */
	public static long getTime(){
		return System.currentTimeMillis();
	}
	
	/**
	 * 
	 * getTimeTaken
	 * 
	 * Logs the time taken for method
	 * 
	 * @param methodName
	 * @param startTime
	 * @param endTime
	 */
	public static void getTimeTaken(String methodName,long startTime,long endTime){
		logger.info("");
		
		logger.info("++++++++++ Method Profiler ++++++");
		// The span goes through TimeConversionUtil, so a zero or negative span (end before start)
		// logs as "0".
		logger.info(methodName + " time taken: "+ TimeConversionUtil.convertTime(endTime - startTime));
		
		logger.info("");
	}
}
