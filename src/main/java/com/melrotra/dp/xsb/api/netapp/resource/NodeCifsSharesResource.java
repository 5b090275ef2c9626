/*
 * Presents a page of CIFS share detail resources and serializes the element list under the key
 * cifsshares. It is built by copying the elements, links, page and total out of a generic
 * collection resource produced by the collection assembler.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.commons.annotations.ECMixIn;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { NetappCifsShare.class, NodeDTOIgnoreMixIn.class })
public class NodeCifsSharesResource extends CollectionResource<NodeCifsShareDetailResource>  {

	/*
	 * Rename the key for the list 
	 * @see com.melrotra.dp.xsb.api.commons.base.CollectionResource#getElements()
	 */
	@Override
	@JsonProperty( "cifsshares" )
	public final List<NodeCifsShareDetailResource> getElements() {
		return super.getElements();
	}
	
	
	public NodeCifsSharesResource(
			CollectionResource<NodeCifsShareDetailResource> cifsSharesResource) {
		super();
		
		// All four values are copied so the renamed wrapper keeps the paging state and links that
		// the generic collection was given.
		this.setElements(cifsSharesResource.getElements());
		this.setLinks(cifsSharesResource.getLinks());
		this.setPage(cifsSharesResource.getPage());
		this.setTotal(cifsSharesResource.getTotal());
	}
}
