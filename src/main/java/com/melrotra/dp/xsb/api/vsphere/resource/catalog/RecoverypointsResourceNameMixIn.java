package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Mixin to customize the json property name for a collection of {@link RecoverypointResource}
 * 
 */
public interface RecoverypointsResourceNameMixIn {
    /**
     * Serializes CollectionResource.getElements as "recoverypoints" through the mapper this is
     * registered on.
     */
    @JsonProperty( "recoverypoints" )
    List<RecoverypointResource> getElements();
}
