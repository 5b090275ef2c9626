/*
 * Set of embed names that renders itself as a single embed query parameter.
 */
package com.melrotra.dp.xsb.api.commons.base;

import java.util.Collection;

public class Embed extends ParamSet {
	
	private static final long serialVersionUID = -3262870265239970085L;
	public static final String EMBED = "embed";
	private static final String EMBED_QUERY_FORMAT = "embed=%s";
	
	public Embed() {
		super();
	}

	public Embed(Collection<String> c) {
		super(c);
	}

	/**
	 * With names a and b this yields embed=(a,b), in set iteration order.
	 */
	public String toQueryString() {
		return String.format(EMBED_QUERY_FORMAT, this.toString());
	}
	
}
