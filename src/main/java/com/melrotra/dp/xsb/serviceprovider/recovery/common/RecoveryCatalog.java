package com.melrotra.dp.xsb.serviceprovider.recovery.common;

import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.melrotra.dp.xsb.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a recovery job records in the recovery catalog about the storage it makes: the clone volumes
 * it mounts, whether they became permanent, the hosts they are mapped to, and their removal.
 */
public class RecoveryCatalog {

	private final ProtectionCatalogProviderContext context;

	public RecoveryCatalog(CatalogFactory catalogFactory, JobsessionContext jc) {
		RecoveryJobContext rjc = RecoveryJobContext.getContext(jc);
		this.context = new ProtectionCatalogProviderContext(
				(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null), jc,
				rjc != null ? rjc.getBaseMessageSource() : null);
	}

	/** Records the volumes in the job session, each under its storage system. */
	public void catalog(List<StorageCatalogVolume> volumes) {
		Map<String, List<DTOProviderBase>> byStorage = new HashMap<String, List<DTOProviderBase>>();
		for (StorageCatalogVolume volume : volumes) {
			byStorage.computeIfAbsent(volume.getStorageId(), k -> new ArrayList<DTOProviderBase>()).add(volume);
		}
		for (Map.Entry<String, List<DTOProviderBase>> e : byStorage.entrySet()) {
			context.persistProviderObjects(null, e.getKey(), e.getValue().toArray(new DTOProviderBase[e.getValue().size()]));
		}
	}

	public void updateIsPermanent(StorageCatalogVolume volume, boolean isPermanent) {
		context.updateIsPermanent(volume, isPermanent);
	}

	public void updateMappedHostPks(StorageCatalogVolume volume, List<String> mappedHostPks) {
		context.updateMappedHostPks(volume, mappedHostPks);
	}

	/** Removes the volumes' records, by their primary keys. */
	public void remove(List<StorageCatalogVolume> volumes) {
		for (StorageCatalogVolume volume : volumes) {
			context.deleteDTO(volume, "[{\"property\":\"pk\",\"value\":\"" + volume.getPrimaryKey() + "\",\"op\":\"=\"}]");
		}
	}

	/** The snapshot records of a version (by its UUID): its offloaded copy's when offloaded, else its own. */
	@SuppressWarnings("unchecked")
	private StorageCatalogSnapshot getSnapshotRecord(String versionUUID, boolean isOffload) {
		String filter = "[{\"property\":\"versionUUID\",\"value\":\"" + versionUUID + "\",\"op\":\"=\"}]";
		for (StorageCatalogSnapshot record : (List<StorageCatalogSnapshot>) context.query(new StorageCatalogSnapshot(), filter,
				null, 0, 1024, CollectionCriteria.BASEONLY.name())) {
			if ((record.getOffloadPartnerType() != null) == isOffload) {
				return record;
			}
		}
		return null;
	}

	public StorageCatalogSnapshot getOffloadSnapshotRecord(String versionUUID) {
		return getSnapshotRecord(versionUUID, true);
	}

	public StorageCatalogSnapshot getPrimarySnapshotRecord(String versionUUID) {
		return getSnapshotRecord(versionUUID, false);
	}

	/** Records the snapshots in the job's session of that id, each under its storage system. */
	public void catalogWithJobAndSessionIds(List<StorageCatalogSnapshot> snapshots, String jobId, long sessionId) {
		Map<String, List<DTOProviderBase>> byStorage = new HashMap<String, List<DTOProviderBase>>();
		for (StorageCatalogSnapshot snapshot : snapshots) {
			snapshot.setJobId(jobId);
			byStorage.computeIfAbsent(snapshot.getStorageId(), k -> new ArrayList<DTOProviderBase>()).add(snapshot);
		}
		for (Map.Entry<String, List<DTOProviderBase>> e : byStorage.entrySet()) {
			context.persistProviderObjects(null, e.getKey(), sessionId, e.getValue().toArray(new DTOProviderBase[e.getValue().size()]));
		}
	}
}
