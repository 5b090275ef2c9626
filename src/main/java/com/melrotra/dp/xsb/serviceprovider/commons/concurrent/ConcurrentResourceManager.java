/*
 * Keeps a shared, lock-guarded list of resources in use so callers can register, release and check
 * them. Lookups and removals compare by each resource's matches method rather than by equals.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.concurrent;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages concurrent usage of resources.
 * 
 */
public class ConcurrentResourceManager {
    private final List<ConcurrentResource> activeResources = new ArrayList<>();

    public void addActiveResource(ConcurrentResource resource) {
        synchronized (activeResources) {
            activeResources.add(resource);
        }
    }

    public void removeActiveResource(ConcurrentResource resource) {
        synchronized (activeResources) {
            // Removes every entry that matches, so a resource added twice is released in one call.
            activeResources.removeIf(r -> r.matches(resource));
        }
    }

    public boolean isResourceActive(ConcurrentResource resource) {
        synchronized (activeResources) {
            return activeResources.stream().anyMatch(r -> r.matches(resource));
        }
    }
}
