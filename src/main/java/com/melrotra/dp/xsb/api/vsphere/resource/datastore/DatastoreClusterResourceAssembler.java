/*
 * Builds REST resources for one vSphere datastore cluster, either from a cluster object already in
 * hand or by looking one up by id through the client's provider. Both forms set the cluster, the
 * vSphere id, an RBAC path from the injected VsphereRbac and a DatastoreClusterResourceLinks set.
 * The detail form also adds a metadata map about where the cluster sits. The rbac field is filled
 * by Spring, so instances need to come from the container.
 */
package com.melrotra.dp.xsb.api.vsphere.resource.datastore;

import com.melrotra.dp.xsb.api.vsphere.domain.VsphereRbac;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereClient;
import com.melrotra.dp.xsb.vsphereprovider.type.VsphereDatastoreCluster;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class DatastoreClusterResourceAssembler {
    @Autowired
    private VsphereRbac rbac;

    /**
     * Summary form used for list entries; the links take the id from the cluster object itself.
     */
    public DatastoreClusterResource toResource(VsphereDatastoreCluster cluster, String vsphereId,
            VsphereClient vClient) {
        DatastoreClusterResource resource = new DatastoreClusterResource();
        resource.setCluster(cluster);
        resource.setVsphereId(vsphereId);
        resource.setRbacPath(rbac.toRbacPath(cluster, vsphereId, vClient));
        DatastoreClusterResourceLinks links = new DatastoreClusterResourceLinks(vsphereId);
        links.buildLinks(cluster.getId(), vsphereId, cluster.getDatacenterId(), cluster.getParentFolderId());
        resource.setLinks(links);
        return resource;
    }

    /**
     * Detail form: it fetches the cluster by dscId on each call, then builds the links from dscId
     * rather than from the fetched object's id.
     */
    public DatastoreClusterDetailResource toResource(VsphereClient vClient, String vsphereId, String dscId) {
        VsphereDatastoreCluster dsc = vClient.getVsphereProvider().getDatastoreCluster(vClient, dscId);
        DatastoreClusterDetailResource resource = new DatastoreClusterDetailResource();
        resource.setCluster(dsc);
        resource.setVsphereId(vsphereId);
        resource.setRbacPath(rbac.toRbacPath(dsc, vsphereId, vClient));
        Map<String, Object> metadata = new HashMap<>();
        String metadataPath = null;
        String pathToRoot = dsc.getPathToRoot();
        String parentFolderId = dsc.getParentFolderId();
        boolean firstLevelFolder = false;
        // When either pathToRoot or parentFolderId is null, the path stays null and
        // firstLevelFolder stays false, but all three metadata keys are still put.
        if (pathToRoot != null && parentFolderId != null) {
            metadataPath = VsphereRbac.buildMetadataPath(dsc, vsphereId);
            // type of the last path element, e.g. "datacenter" in ".../datacenter:<id>"
            String lastResourceType = metadataPath.substring(metadataPath.lastIndexOf('/') + 1,
                    metadataPath.lastIndexOf(':'));
            // firstLevelFolder is true only when the last element type is exactly "datacenter";
            // any other type leaves it false.
            if (lastResourceType.equals("datacenter")) {
                firstLevelFolder = true;
            }
        }
        metadata.put("path", metadataPath);
        metadata.put("parentFolderId", parentFolderId);
        metadata.put("firstLevelFolder", firstLevelFolder);
        resource.setMetadata(metadata);
        DatastoreClusterResourceLinks links = new DatastoreClusterResourceLinks(vsphereId);
        links.buildLinks(dscId, vsphereId, dsc.getDatacenterId(), parentFolderId);
        resource.setLinks(links);
        return resource;
    }
}
