/*
 * Declares a catalog provider contract that adds two paged lookups to the DTO provider, each
 * returning catalog associations for an entity, narrowed by name, owner and a filter string.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware;

import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;

import java.util.List;

public interface RecoveryVmwareCatalogProvider extends DTOCatalogProvider {
    List<CatalogAssociation> getRecoveryPoints(DTOBase entity, String name, String owner, int start, int limit, String filter) ;
    /**
     * Takes the same start, limit and filter arguments as getRecoveryPoints, but is keyed by a
     * parent entity and a child name.
     */
    List<CatalogAssociation> getChildrenAndRecoveryPoints(DTOBase parentEntity, String childName, String owner, int start, int limit, String filter);
}
