/*
 * Declares the catalog-level operations a provider offers beyond the inherited supported-object
 * ones: listing, looking up, creating and deleting catalogs, checking whether a name is a catalog,
 * getting stats for a JSON filter, and building an object within a catalog.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.AddSupportedCatalogRequest;

import java.util.List;

/**
 * Catalogs are addressed by name. Supported-object and record operations are inherited.
 */
public interface CatalogProvider extends SupportedObjectProvider {

	List<SupportedCatalog> listAllCatalogs();

	SupportedCatalog getCatalog(String name);
	
	void createCatalog(AddSupportedCatalogRequest newCatalog);
	
	void deleteCatalog(String name);
	
	String getStats(String filterJson);

	boolean isCatalog(String catalogName);

	SupportedObject createSupportedObjectInstance(String objectName, String catalogName);
}
