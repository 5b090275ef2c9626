/*
 * Turns one vSphere datacenter into a detail resource from three sources: fields copied from the
 * provider object, an RBAC path from the injected VsphereRbac, and links from
 * DatacenterResourceLinks. Callers pass either a loaded datacenter or an id, which the provider
 * resolves first; both routes end in the same private builder.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datacenter;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatacenter;

import org.springframework.beans.factory.annotation.Autowired;

public class DatacenterDetailResourceAssembler {

    @Autowired private VsphereRbac rbac;

    public DatacenterDetailResource toResource(VsphereClient vClient, VsphereDatacenter dc, String vsphereId, BaseQueryOptions queryOptions) {
        return buildDatacenterResource(dc, dc.getId(), vsphereId, queryOptions);
    }

    public DatacenterDetailResource toResource(VsphereClient vClient, String dcId, String vsphereId, BaseQueryOptions queryOptions) {
        // The provider comes from the client and is queried with that same client.
        VsphereDatacenter dc = vClient.getVsphereProvider().getDatacenterById(vClient, dcId);
        return buildDatacenterResource(dc, dcId, vsphereId, queryOptions);
    }

    private DatacenterDetailResource buildDatacenterResource(VsphereDatacenter vsphereDc, String dsId, String vsphereId, BaseQueryOptions queryOptions) {
        DatacenterDetailResource resource = new DatacenterDetailResource();

        // set ids
        resource.setId(vsphereDc.getId());
        resource.setName(vsphereDc.getName());
        resource.setDatacenterPath(vsphereDc.getDatacenterPath());
        resource.setVsphereId(vsphereId);

        // Properties are used twice: as the metadata map and as the source of the "path" entry,
        // which must be a String or absent for the cast below.
        resource.setMetadata(vsphereDc.getProperties());
        resource.setRbacPath(rbac.getRbacPath(vsphereDc.getId(), (String) vsphereDc.getProperties().get("path")));
        String id = resource.getId();
        // build links
        DatacenterResourceLinks links = new DatacenterResourceLinks(vsphereId, queryOptions);
        // Links use the id read back from the resource, which is the datacenter object's own id.
        links.buildLinks(id, vsphereId, queryOptions);
        resource.setLinks(links);

        return resource;
    }
}
