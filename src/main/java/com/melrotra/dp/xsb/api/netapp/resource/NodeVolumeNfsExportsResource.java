/*
 * Wraps an NFS export collection for JSON output: @JsonUnwrapped lifts the collection's properties
 * into this object, and NodeVolumeNfsExportsNameMixIn, listed in ECMixIn, names the element list
 * nfsexports. The assembler sets the collection once through setNfsexports.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, NodeVolumeNfsExportsNameMixIn.class})
public class NodeVolumeNfsExportsResource
{
	@JsonUnwrapped
	private CollectionResource<NodeVolumeNfsExportDetailResource> nfsexports;
	
	public NodeVolumeNfsExportsResource()
	{
		
	}

	public CollectionResource<NodeVolumeNfsExportDetailResource> getNfsexports()
	{
		return nfsexports;
	}

	public void setNfsexports(CollectionResource<NodeVolumeNfsExportDetailResource> nfsexports)
	{
		this.nfsexports = nfsexports;
	}
}
