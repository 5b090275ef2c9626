package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that serializes the collection elements under "types" instead of the getter's
 * default name.
 */
public interface PolicyTypesResourceNameMixIn {

    // Serialize the collection elements under the "types" property
    @JsonProperty("types")
    List<PolicyTypeResource> getElements();
}
