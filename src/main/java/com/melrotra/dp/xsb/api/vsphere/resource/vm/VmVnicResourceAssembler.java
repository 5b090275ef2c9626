/*
 * Builds the summary vNIC resource. It copies the vnic's fields, sets the vSphere id and attaches
 * links built from the vSphere, VM, vnic and network ids.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;

public class VmVnicResourceAssembler {

    /**
     * Unlike the detail assembler, this method sets no properties or RBAC path, and it does not
     * use vClient.
     */
    public VmVnicResource toResource(VsphereClient vClient, VsphereVnic vnic, String vsphereId, 
            String vmId, BaseQueryOptions queryOptions) {
        VmVnicResource resource = ResourceUtility.buildResourceFromDomainObject(vnic, VmVnicResource.class);
        resource.setVsphereId(vsphereId);
        String id = resource.getId();
        String networkId = resource.getNetworkId();
        VmVnicResourceLinks links = new VmVnicResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, vmId, id, networkId, queryOptions);
        resource.setLinks(links);
        return resource;
    }
    
}
