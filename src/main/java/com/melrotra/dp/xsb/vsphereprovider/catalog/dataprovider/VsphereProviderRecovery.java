/*
 * Adapts a recovery catalog provider, obtained from a CatalogFactory, to the
 * SupportedObjectProvider interface by passing each call to the matching base-class helper
 * together with the connected provider. Data methods first call initProvider, which connects on
 * first use and rebuilds the supported-object map from the provider's catalog objects. destroy
 * disconnects and clears the provider, so the next call reconnects. Most reads and writes pass
 * their filter through applyPermissionFilter before it reaches the provider. Listing methods turn
 * empty results and authorization failures into empty answers, while update and delete turn them
 * into XSBResourceNotFound.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog.dataprovider;

import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.melrotra.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.XSBInvalidFilterException;
import com.melrotra.dp.xsb.commons.XSBInvalidPropertyException;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.vsphereprovider.catalog.messages.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// each interface method has corresponding provider method

public class VsphereProviderRecovery extends BaseCatalogProvider
		implements SupportedObjectProvider
{
	private static final Logger logger = LoggerFactory.getLogger(VsphereProviderRecovery.class);
	/**
	 * Reference id that initProvider passes to catalogFactory.getCatalog to pick the catalog to
	 * connect to.
	 */
	public static final String CATALOG_REFERENCE_ID = "recovery";
	/**
	 * Namespace passed to the provider by listRecoveryPoints.
	 */
	public static final String NAMESPACE = "vspherevmview";

	private CatalogFactory catalogFactory;
	/**
	 * Stays null until initProvider connects, and goes back to null in destroy, which makes the
	 * next initProvider reconnect.
	 */
	private RecoveryVmwareCatalogProvider provider;
	/**
	 * Kept so that destroy disconnects through the same catalog that created the provider.
	 */
	private Catalog catalog;
	private SecurityHelper securityHelper;

	/**
	 * Must be set before the first data call, because initProvider dereferences catalogFactory
	 * when no provider exists yet.
	 */
	public void setCatalogFactory(CatalogFactory catalogFactory)
	{
		this.catalogFactory = catalogFactory;
	}

	// the messages resource bundle
	private Locale locale = XSBEnv.getLogLocale();
	//field injected
	private EnumMessageSource messages;
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	/**
	 * Names compared with SupportedCatalogObject.getName(). They are only hidden from
	 * listSupportedObjects; createSupportObjectMap still maps them, so calls naming them directly
	 * still reach the provider.
	 */
	private List<String> supportedObjectExclusions = new ArrayList<String>();
	
	/**
	 * Replaces the list by reference; a null list makes listSupportedObjects fail on contains.
	 */
	public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList){
		this.supportedObjectExclusions = supportedObjectExclusionList;
	}

	/**
	 * The id is turned into a filter and permission-filtered. An invalid filter is rethrown
	 * unchanged, while an empty match becomes XSBResourceNotFound so callers see not-found.
	 */
	public void update(SupportedObject supportedObject,
			String id, Map<String, Object> newValues) {
		initProvider();
		try {
			super.update(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)), newValues);
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw e;
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}

	@Override
	public List<SupportedObject> listSupportedObjects() {
		// The catalogName argument is not read by the overload below, so both return the same
		// list.
		return listSupportedObjects(null);
	}

	@Override
	public List<SupportedObject> listSupportedObjects(String catalogName) {
		initProvider();
		List<SupportedObject> retVal = new ArrayList<SupportedObject>();
		List<SupportedCatalogObject> objectList = provider.getSupportedCatalogObjects(); 	    
		for(SupportedCatalogObject supportedCatalogObject: objectList){
			if(!this.supportedObjectExclusions.contains(supportedCatalogObject.getName())){
				retVal.add(new SupportedObject(supportedCatalogObject.getName()));
			}
		}
		// Sorting uses SupportedObject's natural order, so the result does not depend on the order
		// the provider lists its objects in.
		Collections.sort(retVal);
	    return retVal;
	}

	/**
	 * Nothing is caught here, so empty-result and authorization exceptions from the base helper
	 * reach the caller, unlike in listObjects.
	 */
	public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
		initProvider();
		return super.getTotalRecords(provider, supportedObject, applyPermissionFilter(this, supportedObject, params));
	}

	/**
	 * Permission filter applied; empty results and authorization failures both give an empty list
	 * instead of an error.
	 */
	public List<CatalogObject> listObjects(SupportedObject supportedObject,
			Map<String, Object> params, int dataCount, int skipCount) {
		initProvider();
		try {
			// apply permission filter here
			params = applyPermissionFilter(this, supportedObject, params);
			return super.listObjects(provider, supportedObject, params, dataCount, skipCount);
		} catch (XSBEmptyResultException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e){
			// if the user doesn't have permissions, return an empty listing silently
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	/**
	 * Same as listObjects, but params reach the provider without the permission filter.
	 */
	public List<CatalogObject> listObjectsNoPermission(SupportedObject supportedObject,
			Map<String, Object> params, int dataCount, int skipCount) {
		initProvider();
		try {
			return super.listObjects(provider, supportedObject, params, dataCount, skipCount);
		} catch (XSBEmptyResultException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e){
			// if the user doesn't have permissions, return an empty listing silently
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	@Override
	public List<CatalogObject> listObjects(SupportedObject supportedObject,
			Map<String, Object> params, int dataCount, int skipCount,
			boolean applyPermissionFilter) {

		initProvider();
		try {
			// The flag decides whether params are permission-filtered; with false this behaves
			// like listObjectsNoPermission.
			return super.listObjects(provider, supportedObject, applyPermissionFilter ? applyPermissionFilter(this, supportedObject, params) : params, dataCount, skipCount);
		} catch (XSBEmptyResultException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e){
			// if the user doesn't have permissions, return an empty listing silently
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	/**
	 * Seed-based paging variant; always permission-filtered.
	 */
	@Override
	public List<CatalogObject> listObjects(SupportedObject supportedObject,
			Map<String, Object> params, int dataCount, String pageSeed) {
		initProvider();
		try {
			return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, pageSeed);
		} catch (XSBEmptyResultException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e){
			// if the user doesn't have permissions, return an empty listing silently
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	/**
	 * Returns null when the id gives an invalid filter or nothing matches.
	 * XSBAuthorizationException is not caught here and propagates.
	 */
	public CatalogObject readObject(SupportedObject supportedObject, String id) {
		initProvider();
		try {
			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)));
		} catch (XSBInvalidFilterException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return null;
		} catch (XSBEmptyResultException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return null;
		}
	}

	/**
	 * Like readObject, but the filter is built from the pk; readObjectVersionsByPk uses it as its
	 * existence check.
	 */
	public CatalogObject readObjectPk(SupportedObject supportedObject, String pk) {
		initProvider();
		try {
			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(pk)));
		} catch (XSBInvalidFilterException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return null;
		} catch (XSBEmptyResultException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return null;
		}
	}

	/**
	 * Schema lookup needs no filter, so no permission filter is applied.
	 */
	public String getSchema(SupportedObject supportedObject) {
		initProvider();
		return super.getSchema(provider, supportedObject);
	}

	public String getAggregation(SupportedObject supportedObject,
			String request, Map<String, Object> queryParams) {
		initProvider();
		try {
			// The filter comes from the query params or the request body and is
			// permission-filtered before the aggregation runs; "[]" is returned as an empty JSON
			// array on empty or unauthorized results.
			String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
			return super.getAggregation(provider, supportedObject, request, jsonFilterData);
		} catch (XSBEmptyResultException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return "[]";
		} catch (XSBAuthorizationException e){
			// if the user doesn't have permissions, return an empty listing silently
			logger.warn(e.getMessage());
			return "[]";
		}
	}

	@Override
	public List<String> getDistinct(SupportedObject supportedObject,
			String request, Map<String, Object> queryParams) {
		initProvider();
		try {
			String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
			// The request must be a JSON object with a string propertyName, e.g.
			// {"propertyName":"name"} gives fieldName "name". A missing key or malformed JSON
			// raises JSONException, which becomes XSBInvalidPropertyException.
			String fieldName = JSONObject.fromObject(request).getString("propertyName");
			return super.getDistinct(provider, supportedObject, fieldName, jsonFilterData);
		} catch (XSBEmptyResultException e) {
			// silently ignore
			logger.warn(e.getMessage());
			return new ArrayList<String>();
		} catch (XSBAuthorizationException e){
			// if the user doesn't have permissions, return an empty listing silently
			logger.warn(e.getMessage());
			return new ArrayList<String>();
		} catch (JSONException e) {
			throw new XSBInvalidPropertyException("Invalid propertyName specified.", e);
		}
	}

	public List<CatalogAssociation> listRecoveryPoints(SupportedObject supportedObject, String pk) {
		// Object type names are looked up in the supported-object map filled by initProvider, so
		// the map is only ready after that call.
		String objectType = supportedObject.getName();
		String namespace = NAMESPACE;
		initProvider();
		DTOBase parentDto = (DTOBase) this.getSupportedObjectMap().get(objectType);
		// An unknown object type gives an empty list rather than an error.
		if (null == parentDto) {
			return new ArrayList<CatalogAssociation>();
		}
		initProvider();
		// No permission filter is applied; the provider gets the parent DTO, the pk, null, 0,
		// Integer.MAX_VALUE and the namespace.
		return provider.getRecoveryPoints(parentDto, pk, null, 0, Integer.MAX_VALUE, namespace);
	}

	// the catalog provider is created lazily in initProvider()
	public void init() {
	}
	
	public void initProvider() {
		if (this.provider == null) {
			// Connects only when no provider is held, so repeated calls are cheap. The map is
			// rebuilt after connect because createSupportObjectMap queries the new provider.
			catalog = catalogFactory.getCatalog(CATALOG_REFERENCE_ID, null);
			// The connection is cast to RecoveryVmwareCatalogProvider; any other provider type
			// fails here with ClassCastException.
			this.provider = (RecoveryVmwareCatalogProvider) ((RecoveryVmwareCatalogProvider)catalog.connect(null));
			createSupportObjectMap();
		}
	}

	/**
	 * A second call does nothing because provider is already null; any later data call reconnects
	 * through initProvider.
	 */
	public void destroy() {
		if (provider != null) {
			catalog.disconnect(provider);
			provider = null;
		}
	}

	public String getMessage(String value) {
		// Uses the log locale read from XSBEnv when the instance was created.
		return Messages.getMessage(value, locale, messages);
	}

	public String getName() {
		return Messages.VMWARE_CATALOG.getId();
	}

	public void createCatalogObject(SupportedObject supportedObject,
			Object jsonArray) {
		// Creation is not supported and always throws.
		throw new XSBNotSupportedException();		
	}

	// Object cannot be deleted based on supportedObject
	public void deleteSupportedObject(SupportedObject supportedObject) {
		// Removing a whole supported object is not supported and always throws.
		throw new XSBNotSupportedException();		
	}
	// Delete  Object based on Id and supportedObject
	public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
		// Both an invalid id filter and an empty match become XSBResourceNotFound, so a missing
		// object reports not-found.
		initProvider();
		try {
			super.deleteCatalogObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(objectId)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		} catch (XSBEmptyResultException e) {
			// if the user tries to delete a recovery point that doesn't exist, return a 404
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}
 
	@Override
	public void deleteCatalogDb(SupportedObject supportedObject, String dbId) {
		initProvider();
		try {
			// Builds one pk equality filter; dbId "42" gives the single FilterWithOp("pk", "=",
			// "42"), serialized by FilterWithOp.toString.
			List<FilterWithOp> filters = new ArrayList<FilterWithOp>();
			filters.add(new FilterWithOp("pk", "=", dbId));
			String fs = FilterWithOp.toString(filters.toArray(new FilterWithOp[0]));
			// The DTO is looked up by object name, the pk filter is permission-filtered, and the
			// delete uses the BASEANDVERSION collection criteria name.
			provider.delete((DTOBase)this.getSupportedObjectMap().get(supportedObject.getName()), applyPermissionFilter(this, supportedObject, fs),
					FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		} catch (XSBEmptyResultException e) {
			// if the user tries to delete a recovery point that doesn't exist, return a 404
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}

    @Override
    public void setSupportedObjectMap(Map<String, DTOBase> supportedObjectMap) {
        // Only delegates; note that initProvider clears and refills this map on each connect.
        super.setSupportedObjectMap(supportedObjectMap);
    }

	public void createSupportedObject(SupportedObject object) {
		throw new XSBNotSupportedException();		
	}
	
	public String getStats() {
		initProvider();
		CatalogStats stats = provider.getStats();
		// A provider without stats yields an empty string, not a JSON object.
		if(null == stats){
			return "";
		}
		// Otherwise the stats bean is serialized to JSON through JSONObject.fromObject.
		return JSONObject.fromObject(stats).toString();
	}

	@Override
	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
		// License counts come straight from the provider, with no permission filter.
		initProvider();
		return provider.listLicenseObjects();
	}
	
	// query provider to generate supportObjectMap
	private void createSupportObjectMap(){
		// clear map before populating
		this.getSupportedObjectMap().clear();
		// The map is cleared just above, so entries from an earlier connection do not survive a
		// reconnect; a repeated name keeps the last object class put.
		List<SupportedCatalogObject> list = provider.getSupportedCatalogObjects();
		for(SupportedCatalogObject supportedCatalogObject: list){
			this.getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
		}
	}

	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(
			SupportedObject supportedObject, String objectPk) {
		// Delegates with a null session id.
		return readObjectVersionsByPk(supportedObject, objectPk, null);
	}

	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(
			SupportedObject supportedObject, String objectPk,
			String sessionId) {
		// Check for null object by ID(pk).
		CatalogObject catalogObject = readObjectPk(supportedObject, objectPk);
		// readObjectPk applies the permission filter, so a pk that does not exist or that the user
		// may not see raises XSBNotFoundException before any versions are queried.
		if(null == catalogObject){
			throw new XSBNotFoundException();
		}
		
		initProvider();
		// The base helper is given "_versions" and "recovery" together with the optional session
		// id.
		return super.readObjectVersionsByPk(provider, supportedObject, objectPk, "_versions", "recovery", sessionId);
	}
	
	@Override
	public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
		// Needs securityHelper to be set, since it is passed to the base helper.
		initProvider();
		return super.getPermissionsFilters(provider, securityHelper, supportedObject);
	}

	public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		// A malformed request body throws JSONException here, before the filter or the properties
		// are checked.
		JSONObject jsonRequest = JSONObject.fromObject(request);
		String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
		// A null filter from params and request alike is rejected before any connection is made.
		if (jsonFilterData == null) {
			throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");
		}
		String exportPath, exportName, exportType;
		try {
			// path, name and type must all be present as strings; any missing one gives one
			// combined XSBInvalidPropertyException.
			exportPath = jsonRequest.getString("path");
			exportName = jsonRequest.getString("name");
			exportType = jsonRequest.getString("type");
		} catch (JSONException e) {
			throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
		}

		initProvider();
		// The values are passed as name, path, type, which is not the order they were read in.
		super.exportData(provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData), exportName, exportPath, exportType);
	}

	public SecurityHelper getSecurityHelper() {
		// Read by getPermissionsFilters through the field, not through this getter.
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
}
