/*
 * Builds the HATEOAS links for one snapshot's detail response: a self link to the snapshot, an up
 * link to its VM's snapshot list and a related vm link to the VM itself. The links stay unset
 * until buildLinks runs after construction.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.snapshot;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SnapshotResourceLinks extends VsphereBaseResourceLinks {

    private Link vm;

    private static final String VM = "vm";
    private static final String SNAPSHOT = "snapshot";

    public SnapshotResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getVm() {
        return vm;
    }

    public void setVm(Link vm) {
        this.vm = vm;
    }

    /**
     * With vsphereId v1, vmId vm-7 and id s-3, the paths under the controller base are
     * v1/snapshot/s-3, v1/vm/vm-7/snapshot and v1/vm/vm-7, each ending in the request params
     * segment from the base class.
     */
    void buildLinks(String vsphereId, String vmId, String id, BaseQueryOptions queryOptions) {

        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        Link self = controllerLink.slash(vsphereId).slash(SNAPSHOT).slash(id).slash(requestParams).withSelfRel();
        Link up = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(SNAPSHOT).slash(requestParams).withRel("up");
        Link vm = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(requestParams).withRel("related");

        this.setSelf(self);
        this.setUp(up);
        this.setVm(vm);
    }
}
