/*
 * Catalogs the volumes of one storage session and then, volume by volume, their snapshots and the
 * application recovery points derived from them. Volumes are fetched and persisted in one call.
 * Snapshots are fetched only for online volumes, and each volume's timings are added into one
 * shared Snapshot stats object. Recovery points are persisted with an access-path id built from
 * the volume's node and vserver. Status updates go out separately under the Volume and Snapshot
 * names, with a running snapshot count after each volume. Each run appends a Volume entry and then
 * a Snapshot entry to a list field kept across calls.
 */
package com.melrotra.dp.xsb.serviceprovider.catalog.netapp;

import com.melrotra.dp.xsb.association.PathToID;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.job.TaskContext;
import com.melrotra.dp.xsb.netappprovider.NetappProvider;
import com.melrotra.dp.xsb.netappprovider.NetappSession;
import com.melrotra.dp.xsb.netappprovider.ontap.impl.NetappSessionImpl;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.SnapManager;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.catalog.netapp.messages.LogMessages;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetVolumes implements GetProviderObjects {

    private static final Logger logger = LoggerFactory
            .getLogger(GetVolumes.class);

    private static final String PROVIDER_OBJECT_VOLUME = "Volume";
    private static final String PROVIDER_OBJECT_SNAPSHOT = "Snapshot";
    public final static String BLOCK_QTNAME_FORMAT = "[{0}]{1}@'{'{2}'}'";
    public final static String BLOCK_AGENTLESS_FORMAT = "[{0}]{1}@{2}";
    private static final String VOL_ONLINE = "online";

    private final NetappProvider netappProvider;
    private final NetappSession netappSession;
    private final NetappCatalogProviderContext netappCatProvider;
    private final EnumMessageSource messageSource;
    private final AppCatalogProviderContext appCatProvider;
    private final CatalogStatusUpdater statusUpdater;
    /**
     * Created once per instance; each catalogProviderObject call appends two entries to it and
     * returns it.
     */
    private final List<CatalogingStats> objStats = new ArrayList<CatalogingStats>(2);

    public GetVolumes(NetappProvider provider,
            NetappSession session, NetappCatalogProviderContext catProv,
            EnumMessageSource msg, AppCatalogProviderContext acat, CatalogStatusUpdater statusUpdater) {
        this.netappProvider = provider;
        this.netappSession = session;
        this.netappCatProvider = catProv;
        this.messageSource = msg;
        this.appCatProvider = acat;
        this.statusUpdater = statusUpdater;
    }

    /**
     * Fetches the snapshots of one volume, stamps each with the volume's total size and persists
     * them. It adds the fetch and persist durations into objStat, so the caller gets run totals
     * across volumes. Returns the array as fetched, which the caller also uses for recovery points
     * and counting.
     */
    private NetappSnapshot[] processSnapshots(NetappVolume volume, CatalogingStats objStat) {
        NetappProvCtx req = new NetappProvCtx(netappSession);
        req.setVolume(volume.getName());
        req.setExtendedInfo(true);
        // the request name carries the vserver of the volume
        req.setName(volume.getVserver());
        long apistartTime = System.currentTimeMillis();
        NetappSnapshot[] snapshots = netappProvider.getSnapshots(req, volume.getPrimaryKey());
        long apiEndTime = System.currentTimeMillis();
        // snapshot is having volume attribute sizetotal as attribute, set
        // vol.sizetotal
        // in snapshot.volumeSizeTotal
        if (snapshots != null) {
            for (NetappSnapshot snap : snapshots) {
                snap.setVolumeSizeTotal(volume.getSizeTotal());
            }
        }
        this.netappCatProvider.persistProviderObjects(
                (CatalogProviderId) ((NetappSessionImpl) netappSession)
                        .getCatProvId(),
                (DTOProviderBase[]) snapshots);
        long persistEndTime = System.currentTimeMillis();
        long apiTime = apiEndTime - apistartTime;
        // Persist time is measured from the end of the fetch, so it also includes the
        // size-stamping loop.
        long persistTime = persistEndTime - apiEndTime;
        logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.CATALOG_STATS, PROVIDER_OBJECT_SNAPSHOT,
                ((NetappSessionImpl) netappSession).getHostName() + ":"
                        + volume.getName(),
                snapshots != null ? snapshots.length : 0, apiTime, persistTime));
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(persistTime);
        return snapshots;

    }

    /**
     * Derives application recovery points from the volume and its snapshots. The access-path
     * lookup in getrbacPath runs only when at least one point exists, and nothing is persisted
     * otherwise.
     */
    private void processSnapManager(NetappVolume volume, NetappSnapshot[] snapshots) {
        NetappSnapManagerSnapshots snaps = new NetappSnapManagerSnapshots();
        SnapManager[] apps = snaps.getAppRecoveryPoints(volume, snapshots);
        if (apps != null && apps.length > 0) {
            this.appCatProvider.persistProviderObjects(
                    (CatalogProviderId) ((NetappSessionImpl) netappSession).getCatProvId(),
                    (DTOProviderBase[]) apps, getrbacPath(volume));
        }
    }

    public List<CatalogingStats> catalogProviderObject() {

        String status = this.messageSource.getMessage(
                XSBEnv.getLogLocale(),
                LogMessages.STATUS_IN_PROGRESS);

        this.statusUpdater.setStatus(PROVIDER_OBJECT_VOLUME, status);
        this.statusUpdater.sendStatusUpdate();

        long apistartTime = System.currentTimeMillis();
        final NetappProvCtx ctx = new NetappProvCtx(netappSession);
        NetappVolume[] volumes = this.netappProvider.getVolumes(ctx, false, true);
        long apiEndTime = System.currentTimeMillis();
        this.netappCatProvider.persistProviderObjects(
                (CatalogProviderId) ((NetappSessionImpl) this.netappSession)
                        .getCatProvId(),
                (DTOProviderBase[]) volumes);
        long persistEndTime = System.currentTimeMillis();
        long apiTime = apiEndTime - apistartTime;
        long persistTime = persistEndTime - apiEndTime;
        logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.CATALOG_STATS, PROVIDER_OBJECT_VOLUME + "s",
                ((NetappSessionImpl) this.netappSession).getHostName(),
                volumes != null ? volumes.length : 0, apiTime, persistTime));

        double count = volumes != null ? volumes.length : 0;

        status = this.messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.STATUS_COMPLETED_WITH_COUNT, count);

        this.statusUpdater.setStatus(PROVIDER_OBJECT_VOLUME, status);
        this.statusUpdater.sendStatusUpdate();

        // Volume stats are recorded before the snapshot work starts, so they are kept even if the
        // snapshot loop fails.
        CatalogingStats objStat = new CatalogingStats(PROVIDER_OBJECT_VOLUME);
        objStat.addApiTime(apiTime);
        objStat.addPersistTime(persistTime);
        objStat.addObjectCount(count);
        this.objStats.add(objStat);

        status = this.messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.STATUS_IN_PROGRESS);

        this.statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
        this.statusUpdater.sendStatusUpdate();

        // Count and stats are reset for the snapshot phase, and count then grows by each online
        // volume's snapshot total. For two online volumes with 3 and 5 snapshots, the running
        // status shows 3 and then 8.
        count = 0.0;
        objStat = new CatalogingStats(PROVIDER_OBJECT_SNAPSHOT);

        try {
            // For each volume get snapshots
            for (NetappVolume vol : volumes) {
                // Cancellation is checked before each volume, so a cancel takes effect at a volume
                // boundary. The completed status below is still sent with the snapshots counted so
                // far.
                TaskContext taskContext = statusUpdater.getTaskContext();
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                    String message = this.messageSource.getMessage(
                            XSBEnv.getLogLocale(),
                            LogMessages.TASK_STOPPING, vol.getHost());
                    logger.info(message);
                    break;
                }
                // If online get the snapshots else skip the volume
                if (vol.getState() != null && vol.getState().equalsIgnoreCase(VOL_ONLINE)) {
                    // Process a set of snapshots at a given volume
                    NetappSnapshot[] snapshots = this.processSnapshots(vol, objStat);
                    // Using the snapshots, process application recovery points
                    this.processSnapManager(vol, snapshots);
                    count += snapshots != null ? snapshots.length : 0.0;
                    status = this.messageSource.getMessage(XSBEnv.getLogLocale(),
                            LogMessages.STATUS_IN_PROGRESS_WITH_COUNT, count);

                    this.statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
                    this.statusUpdater.sendStatusUpdate();
                }
            }
        } catch (Exception e) {
            // Any exception from a volume stops the remaining volumes but is only logged. The
            // completed status and the Snapshot stats below still report the partial count.
            logger.warn("process snapshot failure: ", e);
        }

        status = this.messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.STATUS_COMPLETED_WITH_COUNT, count);

        this.statusUpdater.setStatus(PROVIDER_OBJECT_SNAPSHOT, status);
        this.statusUpdater.sendStatusUpdate();
        objStat.addObjectCount(count);
        this.objStats.add(objStat);
        return this.objStats;

    }

    /**
     * Registers the volume's access path with the association and returns its path id, or null
     * when registration throws or returns nothing. With a vserver uuid, the path is netapp:<node
     * id>:::netappsvm:<uuid> and the uuid is the second key. Without one, the path is netapp:<node
     * id> and the volume's unique id is used for both keys. For node id 7 and uuid u1, the path is
     * netapp:7:::netappsvm:u1.
     */
    private Long getrbacPath(NetappVolume volume) {
        PathToID result = null;
        try {
            String vserverUuid = volume.getVserverUuid();
            if (vserverUuid != null) {
                String path = "netapp:" + volume.getProviderNodeId()
                        + ":::netappsvm:" + vserverUuid;
                result = (PathToID) netappCatProvider.getAssociation()
                        .addRBACPathToId(
                                volume.getProviderUniqueId(),
                                vserverUuid, path);
            } else {
                String path = "netapp:" + volume.getProviderNodeId();
                result = (PathToID) netappCatProvider.getAssociation()
                        .addRBACPathToId(
                                volume.getProviderUniqueId(),
                                volume.getProviderUniqueId(),
                                path);
            }
        } catch (Exception e) {
            // Failures are logged at info level and fall through to the null return, so recovery
            // points are still persisted, with a null path id.
            logger.info(" ", e);
        }
        if (result != null) {
            return result.getPathID();
        }
        return null;
    }

    /**
     * Reports only the Volume name, although stats are also returned for snapshots.
     */
    public String getProviderObjectName() {
        return PROVIDER_OBJECT_VOLUME;
    }

}
