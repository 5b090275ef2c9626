/*
 * Resource wrapper that holds a list of ResourceProviderResource entries, built up by appending
 * entries or by swapping in a whole list.
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class ResourceProvidersResource extends BaseResourceSupport {

    /**
     * Starts as an empty list, so adding works without calling the setter first.
     */
    private List<ResourceProviderResource> providers = new ArrayList<ResourceProviderResource>();

    public List<ResourceProviderResource> getProviders() {
        return providers;
    }

    /**
     * Replaces the list by reference, so later adds go into the caller's list; passing null makes
     * adds throw.
     */
    public void setProviders(final List<ResourceProviderResource> providers) {
        this.providers = providers;
    }

    public void addResourceProviderResource(final ResourceProviderResource resourceProviderResource) {
        providers.add(resourceProviderResource);
        
    }

}
