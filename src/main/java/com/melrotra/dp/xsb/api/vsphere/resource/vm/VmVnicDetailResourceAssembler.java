/*
 * Turns a vSphere virtual NIC into a detailed API resource that carries properties, an RBAC path
 * and navigation links. One toResource overload takes a vnic that is already loaded; the other
 * looks it up by id through the client's provider. Both read the owning VM id from the vnic and
 * pass it to buildVmVnicResource, which does all the copying and link building.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vm;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVnic;

import org.springframework.beans.factory.annotation.Autowired;

public class VmVnicDetailResourceAssembler {
    
    /**
     * Injected by field, and buildVmVnicResource calls it, so the assembler must be created by
     * Spring rather than with new.
     */
    @Autowired
    private VsphereRbac rbac;
    
    public VmVnicDetailResource toResource(VsphereClient vClient, String vsphereId, String vmVnicId, 
            BaseQueryOptions queryOptions, VsphereVnic vnic) {
        String vmId = vnic.getVmId();
        return buildVmVnicResource(vnic, vsphereId, vmId, vmVnicId, queryOptions, vClient);
    }
    
    public VmVnicDetailResource toResource(VsphereClient vClient, String vsphereId, String vmVnicId, BaseQueryOptions queryOptions) {
        // The lookup goes through the client's own provider, and the client is passed back in as
        // the first argument.
        VsphereVnic vnic = vClient.getVsphereProvider().getVirtualNicById(vClient, vmVnicId);
        String vmId = vnic.getVmId();
        return buildVmVnicResource(vnic, vsphereId, vmId, vmVnicId, queryOptions, vClient);
    }
    
    public VmVnicDetailResource buildVmVnicResource(VsphereVnic vnic, String vsphereId, 
            String vmId, String vmVnicId, BaseQueryOptions queryOptions, VsphereClient vClient) {
        VmVnicDetailResource resource = ResourceUtility.buildResourceFromDomainObject(vnic, VmVnicDetailResource.class);
        resource.setVsphereId(vsphereId);
        resource.setProperties(vnic.getProperties());
        // The link ids come from the copied resource, not from the vmVnicId argument.
        String id = resource.getId();
        String networkId = resource.getNetworkId();
        resource.setRbacPath(rbac.toRbacPath(vnic, vClient));
        VmVnicResourceLinks links = new VmVnicResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, vmId, id, networkId, queryOptions);
        resource.setLinks(links);
        return resource;
    }
     
}
