package com.melrotra.dp.xsb.api.vsphere.resource.snapshot;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.util.ResourceUtility;
import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereSnapshot;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Resource assembler utility, This class is responsible to build response(json) from a vSphereSnapshot domain object. It also
 * adds the required properties in response which is not present in the original domain object.
 */
public class SnapshotDetailResourceAssembler {

    @Autowired
    private VsphereRbac rbac;

    /**
     * Returns the detail resource for one snapshot. When snap is null it is first fetched by
     * snapId through the client's provider, so a caller that already holds the snapshot avoids
     * that lookup.
     */
    public SnapshotDetailResource toResource(VsphereClient vClient, String vsphereId, String snapId, BaseQueryOptions queryOptions,
            VsphereSnapshot snap) {
        if (snap == null) {
            snap = vClient.getVsphereProvider().getSnapshotById(vClient, snapId);
        }
        return buildSnapshotResource(snap, vsphereId, snapId, queryOptions, vClient);
    }

    public SnapshotDetailResource buildSnapshotResource(VsphereSnapshot snap, String vsphereId, String snapId,
            BaseQueryOptions queryOptions, VsphereClient vClient) {
        // Resource building is done in a generic way, except for the links.
        SnapshotDetailResource resource = ResourceUtility.buildResourceFromDomainObject(snap, SnapshotDetailResource.class);
        resource.setVsphereId(vsphereId);
        resource.setProperties(snap.getProperties());
        // snapshotId is set from the snapshot's id, as the list does, and the links below use it.
        resource.setSnapshotId(snap.getId());
        String id = resource.getSnapshotId();
        String vmId = snap.getVmId();

        // Set Rbac Path when it is missing and the client is not a catalog provider
        if (resource.getRbacPath() == null || resource.getRbacPath().isEmpty()) {
            // Catalog-provider clients keep a null or empty rbac path, and other clients get one
            // computed here.
            if (!VsphereRbac.isCatalogProvider(vClient)) {
                resource.setRbacPath(rbac.toRbacPath(snap, vsphereId, snapId, vClient));
            }
        }

        SnapshotResourceLinks links = new SnapshotResourceLinks(vsphereId, queryOptions);
        links.buildLinks(vsphereId, vmId, id, queryOptions);
        resource.setLinks(links);

        return resource;
    }

}
