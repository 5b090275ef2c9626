/*
 * Lists the places a catalog restore can start from. findAllSources opens the recovery catalog on
 * first use through CatalogFactory and caches the connected provider. It then queries that
 * provider for every CatalogBackupInfo record and turns each record into a RestorePointSource that
 * shares the one provider.
 */
package com.melrotra.dp.xsb.catalog.restore.service;

import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.catalog.restore.domain.RestorePointSource;
import com.melrotra.dp.xsb.serviceprovider.commons.type.CatalogBackupInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Where the catalog can be restored from: the catalog backups that the recovery catalog records
 * (CatalogBackupInfo), one source a catalog backup policy.
 */
@Service
public class CatalogRestoreService {

    private static final String RECOVERY_CATALOG = "recovery";

    @Autowired
    private CatalogFactory catalogFactory;

    /**
     * Null until the first connect, then reused for every later call.
     */
    private DTOCatalogProvider recoveryCatalog;

    /** One source a recorded catalog backup policy, named by the policy. */
    public List<RestorePointSource> findAllSources() {
        DTOCatalogProvider catalog = recoveryCatalog();
        List<CatalogBackupInfo> policies = catalog.query(new CatalogBackupInfo(), null, null, 0, Integer.MAX_VALUE,
                CollectionCriteria.BASEONLY.name());
        List<RestorePointSource> sources = new ArrayList<RestorePointSource>();
        for (CatalogBackupInfo policy : policies) {
            // A record without a policy name falls back to its primary key, so a record with key
            // k1 and no name gives a source named k1.
            String name = policy.getPolicyName() != null ? policy.getPolicyName() : policy.getPrimaryKey();
            sources.add(new RestorePointSource(name, policy.getPrimaryKey(), catalog));
        }
        return sources;
    }

    /**
     * Synchronized so concurrent first calls connect only once. If getCatalog or connect throws,
     * the field stays null and the next call tries again.
     */
    private synchronized DTOCatalogProvider recoveryCatalog() {
        if (recoveryCatalog == null) {
            recoveryCatalog = catalogFactory.getCatalog(RECOVERY_CATALOG, null).connect(null);
        }
        return recoveryCatalog;
    }
}
