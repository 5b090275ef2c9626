/*
 * Extends the DTO catalog provider contract with a readable and replaceable map of catalog
 * properties keyed by name.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.system;

import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.Map;

public interface SystemCatalogProvider extends DTOCatalogProvider{
	
	Map<String, Object> getCatalogProperties();

	void setCatalogProperties(Map<String, Object> catalogProperties);

}
