/*
 * Set of excluded names that renders itself as a single exclude query parameter.
 */
package com.melrotra.dp.xsb.api.commons.base;

import java.util.Collection;

public class Exclude extends ParamSet {
	
	private static final long serialVersionUID = 4308692044975336882L;
	public static final String EXCLUDE = "exclude";
	private static final String EXCLUDE_QUERY_FORMAT = "exclude=%s";
	
	public Exclude() {
		super();
	}

	public Exclude(Collection<String> c) {
		super(c);
	}

	/**
	 * With names a and b this yields exclude=(a,b), in set iteration order.
	 */
	public String toQueryString() {
		return String.format(EXCLUDE_QUERY_FORMAT, this.toString());
	}
	
}
