/*
 * Jackson mix-in that serializes and deserializes a getElements list of PolicyResource under the
 * JSON property "policies".
 */
package com.melrotra.dp.xsb.api.endeavour.policy.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface PolicysResourceNameMixin {
	@JsonProperty(value="policies")
	public List<PolicyResource> getElements();

}
