/*
 * Builds the HATEOAS links for a snapshot list response, and the set of links depends on whether
 * the list is scoped to one VM.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.snapshot;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class SnapshotsResourceLinks extends VsphereBaseResourceLinks {

    /**
     * Stays null when the list is not scoped to a VM.
     */
    private Link vm;
    private static final String VM = "vm";
    private static final String SNAPSHOT = "snapshot";

    public SnapshotsResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getVm() {
        return vm;
    }

    public void setVm(Link vm) {
        this.vm = vm;
    }

    /**
     * A null vmId gives only a self link to v1/snapshot and leaves up and vm unset. A vmId such as
     * vm-7 gives self v1/vm/vm-7/snapshot, and up and related links that share the path
     * v1/vm/vm-7. The request params segment ends every path.
     */
    void buildLinks(String vsphereId, String vmId, BaseQueryOptions queryOptions) {

        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        if (vmId == null) {
            Link self = controllerLink.slash(vsphereId).slash(SNAPSHOT).slash(requestParams).withSelfRel();
            this.setSelf(self);

        } else {
            Link self = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(SNAPSHOT).slash(requestParams).withSelfRel();
            Link up = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(requestParams).withRel("up");
            Link vm = controllerLink.slash(vsphereId).slash(VM).slash(vmId).slash(requestParams).withRel("related");
            this.setSelf(self);
            this.setUp(up);
            this.setVm(vm);
        }
    }
}
