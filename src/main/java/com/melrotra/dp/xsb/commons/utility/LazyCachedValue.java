/*
 * Calls the supplier on the first get and returns that same result afterwards, null included; get
 * is synchronized, so the supplier runs once even across threads.
 */
package com.melrotra.dp.xsb.commons.utility;

import java.util.function.Supplier;

public class LazyCachedValue<T> implements CachedValue<T> {

    private boolean isPopulated = false;
    private T value;
    private final Supplier<T> supplier;

    public LazyCachedValue(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    @Override
    public synchronized T get() {
        if(!isPopulated) {
            value = supplier.get();
            isPopulated = true;
        }
        return value;
    }
}
