/*
 * Builds the links for a list of VMs under one vSphere server, in one of three shapes: the VMs of
 * a host, all VMs of the server, or the VMs of an associated object whose path name the caller
 * supplies. Each shape sets self and up in the base class, and only the host shape also fills the
 * host field with a related link. Every URL starts at the VsphereController base path and ends
 * with the base class's request-parameter segment.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmsResourceLinks extends VsphereBaseResourceLinks {

    private Link host;

    private static final String HOST = "host";
    private static final String VM = "vm";

    public VmsResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getHost() {
        return host;
    }

    public void setHost(Link host) {
        this.host = host;
    }

    /**
     * Delegates with null query options, so the request-parameter segment is derived from null.
     */
    void buildLinks(String vsphereId, String hostId)
    {
        buildLinks(vsphereId, hostId, null);
    }

    void buildLinks(String vsphereId, String hostId, BaseQueryOptions queryOptions ) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        // With vsphereId "vs1" and hostId "h1", self is .../vs1/host/h1/vm, and up and the related
        // host link are both .../vs1/host/h1. Without a host, self is .../vs1/vm, up is the server
        // at .../vs1, and host is not set.
        if (hostId != null) {
            Link self = controllerLink.slash(vsphereId)
                    .slash(HOST).slash(hostId)
                    .slash(VM)
                    .slash(requestParams)
                    .withSelfRel();
            Link up = controllerLink.slash(vsphereId)
                    .slash(HOST).slash(hostId)
                    .slash(requestParams)
                    .withRel("up");

            //related link
            Link host =  controllerLink.slash(vsphereId)
                    .slash(HOST).slash(hostId)
                    .slash(requestParams)
                    .withRel("related");

            setSelf(self);
            setUp(up);
            setHost(host);
        } else {
            Link self = controllerLink.slash(vsphereId)
                    .slash(VM)
                    .slash(requestParams)
                    .withSelfRel();
            Link up = controllerLink.slash(vsphereId)
                    .slash(requestParams)
                    .withRel("up");

            setSelf(self);
            setUp(up);
        }
    }

    /**
     * assocObjName is used verbatim as a path segment: "cluster" with id "c3" gives self
     * .../vs1/cluster/c3/vm and up .../vs1/cluster/c3. No related link is built in this shape, so
     * host is not set.
     */
    void buildLinks(String vsphereId, String assocObjName, String assocObjId, BaseQueryOptions queryOptions ) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        Link self = controllerLink.slash(vsphereId)
                .slash(assocObjName).slash(assocObjId)
                .slash(VM)
                .slash(requestParams)
                .withSelfRel();
        Link up = controllerLink.slash(vsphereId)
                .slash(assocObjName).slash(assocObjId)
                .slash(requestParams)
                .withRel("up");
        

        setSelf(self);
        setUp(up);

    }

}
