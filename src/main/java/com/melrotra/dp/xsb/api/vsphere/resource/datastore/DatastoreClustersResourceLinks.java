/*
 * Builds the self, up and optional datacenter links for a list of datastore clusters. It picks
 * either a datacenter-scoped or a vSphere-wide URL layout depending on whether a datacenter id is
 * given. The base class turns catalog query options into a request-parameter segment, which is
 * appended as the last segment of every link.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatastoreClustersResourceLinks extends VsphereBaseResourceLinks {
    
    private Link datacenter;
    
    public DatastoreClustersResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }
    
    public Link getDatacenter() {
        return datacenter;
    }

    public void setDatacenter(Link datacenter) {
        this.datacenter = datacenter;
    }

    /**
     * The queryOptions passed here decide the request parameters, not the ones given to the
     * constructor.
     */
    public void buildLinks(String vsphereId, String datacenterId, BaseQueryOptions queryOptions) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        // With a datacenter id, self ends in /v/datacenter/d/datastorecluster. Up and datacenter
        // both point at the datacenter itself, so they share one URL under different relations.
        if(datacenterId != null){
            Link self = controllerLink.slash(vsphereId).slash("datacenter").slash(datacenterId).slash("datastorecluster").slash(requestParams).withSelfRel();
            Link up = controllerLink.slash(vsphereId).slash("datacenter").slash(datacenterId).slash(requestParams).withRel("up");
            Link datacenter = controllerLink.slash(vsphereId).slash("datacenter").slash(datacenterId).slash(requestParams).withRel("related");
            setSelf(self);
            setUp(up);
            setDatacenter(datacenter);
        }
        else {
            // Without a datacenter the list is vSphere-wide: self ends in /v/datastorecluster and
            // up points at the vSphere root /v. The datacenter link is not touched.
            Link self = controllerLink.slash(vsphereId).slash("datastorecluster").slash(requestParams).withSelfRel();
            Link up = controllerLink.slash(vsphereId).slash(requestParams).withRel("up");
            setSelf(self);
            setUp(up);
        }
    }
}
