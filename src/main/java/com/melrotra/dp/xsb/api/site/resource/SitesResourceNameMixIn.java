/*
 * Jackson mix-in that gives a getElements() list the JSON property name "sites".
 */
package com.melrotra.dp.xsb.api.site.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class SitesResourceNameMixIn {
    @JsonProperty("sites")
    abstract List<SiteResource> getElements();
}
