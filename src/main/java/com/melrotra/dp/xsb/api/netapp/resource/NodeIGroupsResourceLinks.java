/*
 * Sets the self and up links for an igroup collection under the NetappController mapping: self is
 * {netapp}/igroup, or {netapp}/vserver/{vserver}/igroup when a vserver is given, and up is that
 * same path without the trailing igroup segment.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeIGroupsResourceLinks extends BaseResourceLinks
{
    private final static String IGROUP = "igroup";
    private final static String VSERVER = "vserver";
    
    void buildLinks(String id, String vserverId)
    {
        Link self = null;
        Link up = null;
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
        WebMvcLinkBuilder clb;
        // Only null selects the netapp-level path; an empty vserverId still adds the vserver
        // segments.
        if (vserverId == null)
            clb = controllerLink.slash(id);
        else
            clb = controllerLink.slash(id).slash(VSERVER).slash(vserverId);
        self = clb.slash(IGROUP).withSelfRel();
        up = clb.withRel("up");

        setSelf(self);
        setUp(up);
    }
}
