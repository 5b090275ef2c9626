package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.netapp.domain.NetappContent;

/*
 * This wraps the details of a content item on a NetApp
 */
public class NodeContentDetailResource extends BaseResourceSupport {


	/**
	 * The content information to be displayed (unwrapped)
	 */
	@JsonUnwrapped
	private NetappContent content;

	/**
	 * Null until set. Its fields serialize at the top level of this resource rather than under a
	 * "content" key.
	 */
	public NetappContent getContent() {
		return content;
	}

	public void setContent(NetappContent content) {
		this.content = content;
	}


}
