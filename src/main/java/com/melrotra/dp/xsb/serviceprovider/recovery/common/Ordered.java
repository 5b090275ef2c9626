package com.melrotra.dp.xsb.serviceprovider.recovery.common;

/**
 * A source of a recovery job with its place in the order the policy gives; null when it gives none.
 */
public interface Ordered {

	Integer getOrder();

	void setOrder(Integer order);
}
