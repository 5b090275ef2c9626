/*
 * Adds a single search call, by type, start page and name, to DTOCatalogProvider.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider;

public interface ResourceCatalogProvider extends DTOCatalogProvider {
    boolean condenseCatalogNSearch(String type, Long startPage, String objName);
}
