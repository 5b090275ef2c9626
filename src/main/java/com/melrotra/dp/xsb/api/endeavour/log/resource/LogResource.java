package com.melrotra.dp.xsb.api.endeavour.log.resource;

/**
 * Log resource; carries the same properties as LogDetailResource.
 *
 */

public class LogResource extends LogDetailResource {
	
}
