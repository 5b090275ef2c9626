/*
 * Implements NetappProviderCatalog by handing each call to one of six injected catalog helpers,
 * one per record kind: nodes, vservers, volumes, recovery points, version copies and copy sites.
 * Most methods take the catalog session from the provider context and pass its session id, and the
 * vserver, vserver-volume and recovery-point calls also pass that session's node id. The copy-site
 * and volume-search calls instead take a client session id straight from the caller. No method
 * alters a helper's result, and only getVolumeVersionVservers combines two helper calls.
 */
package com.melrotra.dp.xsb.netappprovider.catalog;

import com.melrotra.dp.xsb.netappprovider.NetappProviderCatalog;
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

import org.springframework.beans.factory.annotation.Autowired;

public class NetappProviderCatalogImpl implements NetappProviderCatalog
{
    /**
     * Field injection means these helpers are set only when the class is created as a Spring bean;
     * an instance made with new leaves them null.
     */
    @Autowired
    private NetappCatalogNetappNodeImpl       netappCatalogNetappNodeImpl;

    @Autowired
    private NetappCatalogVserverImpl          netappCatalogVserverImpl;

    @Autowired
    private NetappCatalogVolumeImpl           netappCatalogVolumeImpl;

    @Autowired
    private NetappCatalogRecoveryPointImpl    netappCatalogRecoveryPointImpl;

    @Autowired
    private NetappCatalogVersionCopyImpl      netappCatalogVersionCopyImpl;

    @Autowired 
    private NetappCatalogCopySiteImpl 	      netappCatalogCopySiteImpl;

    /**
     * Volume version lookups take an explicit list of provider node ids from the caller rather
     * than the session's node id.
     */
    public NetappVolumeCatalog[] getVolumeVersions(NetappProvCtx ctx, List<String> providerNodeIds, String volumeId)
    {
        return netappCatalogVolumeImpl.getVolumeVersions(ctx.getCatalogSession().getSessionId(), providerNodeIds, volumeId);
    }
 
    public NetappVolumeCatalog getVolumeVersion(NetappProvCtx ctx, String volumeId, String versionId)
    {
        return netappCatalogVolumeImpl.getVolumeVersion(ctx.getCatalogSession().getSessionId(), volumeId, versionId);
    }

    public NetappNodeInfo[] getNetappNodes(NetappProvCtx ctx, List<String> providerNodeIds)
    {
        return netappCatalogNetappNodeImpl.getNetappNodes(ctx.getCatalogSession().getSessionId(), providerNodeIds);
    }

    public NetappNodeInfo getNetappNodeById(NetappProvCtx ctx, String nodeId)
    {
        return netappCatalogNetappNodeImpl.getNetappNode(ctx.getCatalogSession().getSessionId(), nodeId);
    }

    /**
     * The history comes back without the data-type filter, so non-data vservers can appear among
     * the versions.
     */
    public NetappVserver[] getVserverVersions(NetappProvCtx ctx, String uuid)
    {
        return netappCatalogVserverImpl.getVserverVersions(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), uuid);
    }

    /**
     * A missing history raises NetappVserverNotFoundException and a missing version raises
     * NetappVersionNotFoundException; both pass through to the caller.
     */
    public NetappVserver getVserverVersion(NetappProvCtx ctx, String uuid, String versionId)
    {
        return netappCatalogVserverImpl.getVserverVersion(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), uuid, versionId);
    }

    public NetappVolumeCatalog[] getVserverVersionVolumes(NetappProvCtx ctx, String vserverId, String versionId)
    {
        return netappCatalogVolumeImpl.getVserverVersionVolumes(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), vserverId, versionId);
    }

    /**
     * Resolves the volume at the given version first to learn its vserver UUID, then lists that
     * vserver's records under the same version id; for example volume v1 at version 7 naming
     * vserver u leads to a query on the session node, pk u and sessionId 7.
     */
    public NetappVserver[] getVolumeVersionVservers(NetappProvCtx ctx, String volumeId, String versionId)
    {
        NetappVolumeCatalog volume = netappCatalogVolumeImpl.getVolumeVersion(ctx.getCatalogSession().getSessionId(), volumeId, versionId);
        return netappCatalogVserverImpl.getVolumeVersionVservers(ctx.getCatalogSession().getSessionId(),
                                                                           ctx.getCatalogSession().getNodeId(),
                                                                           volume.getVolume().getVserverUuid(),
                                                                           versionId);
    }

    /**
     * Recovery point reads pass both session id and node id; getNetappRecoveryPoint below looks
     * one up by its own id rather than by a vserver or volume uuid.
     */
    public NetappRecoveryPoint[] getVserverRecoveryPoints(NetappProvCtx ctx, String uuid)
    {
        return netappCatalogRecoveryPointImpl.getVserverRecoveryPoints(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), uuid);
    }

    public NetappRecoveryPoint[] getVolumeRecoveryPoints(NetappProvCtx ctx, String uuid)
    {
        return netappCatalogRecoveryPointImpl.getVolumeRecoveryPoints(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), uuid);
    }

    public NetappRecoveryPoint getNetappRecoveryPoint(NetappProvCtx ctx, String recoveryPointId)
    {
        return netappCatalogRecoveryPointImpl.getNetappRecoveryPoint(ctx.getCatalogSession().getSessionId(), ctx.getCatalogSession().getNodeId(), recoveryPointId);
    }

    /**
     * Version copies for one version id are searched across the given provider nodes, and come
     * back as a List rather than an array.
     */
    public List<VersionCopy> getVersionCopies(NetappProvCtx ctx, String versionId, List<String> providerNodeIds)
    {
        return netappCatalogVersionCopyImpl.getVersionCopies(ctx.getCatalogSession().getSessionId(), versionId, providerNodeIds);
    }

    public VersionCopy getVersionCopy(NetappProvCtx ctx, String copyId)
    {
        return netappCatalogVersionCopyImpl.getVersionCopy(ctx.getCatalogSession().getSessionId(), copyId);
    }

    /**
     * Copy-site calls use the caller's client session id instead of the context, and the
     * nodeSiteMap is passed through untouched.
     */
    public List<VersionCopySite> getCopySitesAssociated(String clientSessionId, NetappAssociatedArgs[] args, Map<String, String> nodeSiteMap)
    {
        return netappCatalogCopySiteImpl.getCopySitesAssociated(clientSessionId, args, nodeSiteMap);
    }

    public List<VersionCopySite> getVersionCopySites(String clientSessionId, String type, String id, Map<String, String> nodeSiteMap)
    {
        return netappCatalogCopySiteImpl.getVersionCopySites(clientSessionId, type, id, nodeSiteMap);
    }

    /**
     * Snapshot lookup keys on both the source snapshot name and its id, and needs only the session
     * id.
     */
    public NetappSnapshot[] getSnapshotsBySrcSnapshotNameId(NetappProvCtx ctx, String srcSnapshotName, String srcSnapshotId)
    {
        return netappCatalogVolumeImpl.getSnapshotsBySrcSnapshotNameId(ctx.getCatalogSession().getSessionId(), srcSnapshotName, srcSnapshotId);
    }

    /**
     * Volume search forwards the caller's filters as a list together with the caller's client
     * session id, not the context's.
     */
    public List<NetappVolume> searchVolumes(String clientSessionId, List<FilterWithOp> filters)
    {
        return netappCatalogVolumeImpl.searchVolumes(clientSessionId, filters);
    }
}
