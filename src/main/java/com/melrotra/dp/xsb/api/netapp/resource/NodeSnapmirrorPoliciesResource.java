/*
 * Rewraps a generic collection of policy detail resources so its element list is written to JSON
 * under the name snapmirrorpolicies, keeping the source's links, page and total.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.melrotra.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

public class NodeSnapmirrorPoliciesResource extends CollectionResource<NodeSnapmirrorPolicyDetailResource> {
	
	

    public NodeSnapmirrorPoliciesResource(CollectionResource<NodeSnapmirrorPolicyDetailResource> obj) {
		this.setElements(obj.getElements());
		this.setLinks(obj.getLinks());
		this.setPage(obj.getPage());  
		this.setTotal(obj.getTotal());
	}

	/**
	 * Because the method is final, no subclass can move the elements away from that JSON key.
	 */
	@JsonProperty("snapmirrorpolicies")
    @Override
    /**
     * Wrap the elements of the CollectionResource
     */
    public final List<NodeSnapmirrorPolicyDetailResource> getElements() {
        return super.getElements();
    }
   
    
         
}
