/*
 * Represents one snapvault relationship as an API resource. The provider's status info is
 * flattened into the JSON through @JsonUnwrapped, alongside an id and a fixed resourceType. The
 * assembler sets the id from the relationship's primary key and attaches the links.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvaultStatusInfo;

@ECDefaultVisibility
@ECMixIn(classes = { NetappSnapvaultStatusInfo.class, NodeDTOIgnoreMixIn.class })
public class NodeSnapvaultDetailResource extends BaseResourceSupport {

	private static final String SNAPVAULT = "snapvault";
	@JsonUnwrapped
	private NetappSnapvaultStatusInfo snapvault;
	private String id;
	// This is always "snapvault". It has no setter, so it cannot change after construction.
	private String resourceType = SNAPVAULT;

	// The status info can be replaced later through setSnapvault. The id stays null until setId is
	// called.
	public NodeSnapvaultDetailResource(NetappSnapvaultStatusInfo snapvault) {
		this.snapvault = snapvault;
	}

	public NetappSnapvaultStatusInfo getSnapvault() {
		return snapvault;
	}

	/**
	 * Identifier of the snapvault resource
	 * 
	 * @return
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSnapvault(NetappSnapvaultStatusInfo snapvault) {
		this.snapvault = snapvault;
	}

	/**
	 * type of the resource, "snapvault" to indicate it is a SnapVault resource
	 * 
	 * @return, "snapvault" (lower case)
	 */
	public String getResourceType() {
		return resourceType;
	}

}
