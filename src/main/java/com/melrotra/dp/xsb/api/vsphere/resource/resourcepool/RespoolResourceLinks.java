/*
 * Builds the HATEOAS links for a single resource pool, all rooted at the VsphereController base
 * path. buildLinks derives every URL from the vSphere ID and pool ID, then stores them through the
 * inherited self and up setters and this class's own link fields. Until buildLinks is called, the
 * getters return null.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.resourcepool;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class represents links for Resource Pool Resource
 * 
 * The JSON represenation of this class looks like below:
 * 
 * "_links": {
 *       "up": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool"
 *       },
 *       "self": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool/<respool ID>"
 *       },
 *       "datastores": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool/<respool ID>/datastore"
 *       },
 *       "resourcepools": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool/<respool ID>/resourcepool"
 *       },
 *       "vapps": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool/<respool ID>/vapp"
 *       },
 *       "vms": {
 *           "href": "http://localhost:8080/catalog/vsphere/<catalog ID>/resourcepool/<respool ID>/vm"
 *       }
 * }
 * 
 */

public class RespoolResourceLinks extends BaseResourceLinks {

    private Link host;
    private Link snapshots;
    private Link datastores;
    private Link vapps;
    private Link resourcepools;
    private Link vms;

    private static final String VM = "vm";
    private static final String VAPP = "vapp";
    private static final String RESOURCEPOOL = "resourcepool";
    private static final String DATASTORE = "datastore";

    public Link getHost() {
        return host;
    }

    public void setHost(Link host) {
        this.host = host;
    }

    public Link getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(Link snapshots) {
        this.snapshots = snapshots;
    }

    public Link getDatastores() {
        return datastores;
    }

    public void setDatastores(Link datastores) {
        this.datastores = datastores;
    }

    public Link getResourcepools() {
        return resourcepools;
    }

    public void setResourcepools(Link resourcepools) {
        this.resourcepools = resourcepools;
    }

    public Link getVapps() {
        return vapps;
    }

    public void setVapps(Link vapps) {
        this.vapps = vapps;
    }

    public Link getVms() {
        return vms;
    }

    public void setVms(Link vms) {
        this.vms = vms;
    }

    /**
     * For vsphereId "v1" and id "r1", self is <base>/v1/resourcepool/r1 and up is the pool list
     * <base>/v1/resourcepool. The four children are <base>/v1/resourcepool/r1/datastore,
     * /resourcepool, /vapp and /vm. Unlike the collection links, no query parameters are appended.
     */
    void buildLinks(String vsphereId, String id) {

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        Link self = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).slash(id).withSelfRel();
        Link up = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).withRel("up");

        // All four child links carry the same rel "related", so only the field each one is stored
        // in tells them apart.
        Link datastoresLink = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).slash(id).slash(DATASTORE)
            .withRel("related");
        Link respoolsLink = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).slash(id).slash(RESOURCEPOOL)
            .withRel("related");
        Link vappsLink = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).slash(id).slash(VAPP)
            .withRel("related");
        Link vmsLink = controllerLink.slash(vsphereId).slash(RESOURCEPOOL).slash(id).slash(VM).withRel("related");

        // self and up go to the base class's setters, while the child links go to this class's own
        // fields.
        setSelf(self);
        setUp(up);

        setDatastores(datastoresLink);
        setResourcepools(respoolsLink);
        setVapps(vappsLink);
        setVms(vmsLink);

    }
}
