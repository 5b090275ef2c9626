/*
 * Serialization shape for a collection of sites, pairing an unwrapped CollectionResource with
 * SitesResourceNameMixIn, whose getter is annotated with the JSON name "sites".
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, SitesResourceNameMixIn.class })
public class SitesResource {
    // Jackson writes the collection's properties directly into this object instead of nesting them
    // under a "sites" key.
    @JsonUnwrapped
    private CollectionResource<SiteResource> sites;

    public CollectionResource<SiteResource> getSites() {
        return sites;
    }

    public void setSites(CollectionResource<SiteResource> sites) {
        this.sites = sites;
    }
}
