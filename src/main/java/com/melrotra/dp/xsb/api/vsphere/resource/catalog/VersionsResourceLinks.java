/*
 * Builds hypermedia self and up links for version listings from the controller's base path,
 * slash-appended segments and the catalog request parameters derived from the query options. One
 * method serves the versions of an object, the other an association under a version; both store
 * their links through the inherited setters.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.catalog;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VersionsResourceLinks extends VsphereBaseResourceLinks {
    
    private static final String VERSION = "version";
    
    public VersionsResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }
    
    /**
     * Example: vsphereId "vc1", objType "vm" and objId "42" give self at base/vc1/vm/42/version
     * and up at base/vc1/vm/42, each followed by the request parameters, so up points at the
     * owning object.
     */
    void buildLinks(String vsphereId, String objId, String objType, BaseQueryOptions queryOptions) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);
        Link self, up;
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        
        self = controllerLink.slash(vsphereId).slash(objType).slash(objId).slash(VERSION).slash(requestParams).withSelfRel();
        up = controllerLink.slash(vsphereId).slash(objType).slash(objId).slash(requestParams).withRel("up");
        setSelf(self);
        setUp(up);
    }
    
    void buildAssocLinks(String vsphereId, String versionId, String assocType, BaseQueryOptions queryOptions) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);
        Link self, up;
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
                
        // Here the version is the parent: versionId "v3" and assocType "vm" under "vc1" give self
        // base/vc1/version/v3/vm and up base/vc1/version/v3.
        self = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId).slash(assocType).slash(requestParams).withSelfRel();
        up = controllerLink.slash(vsphereId).slash(VERSION).slash(versionId).slash(requestParams).withRel("up");
        setSelf(self);
        setUp(up);
    }
}
