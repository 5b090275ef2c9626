/*
 * Fetches one resource pool through the client's provider and turns it into a detail resource,
 * copying the domain object's fields, then adding the vSphere ID, self, up and child-collection
 * links, and the given RBAC path.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.resourcepool;

import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereRespool;

public class RespoolDetailResourceAssembler {

    public RespoolDetailResource toResource(VsphereClient vClient, String vsphereId, String respoolId, String rbacPath) {

        VsphereRespool respool = vClient.getVsphereProvider().getRespoolById(vClient, respoolId);

        return buildResource(respool, vsphereId, respoolId, rbacPath);
    }

    /**
     * The links are built from the ID read back from the built resource, so they follow the domain
     * object's ID rather than the requested one.
     */
    private RespoolDetailResource buildResource(VsphereRespool respool, String vsphereId, String respoolId,
        String rbacPath) {

        RespoolDetailResource resource = ResourceUtility
            .buildResourceFromDomainObject(respool, RespoolDetailResource.class);

        resource.setVsphereId(vsphereId);
        String id = resource.getId();

        RespoolResourceLinks links = new RespoolResourceLinks();

        links.buildLinks(vsphereId, id);

        resource.setLinks(links);

        resource.setRbacPath(rbacPath);

        return resource;
    }

}
