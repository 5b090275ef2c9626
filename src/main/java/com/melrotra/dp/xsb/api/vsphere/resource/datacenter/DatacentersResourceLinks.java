/*
 * Builds self and up links for the datacenter collection of one vSphere: with vsphereId "vc1",
 * self is base/vc1/datacenter and up is base/vc1, each followed by the request parameters derived
 * from the query options, and both are stored through the inherited setters.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datacenter;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatacentersResourceLinks extends VsphereBaseResourceLinks {
    
    /**
     * Path segment that names the collection.
     */
    private static final String DATACENTER = "datacenter";
    
    public DatacentersResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }
    
    void buildLinks(String vsphereId, BaseQueryOptions queryOptions) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);
        Link self, up;
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
                
        self = controllerLink.slash(vsphereId).slash(DATACENTER).slash(requestParams).withSelfRel();
        up = controllerLink.slash(vsphereId).slash(requestParams).withRel("up");
        setSelf(self);
        setUp(up);
    }
}
