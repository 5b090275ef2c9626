/*
 * Contract for a provider with init/destroy lifecycle calls and a lookup of message text by key.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

public interface BaseProvider {
	void init();
	
	void destroy();
	
	String getMessage(String key);
}
