/*
 * Builds the hypermedia links for one virtual NIC of a VM. buildLinks derives every URL from the
 * VsphereController base path plus the vSphere id. It stores a self link to the vnic, an up link
 * to the owning VM, and related links to that VM and to the vnic's network. The vm and network
 * fields stay null until buildLinks runs; self and up are handed to the base class.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmVnicResourceLinks extends VsphereBaseResourceLinks {

    private Link vm;
    private Link network;

    private static final String VM = "vm";
    private static final String VNIC = "vnic";
    private static final String NETWORK = "network";

    public VmVnicResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getVm() {
        return vm;
    }

    public void setVm(Link vm) {
        this.vm = vm;
    }

    public Link getNetwork() {
        return network;
    }

    public void setNetwork(Link network) {
        this.network = network;
    }


    /**
     * Every link ends with the request-parameter segment the base class derives from the query
     * options. For example, vsphereId "vs1" and id "n2" give a self URL of .../vs1/vnic/n2 plus
     * that segment; the vnic path sits directly under the server, not under the VM.
     */
    void buildLinks(String vsphereId, String vmId, String id, String networkId, BaseQueryOptions queryOptions) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        Link self = controllerLink.slash(vsphereId)
                .slash(VNIC).slash(id)
                .slash(requestParams)
                .withSelfRel();
        // The up link and the related vm link built next resolve to the same
        // .../{vsphereId}/vm/{vmId} URL; only the relation name differs.
        Link up = controllerLink.slash(vsphereId)
                .slash(VM).slash(vmId)
                .slash(requestParams)
                .withRel("up");

        //related links { vm, network }
        Link vmLink = controllerLink.slash(vsphereId)
                .slash(VM).slash(vmId)
                .slash(requestParams)
                .withRel("related");
        Link networkLink = controllerLink.slash(vsphereId)
                .slash(NETWORK).slash(networkId)
                .slash(requestParams)
                .withRel("related");

        setSelf(self);
        setUp(up);
        // setVm and setNetwork replace any earlier value, so calling buildLinks again rebuilds all
        // four links from the new ids.
        setVm(vmLink);
        setNetwork(networkLink);

    }
}
