package com.melrotra.dp.xsb.serviceprovider.common.storage.filter;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;

import java.util.function.Predicate;

/**
 * Chooses which registered storage systems a lookup returns.
 */
public interface StorageFilter extends Predicate<Storage> {
}
