/*
 * Builds hypermedia links for a network listing that sits either directly under a Hyper-V host or
 * under one of its VMs, storing self, up and a related host link.
 */
package com.melrotra.dp.xsb.api.hyperv.resource.vm.network;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.hyperv.controller.HypervController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmNetworksResourceLinks extends BaseResourceLinks {

    private final static String VM = "vm";

    private final static String NETWORK = "network";

    private Link hyperv;

    public Link getHyperv() {
        return hyperv;
    }

    public void setHyperv(Link hyperv) {
        this.hyperv = hyperv;
    }

    public void buildLinks(String id, String vmId) {
        WebMvcLinkBuilder controllerLinkBuilder = WebMvcLinkBuilder.linkTo(HypervController.class);
        // The related link is the host path whichever branch runs below.
        Link hyperv = controllerLinkBuilder.slash(id).withRel("related");

        Link self, up;

        // A null or empty vmId gives host-level paths: id "h1" yields self base/h1/network and up
        // base/h1, while vmId "v2" yields self base/h1/vm/v2/network and up base/h1/vm/v2.
        if (vmId == null || vmId.isEmpty()) {
            self = controllerLinkBuilder.slash(id).slash(NETWORK).withSelfRel();
            up = controllerLinkBuilder.slash(id).withRel("up");
        } else {
            self = controllerLinkBuilder.slash(id).slash(VM).slash(vmId).slash(NETWORK).withSelfRel();
            up = controllerLinkBuilder.slash(id).slash(VM).slash(vmId).withRel("up");
        }
        this.setSelf(self);
        this.setUp(up);
        this.setHyperv(hyperv);

    }
}
