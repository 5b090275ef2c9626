/*
 * Builds links for a VM's snapshot list from the VM id alone, with no vSphere id and no request
 * params in any path.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.snapshot;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceLinks;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Utility class to build HATEOAS links for the virtual machine snapshots response json.
 *
 */
public class SnapshotsVmResourceLinks extends BaseResourceLinks {

    private Link vm;

    private static final String VM = "vm";
    private static final String SNAPSHOT = "snapshot";

    public Link getVm() {
        return vm;
    }

    public void setVm(Link vm) {
        this.vm = vm;
    }

    /**
     * For vmId vm-7 the self path is vm/vm-7/snapshot, while up and related both point to vm/vm-7
     * under the controller base. All three stay null until this runs.
     */
    void buildLinks(String vmId) {
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        Link self = controllerLink.slash(VM).slash(vmId).slash(SNAPSHOT).withSelfRel();
        Link up = controllerLink.slash(VM).slash(vmId).withRel("up");
        Link vm = controllerLink.slash(VM).slash(vmId).withRel("related");
        this.setSelf(self);
        this.setUp(up);
        this.setVm(vm);
    }
}
