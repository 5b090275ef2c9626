/*
 * Base bean carrying one untyped links value, annotated ECJsonIgnoreNullValue, with a plain getter
 * and setter.
 */
package com.melrotra.dp.xsb.api.commons.base;

import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

public class BaseResourceSupport {
	@ECJsonIgnoreNullValue
	private Object links;

	public Object getLinks() {
		return links;
	}

	public void setLinks(Object links) {
		this.links = links;
	}
}
