/*
 * Builds the self link for a content collection. The link is N/content for a netapp, or
 * N/vserver/V/content for one vserver, with the catalog request parameters appended when they are
 * present.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeContentsResourceLinks extends BaseResourceLinks {
    
    void buildLinks(String netappId, String vserverId, String requestParams) {
        
    WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
    WebMvcLinkBuilder buildLink = controllerLink.slash(netappId);

    // An empty vserverId counts as absent here. For example, vserverId "" gives N1/content, not
    // N1/vserver//content.
    if (vserverId != null && !vserverId.isEmpty()) {
        buildLink = buildLink.slash("vserver").slash(vserverId).slash("content");
    } else {
        buildLink = buildLink.slash("content");
    }

    // When there are no parameters, the link ends at "content", which is the live-view form.
    if (requestParams != null)
        buildLink = buildLink.slash(requestParams);
    
    Link self = buildLink.withSelfRel();
    
    setSelf(self);

    }
}
