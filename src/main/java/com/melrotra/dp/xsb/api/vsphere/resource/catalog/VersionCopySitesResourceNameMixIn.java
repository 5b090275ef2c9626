/*
 * Jackson mixin that serializes a collection's elements under the property "sites".
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface VersionCopySitesResourceNameMixIn {
    @JsonProperty( "sites" )
    List<Object> getElements();
}
