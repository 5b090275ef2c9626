package com.melrotra.dp.xsb.commons.utility;

import java.util.concurrent.TimeUnit;

/**
 * Output names only the nonzero units, largest first, e.g. 90061001 gives "1 day(s) 1 hr(s) 1
 * min(s) 1 sec(s)". Some results end with a space, e.g. 60000 gives "1 min(s) ".
 */
public class TimeConversionUtil {
    /*
     * Util methods to convert time from milliseconds to Hours, Seconds, Minute etc.
     */
    public static String convertTime(long timeInMilli) {
        StringBuilder timeSB = new StringBuilder();
        // Keeps the original duration, since timeInMilli is reduced below and the millisecond
        // check needs the full value.
        long milliSeconds= timeInMilli;
        if(timeInMilli <= 0)
        	return "0";

        long days = TimeUnit.MILLISECONDS.toDays(timeInMilli);
        if(days > 0){
	        // Each unit is subtracted before the next smaller one is computed, so every later unit
	        // counts only the remainder.
	        timeInMilli -= TimeUnit.DAYS.toMillis(days);
	        timeSB.append(days);
	        timeSB.append(" day(s) ");
        }
        long hours = TimeUnit.MILLISECONDS.toHours(timeInMilli);
        if(hours > 0){
	        timeInMilli -= TimeUnit.HOURS.toMillis(hours);
	        timeSB.append(hours);
	        timeSB.append(" hr(s) ");
        }
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeInMilli);
        if(minutes > 0){
	        timeInMilli -= TimeUnit.MINUTES.toMillis(minutes);
	        timeSB.append(minutes);
	        timeSB.append(" min(s) ");
        }
        long seconds = TimeUnit.MILLISECONDS.toSeconds(timeInMilli);
        if(seconds > 0){
	        timeInMilli -= TimeUnit.SECONDS.toMillis(seconds);
	        timeSB.append(seconds);
	        timeSB.append(" sec(s)");
        }
        // Milliseconds are only shown for durations under one second
        if(timeInMilli >= 0 && milliSeconds < 1000 ){
	        timeSB.append(timeInMilli);
	        timeSB.append(" ms");
        }
        
        
        
        
        return timeSB.toString();
    }

    /**
     * Converts given timestamp in seconds to milli seconds
     *
     * @param timestamp timestamp in seconds
     * @return equivalent timestamp in milli seconds
     */
    public static long convertToMillis(int timestamp) {
        // The timestamp is treated as an unsigned 32-bit value
        return ((long) timestamp & 0xFFFFFFFFL) * 1000;
    }
}
