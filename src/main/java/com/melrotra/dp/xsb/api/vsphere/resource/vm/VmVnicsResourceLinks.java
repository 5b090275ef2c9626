/*
 * Builds the links for the list of a VM's virtual NICs. Self points at the vm/{vmId}/vnic path
 * under the vSphere id, while up and a related vm link both point at the VM itself. The vm link is
 * kept in its own field; self and up go to the base class.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.controller.VsphereController;
import com.melrotra.dp.xsb.api.vsphere.resource.VsphereBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VmVnicsResourceLinks extends VsphereBaseResourceLinks{

    private Link vm;

    private static final String VM = "vm";
    private static final String VNIC = "vnic";

    public VmVnicsResourceLinks(String vsphereId, BaseQueryOptions queryOptions) {
        super(vsphereId, queryOptions);
    }

    public Link getVm() {
        return vm;
    }

    public void setVm(Link vm) {
        this.vm = vm;
    }

    /**
     * Each link ends with the base class's request-parameter segment. With vsphereId "vs1" and
     * vmId "v7", self is .../vs1/vm/v7/vnic plus that segment, and up and the vm link are
     * .../vs1/vm/v7 plus it.
     */
    void buildLinks(String vsphereId, String vmId, BaseQueryOptions queryOptions) {
        String requestParams = getCatalogRelatedRequestParams(queryOptions);

        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(VsphereController.class);
        Link self = controllerLink.slash(vsphereId)
                .slash(VM).slash(vmId)
                .slash(VNIC)
                .slash(requestParams)
                .withSelfRel();
        Link up = controllerLink.slash(vsphereId)
                .slash(VM).slash(vmId)
                .slash(requestParams)
                .withRel("up");

        //related link
        Link vmLink =  controllerLink.slash(vsphereId)
                .slash(VM).slash(vmId)
                .slash(requestParams)
                .withRel("related");

        setSelf(self);
        setUp(up);
        setVm(vmLink);
    }
}
