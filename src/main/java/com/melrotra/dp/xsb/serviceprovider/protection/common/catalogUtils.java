/*
 * Holds two static helpers that delete HypervisorVADPBackupInfo records from a protection catalog
 * through the given context, each building a single-condition JSON filter with ApiFilterUtils.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

public class catalogUtils {

    /**
     * Removes records whose volumeDestinations.storageId equals storageId, using the
     * BASEANDVERSION collection criteria.
     */
    private static <T extends DTOProviderBase> void deleteRecoveryHyperVisorVADPBackupInfoObjectByStorageId(String storageId, ProtectionCatalogProviderContext  recoveryCatalogProviderContext) {
        String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("volumeDestinations.storageId", "=", storageId));
        recoveryCatalogProviderContext.delete(new HypervisorVADPBackupInfo(), jsonFilterData, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    /**
     * Deletes records whose pk equals the given storageId, using the collection criteria passed
     * in; nothing is returned.
     */
    private static <T extends DTOProviderBase> void getHypervisorVirtualMachinesFromRecoveryCatalog(String storageId, ProtectionCatalogProviderContext  recoveryCatalogProviderContext, FilterCriteria.CollectionCriteria baseOrVersion) {
        String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", storageId));
        recoveryCatalogProviderContext.delete(new HypervisorVADPBackupInfo(), jsonFilterData, baseOrVersion.name());
    }
}
