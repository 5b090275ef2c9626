package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.commons.util.LinkUtility;
import com.melrotra.dp.xsb.api.commons.util.SortedList;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;
import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * Builds one page of igroups for a netapp, optionally scoped to a vserver, together with the
 * unpaged total and the paging links.
 */
@Component
public class NodeIGroupsResourceAssembler
{
    @Autowired
    private NetappQuery netappQuery;
    @Autowired
    private NodeIGroupDetailResourceAssembler nodeIGroupDetailResourceAssembler;

    public NodeIGroupsResourceAssembler() { }
    
    public NodeIGroupsResource toResource(String netappId, String vserverId, BaseQueryOptions queryOptions)
    {
        NodeIGroupsResource resource = new NodeIGroupsResource();
                
        // Retrieve the igroups for the given netapp and vserver
        NetappIGroup igroups[] = netappQuery.getIGroups(netappId, vserverId);
        List<NodeIGroupDetailResource> resources = new ArrayList<NodeIGroupDetailResource>();
        for (NetappIGroup igroup : igroups)
        {
            resources.add(nodeIGroupDetailResourceAssembler.toResource(netappId, vserverId, igroup)); 
        }
        // sort resources
        SortedList<NodeIGroupDetailResource> resourceSortedList = new SortedList<>();
        // Sorting has to run before paging so that each page is cut from the requested order
        // rather than the order the query returned.
        resourceSortedList.sortIgnoreCase(resources, queryOptions.getSorters());
        
        // Get the current page of resources according to the query options
        List<NodeIGroupDetailResource> pagedResources = resourceSortedList.getPage(
                resources, 
                queryOptions.getPageStartIndex(), 
                queryOptions.getPageSize());
        resource.setIgroups(pagedResources);
        // The total is the unpaged count. For example, 25 igroups with a page size of 10 give a
        // total of 25 and at most 10 entries in this page.
        resource.setTotal(resources.size());

        // Set up the link to this resource
        NodeIGroupsResourceLinks links = new NodeIGroupsResourceLinks();
        links.buildLinks(netappId, vserverId);
        // The same builder serves as both base arguments below, so every page link is rooted at
        // this igroup collection, under the vserver when one is given.
        LinkBuilder linkBuilder = vserverId == null
                ? WebMvcLinkBuilder.linkTo(NetappController.class).slash(netappId).slash("igroup")
                : WebMvcLinkBuilder.linkTo(NetappController.class).slash(netappId).slash("vserver").slash(vserverId).slash("igroup");

        // Set up first, previous and next links if resources is paged
        BaseResourceLinks basicLinks = LinkUtility.createResourceLinks(linkBuilder, linkBuilder,
                queryOptions.getPageSize(),
                queryOptions.getPageStartIndex(),
                pagedResources.size(),
                queryOptions.getNonPaginationParams());

        // Update the links
        links.setFirstPage(basicLinks.getFirstPage());
        links.setPrevPage(basicLinks.getPrevPage());
        links.setNextPage(basicLinks.getNextPage());
        resource.setLinks(links);

        return resource;
    }
}
