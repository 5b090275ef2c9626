/*
 * Builds the paged collection of snapmirror policies for a netapp, either across the whole netapp
 * or for one vserver. It fetches the policies, turns each into a detail resource with its own
 * links, builds the collection's links, rewrites the sort keys, and hands all of it to
 * ResourceUtility to page and wrap.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.netapp.controller.NetappSnapmirrorPolicyController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirrorPolicy;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeSnapmirrorPoliciesResourceAssembler {
	
    @Autowired
    private NetappQuery netappQuery;
    @Autowired
    private NodeSnapmirrorPolicyDetailResourceAssembler nodeSnapmirrorPolicyDetailResourceAssembler;
   
    public NodeSnapmirrorPoliciesResource toResource(String netappId, BaseQueryOptions queryOptions) {
    	NetappSnapmirrorPolicy[] snapmirrorPolicies = netappQuery.getSnapmirrorPolices(netappId, null);
        List<NodeSnapmirrorPolicyDetailResource> resources = new ArrayList<>();
        for (NetappSnapmirrorPolicy snapmirrorPolicy : snapmirrorPolicies) {
        	// A null vserver makes the detail assembler take each policy's own vserver for its
        	// links, so each policy links to the vserver it belongs to.
        	resources.add(nodeSnapmirrorPolicyDetailResourceAssembler.toResource(netappId, null, snapmirrorPolicy));         
        }

        // Wrap in a CollectionResource object with paging/sorting links
        NodeSnapmirrorPoliciesResourceLinks links = new NodeSnapmirrorPoliciesResourceLinks();
        links.buildLinks(netappId);
        // Sort keys name fields inside the nested policy of each detail resource, so "name"
        // becomes "policy.name"; the sorters are changed in place, so options passed here twice
        // would end up with "policy.policy.name".
        Sorters sorters= queryOptions.getSorters();
        if(sorters != null){
        	for(Sorter sorter:sorters.getSorters()){
        		sorter.setProperty("policy." + sorter.getProperty());	
        	}
        }
        // The rewritten sorters travel inside queryOptions, so the prefixing has to happen before
        // this call.
        NodeSnapmirrorPoliciesResource resource = new NodeSnapmirrorPoliciesResource(ResourceUtility.buildCollectionResource(resources, links,
                queryOptions,NetappSnapmirrorPolicyController.class));
        
        return resource;      
    }

    /**
     * Same as the netapp-wide form, except that the vserver id narrows the query and is passed to
     * every detail resource and to the collection links.
     */
    public NodeSnapmirrorPoliciesResource toResource(String netappId,String vserverId, BaseQueryOptions queryOptions) {
    	NetappSnapmirrorPolicy[] snapmirrorPolicies = netappQuery.getSnapmirrorPolices(netappId, vserverId);
        List<NodeSnapmirrorPolicyDetailResource> resources = new ArrayList<>();
        for (NetappSnapmirrorPolicy snapmirrorPolicy : snapmirrorPolicies) {
        	resources.add(nodeSnapmirrorPolicyDetailResourceAssembler.toResource(netappId, vserverId, snapmirrorPolicy));         
        }
        // Wrap in a CollectionResource object with paging/sorting links
        NodeSnapmirrorPoliciesResourceLinks links = new NodeSnapmirrorPoliciesResourceLinks();
        links.buildLinks(netappId, vserverId);
        Sorters sorters= queryOptions.getSorters();
        if(sorters != null){
        	for(Sorter sorter:sorters.getSorters()){
        		sorter.setProperty("policy." + sorter.getProperty());	
        	}
        }
        NodeSnapmirrorPoliciesResource resource = new NodeSnapmirrorPoliciesResource(ResourceUtility.buildCollectionResource(resources, links,
                queryOptions,NetappSnapmirrorPolicyController.class));
        return resource;      
    }
    
}
