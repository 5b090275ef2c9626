/*
 * Declares the contract for reading, listing, creating, updating and deleting catalog objects.
 * Every object operation takes a SupportedObject that names the kind of object it acts on, and
 * objects are addressed either by uuid or by pk.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface CatalogObjectProvider extends BaseProvider {
	
	public List<CatalogObject> listObjects(SupportedObject supportedObject,Map<String, Object> filterData,int pageNumber,int pageSize);
	
	
	/**
	 * Unlike the overload above, this one takes an ordering string instead of a page number, so
	 * the caller passes no page position.
	 */
	public List<CatalogObject> listObjects(SupportedObject supportedObject,Map<String, Object> filterData,int pageSize,String order);
	
	/**
	 * The second overload narrows the versions returned for a pk by a type string.
	 */
	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject,String pk);	
	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject,String pk, String type);
	
	public CatalogObject readObject(SupportedObject supportedObject,String uuid);
	
	public CatalogObject readObjectPk(SupportedObject supportedObject,String pk);
	
	public void update(SupportedObject supportedObject,String uuid,Map<String,Object> schema);
	
	public void createCatalogObject(SupportedObject supportedObject,Object obj);
	
	public void deleteCatalogObject(SupportedObject supportedObject,String uuid);
	
	public String getSchema(SupportedObject supportedObject);

	public String getName();
	
	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects();

}
