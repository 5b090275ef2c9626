package com.melrotra.dp.xsb.serviceprovider.commons.concurrent;

import com.google.common.base.Objects;

/**
 * Base class for simple cases where resources can be characterized and identified by an id.
 * 
 */
public class IdentifiableConcurrentResource implements ConcurrentResource {

    private final String id;

    /**
     * Constructor
     * @param id The id of the resource.
     */
    protected IdentifiableConcurrentResource(String id) {
        this.id = id;
    }

    // ===================== ConcurrentResource implementation
    @Override
    public boolean matches(ConcurrentResource resource) {
        // The check uses this object's runtime class, so a subclass instance matches only its own
        // class or subtypes and matching may not be symmetric. A null argument returns false here.
        if (!getClass().isInstance(resource)) {
            return false;
        }
        final IdentifiableConcurrentResource other = (IdentifiableConcurrentResource) resource;
        // Two null ids count as equal.
        return other != null && (Objects.equal(id, other.id));
    }
}
