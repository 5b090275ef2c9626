package com.melrotra.dp.xsb.api.vsphere.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Self and create links for the vSphere collection.
 */
public class VspheresResourceLinks extends VsphereBaseResourceLinks
{

    public VspheresResourceLinks(String vsphereId, BaseQueryOptions queryOptions)
    {
        super(vsphereId, queryOptions);
    }

    /**
     * Special buildLinks method: The data object passed in is the set of
     * filters applied to the collection by query options
     */
    public void buildLinks(BaseQueryOptions queryOptions)
    {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        // Self adds the request parameters taken from queryOptions to the controller path.
        Link self = controllerLink.slash(requestParams).withSelfRel();

        // Create points at the bare controller path, without query parameters.
        Link create = controllerLink.withRel("create");

        super.setSelf(self);
        super.setCreate(create);
    }
}
