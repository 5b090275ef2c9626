/*
 * Turns a VsphereVapp into a VappResource by first building the resource from the domain object.
 * It then sets the vSphere id, the RBAC path and a links object keyed by the vSphere id and the
 * resource's own id.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vapp;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;

public class VappResourceAssembler {
    
    public VappResource toResource(VsphereClient vClient, VsphereVapp vapp, 
            String vsphereId, BaseQueryOptions queryOptions, String rbacPath) {
        VappResource resource = 
                ResourceUtility.buildResourceFromDomainObject(vapp, VappResource.class);
       resource.setVsphereId(vsphereId);
        // Read back after the build step, so the links use whatever id that step set on the
        // resource, null included.
        String id = resource.getId();
        VappResourceLinks links = new VappResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, id, queryOptions);
        resource.setRbacPath(rbacPath);
        resource.setLinks(links);
        return resource;
    }
    
}
