/*
 * Declares the lookups a catalog provider implements for volume and vserver versions, nodes,
 * recovery points, version copies and their copy sites, snapshots, and filtered volume searches.
 * Most members take a NetappProvCtx first. getVersionCopySites, getCopySitesAssociated and
 * searchVolumes take no context; they take an options map or a filter list instead. Multi-result
 * lookups return arrays in most members and Lists in the copy-related ones and searchVolumes.
 * Single-result lookups return one object picked by an id or a name.
 */
package com.melrotra.dp.xsb.netappprovider;

import com.melrotra.dp.xsb.netappprovider.type.NetappAssociatedArgs;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappRecoveryPoint;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolumeCatalog;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopy;
import com.melrotra.dp.xsb.netappprovider.type.VersionCopySite;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;

import java.util.List;
import java.util.Map;

public interface NetappProviderCatalog {
    /**
     * Constant key string that every implementer and caller can reach through the interface.
     */
    public static final String NAME_PROPERTY = "com.melrotra.dp.xsb.netappprovidercatalog.name";

    public NetappVolumeCatalog[] getVolumeVersions(NetappProvCtx pctx, List<String> volumeNames, String snapshotName);

    /**
     * Picks the version by a versionId, whereas the other volume and vserver version lookups take
     * a snapshot name.
     */
    public NetappVolumeCatalog getVolumeVersion(NetappProvCtx pctx, String volumeEid, String versionId);

    public NetappVserver[] getVserverVersions(NetappProvCtx pctx, String snapshotName);

    public NetappVserver getVserverVersion(NetappProvCtx pctx, String vserverName, String snapshotName);

    public NetappNodeInfo[] getNetappNodes(NetappProvCtx pctx, List<String> nodeNames);

    public NetappNodeInfo getNetappNodeById(NetappProvCtx pctx, String id);

    public NetappVolumeCatalog[] getVserverVersionVolumes(NetappProvCtx pctx, String vserverName, String snapshotName);

    public NetappVserver[] getVolumeVersionVservers(NetappProvCtx pctx, String volumeEid, String snapshotName);

    public NetappRecoveryPoint[] getVserverRecoveryPoints(NetappProvCtx pctx, String vserverName);

    public NetappRecoveryPoint[] getVolumeRecoveryPoints(NetappProvCtx pctx, String volumeEid);

    public NetappRecoveryPoint getNetappRecoveryPoint(NetappProvCtx pctx, String recoveryPointId);

    /**
     * Narrows the copies of one recovery point by a list of copy classes and returns a List rather
     * than an array.
     */
    List<VersionCopy> getVersionCopies(NetappProvCtx pctx, String recoveryPointId, List<String> copyClasses);

    VersionCopy getVersionCopy(NetappProvCtx pctx, String copyId);

    List<VersionCopySite> getVersionCopySites(String recoveryPointId, String copyId, String siteId, Map<String, String> options);

    List<VersionCopySite> getCopySitesAssociated(String volumeEid, NetappAssociatedArgs[] args, Map<String, String> options);

    NetappSnapshot[] getSnapshotsBySrcSnapshotNameId(NetappProvCtx pctx, String volumeId, String srcVsrId);

    List<NetappVolume> searchVolumes(String copySiteId, List<FilterWithOp> filters);
}
