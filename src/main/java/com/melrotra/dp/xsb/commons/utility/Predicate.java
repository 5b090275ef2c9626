/*
 * A one-method test on a single object, returning true or false.
 */
package com.melrotra.dp.xsb.commons.utility;

public interface Predicate<T> {
	public boolean test(T obj);
}
