/*
 * Jackson mix-in that serializes the collection's getElements output as recoverypoints.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface NodeRecoveryPointsResourceNameMixIn {

	@JsonProperty(value = "recoverypoints")
	public List<NodeRecoveryPointDetailResource> getElements();
}
