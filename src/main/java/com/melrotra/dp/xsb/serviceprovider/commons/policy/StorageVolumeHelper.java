/*
 * Reconciles the snapshots of one storage volume or consistency group on the array against the
 * entries recorded in a recovery catalog, and enforces per-subpolicy quotas on provisioned
 * volumes. Each helper is bound at construction to one storage server and one volume. The server
 * names the target in log and error messages, while the volume scopes the catalog snapshot
 * queries. Live snapshots are filtered by name prefix and catalog entries are fetched through a
 * catalog provider opened lazily on first use. Catalog entries whose names are absent from the
 * filtered live set are returned for the caller to act on. The two quota checks lock on the class,
 * then count or sum the volumes the catalog records for the subpolicy.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroup;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConnectionException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.melrotra.dp.xsb.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class StorageVolumeHelper {
    private static final Logger logger =
            LoggerFactory.getLogger(StorageVolumeHelper.class.getSimpleName());
    /**
     * Injected by Spring or supplied through setMessages. Every log line and every quota error
     * message is built from it, so it must be set before any method of the helper is called.
     */
    @Autowired
    private EnumMessageSource messageSource;
    /**
     * Supplies the recovery catalog that createCatalogSession connects to, so it must be set
     * before the first catalog access.
     */
    @Autowired
    private CatalogFactory catalogFactory;
    /**
     * Stays null until createCatalogSession runs, then is reused for the life of this helper.
     * updateCatalogSetLogicallyDeleted and both getCatalogedSnapshots overloads use it without
     * opening it, so they depend on an earlier call having set it.
     */
    private ProtectionCatalogProviderContext vCatProvider = null;
    /**
     * Read only to name the server in log and quota messages. getStorageUsedBySP reads volumes
     * from the server passed to it instead.
     */
    private final StorageServer node;
    /**
     * Its id and storage id scope the catalog snapshot queries, even when a public method is
     * handed a different volume argument.
     */
    private final StorageVolume volume;

    public void setMessages(final EnumMessageSource msgRes) {
        this.messageSource = msgRes;
    }

    public void setCatalogFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;

    }

    /**
     * Returns true as soon as snapName starts with any prefix. For storage type "pure", each
     * prefix is first qualified with the volume name and a dot. For example, volume "db01" with
     * prefix "daily" tests "db01.daily", so "db01.daily-3" matches but "daily-3" does not. A null
     * or empty prefix list matches nothing, so callers then get empty result lists.
     */
    private boolean matchBySnapshotPrefix(
            final StorageVolume volume, final String snapName,
            final List<String> prefixes) {
        if (prefixes != null) {
            for (final String prefix : prefixes) {
                String updatedPrefix = prefix;
                if (volume.getStorageType().equals("pure")) {
                    updatedPrefix = volume.getName() + "." + prefix;
                }
                if (snapName.startsWith(updatedPrefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Catalog-side prefix test: the stored name is compared directly with each prefix, with no
     * "pure" qualification. So a catalog entry named "db01.daily-3" is matched by prefix
     * "db01.daily" but not by "daily". A null or empty list matches nothing.
     */
    private boolean matchBySnapshotCatalogStoragePrefix(
            final StorageCatalogSnapshot snapshCopy,
            final List<String> prefixes) {
        if (prefixes != null) {
            for (final String prefix : prefixes) {
                if (snapshCopy.getName().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchBySnapshotPrefix(final StorageVolume volume,
            final StorageSnapshot snapshot, final List<String> prefixes) {
        return matchBySnapshotPrefix(volume, snapshot.getName(), prefixes);
    }

    /**
     * Applies the same rule as matchBySnapshotPrefix to consistency group snapshot names. For
     * storage type "pure" the prefix is qualified with the group name instead of a volume name.
     */
    private boolean matchByConsistencyGroupPrefix(
            final StorageConsistencyGroup grp, final String name,
            final List<String> prefixes) {
        if (prefixes != null) {
            for (final String prefix : prefixes) {
                String updatedPrefix = prefix;
                if (grp.getStorageType().equals("pure")) {
                    updatedPrefix = grp.getName() + "." + prefix;
                }
                if (name.startsWith(updatedPrefix)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Updates the catalog snapshot whose pk equals snapshotPk. BASEANDVERSION applies the update
     * to its versioned entries as well, not only the base. The provider must already be open; here
     * it is called only from getSnapshotsNotInStorage, after that method opens the session.
     */
    public void updateCatalogSetLogicallyDeleted(String snapshotPk) {

        LogUtil.jobLog(logger,
                "Logically deleting snapshot from catalog " + snapshotPk);

        final Map<String, Object> updateData = new HashMap<>();

        final List<ApiFilterUtils.FilterSpec> filterSpec =
                ApiFilterUtils.getFilterSpec("pk", "=", snapshotPk);
        final String filter = ApiFilterUtils.getFilterString(filterSpec);

        // flag value 1 marks the snapshot as logically deleted
        updateData.put("flags", 1);

        vCatProvider.update(new StorageCatalogSnapshot(), filter,
                updateData, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    /**
     * Returns the prefix-matched catalog snapshots whose names are not among the volume's
     * prefix-matched live snapshots. While walking the live list, it also flags each live snapshot
     * whose id is in logicallyDeletedSnapIds as logically deleted in the catalog. That catalog
     * entry is addressed by the snapshot's key, not its id. The live list comes from the volume
     * argument, while the catalog list comes from this helper's own volume field.
     */
    public List<StorageCatalogSnapshot> getSnapshotsNotInStorage(
            final StorageVolume volume,
            final List<String> labels,
            final String subPolicyName,
                    final String jobId,
                    final List<String> logicallyDeletedSnapIds)
            throws StorageConnectionException, StorageSnapshotGetException {

        final List<String> liveSnapshotNames = new ArrayList<>();

        // Opened before the loop because updateCatalogSetLogicallyDeleted inside it needs the
        // provider.
        createCatalogSession();

        for (final StorageSnapshot snap : getLiveSnapshotCopies(labels, volume)) {
            // A null id list only skips the flagging; every matching live name is still collected.
            if (logicallyDeletedSnapIds != null
                    && logicallyDeletedSnapIds.contains(snap.getId())) {
                updateCatalogSetLogicallyDeleted(snap.getKey());
            }
            liveSnapshotNames.add(snap.getName());
        }
        final List<StorageCatalogSnapshot> snapshotsNotInStorage =
                new ArrayList<>();
        final List<String> snapshotNames = new ArrayList<>();
        // Labels act as name prefixes on catalog entries. Example: live {"hourly-1","hourly-2"}
        // and catalog {"hourly-0","hourly-1"} yield only "hourly-0". Comparison is by name only,
        // with a linear contains over the live names.
        for (final StorageCatalogSnapshot snap : getCatalogedSnapshots(null,
                labels, subPolicyName, jobId)) {
            if (!liveSnapshotNames.contains(snap.getName())) {
                snapshotsNotInStorage.add(snap);
                snapshotNames.add(snap.getName());
            }
        }
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.SNAPSHOTS_NOT_IN_STORAGE,
                volume.getStorageName(), volume.getStorageName(),
                volume.getName(), StringUtils.join(snapshotNames.iterator(), ",")));
        return snapshotsNotInStorage;
    }
    
    /**
     * Same reconciliation as getSnapshotsNotInStorage, but over a live snapshot list the caller
     * already read and without any logical-delete flagging. It returns the label-matched catalog
     * snapshots whose names are missing from the prefix-filtered liveSnapshots.
     */
    public List<StorageCatalogSnapshot> getSnapshotsNotInCatalog(
            final StorageVolume volume,
            List<StorageSnapshot> liveSnapshots,
            final List<String> labels,
            final String subPolicyName,
            final String jobId)
            throws StorageConnectionException, StorageSnapshotGetException {

        final List<String> liveSnapshotNames = new ArrayList<>();

        for (final StorageSnapshot snap : getMatchingLiveSnapshotCopies(labels, volume,liveSnapshots)) {
        	   liveSnapshotNames.add(snap.getName());
        }
        // Opened only after the live filtering, which needs no catalog, and it must run before
        // getCatalogedSnapshots.
        createCatalogSession();
        final List<StorageCatalogSnapshot> snapshotsNotInStorage =
                new ArrayList<>();
        final List<String> snapshotNames = new ArrayList<>();
        for (final StorageCatalogSnapshot snap : getCatalogedSnapshots(null,
                labels, subPolicyName, jobId)) {
            if (!liveSnapshotNames.contains(snap.getName())) {
                snapshotsNotInStorage.add(snap);
                snapshotNames.add(snap.getName());
            }
        }
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.SNAPSHOTS_NOT_IN_STORAGE,
                volume.getStorageName(), volume.getStorageName(),
                volume.getName(),  StringUtils.join(snapshotNames.iterator(), ",")));

        return snapshotsNotInStorage;
    }

    /**
     * Filters the group's snapshots with the group's name-qualifying prefix rule and logs under
     * the node name. It needs no catalog session, so getConsistencyGroupSnapshotsNotInStorage can
     * call it first.
     */
    public List<StorageConsistencyGroupSnapshot> getLiveConsistencyGroupSnapshots(
            final StorageConsistencyGroup consistencyGroup,
            final List<String> prefixes)
            throws StorageConnectionException,
            StorageConsistencyGroupGetException, StorageSnapshotGetException {

        final List<StorageConsistencyGroupSnapshot> matchingCopies =
                new ArrayList<>();
        final List<String> names = new ArrayList<>();
        for (final StorageConsistencyGroupSnapshot snap : consistencyGroup
                .getSnapshots()) {
            if (matchByConsistencyGroupPrefix(consistencyGroup, snap.getName(),
                    prefixes)) {
                matchingCopies.add(snap);
                names.add(consistencyGroup.getName());
            }
        }
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.CONSISTENCY_GROUPS,
                node.getName(), StringUtils.join(names.iterator(), ",")));

        return matchingCopies;
    }

    /**
     * Combines conditions on jobId, storageServerId and protectionInfo.subPolicyName. The
     * storageConsistencyGroupId condition is added only for a non-empty id, so a null or empty id
     * drops it. The query asks for base entries only, with 0 and 4096 as its range arguments. The
     * caller must open the session first.
     */
    private List<StorageCatalogConsistencyGroupSnapshot> getCatalogedConsistencyGroupSnapshots(
            final String storageServerId, final String jobId,
            final String subPolicyName,
            final String consistencyGroupId) {

        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageServerId", "=",
                storageServerId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
                "protectionInfo.subPolicyName", "=", subPolicyName);
        if (consistencyGroupId != null && !consistencyGroupId.isEmpty()) {
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
                    "storageConsistencyGroupId", "=", consistencyGroupId);
        }
        final String filterString =
                ApiFilterUtils.getFilterString(filterSpecs);
        return (List<StorageCatalogConsistencyGroupSnapshot>) vCatProvider.query(
                new StorageCatalogConsistencyGroupSnapshot(), filterString,
                null, 0, 4096,
                FilterCriteria.CollectionCriteria.BASEONLY.name());

    }

    /**
     * Returns the catalog entries for this group's server, id, job and subpolicy whose names are
     * missing from the group's prefix-matched live snapshots. Only the live side is
     * prefix-filtered, so a catalog entry whose name falls outside snapPrefixes is always included
     * in the result.
     */
    public List<StorageCatalogConsistencyGroupSnapshot> getConsistencyGroupSnapshotsNotInStorage(
            final StorageConsistencyGroup consistencyGroup,
            final List<String> snapPrefixes, final String subPolicyName,
            final String jobId)
            throws StorageConnectionException,
            StorageConsistencyGroupGetException, StorageSnapshotGetException {

        final List<String> liveNames = new ArrayList<>();

        for (final StorageConsistencyGroupSnapshot grp : getLiveConsistencyGroupSnapshots(
                consistencyGroup, snapPrefixes)) {
            liveNames.add(grp.getName());
        }

        // Opened after the live lookup and before the catalog query, which needs the provider.
        createCatalogSession();

        final List<StorageCatalogConsistencyGroupSnapshot> grpNotInStorage =
                new ArrayList<>();
        final List<String> names = new ArrayList<>();
        final List<StorageCatalogConsistencyGroupSnapshot> storageGroupSnapshots =
                getCatalogedConsistencyGroupSnapshots(
                        consistencyGroup.getStorageServerId(), jobId,
                        subPolicyName, consistencyGroup.getId());

        for (final StorageCatalogConsistencyGroupSnapshot grp : storageGroupSnapshots) {

            if (!liveNames.contains(grp.getName())) {
                grpNotInStorage.add(grp);
                names.add(grp.getName());
            }
        }

        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.CC_NOT_IN_STORAGE,
                node.getName(), StringUtils.join(names.iterator(), ",")));
        return grpNotInStorage;
    }

    /**
     * Queries catalog snapshots by jobId, subpolicy and this helper's volume id, base entries
     * only, with 0 and 8192 as range arguments. No session is opened here;
     * getCatalogedSnapshotLabels opens it before calling.
     */
    public List<StorageCatalogSnapshot> getCatalogedSnapshots(final String subPolicyName,
            final String jobId) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
                "protectionInfo.subPolicyName", "=", subPolicyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageVolumeId", "=",
                volume.getId());
        final String filterString =
                ApiFilterUtils.getFilterString(filterSpecs);
        return (List<StorageCatalogSnapshot>) vCatProvider.query(new StorageCatalogSnapshot(),
                        filterString, null, 0, 8192,
                        FilterCriteria.CollectionCriteria.BASEONLY.name());
    }
    /**
     * Fetches this volume's catalog snapshot copies for the job and subpolicy through the
     * provider's dedicated lookup, keyed by volume id and storage id. It then keeps only those
     * whose stored names start with one of snapPrefixes, so null prefixes yield an empty list.
     */
    public List<StorageCatalogSnapshot> getCatalogedSnapshots(
    		final String mirrorLabel,
            final List<String> snapPrefixes, final String subPolicyName,
            final String jobId) {
    
    	 final List<StorageCatalogSnapshot> flashcopies=vCatProvider.getStorageCatalogSnapshotCopies(volume.getId(),volume.getStorageId(),jobId,subPolicyName);    		    
        final List<StorageCatalogSnapshot> matchingFlashCopies =
                new ArrayList<>();
        for (final StorageCatalogSnapshot storageSnapshotCopy : flashcopies) {
                if (matchBySnapshotCatalogStoragePrefix(storageSnapshotCopy, snapPrefixes)) {
                	matchingFlashCopies.add(storageSnapshotCopy);
                }
        }
            return matchingFlashCopies;  
    }
    /**
     * Opens the session, then unions the snapLabels of this volume's catalog snapshots for the job
     * and subpolicy. Snapshots with null labels add nothing, and the HashSet drops duplicates
     * without keeping order: {a,b} and {b,c} give {a,b,c}.
     */
    public Set<String> getCatalogedSnapshotLabels(final String jobId, final String subpolicyName) {
        createCatalogSession();
        final List<StorageCatalogSnapshot> snapshots = getCatalogedSnapshots(subpolicyName, jobId);
        Set<String> labels = new HashSet<>();
        for (final StorageCatalogSnapshot snapshot : snapshots) {
            if (snapshot.getProtectionInfo().getSnapLabels() != null) {
                labels.addAll(snapshot.getProtectionInfo().getSnapLabels());
            }
        }
        return labels;
    }
    /**
     * Both references are final, so working on another volume needs a new helper, and with it a
     * new catalog session.
     */
    public StorageVolumeHelper(final StorageServer node,
            final StorageVolume volume) {
        this.node = node;
        this.volume = volume;
    }

    /**
     * Asks the factory for the "recovery" catalog, connects it, and casts the connection to
     * RecoveryVmwareCatalogProvider. The connection is wrapped together with the message source.
     * Later calls return at once, so all catalog operations of this helper share that one context.
     */
    private void createCatalogSession() {
        if (vCatProvider == null) {
            vCatProvider = new ProtectionCatalogProviderContext(
                    (RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null), null, messageSource);
        }
    }

    /**
     * Reads the volume's current snapshots from storage through getSnapshots, keeps those passing
     * the prefix test, and logs their names. The node name fills the first two message arguments.
     */
    public List<StorageSnapshot> getLiveSnapshotCopies(final List<String> prefixes,
            final StorageVolume volume)
            throws StorageConnectionException, StorageSnapshotGetException {

        final StorageSnapshot[] snapShots = volume.getSnapshots();
        final List<StorageSnapshot> matchingSnapshots = new ArrayList<>();
        final List<String> snapshotNames = new ArrayList<>();
        for (final StorageSnapshot snapshot : snapShots) {
            if (matchBySnapshotPrefix(volume, snapshot, prefixes)) {
                matchingSnapshots.add(snapshot);
                snapshotNames.add(snapshot.getName());
            }
        }
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.STORAGE_SNAPSHOTS,
                node.getName(),node.getName(), volume.getName(),
                 StringUtils.join(snapshotNames.iterator(), ",")));

        return matchingSnapshots;

    }
    /**
     * Applies the same prefix filtering and logging to a caller-supplied list, so the array is not
     * read again.
     */
    public List<StorageSnapshot> getMatchingLiveSnapshotCopies(final List<String> prefixes,
            final StorageVolume volume,List<StorageSnapshot> snapShots)
            throws StorageConnectionException, StorageSnapshotGetException {

       
        final List<StorageSnapshot> matchingSnapshots = new ArrayList<>();
        final List<String> snapshotNames = new ArrayList<>();
        for (final StorageSnapshot snapshot : snapShots) {
            if (matchBySnapshotPrefix(volume, snapshot, prefixes)) {
                matchingSnapshots.add(snapshot);
                snapshotNames.add(snapshot.getName());
            }
        }
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.STORAGE_SNAPSHOTS,
                node.getName(),node.getName(), volume.getName(),
                 StringUtils.join(snapshotNames.iterator(), ",")));

        return matchingSnapshots;

    }
    /**
     * Treats catalog volumes whose autoProvisionedsubPolicyName equals the subpolicy as the
     * volumes provisioned for it. Both quota checks count or size exactly this list, and the
     * session is opened here so callers need not open it.
     */
    private List<StorageCatalogVolume> getReplicatedVolumes(final String subPolicyName) {
        createCatalogSession();
        final List<ApiFilterUtils.FilterSpec> filterSpec =
                ApiFilterUtils.getFilterSpec("autoProvisionedsubPolicyName", "=", subPolicyName);
        final String filterString = ApiFilterUtils.getFilterString(filterSpec);
        final List<StorageCatalogVolume> replicatedCatalogVolume =
                (List<StorageCatalogVolume>) vCatProvider.query(new StorageCatalogVolume(),
                        filterString, null, 0,4096,
                        FilterCriteria.CollectionCriteria.BASEONLY.name());
        
        return replicatedCatalogVolume;

    }

    /**
     * The count of catalog volumes recorded for the subpolicy is the usage that ensureQuotaNumber
     * compares with the limit.
     */
    public int getNumberOfVolumesUsedBySP(final String subPolicy) {

        final List<StorageCatalogVolume> vols = getReplicatedVolumes(subPolicy);

        logger.info("Total volumes used by subpolicy:" + subPolicy + " =" + vols.size());
        return vols.size();
    }

    /**
     * Throws StorageQuotaExceeded when the subpolicy cannot take one more volume. A quota below 1
     * disables the check.
     */
    public void ensureQuotaNumber(final String swfName, final String subPolicyName,
            final ProtectionJobHelper jobHelper) {
        // Locking on the class object rather than the instance makes quota checks from all helpers
        // in this JVM run one at a time.
        synchronized (StorageVolumeHelper.class) {
            final int maxNum =
                    jobHelper.getTargetQuotaNumber(subPolicyName);

            if (maxNum < 1) {
                return;
            }

            final int numUsed = getNumberOfVolumesUsedBySP(subPolicyName);

            // Tests room for one more volume. With maxNum 5, numUsed 4 gives 5 > 5, which is
            // false, so the check passes. numUsed 5 gives 6 > 5, so it throws.
            if (numUsed + 1 > maxNum) {
                // Fail the job
                final String message = messageSource
                        .getMessage(XSBEnv.getLogLocale(),
                                LogMessages.ERROR_QUOTA_NUMBER,
                                node.getName(), swfName, subPolicyName,
                                numUsed, maxNum);

                throw new StorageQuotaExceeded(message);
            }
        }
    }

    /**
     * For each catalog volume of the subpolicy, finds the server volume whose id equals the
     * catalog primary key and adds its used size. Catalog volumes absent from the server add
     * nothing, and an empty catalog list gives 0. server.getVolumes(null) is read again for every
     * catalog volume.
     */
    public long getStorageUsedBySP(final String subPolicy, StorageServer server)
            throws StorageConnectionException, StorageVolumeGetException {
        long sizeUsed = 0;

        // Get volumes provisioned for the subpolicy
        final List<StorageCatalogVolume> vols = getReplicatedVolumes(subPolicy);


        for (final StorageCatalogVolume vol : vols) {

              for (final StorageVolume dstVol : server.getVolumes(null)) {
                    if (dstVol.getId().equals(vol.getPrimaryKey())) {

                        sizeUsed += dstVol.getUsedSize();
                        String policyName ="";
                        // The log's policy name falls back to "" when protection info is missing.
                        if ((vol.getProtectionInfo() != null)) {
                            policyName = vol.getProtectionInfo()
                                    .getPolicyName();
                        }
                        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                                LogMessages.SWF_STORAGE_USAGE,
                                subPolicy, vol.getHost(), vol.getName(),
                                policyName,dstVol.getUsedSize()));

                    }
                }

            }

        logger.info("Total size used by subpolicy:" + subPolicy + " ="
                    + sizeUsed);
        return sizeUsed;
    }

    /**
     * Throws StorageQuotaExceeded when the subpolicy's used storage reaches the size quota. When
     * initialSizeCheck is set, it also throws if adding the source volume would exceed the quota.
     * A quota below 1 disables both checks, and the class lock serializes them as in
     * ensureQuotaNumber.
     */
    public void ensureQuotaSize(final String swfName,
            final String subPolicyName,final long srcVolumeSize,
            final boolean initialSizeCheck,final ProtectionJobHelper jobHelper, StorageServer server) throws StorageConnectionException, StorageVolumeGetException {
        synchronized (StorageVolumeHelper.class) {
            final long maxSize = jobHelper
                    .getTargetQuotaSize(subPolicyName);
            if (maxSize < 1) {
                return;
            }            

            final long sizeUsed = getStorageUsedBySP(subPolicyName,server);

            // sizeUsed + 1 > maxSize holds exactly when sizeUsed >= maxSize. With maxSize 1000, a
            // sizeUsed of 1000 throws and 999 passes. This check runs on every call, initial or
            // not.
            if (sizeUsed + 1 > maxSize) {
                // Fail the job
                final String message = messageSource
                        .getMessage(XSBEnv.getLogLocale(),
                                LogMessages.ERROR_QUOTA_SIZE,
                                node.getName(),swfName, subPolicyName,
                                ProtectionServiceProviderUtils
                                        .formatBytes(sizeUsed),
                                ProtectionServiceProviderUtils
                                        .formatBytes(maxSize));
                throw new StorageQuotaExceeded(message);
            }
            // The source volume's size plus a 4 * ONE_KB = 4096 margin must also fit. Example:
            // maxSize 10,000,000, sizeUsed 6,000,000 and srcVolumeSize 3,996,000 total 10,000,096,
            // which is over the limit, so it throws. The message reports that projected total.
            if (initialSizeCheck) {
                if (sizeUsed + srcVolumeSize
                        + (4 * FileUtils.ONE_KB) > maxSize) {
                    // Fail the job
                    final String message =
                            messageSource.getMessage(
                                    XSBEnv.getLogLocale(),
                                    LogMessages.ERROR_QUOTA_SIZE_INITIAL,
                                    node.getName(),swfName, subPolicyName,
                                    ProtectionServiceProviderUtils
                                            .formatBytes(sizeUsed),
                                    ProtectionServiceProviderUtils
                                            .formatBytes(maxSize),
                                    ProtectionServiceProviderUtils
                                            .formatBytes(sizeUsed
                                                    + srcVolumeSize
                                                    + (4 * FileUtils.ONE_KB)));
                    throw new StorageQuotaExceeded(message);
                }
            }
        }
    }

}
