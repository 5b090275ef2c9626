package com.melrotra.dp.xsb.api.endeavour.log.resource;

/**
 * Log resource assembler. 
 * 
 */
public class LogResourceAssembler extends LogDetailResourceAssembler
{
	
}
