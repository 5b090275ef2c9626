/*
 * Turns NetApp snapshot data into NodeVolumeSnapshotDetailResource responses. The lookup overload
 * fetches the snapshot through NetappQuery and fails if it is absent. The other overloads attach
 * plain or catalog links that NodeVolumeSnapshotResourceLinks builds from the snapshot's instance
 * UUID. Every path ends in the four-argument toResource, which copies the fields.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.netapp.domain.NetappQuery;
import com.melrotra.dp.xsb.netappprovider.exception.NetappSnapshotDoesNotExistException;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NodeVolumeSnapshotDetailResourceAssembler {

    @Autowired
    private NetappQuery netappQuery;

    /**
     * Throws NetappSnapshotDoesNotExistException carrying the requested name or id when the query
     * returns null.
     */
    public NodeVolumeSnapshotDetailResource toResource(String netappId, String volumeId, String snapNameOrId) {

        NetappSnapshot netappSnapshot = netappQuery.getSnapshot(netappId, volumeId,
                snapNameOrId);

        if (netappSnapshot == null) {
            throw new NetappSnapshotDoesNotExistException(snapNameOrId);
        }

        return toResource(netappId, volumeId, netappSnapshot);
    }

    /**
     * snapshot must be non-null, since its instance UUID is read at once to build the links.
     */
    public NodeVolumeSnapshotDetailResource toResource(String netappId, String volumeId, NetappSnapshot snapshot) {

        NodeVolumeSnapshotResourceLinks links = new NodeVolumeSnapshotResourceLinks();
        links.buildLinks(netappId, volumeId, snapshot.getInstanceUUID());

        return toResource(netappId, volumeId, snapshot, links);
    }
    
    /**
     * requestParams goes only to the catalog link builder; the field mapping is the same as in
     * toResource.
     */
    public NodeVolumeSnapshotDetailResource toCatalogResource(String netappId, String volumeId, NetappSnapshot snapshot, String requestParams) {

            NodeVolumeSnapshotResourceLinks links = new NodeVolumeSnapshotResourceLinks();
            links.buildCatalogLinks(netappId, volumeId, snapshot.getInstanceUUID(), requestParams);

            return toResource(netappId, volumeId, snapshot, links);
    }
    
    
    public NodeVolumeSnapshotDetailResource toResource(String netappId, String volumeId, NetappSnapshot snapshot, NodeVolumeSnapshotResourceLinks links) {
        NodeVolumeSnapshotDetailResource resource = new NodeVolumeSnapshotDetailResource();

        resource.setBusy(snapshot.isBusy());
        resource.setComment(snapshot.getComment());
        // Scaled by 1000 in long arithmetic, so 5 becomes 5000.
        resource.setCreateUTC(snapshot.getCreateUTC() * 1000L);
        // A null percentage stays null and replaces the resource's default 0. Other values are
        // narrowed by a short cast, which wraps outside -32768 to 32767, so 40000 becomes -25536.
        resource.setCumlPctTotalBlks(snapshot.getCumlPctTotalBlks() != null ? (short) snapshot
                .getCumlPctTotalBlks().intValue() : null);
        resource.setCumlPctUsedBlks(snapshot.getCumlPctUsedBlks() != null ? (short) snapshot
                .getCumlPctUsedBlks().intValue() : null);
        resource.setCumlTotal(snapshot.getCumlTotal());
        resource.setDeltaSize(snapshot.getDeltaSize());
        resource.setDependency(snapshot.getDependency());
        resource.setName(snapshot.getName());
        resource.setPctTotalBlks(snapshot.getPctTotalBlks() != null ? (short) snapshot
                .getPctTotalBlks().intValue() : null);
        resource.setPctUsedBlks(snapshot.getPctUsedBlks() != null ? (short) snapshot
                .getPctUsedBlks().intValue() : null);
        resource.setVolume(snapshot.getVolume());
        // netappId and volumeId come from the caller, vserverId from the snapshot.
        resource.setNetappId(netappId);
        resource.setVolumeId(volumeId);
        resource.setVserverId(snapshot.getVserver());
        // The resource id is the instance UUID, the same value used in the links, not the snapshot
        // name.
        resource.setId(snapshot.getInstanceUUID());
        resource.setLinks(links);

        return resource;
    }
}
