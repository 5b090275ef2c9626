/*
 * Extends the catalog object contract with management of the object kinds themselves. It lists
 * them per catalog name, creates and deletes them, and updates their schema. It also counts
 * records, aggregates, reads distinct values and exports data under a filter map, and supplies the
 * permission filters for a kind.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;

import java.util.List;
import java.util.Map;

public interface SupportedObjectProvider extends CatalogObjectProvider{
		
	List<SupportedObject> listSupportedObjects(String catalogName);
		
	Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> filterData);
		
	void createSupportedObject(SupportedObject object);
	
	void deleteSupportedObject(SupportedObject object);
	
	/**
	 * Re-declares the inherited getSchema with the same signature, so implementations still
	 * provide only one method.
	 */
	@Override
	String getSchema(SupportedObject object);
	
	void updateSchema(SupportedObject object,Map<String,Object> schema);
	
	String getStats();
	
	String getAggregation(SupportedObject object,String schema,Map<String,Object> filterData);
	
	List<String> getDistinct(SupportedObject object,String name,Map<String,Object> filterData);
	
	void exportData(SupportedObject object,String fileName,Map<String,Object> filterData);
	
	JsonFilterWithOp[] getPermissionsFilters(SupportedObject object);
	
}
