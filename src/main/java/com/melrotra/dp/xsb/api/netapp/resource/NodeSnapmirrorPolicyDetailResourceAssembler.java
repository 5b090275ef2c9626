/*
 * Turns a single snapmirror policy into a detail resource with links, and routes fetch, create,
 * modify and rule changes through NetappQuery, rendering whatever policy each call returns. Every
 * public method ends in the policy-object toResource, so link building lives in one place.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyCreate;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicyRuleInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapmirrorPolicyDetailResourceAssembler{

 

    /** NetApp query */
    @Autowired
    private NetappQuery netappQuery;
    
    
    /**
     * Converts a NetappSnapmirrorPolicy to a NodeSnapmirrorPolicyDetailResource
     *
     * @param netappId the id of the netapp server
     * @param vserverId the vserver id, or null to take it from the policy
     * @param policy the snapmirror policy
     * @return NodeSnapmirrorPolicyDetailResource the resource with discreet links
     */
	public NodeSnapmirrorPolicyDetailResource toResource(String netappId,String vserverId, NetappSnapmirrorPolicy policy) {
        NodeSnapmirrorPolicyDetailResource resource = new NodeSnapmirrorPolicyDetailResource(policy);
        // Callers listing across a whole netapp pass null, so the links use the vserver recorded
        // on the policy; otherwise the given vserver is used even if the policy names another.
        if(vserverId==null){
        	vserverId = policy.getVserverId();
        }
        NodeSnapmirrorPolicyDetailResourceLinks links = new NodeSnapmirrorPolicyDetailResourceLinks(); // Links
        // The policy name becomes the last path segment of the self, edit and delete links and of
        // the rule action links.
        links.buildLinks(netappId,vserverId, policy.getName());
        resource.setLinks(links);
        return resource;
    }
    
    public NodeSnapmirrorPolicyDetailResource toResource(String netappId,String vserverId, String name) {
    	// The lookup is keyed by vserver and name, and the same vserverId is reused for the links.
    	NetappSnapmirrorPolicy policy = netappQuery.getSnapmirrorPolicy(netappId,vserverId, name);
        return toResource(netappId,vserverId,policy);
    }
                
    public NodeSnapmirrorPolicyDetailResource createResource(String netappId,String vserverId,NetappSnapmirrorPolicyCreate createParams) {
    	NetappSnapmirrorPolicy policy = netappQuery.createSnapmirrorPolicy(netappId, vserverId, createParams);
        return toResource(netappId,vserverId , policy);
    }
    
    public NodeSnapmirrorPolicyDetailResource modifyResource(String netappId,String vserverId,String policyName,NetappSnapmirrorPolicyCreate modifyParams) {
    	// The name from the request path overwrites any name in the body, so the policy that gets
    	// modified is the one the URL names.
    	modifyParams.setName(policyName);
    	NetappSnapmirrorPolicy policy = netappQuery.modifySnapmirrorPolicy(netappId, vserverId, modifyParams);
        return toResource(netappId,vserverId , policy);
    }
    
    /**
     * The rule calls return the updated policy, so the response is the whole policy after the
     * change, not the rule alone.
     */
    public NodeSnapmirrorPolicyDetailResource addPolicyRule(String netappId,String vserverId,String policyName,NetappSnapmirrorPolicyRuleInfo rule) {
    	NetappSnapmirrorPolicy policy = netappQuery.addSnapmirrorPolicyRule(netappId, vserverId, policyName, rule);
        return toResource(netappId,vserverId , policy);
    }
    
    public NodeSnapmirrorPolicyDetailResource modifyPolicyRule(String netappId,String vserverId,String policyName,NetappSnapmirrorPolicyRuleInfo rule) {
    	NetappSnapmirrorPolicy policy = netappQuery.modifySnapmirrorPolicyRule(netappId, vserverId, policyName, rule);
        return toResource(netappId,vserverId , policy);
    }
    
    /**
     * Rules are removed by their snapmirror label rather than by a full rule object.
     */
    public NodeSnapmirrorPolicyDetailResource removePolicyRule(String netappId,String vserverId,String policyName,String snapmirrorLabel) {
    	NetappSnapmirrorPolicy policy = netappQuery.removeSnapmirrorPolicyRule(netappId, vserverId, policyName, snapmirrorLabel);
        return toResource(netappId,vserverId , policy);
    }
}
