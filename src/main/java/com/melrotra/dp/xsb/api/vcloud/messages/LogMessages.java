package com.melrotra.dp.xsb.api.vcloud.messages;

/**
 * Log message 
 */
public enum LogMessages  {
	
;
}
