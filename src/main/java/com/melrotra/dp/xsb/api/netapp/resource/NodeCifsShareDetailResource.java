/*
 * Wraps a NetappCifsShare for API output and flattens the share's fields into the resource. It
 * adds a fixed resource type and inherits links from the base class. Name, comment and id are all
 * read from the wrapped share, so calling any of them with a null share throws.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;

@ECDefaultVisibility
@ECMixIn(classes = { NetappCifsShare.class, NodeDTOIgnoreMixIn.class })
public class NodeCifsShareDetailResource  extends BaseResourceSupport {

	private static final String CIFS_SHARE = "cifsshare";
	
	/**
	 * The share information to be displayed (unwrapped)
	 */
	@JsonUnwrapped
	private NetappCifsShare share;
	
	private String resourceType = CIFS_SHARE;

	public NodeCifsShareDetailResource(NetappCifsShare share) {
		super();
		this.share = share;
	}

	public String getName() {
		return share.getName();
	}

	public String getComment() {
		return share.getComment();
	}
	
	// The share name doubles as the id, which matches the last path segment that the links class
	// builds for the share's self link.
	public String getId() {
		return share.getName();
	}

	public NetappCifsShare getShare() {
		return share;
	}

	public void setShare(NetappCifsShare share) {
		this.share = share;
	}

	public String getResourceType() {
		return resourceType;
	}

	
}
