/*
 * A CachedValue whose value is fixed when built: from() calls the supplier once, right away, of()
 * wraps a given value, and get() returns it unchanged.
 */
package com.melrotra.dp.xsb.commons.utility;

import java.util.function.Supplier;

public class PrecachedValue<T> implements CachedValue<T>{

	public static <V> PrecachedValue<V> from(Supplier<V> supplier) {
		return new PrecachedValue<>(supplier.get());
	}
	
	private T value;
	
	private PrecachedValue(T value){
		this.value = value;
	}
	
	public static <V> PrecachedValue<V> of(V value){
		return new PrecachedValue<V>(value);
	}

	public synchronized T get() {
		return value;
	}

}
