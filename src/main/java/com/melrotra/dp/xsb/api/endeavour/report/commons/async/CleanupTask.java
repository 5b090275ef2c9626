/*
 * Wraps an endless daily loop in a FutureTask. The callable sleeps until the next occurrence of
 * hour:minute, then calls reportCommonHelper.reportInstanceCleanupTask every 24 hours. Only the
 * name "reportInstance" triggers the helper; for any other name the loop just sleeps. The callable
 * never returns, so the task ends only on an interrupt, which makes Thread.sleep throw and
 * completes the future with an exception.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.async;

import com.melrotra.dp.xsb.api.endeavour.report.commons.helper.ReportCommonHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanupTask extends FutureTask<Object> {

	private static final Logger logger = LoggerFactory.getLogger(CleanupTask.class);
	
	/**
	 * One day is 86,400,000 ms, which fits in an int, so the int product does not overflow before
	 * it is widened.
	 */
	private static final long SLEEP_TIME = 24 * 3600 * 1000;
	private static final String MESSAGE = "Report Instance cleanup task scheduled (name = %s, retentionDay = %s, hour = %s, minute = %s";
	
	public CleanupTask(final String name, final Map<String, FutureTask<Object>> map, 
			final ReportCommonHelper reportCommonHelper, final int retentionDay, final int hour, final int minute, final Locale locale) {
		super(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// Seconds and milliseconds keep the current time's values; only the hour and
				// minute are replaced.
				Calendar schedule = Calendar.getInstance();
				schedule.set(Calendar.HOUR_OF_DAY, hour); // range 0-23
				schedule.set(Calendar.MINUTE, minute); // range 0-59
				
				Calendar now = Calendar.getInstance();
				long initialSleepTime = 0;
				
				// Example: at 10:30 with 01:59, today's time has passed, so a day is added and the
				// wait is about 15 h 29 min; at 00:30 it is about 1 h 29 min.
				if (schedule.after(now)) {
					initialSleepTime = schedule.getTimeInMillis() - now.getTimeInMillis(); 
				} else {
					schedule.add(Calendar.DAY_OF_MONTH,1);
					initialSleepTime = schedule.getTimeInMillis() - now.getTimeInMillis(); 
				}
				
				Thread.sleep(initialSleepTime);

				while (true) {
				    logger.info("Cleanup task starts...");
				    
				    if (name.equals("reportInstance")) {
                        // Catching here keeps one failing run from ending the loop; an interrupt
                        // during sleep still ends it.
                        try {
                            reportCommonHelper.reportInstanceCleanupTask(retentionDay,locale);
                        } catch (Exception e) {
                            logger.error("Cleanup task failed (name = " + name + ")", e);
                        }
				    }

				    // A fixed sleep after each run means the start time drifts later by each run's
				    // duration.
				    Thread.sleep(SLEEP_TIME);
				}
			}
		});
		
		logger.info(String.format(MESSAGE, name, retentionDay, hour, minute));
	}

}
