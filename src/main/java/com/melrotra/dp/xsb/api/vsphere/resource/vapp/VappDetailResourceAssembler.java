/*
 * Builds the detail view of one vApp: ResourceUtility copies the domain object into a
 * VappDetailResource, and then the vSphere id, a metadata map, the vApp properties, an RBAC path
 * and a set of links are added. Both toResource overloads end in buildVappResource. One takes the
 * VsphereVapp from the caller; the other fetches it by id through the client's provider.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.vapp;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereVapp;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class VappDetailResourceAssembler {

    @Autowired
    private VsphereRbac rbac;

    public VappDetailResource toResource(VsphereClient vClient, String vsphereId, String vappId, BaseQueryOptions queryOptions, VsphereVapp vapp) {
        return buildVappResource(vapp, vsphereId, vappId, queryOptions, vClient);
    }

    public VappDetailResource toResource(VsphereClient vClient, String vsphereId, String vappId, BaseQueryOptions queryOptions) {
        VsphereVapp vapp = vClient.getVsphereProvider().getVappById(vClient, vappId);
        return buildVappResource(vapp, vsphereId, vappId, queryOptions, vClient);
    }

    public VappDetailResource buildVappResource(VsphereVapp vapp, String vsphereId, String vappId, BaseQueryOptions queryOptions, VsphereClient vClient) {
        VappDetailResource resource = ResourceUtility.buildResourceFromDomainObject(
                vapp,
                VappDetailResource.class
        );
        resource.setVsphereId(vsphereId);

        Map<String, Object> metadata = new HashMap<>();
        // The path is prefixed with the vSphere id, and at most one trailing slash is stripped.
        // The strip must happen before the substring below, which reads the text after the last
        // slash, so the path has to end in a real segment.
        String metadataPath = "vsphere:" + vsphereId + "/" + vapp.getPathToRoot();
        metadataPath = metadataPath.replaceAll("/$", "");

        metadata.put("path", metadataPath);
        boolean firstLevelFolder = false;

        //if the parent is the datacenter then it is the first level folder
        String lastResourceType = metadataPath.substring(metadataPath.lastIndexOf('/')+1, metadataPath.lastIndexOf(':'));
        // The type is the text between the last slash and the last colon. For a path ending in
        // /datacenter:dc1 this gives datacenter, so the flag is set to true.
        if(lastResourceType.equals("datacenter")) {
            firstLevelFolder = true;
        }
        metadata.put("parentFolderId", vapp.getParentFolderId());
        metadata.put("firstLevelFolder", firstLevelFolder);
        resource.setMetadata(metadata);

        resource.setProperties(vapp.getProperties());
        // The links are built from the id copied into the resource, not from the vappId argument.
        String id = resource.getId();
        VappResourceLinks links = new VappResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, id, queryOptions);
        // The two-argument toRbacPath is used here, with no shared datacenter map as in the
        // collection assembler.
        resource.setRbacPath(rbac.toRbacPath(vapp, vClient));
        resource.setLinks(links);
        return resource;
    }

}
