/*
 * Turns the recorded versions of one catalog backup into restore points: findAllRestorePoints
 * queries the recovery catalog for entries whose pk equals the stored primary key and keeps only
 * those that carry a protection time.
 */
package com.melrotra.dp.xsb.catalog.restore.domain;

import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.type.CatalogBackupInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The backups of the catalog that one catalog backup policy made: the versions of its
 * CatalogBackupInfo (one primary key) in the recovery catalog.
 */
public class RestorePointSource {

    /**
     * Only returned by getName; it plays no part in the query.
     */
    private final String name;
    private final String primaryKey;
    private final DTOCatalogProvider recoveryCatalog;

    public RestorePointSource(String name, String primaryKey, DTOCatalogProvider recoveryCatalog) {
        this.name = name;
        this.primaryKey = primaryKey;
        this.recoveryCatalog = recoveryCatalog;
    }

    public String getName() {
        return name;
    }

    /** One restore point a recorded backup that has a protection time. */
    public List<RestorePoint> findAllRestorePoints() {
        String filter = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", primaryKey));
        List<CatalogBackupInfo> backups = recoveryCatalog.query(new CatalogBackupInfo(), filter, null, 0,
                Integer.MAX_VALUE, CollectionCriteria.VERSIONONLY.name());
        List<RestorePoint> restorePoints = new ArrayList<RestorePoint>();
        for (CatalogBackupInfo backup : backups) {
            ProtectionInfo protection = backup.getProtectionInfo();
            // Backups with no protection info or no protection time are skipped, so the result can
            // be shorter than the query result, or empty.
            if (protection != null && protection.getProtectionTime() != null) {
                // The time is read as epoch milliseconds, so 0 would give 1970-01-01 00:00 UTC;
                // the order follows the query result, as nothing is sorted here.
                restorePoints.add(new RestorePoint(new Date(protection.getProtectionTime())));
            }
        }
        return restorePoints;
    }
}
