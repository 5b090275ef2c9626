package com.melrotra.dp.xsb.commons.utility;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ByteConversionUtil {
    /**
     * Convert bytes to a readable size. Returns " " when either of the arguments are negative
     * 
     * @param bytes     bytes
     * @param precision precision such as 2 or 3
     * @return size in B, KB, MB, GB, TB, PB or EB
     */
    public static String byteToSize(long bytes, int precision) {
        String value = " ";
        long kilobyte = 1024;
        long megabyte = kilobyte * 1024;
        long gigabyte = megabyte * 1024;
        long terabyte = gigabyte * 1024;
        long petabyte = terabyte * 1024;
        long exabyte = petabyte * 1024;
        if (bytes < 0 || precision < 0) {
            return (value);
        } else {
            // Units are powers of 1024, and each band covers [unit, next unit). For example, 1536
            // bytes at precision 2 gives "1.50 KB" and 1023 bytes gives "1023.00 B".
            if (bytes >= 0 && bytes < kilobyte) {
                BigDecimal result = new BigDecimal(bytes);
                result = result.setScale(precision, RoundingMode.HALF_UP);
                return new String(result.toPlainString() + " B");
            } else if (bytes >= kilobyte && bytes < megabyte) {
                double val = (double) bytes / kilobyte;
                // The BigDecimal takes the exact binary value of the double quotient, and HALF_UP
                // then rounds it to the requested number of digits.
                BigDecimal result = new BigDecimal(val);
                result = result.setScale(precision, RoundingMode.HALF_UP);
                return new String(result.toPlainString() + " KB");
            } else if (bytes >= megabyte && bytes < gigabyte) {
                double val = (double) bytes / megabyte;
                BigDecimal result = new BigDecimal(val);
                result = result.setScale(precision, RoundingMode.HALF_UP);
                return new String(result.toPlainString() + " MB");
            } else if (bytes >= gigabyte && bytes < terabyte) {
                double val = (double) bytes / gigabyte;
                BigDecimal result = new BigDecimal(val);
                result = result.setScale(precision, RoundingMode.HALF_UP);
                return new String(result.toPlainString() + " GB");
            } else if (bytes >= terabyte && bytes < petabyte) {
                double val = (double) bytes / terabyte;
                BigDecimal result = new BigDecimal(val);
                result = result.setScale(precision, RoundingMode.HALF_UP);
                return new String(result.toPlainString() + " TB");
            } else if (bytes >= petabyte && bytes < exabyte) {
                double val = (double) bytes / petabyte;
                BigDecimal result = new BigDecimal(val);
                result = result.setScale(precision, RoundingMode.HALF_UP);
                return new String(result.toPlainString() + " PB");
            } else if (bytes >= exabyte) {
                double val = (double) bytes / exabyte;
                BigDecimal result = new BigDecimal(val);
                result = result.setScale(precision, RoundingMode.HALF_UP);
                return new String(result.toPlainString() + " EB");
            } else {
                return (value);
            }
        }
    }
    
    /**
     * Format duration from miliseconds to String
     * 
     * @param miliseconds
     * @return formatted duration. e.g  0 second(s), 12 second(s), 2 min(s) 3 second(s), 4 hour(s) 2 min(s) 3 second(s)
     */
    public static String formatDuration(long miliseconds){
        // Zero or negative input returns "0 second", without the "(s)" the other results carry.
        if(miliseconds <= 0) {
            return String.format("0 second");
        }
        
        // Integer division drops the sub-second part, and hours are not wrapped at 24. For
        // example, 3,723,000 ms gives "1 hour(s) 2 min(s) 3 second(s)".
        long seconds = miliseconds/1000;
        
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = seconds / 3600;
    
        // When every part is zero (1 to 999 ms), the final fallback prints "1 second(s)" via
        // getSeconds.
        if(h > 0)
            return String.format("%d hour(s) %d min(s) %d second(s)", 
                                    h, m, s);
        else if(m > 0)
            return String.format("%d min(s) %d second(s)", m, s);
        else if(s > 0)
            return String.format("%d second(s)", s);
        
        /**
         * Always print out something. 
         */
        return String.format("%d second(s)", getSeconds(miliseconds));
    }
    
    /**
     * Coerce to seconds from milliseconds
     * Less than or equal to 0 returns 0
     * 
     * @param mil
     * @return seconds
     */
    public static long getSeconds(long mil){
        if(mil <= 0) return 0;
        
        long s = mil/1000;
        // A positive value under one second rounds up to 1, so a short nonzero duration never
        // reads as 0. For example, 250 gives 1 and 1999 gives 1.
        if(s == 0 ) s = 1;
        
        return s;
    }
    
    /**
     * Converts bytes to kilobytes
     */
    public static Double convertBytesToKB(Long bytes) {
    		// The Long argument is unboxed, so null throws NullPointerException. The same holds
    		// for every converter here.
        return (double)bytes / 1024;
    }
    
    /**
     * Converts bytes to megabytes
     */
    public static Double convertBytesToMB(Long bytes) {
    	return (double)bytes / (Math.pow(1024, 2));
    }
    
    /**
     * Converts bytes to gigabytes
     */
    public static Double convertBytesToGB(Long bytes) {
    	return (double)bytes / (Math.pow(1024, 3));
    }
    
    /**
     * Converts bytes to terabytes
     */
    public static Double convertBytesToTB(Long bytes) {
    	return (double)bytes / (Math.pow(1024, 4));
    }
    
    /**
     * Converts kilobytes to bytes
     */
    public static Long convertKbToBytes(Double kbSize) {
    	// The cast truncates toward zero, so 1.5 gives 1536 and 0.0009 gives 0. Results beyond the
    	// long range clamp to Long.MAX_VALUE or MIN_VALUE.
    	return (long)(kbSize*1024);
    }
    
    /**
     * Converts megabytes to bytes
     */
    public static Long convertMbToBytes(Double MbSize) {
    	return (long)(MbSize*1048576);
    }
    
    /**
     * Converts gigabytes to bytes
     */
    public static Long convertGbToBytes(Double gbSize) {
    	return (long)(gbSize*1073741824);
    }
    
    /**
     * Converts terabytes to bytes
     */
    public static Long convertTbToBytes(Double tbSize) {
    	// The double literal keeps the product in floating point, since 1024^4 does not fit in an
    	// int.
    	return (long)(tbSize*1099511627776.0);
    }
}
