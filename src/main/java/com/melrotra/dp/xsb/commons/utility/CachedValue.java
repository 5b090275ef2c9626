/*
 * Contract for handing out a value through get; caching is left to implementations.
 */
package com.melrotra.dp.xsb.commons.utility;

public interface CachedValue<T> {
    T get();
}
