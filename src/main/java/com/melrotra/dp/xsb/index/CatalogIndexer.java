/*
 * Contract for indexing one provider's typed catalog objects, or all catalogs.
 */
package com.melrotra.dp.xsb.index;

import java.util.List;

/**
 * Catalog Indexer
 * 
 */
public interface CatalogIndexer {
	void indexCatalog(String providerName, String catalogType, List<Object> catalogObjects);
	void indexAll();
}
