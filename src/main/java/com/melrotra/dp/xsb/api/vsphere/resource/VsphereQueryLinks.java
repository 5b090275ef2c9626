/*
 * Links for the vSphere query endpoint: self points at the VsphereController base URI plus /query,
 * and up, with rel "related", points at the controller base itself.
 */
package com.melrotra.dp.xsb.api.vsphere.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VsphereQueryLinks extends BaseResourceLinks {

    private final String QUERY = "query";

    void buildLinks() {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        Link self = controllerLink.slash(QUERY).withSelfRel();
        setSelf(self);
        Link up = controllerLink.withRel("related");
        setUp(up);
    }
}
