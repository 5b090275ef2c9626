package com.melrotra.dp.xsb.api.commons.base;

/**
 * The result of an aggregation query with its total count.
 */
public class BaseAggregateResourceSupport extends BaseResourceSupport {

	private Object result;
	private long total;

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
