/*
 * API resource for one SnapMirror relationship that serializes the wrapped NetappSnapmirror inline
 * with its links. It adds name, uuid and a fixed resource type.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;

@ECDefaultVisibility
@ECMixIn(classes = {
		NetappSnapmirror.class,
		NodeDTOIgnoreMixIn.class
})
public class NodeSnapmirrorDetailResource extends BaseResourceSupport {

	private static final String SNAPMIRROR = "snapmirror";
	
	// Serializes the snapmirror's properties at the top level instead of under a nested key.
	@JsonUnwrapped
	private NetappSnapmirror snapmirror;
	private String resourceType = SNAPMIRROR;
	
	
	public NodeSnapmirrorDetailResource(NetappSnapmirror snapmirror) {
		super();
		this.snapmirror = snapmirror;
	}
	public NetappSnapmirror getSnapmirror() {
		return snapmirror;
	}
	
	public void setSnapmirror (NetappSnapmirror snapmirror) {
		this.snapmirror = snapmirror;
	}
	
	// Reads through to the wrapped object, so snapmirror must be non-null whenever name or uuid is
	// read.
	public String getName() {
		return snapmirror.getName();
	}
	
	// Reports the snapmirror's primary key as its uuid.
	public String getUuid() {
		return snapmirror.getPrimaryKey();
	}
	
	public String getResourceType() {
		return resourceType;
	}
	
	
}
