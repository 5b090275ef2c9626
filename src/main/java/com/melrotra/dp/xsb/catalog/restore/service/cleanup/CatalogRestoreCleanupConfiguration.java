package com.melrotra.dp.xsb.catalog.restore.service.cleanup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The one-off clean-up configuration a catalog restore leaves behind for the next start.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogRestoreCleanupConfiguration {

    private boolean expireInPlaceContainerSnapshots;

    public boolean isExpireInPlaceContainerSnapshots() {
        return expireInPlaceContainerSnapshots;
    }

    public void setExpireInPlaceContainerSnapshots(boolean expireInPlaceContainerSnapshots) {
        this.expireInPlaceContainerSnapshots = expireInPlaceContainerSnapshots;
    }
}
