/*
 * Storage filter that accepts a storage whose type equals any of a given collection of type names,
 * ignoring case.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.serviceprovider.common.storage.Storage;
import com.melrotra.dp.xsb.serviceprovider.common.storage.filter.StorageFilter;

import java.util.Collection;

class StorageTypesFilter implements StorageFilter {
    
    private final Collection<String> matchingTypes;
    
    public StorageTypesFilter(Collection<String> matchingTypes) {
        this.matchingTypes = matchingTypes;
    }

    @Override
    public boolean test(Storage input) {
        // A null storage or one without a type is rejected, an empty type collection matches
        // nothing, and a storage of type ABC passes for abc.
        return input != null
                && input.getStorageType() != null
                && matchingTypes.stream().anyMatch(matchingType -> input.getStorageType().equalsIgnoreCase(matchingType))
                ;
    }
    
}
