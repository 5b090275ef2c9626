/*
 * Tests each Storage against an optional site and an optional list of storage types, both compared
 * ignoring case; a null site or a null list places no restriction on that field.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;

import java.util.List;
import java.util.function.Predicate;

public class StorageServerLoaderFilter implements Predicate<Storage> {
    /**
     * A null list accepts every type, while an empty list accepts none, since anyMatch on an empty
     * stream is false.
     */
    private final List<String> storageTypes;
    /**
     * Null when the one-argument constructor is used, so site is not checked.
     */
    private final String siteId;

    public StorageServerLoaderFilter(List<String> storageTypes) {
        this.storageTypes = storageTypes;
        this.siteId = null;
    }

    public StorageServerLoaderFilter(List<String> storageTypes, String siteId) {
        this.storageTypes = storageTypes;
        this.siteId = siteId;
    }

    @Override
    public boolean test(Storage storage) {
        if (siteId==null) {
            if(storageTypes==null) {
                return true;
            } else {
                // For example, types ["disk"] accept a storage of type "DISK"; a null storage type
                // matches nothing.
                return storageTypes.stream().anyMatch(t -> t.equalsIgnoreCase(storage.getStorageType()));
            }
        } else {
            // Calling on siteId means a null storage site gives false instead of an exception.
            if(siteId.equalsIgnoreCase(storage.getSiteId())) {
                if(storageTypes==null) {
                    return true;
                } else {
                    return storageTypes.stream().anyMatch(t -> t.equalsIgnoreCase(storage.getStorageType()));
                }
            } else {
                return false;
            }
        }
    }
}
