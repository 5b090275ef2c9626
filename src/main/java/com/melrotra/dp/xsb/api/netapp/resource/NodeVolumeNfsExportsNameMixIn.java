/*
 * Jackson mix-in that serializes a collection's getElements list under the name nfsexports.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public abstract class NodeVolumeNfsExportsNameMixIn 
{
	@JsonProperty("nfsexports")
	abstract List<NodeVolumeNfsExportDetailResource> getElements();
}
