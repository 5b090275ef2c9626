/*
 * Holds an SLA's id, name, Specification and protected resources in final fields set once by the
 * constructor, with one plain accessor each.
 */
package com.melrotra.dp.xsb.service.protection.domain.sla;

import com.melrotra.dp.xsb.service.protection.domain.ProtectedResource;

import java.util.List;

/** An SLA policy and the resources that protection policies put under it. */
public class Sla {
    private final long id;
    private final String name;
    private final Specification specification;
    private final List<ProtectedResource> protectedResources;

    public Sla(long id, String name, Specification specification, List<ProtectedResource> protectedResources) {
        this.id = id;
        this.name = name;
        this.specification = specification;
        // The list is kept as passed, not copied, so later changes by the caller show through
        // protectedResources().
        this.protectedResources = protectedResources;
    }

    public long id() {
        return id;
    }

    public String name() {
        return name;
    }

    public Specification specification() {
        return specification;
    }

    public List<ProtectedResource> protectedResources() {
        return protectedResources;
    }
}
