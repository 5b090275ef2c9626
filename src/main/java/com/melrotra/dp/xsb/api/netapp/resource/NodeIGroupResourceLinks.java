/*
 * Builds the self, up, add-initiator and remove-initiator links for one igroup. The links go under
 * the netapp, or under one of its vservers when a vserver id is given. Both action links share the
 * rel "action" and are told apart by their titles.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.netapp.controller.NetappController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class NodeIGroupResourceLinks extends BaseResourceLinks {

    private Link addInitiator;
    private Link removeInitiator;
    
    private static final String ADD_INITIATOR = "addInitiator";
    private static final String REMOVE_INITIATOR = "removeInitiator";
    private static final String IGROUP = "igroup";
    private static final String VSERVER = "vserver";
    
    public Link getAddInitiator() {
	return addInitiator;
    }

    public void setAddInitiator(Link addInitiator) {
	this.addInitiator = addInitiator;
    }

    public Link getRemoveInitiator() {
	return removeInitiator;
    }

    public void setRemoveInitiator(Link removeInitiator) {
	this.removeInitiator = removeInitiator;
    }

    /**
     * igroupName is placed into the path as given, so callers pass it already URL-encoded. For
     * netapp N1, vserver V1 and name g1: self is N1/vserver/V1/igroup/g1, and up is
     * N1/vserver/V1/igroup.
     */
    void buildLinks(String id, String vserverId, String igroupName) {

        Link self, up, addInitiatorLink, removeInitiatorLink;
        
    WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(NetappController.class);
    WebMvcLinkBuilder clb;

    // A null vserverId drops the vserver segments, giving N1/igroup/g1. An empty string still adds
    // them.
    if (vserverId == null) {
        clb = controllerLink.slash(id);
    } else {
        clb = controllerLink.slash(id).slash(VSERVER).slash(vserverId);
    }
    
    self = clb.slash(IGROUP).slash(igroupName).withSelfRel();
    up = clb.slash(IGROUP).withRel("up");
    
    // The action query is joined to the name before slash is applied. It is therefore part of the
    // same final segment, as in g1?action=addInitiator.
    addInitiatorLink = clb.slash(IGROUP).slash(igroupName + "?action=addInitiator").withRel("action");
    // withTitle returns a new Link, so the result is reassigned. Without that, the title would be
    // lost.
    addInitiatorLink = addInitiatorLink.withTitle(ADD_INITIATOR);
    removeInitiatorLink = clb.slash(IGROUP).slash(igroupName + "?action=removeInitiator").withRel("action");
    removeInitiatorLink = removeInitiatorLink.withTitle(REMOVE_INITIATOR);
        
    setSelf(self);
    setUp(up);
    setAddInitiator(addInitiatorLink);
    setRemoveInitiator(removeInitiatorLink);
    }
}
