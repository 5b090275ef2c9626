package com.melrotra.dp.xsb.api.vsphere.resource.network;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class represents links for Networks resource
 * 
 * The JSON represenation of this class looks like below:
 * 
 *  "_links": {
 *       "up": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/datacenter/<datacenter ID>", (if network with datacenter)
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>" (if network list)
 *       },
 *       "self": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/datacenter/<datacenter ID>/network", (if network with datacenter)
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/network" (if network list)
 *       }    
 *       "datacenter": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/datacenter/<datacenter ID>" (if network with datacenter)
 *       }
 * }
 * 
 */

public class NetworksResourceLinks extends VsphereBaseResourceLinks {

    /**
     * Set only when the list is scoped by a datacenter; it stays null for the unscoped network
     * list.
     */
    private Link datacenter;

    private static final String DATACENTER = "datacenter";

    private static final String NETWORK = "network";

    public NetworksResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getDatacenter() {
        return datacenter;
    }

    public void setDatacenter(Link datacenter) {
        this.datacenter = datacenter;
    }

    //    Method to build links for Networks scoped by Datacenter, it builds up, self and related links.
    //    <baseUrl>/vsphere/<vsphereId>/datacenter/<datacenterId>/<network>/<request params>
    //    <baseUrl>/vsphere/<vsphereId>/<network>/<request params>
    void buildLinks(String vsphereId, String datacenterId, BaseQueryOptions queryOptions) {

        // Computed once and added as the last segment of every link, so self, up and datacenter
        // all carry the same catalog query options.
        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        // Only null selects the unscoped list. Any other value, even an empty string, takes the
        // datacenter branch.
        if (datacenterId != null) {

            Link self = controllerLink.slash(vsphereId).slash(DATACENTER).slash(datacenterId).slash(NETWORK).slash(requestParams)
                .withSelfRel();
            Link up = controllerLink.slash(vsphereId).slash(DATACENTER).slash(datacenterId)
                .slash(requestParams).withRel("up");
            // This is the same href as up, but it is stored in the datacenter field with rel
            // "related". For example, vsphereId "v1" and datacenterId "d7" give
            // .../v1/datacenter/d7.
            Link datacenter = controllerLink.slash(vsphereId).slash(DATACENTER).slash(datacenterId)
                .slash(requestParams).withRel("related");

            setSelf(self);
            setUp(up);
            setDatacenter(datacenter);

        } else {

            // For example, vsphereId "v1" gives self .../v1/network and up .../v1, which is the
            // vSphere itself.
            Link self = controllerLink.slash(vsphereId).slash(NETWORK).slash(requestParams).withSelfRel();
            Link up = controllerLink.slash(vsphereId).slash(requestParams).withRel("up");
            setSelf(self);
            setUp(up);

        }

    }

    //    Method to build links for Networks scoped by an associated object, it builds up and self links.
    //    <baseUrl>/vsphere/<vsphereId>/<assocObjName>/<assocObjId>/<network>/<request params>
    void buildLinks(String vsphereId, String assocObjName, String assocObjId, BaseQueryOptions queryOptions) {

        // This overload never sets the datacenter link. assocObjName is used as a path segment as
        // given, so "host" with assocObjId "h3" gives self .../v1/host/h3/network.
        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        Link self = controllerLink.slash(vsphereId).slash(assocObjName).slash(assocObjId).slash(NETWORK)
            .slash(requestParams).withSelfRel();
        Link up = controllerLink.slash(vsphereId).slash(assocObjName).slash(assocObjId)
            .slash(requestParams).withRel("up");
        setSelf(self);
        setUp(up);

    }

}
