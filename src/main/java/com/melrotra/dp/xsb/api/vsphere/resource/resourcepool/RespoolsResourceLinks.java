package com.melrotra.dp.xsb.api.vsphere.resource.resourcepool;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class represents links for Resource Pools Resource
 * 
 * The JSON represenation of this class looks like below:
 * 
 * "_links": {
 *       "up": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool/<respool ID>", (if scoped by a parent)
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>" (if resource pool list)
 *       },
 *       "self": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool/<respool ID>/resourcepool", (if scoped by a parent)
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool" (if resource pool list)
 *       },
 *       "resourcepool": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool/<respool ID>" (if scoped by a parent)
 *       },
 * }
 * 
 */

public class RespoolsResourceLinks extends VsphereBaseResourceLinks {

    /**
     * Set only in the scoped branch; null for the plain pool list.
     */
    private Link resourcepool;

    private static final String RESOURCEPOOL = "resourcepool";

    public RespoolsResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getResourcepool() {
        return resourcepool;
    }

    public void setResourcepool(Link resourcepool) {
        this.resourcepool = resourcepool;
    }

    /**
     * id is the parent whose pools are listed; null selects the list of all pools. Request
     * parameters are added to every link.
     */
    void buildLinks(String vsphereId, String id, BaseQueryOptions queryOptions) {

        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        if (id != null) {
            // For example, vsphereId "v1" and id "rp5" give self
            // .../v1/resourcepool/rp5/resourcepool and up .../v1/resourcepool/rp5.
            Link self = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).slash(id).slash(RESOURCEPOOL)
                .slash(requestParams).withSelfRel();
            Link up = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).slash(id).slash(requestParams)
                .withRel("up");
            // This is the same href as up, stored in the resourcepool field with rel "related".
            Link resourcepoolLink = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).slash(id)
                .slash(requestParams).withRel("related");

            setSelf(self);
            setUp(up);

            setResourcepool(resourcepoolLink);
        } else {

            // Unscoped: self is .../v1/resourcepool and up is .../v1, which is the vSphere itself.
            Link self = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).slash(requestParams).withSelfRel();
            Link up = controllerLink.slash(vsphereId).slash(requestParams).withRel("up");

            setSelf(self);
            setUp(up);

        }

    }
}
