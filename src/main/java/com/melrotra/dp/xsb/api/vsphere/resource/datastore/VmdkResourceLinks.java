package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * This class for listing links in the VMDK JSON response.
 * 
 */
public class VmdkResourceLinks extends BaseResourceLinks {

    private Link host;
    private Link datastores;
    private static final String HOST = "host";
    private static final String VMDK = "vmdk";
    private static final String DATASTORE = "datastore";

    /**
     * Get the host link.
     * @return the host link
     */
    public Link getHost() {
        return host;
    }

    /**
     * Update the host link.
     * @param host the host link
     */
    public void setHost(Link host) {
        this.host = host;
    }

    /**
     * Get the datastores link.
     * @return the datastores link
     */
    public Link getDatastores() {
        return datastores;
    }

    /**
     * Update the datastores link.
     * @param datastores the datastores link
     */
    public void setDatastores(Link datastores) {
        this.datastores = datastores;
    }

    /**
     * Build the vmdk links.
     * 
     * @param vsphereId the vsphere Id
     * @param upObjType the upSrc object type: vm or host
     * @param id the vmdk file name
     * @param upId the vm or host Id from upObjType
     */
    void buildLinks(String vsphereId, String id, String upObjType, String upId) {
        // Example with vsphere "v1", file "d1.vmdk", upObjType "host" and upId "h9". Self is
        // /v1/vmdk/d1.vmdk, up is /v1/host/h9/vmdk, host is /v1/host/h9, and datastores is
        // /v1/vmdk/d1.vmdk/datastore.
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);

        Link self = controllerLink.slash(vsphereId).slash(VMDK).slash(id).withSelfRel();
        Link up = controllerLink.slash(vsphereId).slash(upObjType).slash(upId).slash(VMDK).withRel("up");
        // The host link always uses the "host" step with upId, whatever upObjType is.
        Link hostLink = controllerLink.slash(vsphereId).slash(HOST).slash(upId).withRel("related");
        Link datastoresLink = controllerLink.slash(vsphereId).slash(VMDK).slash(id).slash(DATASTORE).withRel("related");

        setSelf(self);
        setUp(up);
        setHost(hostLink);
        setDatastores(datastoresLink);
    }
}
