/*
 * Finds recovery points in the catalog by following links: an object's self link, then its
 * recoveryPoint link, then the listed recovery points. Each recovery point gets its primary and
 * parent keys copied from the wrapper, plus a link to its netapp snapshots. Vserver and volume
 * lookups share one private method that differs only in the catalog attribute passed. A single
 * recovery point is fetched by its own self link; a missing record throws
 * NetappRecoveryPointNotFoundException.
 */
package com.melrotra.dp.xsb.netappprovider.catalog;

import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogAttribute;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogObjectWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogRecoveryPointWrapper;
import com.melrotra.dp.xsb.netappprovider.catalog.type.NetappCatalogRecoveryPointsWrapper;
import com.melrotra.dp.xsb.netappprovider.exception.NetappRecoveryPointNotFoundException;
import com.melrotra.dp.xsb.netappprovider.type.NetappRecoveryPoint;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class NetappCatalogRecoveryPointImpl {

    @Autowired
    private NetappCatalogRestClient catalogRestClient;

    private static final NetappCatalogAttribute vserver_attribute = new NetappCatalogAttribute("netappvserver");

    private static final NetappCatalogAttribute volume_attribute = new NetappCatalogAttribute("netappvolume");

    private static final NetappCatalogAttribute recoverypoint_attribute = new NetappCatalogAttribute("recoverypoint");

    private static final NetappCatalogAttribute snapshot_attribute = new NetappCatalogAttribute("netappsnapshot");

    /**
     * Each missing link returns null instead of throwing, which the caller turns into an empty
     * array.
     */
    private NetappCatalogRecoveryPointsWrapper getRecoveryPoints(String sessionId, String nodeId,
                                                                 NetappCatalogAttribute attribute, String objectId) {

        String selfLink = catalogRestClient.getObjectLink(sessionId, attribute, objectId, "self");
        if (selfLink == null)
            return null;
        String recoveryPointLink = catalogRestClient.getObjectLinkByHref(sessionId, selfLink, "recoveryPoint");
        if (recoveryPointLink == null)
            return null;
        return catalogRestClient.getObjectByHref(sessionId, recoveryPointLink, NetappCatalogRecoveryPointsWrapper.class);
    }

    private NetappRecoveryPoint[] getVserverRecoveryPoints(String sessionId, String nodeId,
                                                          NetappCatalogAttribute attribute, String objectId) {

        List<NetappRecoveryPoint> recoveryPointList = new ArrayList<>();

        NetappCatalogRecoveryPointsWrapper recoveryPointsWrapper = getRecoveryPoints(sessionId, nodeId, attribute, objectId);

        if (recoveryPointsWrapper != null && recoveryPointsWrapper.getChildren() != null) {
            for (NetappCatalogObjectWrapper<NetappRecoveryPoint> recoveryPointWrapper : recoveryPointsWrapper.getChildren()) {
                NetappRecoveryPoint recoveryPoint = recoveryPointWrapper.getProperties().getItem();
                // The keys live on the wrapper's properties, not on the item, so they are copied
                // across for later lookups.
                recoveryPoint.setPrimaryKey(recoveryPointWrapper.getProperties().getPk());
                recoveryPoint.setParentPrimaryKey(recoveryPointWrapper.getProperties().getParentPk());

                // The point is added before the link checks, so one without a self or snapshot
                // link is still returned, only without a snapshots link.
                recoveryPointList.add(recoveryPoint);

                if (recoveryPointWrapper.getLinks() == null || recoveryPointWrapper.getLinks().get("self") == null)
                    continue;

                String selfLink = recoveryPointWrapper.getLinks().get("self").getHref();
                // This costs one extra catalog call per recovery point listed.
                String netappSnapshotsLink = catalogRestClient.getObjectLinkByHref(sessionId, selfLink, "netappsnapshot");
                if (netappSnapshotsLink == null)
                    continue;

                recoveryPoint.setNetappSnapshotsLink(netappSnapshotsLink);
            }
        }

        return recoveryPointList.toArray(new NetappRecoveryPoint[0]);
    }

    public NetappRecoveryPoint[] getVserverRecoveryPoints(String sessionId, String nodeId, String vserverId) {
        return getVserverRecoveryPoints(sessionId, nodeId, vserver_attribute, vserverId);
    }

    /**
     * Volumes reuse the vserver method; only the attribute selects the catalog object type.
     */
    public NetappRecoveryPoint[] getVolumeRecoveryPoints(String sessionId, String nodeId, String volumeId) {
        return getVserverRecoveryPoints(sessionId, nodeId, volume_attribute, volumeId);
    }

    private NetappCatalogRecoveryPointWrapper getRecoveryPoint(String sessionId, String nodeId,
                                                          NetappCatalogAttribute attribute, String recoveryPointId) {

        String selfLink = catalogRestClient.getObjectLink(sessionId, attribute, recoveryPointId, "self");
        if (selfLink == null)
            // recoveryPoint does not exist in the catalog.
            throw new NetappRecoveryPointNotFoundException();
        return catalogRestClient.getObjectByHref(sessionId, selfLink, NetappCatalogRecoveryPointWrapper.class);
    }

    public NetappRecoveryPoint getNetappRecoveryPoint(String sessionId, String nodeId, String recoveryPointId) {
        NetappCatalogRecoveryPointWrapper recoveryPointWrapper = getRecoveryPoint(sessionId, nodeId, recoverypoint_attribute, recoveryPointId);
        // A null wrapper or one without properties is treated as absent, the same as a missing
        // self link.
        if (recoveryPointWrapper != null && recoveryPointWrapper.getProperties() != null) {
            NetappRecoveryPoint recoveryPoint = recoveryPointWrapper.getProperties().getItem();
            recoveryPoint.setPrimaryKey(recoveryPointWrapper.getProperties().getPk());
            recoveryPoint.setParentPrimaryKey(recoveryPointWrapper.getProperties().getParentPk());
            // A netappsnapshot link with a null href leaves the snapshots link unset. With no such
            // link at all, a catalog URL is built instead: the snapshot attribute's filter path
            // holds an encoded JSON filter matching recoveryPoint to this point's primary key.
            if (recoveryPointWrapper.getLinks() != null && recoveryPointWrapper.getLinks().get("netappsnapshot") != null) {
                String netappSnapshotsLink = recoveryPointWrapper.getLinks().get("netappsnapshot").getHref();
                if (netappSnapshotsLink != null)
                    recoveryPoint.setNetappSnapshotsLink(netappSnapshotsLink);
            } else {
                // The catalog API links no snapshots to a recovery point: list those that name it.
                recoveryPoint.setNetappSnapshotsLink(catalogRestClient.getRootUrl() + "/api/endeavour/catalog/" + String.format(snapshot_attribute.getUrlFiltersPath(),
                        StringUtils.encodeURL("[{\"property\":\"recoveryPoint\",\"op\":\"=\",\"value\":\"" + recoveryPoint.getPrimaryKey() + "\"}]")));
            }

            return recoveryPoint;
        } else
            // recoveryPoint does not exist in the catalog.
            throw new NetappRecoveryPointNotFoundException();
    }
}
