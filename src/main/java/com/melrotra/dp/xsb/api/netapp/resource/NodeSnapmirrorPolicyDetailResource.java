package com.melrotra.dp.xsb.api.netapp.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicy;

/**
 * A resource that represents a Node SnapmirrorPolicy.
 * It will return all the details along with the discreet links relates to the Node SnapmirrorPolicy.
 */

@ECDefaultVisibility
public class NodeSnapmirrorPolicyDetailResource extends BaseResourceSupport {
	
	private static final String SNAPMIRROR_POLICY = "snapmirrorpolicy";
	
	/**
	 * Jackson flattens the policy's properties into this resource's top-level JSON. In Java they
	 * are still reached through policy, hence the sort prefix "policy.".
	 */
	@JsonUnwrapped
    private NetappSnapmirrorPolicy policy;
    
    /**
     * There is no setter, so this value is always "snapmirrorpolicy".
     */
    private String resourceType = SNAPMIRROR_POLICY;
    
    public NodeSnapmirrorPolicyDetailResource(NetappSnapmirrorPolicy policy){
        this.policy = policy;
    }
   
    public NetappSnapmirrorPolicy getPolicy() {
		return policy;
	}

	public void setPolicy(NetappSnapmirrorPolicy policy) {
		this.policy = policy;
	}

	public String getResourceType() {
		return resourceType;
	}
}
