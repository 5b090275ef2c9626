/*
 * Scales a non-negative byte count by 1024 up to four times, picking bytes, KB, MB, GB or TB, and
 * prints at most one decimal: 1536 gives "1.5 KB", while negative input gives "n/a".
 */
package com.melrotra.dp.xsb.commons.utility;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Formatter {

	private static final Logger logger = LoggerFactory.getLogger(Formatter.class);
	
	public static String formatSize(double size) {

	    String sx = "n/a";
	    if ( size < 0d ) return sx;
	    
	    String fmt = "{0,number,0.#} {1}";    
	    String u = "bytes";

	    if(size >= 1024) {
	    		size = size / 1024;
	    		logger.trace("KB Size = {}", size);
	    		u = "KB";
	    }
	    if(size >= 1024) {
    			size = size / 1024;
    			logger.trace("MB Size = {}", size);
    			u = "MB";
	    }
	    if(size >= 1024) {
    			size = size / 1024;
    			logger.trace("GB Size = {}", size);
    			u = "GB";
	    }	  
	    // TB is the top unit, so anything of 1024 TB or more stays in TB.
	    if(size >= 1024) {
    	    size = size / 1024;	    		
    			u = "TB";
	    }	    
	    sx = MessageFormat.format(fmt, new Double(size), u);

	    return sx;
	}

}
