/*
 * Jackson mix-in that renames the getElements property to "sites" in serialized output.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class NodeVersionCopySitesResourceNameMixIn {

	@JsonProperty("sites")
	abstract List<NodeVersionCopySiteResource> getElements();

}
