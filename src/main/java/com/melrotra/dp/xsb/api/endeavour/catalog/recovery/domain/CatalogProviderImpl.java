/*
 * Exposes the recovery catalog through the BaseCatalogProvider operations, using the
 * RecoveryVmwareCatalogProvider that init connects. Reads, lists, counts, aggregations, distinct
 * lookups, updates, deletes and exports first pass their JSON filter through applyPermissionFilter
 * and then delegate to the base class. init must run before any other call: it connects the
 * provider and fills the shared supported-object map from the provider's object list, and destroy
 * disconnects it. Read and list paths turn empty-result and authorization failures into null or
 * empty results, while update and delete turn them into XSBResourceNotFound. For object types in
 * SUPPORTED_OBJECTS_HYPERVISOR_VM_CHECK_RG, a single resource group type reported by
 * ResourceGroupChecker renames the rbacPathId field in the filter before querying.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.recovery.domain;

import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;
import com.melrotra.dp.xsb.api.endeavour.catalog.recovery.messages.Messages;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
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
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.rg.ResourceGroupChecker;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogProviderImpl extends BaseCatalogProvider implements SupportedObjectProvider {
	private static final Logger logger = LoggerFactory.getLogger( CatalogProviderImpl.class );
	/**
	 * Used only by initProvider to obtain the "recovery" catalog, so it must be set before init.
	 */
	private CatalogFactory catalogFactory;
	/**
	 * Null until initProvider runs; every delegated operation passes it to the base class.
	 */
	private RecoveryVmwareCatalogProvider provider;
	/**
	 * Kept so that destroy can disconnect the same provider that initProvider connected.
	 */
	private Catalog catalog;
	
	private SecurityHelper securityHelper;
	/**
	 * Consulted only by readObjectPk and getAggregation, and only for hypervisor VM object types.
	 */
	ResourceGroupChecker resourceGroupChecker;
	
	public void setResourceGroupChecker(ResourceGroupChecker resourceGroupChecker) {
		this.resourceGroupChecker = resourceGroupChecker;
	}
	
	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}
	
	/**
	 * Read once, when the instance is created, and used by getMessage.
	 */
	private Locale locale = XSBEnv.getLogLocale();
	
	private EnumMessageSource messages;
	
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}
	
	/**
	 * Object names hidden from listSupportedObjects; the default empty list hides nothing, and the
	 * setter stores the given list itself.
	 */
	private List<String> supportedObjectExclusions = new ArrayList<String>();
	
	public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
		this.supportedObjectExclusions = supportedObjectExclusionList;
	}
	
	@Override		
	public void update(SupportedObject supportedObject, String id, Map<String, Object> newValues) {
		try {
			super.update(provider, supportedObject, applyPermissionFilter( this, supportedObject, getJsonFilterData(id)), newValues);
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw e;
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		}		
	}
	
	public List<SupportedObject> listSupportedObjects () {
		return listSupportedObjects(null);
	}
	
	@Override
	public List<SupportedObject> listSupportedObjects (String catalogName) {
		List<SupportedObject> retVal = new ArrayList<SupportedObject>();
		List<SupportedCatalogObject> objectList = this.provider.getSupportedCatalogObjects();
		for( SupportedCatalogObject supportedCatalogObject : objectList ) {
			if( !supportedObjectExclusions.contains(supportedCatalogObject.getName()) ) {
				retVal.add( new SupportedObject( supportedCatalogObject.getName() ) );
			}
		}
		Collections.sort(retVal);
		return retVal;
	}
	
	@Override
	public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
		return super.getTotalRecords(this.provider, supportedObject, applyPermissionFilter( this, supportedObject, params) );
	}	
	
	
	@Override		
	public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount) {
		try {
			return super.listObjects(provider, supportedObject, applyPermissionFilter( this, supportedObject, params), dataCount, skipCount);	
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());	
			// An empty result is not an error; return an empty list.
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());	
			// Do not raise security exceptions to the client. The returned result set should be empty in this case.
			return new ArrayList<CatalogObject>();
		}
	}	

	@Override	
	public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, String pageSeed) {
		try {
			return super.listObjects(provider, supportedObject, applyPermissionFilter( this, supportedObject, params), dataCount, pageSeed);	
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());	
			// An empty result is not an error; return an empty list.
			return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());	
			// Do not raise security exceptions to the client. The returned result set should be empty in this case.
			return new ArrayList<CatalogObject>();
		}
	}

	@Override		
	public CatalogObject readObject (SupportedObject supportedObject, String id) {
		try {
			return super.readObject(provider, supportedObject, applyPermissionFilter( this, supportedObject, getJsonFilterData(id)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			return null;			
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());	
			return null;
		}		
	}
	
	@Override
	public CatalogObject readObjectPk (SupportedObject supportedObject, String pk) {
		try {
			if( SUPPORTED_OBJECTS_HYPERVISOR_VM_CHECK_RG.contains(supportedObject.getName()) ) {
				Optional<Set<String>> rgTypesOpt = resourceGroupChecker.getRgTypesInfo();
				if( rgTypesOpt.isPresent() ) {
					Set<String> rgTypes = rgTypesOpt.get();
					if( ! rgTypes.isEmpty() ) {
						// More than one type is only logged; control then falls through to the
						// unmodified read below.
						if(rgTypes.size() > 1) {
					        logger.error("getAggregation: multiple resource group selections");
						} else {
							String jsonFilterData = applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(pk));
					        String updatePermissionFilterData = null;
						    // A type matching no case leaves the switch without returning and
						    // reaches the default read.
						    switch( rgTypes.stream().findFirst().get()) {
						    	case "host":
						    		// replaceAll treats the name as a regular expression and
						    		// replaces every occurrence in the filter string.
						    		updatePermissionFilterData = jsonFilterData.replaceAll("rbacPathId", "rbacPathIdVmHost");
							    	return super.readObject(provider, supportedObject, updatePermissionFilterData);
						    	case "tag":
						    	case "tagcategory":
							    	updatePermissionFilterData = jsonFilterData.replaceAll("rbacPathId", "alternatePaths.rbacPathId");
							    	return super.readObject(provider, supportedObject, updatePermissionFilterData);	
						    }
						}
					}
				}
			}
			// Reached for other object types and for every resource group case that did not return
			// above; the filter is rebuilt from pk here.
			return super.readObject(provider, supportedObject, applyPermissionFilter( this, supportedObject, createJsonFilterDataPk(pk)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			return null;			
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());	
			return null;
		}
	}
	
	@Override
	public String getSchema(SupportedObject supportedObject) {
		return super.getSchema(this.provider, supportedObject);
	}	
	
	@Override
	public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		try {
			String jsonFilterData = applyPermissionFilter( this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
			
			if(SUPPORTED_OBJECTS_HYPERVISOR_VM_CHECK_RG.contains(supportedObject.getName())) {
				Optional<Set<String>> rgTypesOpt = resourceGroupChecker.getRgTypesInfo();
				if( rgTypesOpt.isPresent() ) {
					Set<String> rgTypes = rgTypesOpt.get();
					if( ! rgTypes.isEmpty() ) {
						if(rgTypes.size() > 1) {
					        logger.error("getAggregation: multiple resource group selections");
						} else {
					        String updatePermissionFilterData = null;
						    switch( rgTypes.stream().findFirst().get()) {
						    	case "host":
						    		updatePermissionFilterData = jsonFilterData.replaceAll("rbacPathId", "rbacPathIdVmHost");
							    	return super.getAggregation(provider, supportedObject, request, updatePermissionFilterData);
						    	case "tag":
						    	case "tagcategory":
							    	updatePermissionFilterData = jsonFilterData.replaceAll("rbacPathId", "alternatePaths.rbacPathId");
							    	return super.getAggregation(provider, supportedObject, request, updatePermissionFilterData);	
						    }
						}
					}
				}
			}
			return super.getAggregation(provider, supportedObject, request, jsonFilterData);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());	
			// An empty result is not an error; return an empty array.
			return "[]";
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());	
			// Do not raise security exceptions to the client. The returned result set should be empty in this case.
			return "[]";
		}
	}

	@Override
	public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
			
			try {
				String jsonFilterData = applyPermissionFilter( this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
				String fieldName = JSONObject.fromObject(request).getString("propertyName");
				return super.getDistinct(provider, supportedObject, fieldName, jsonFilterData);
			} catch (XSBEmptyResultException e) {
				logger.warn(e.getMessage());	
				// An empty result is not an error; return an empty list.
				return new ArrayList<String>();
			} catch (XSBAuthorizationException e) {
				logger.warn(e.getMessage());	
				// Do not raise security exceptions to the client. The returned result set should be empty in this case.
				return new ArrayList<String>();
			} catch (JSONException e) {
				throw new XSBInvalidPropertyException("Invalid propertyName specified.", e);
			}		
	}	
	

	/**
	 * Returns an empty list for an object type absent from the supported-object map or an object
	 * the caller cannot read. Otherwise it asks the provider for the object's recovery points in
	 * the vspherevmview namespace.
	 */
	public List<CatalogAssociation> listRecoveryPoints (SupportedObject supportedObject, String pk) {
		final String objectType = supportedObject.getName();
		final String namespace = "vspherevmview";
		DTOBase parentDto = super.getSupportedObjectMap().get(objectType);
		
		if(null == parentDto) {
			return new ArrayList<CatalogAssociation>();
		}		

		// The object must be visible to the caller through readObjectPk, otherwise no recovery
		// points are returned.
		if(null == readObjectPk(supportedObject, pk)) {
			return new ArrayList<CatalogAssociation>();
		}

		return this.provider.getRecoveryPoints(parentDto, pk, null, 0, Integer.MAX_VALUE, namespace );
	}	
		
	/**
	 * Order matters: createSupportObjectMap reads the provider's object list, so the provider must
	 * be connected first.
	 */
	public void init() {
		initProvider();
		createSupportObjectMap();
	}
	
	public void initProvider() {
		catalog = catalogFactory.getCatalog("recovery", null);
		// The cast fails with ClassCastException if connect returns any other provider type.
		provider = (RecoveryVmwareCatalogProvider) catalog.connect(null);

	}
	
	/**
	 * Requires init to have run, since catalog and provider are set only there.
	 */
	public void destroy() {
		catalog.disconnect(this.provider);
	}

	public String getMessage(String value) {
		return Messages.getMessage(value, locale, messages);
	}
	
	@Override
	public String getName() {
		return Messages.RECOVERY_CATALOG.getId();
	}

	@Override
	public void createCatalogObject(SupportedObject supportedObject, Object jsonArray) {
		throw new XSBNotSupportedException();
	}

	@Override
	public void deleteSupportedObject(SupportedObject supportedObject) {
		throw new XSBNotSupportedException();

	}
	
	
	@Override
	public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
		try {
			super.deleteCatalogObject(this.provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(objectId)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}	
	
	@Override
	public void setSupportedObjectMap(Map<String, DTOBase> supportedObjectMap) {
		super.setSupportedObjectMap(supportedObjectMap);
	}	
	
	@Override
	public void createSupportedObject(SupportedObject object) {
		throw new XSBNotSupportedException();
	}	

	/**
	 * Returns an empty string when the provider has no stats, otherwise the stats bean serialized
	 * to JSON by json-lib.
	 */
	public String getStats() {
		CatalogStats stats = provider.getStats();
		if(null == stats) {
			return "";
		}
		return JSONObject.fromObject(stats).toString();
	}

	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
		return provider.listLicenseObjects();
	}
	
	/**
	 * Clearing first means a repeated init keeps no stale entries. Each name maps to its object
	 * class, and a later duplicate name overwrites an earlier one.
	 */
	private void createSupportObjectMap() {
		super.getSupportedObjectMap().clear();
		List<SupportedCatalogObject> list = this.provider.getSupportedCatalogObjects();
		for (SupportedCatalogObject supportedCatalogObject : list) {
			super.getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
		}
	}	
	
	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk){
		return readObjectVersionsByPk(supportedObject, objectPk, null);
	}
	
	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk, String sessionId){
		CatalogObject catalogObject = readObjectPk(supportedObject, objectPk);
		if(null == catalogObject) {
			throw new XSBNotFoundException();
		}
		return super.readObjectVersionsByPk(provider, supportedObject, objectPk, "_versions", "recovery", sessionId);
	}
	
	@Override
	public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject){
		return super.getPermissionsFilters(provider, securityHelper, supportedObject);
	}
	
	@Override
	public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {

		JSONObject jsonRequest = JSONObject.fromObject(request);
		String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
		if (jsonFilterData == null) {
			throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");
		}
		String exportPath;
		String exportName;
		String exportType;
		
		try {
			exportPath = jsonRequest.getString("path");
			exportName = jsonRequest.getString("name");
			exportType = jsonRequest.getString("type");
		}catch (JSONException e) {
			throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
		}
		
		super.exportData(provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData), exportName, exportPath, exportType);
	}	
	
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}


}
