package com.melrotra.dp.xsb.serviceprovider.commons.concurrent;

/**
 * Defines a resource that has to be used in a concurrent manner in the jobs.
 */
public interface ConcurrentResource {

    /**
     * Test if a resource matches this.
     * @param resource the resource to compare with
     * @return true if the resource matches this one
     */
    public boolean matches(ConcurrentResource resource);
}
