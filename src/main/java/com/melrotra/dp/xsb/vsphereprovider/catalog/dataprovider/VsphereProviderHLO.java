/*
 * Exposes the "vmware" catalog through the generic catalog-provider interface. Each operation
 * first lazily connects a VmwareCatalogProvider obtained from the injected CatalogFactory. It then
 * delegates to the inherited BaseCatalogProvider helper with that provider, usually after passing
 * the caller's filter through applyPermissionFilter. Query methods turn expected failures such as
 * empty results into empty lists, "[]" or null, while update and delete report them as errors. The
 * connection and the supported-object map are shared state that initProvider builds once and
 * destroy releases.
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
import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.melrotra.dp.xsb.catalog.catalogprovider.vmware.VmwareCatalogProvider;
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

public class VsphereProviderHLO extends BaseCatalogProvider implements SupportedObjectProvider {
	private static final Logger logger = LoggerFactory.getLogger(VsphereProviderHLO.class);
	/**
	 * Passed as the catalog reference when reading object versions; initProvider looks the catalog
	 * up by the same literal value.
	 */
	public static final String CATALOG_REFERENCE_ID = "vmware";
	private CatalogFactory catalogFactory;

	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	/**
	 * Stays null until the first call to initProvider, and destroy resets it to null so that the
	 * next call reconnects.
	 */
	private VmwareCatalogProvider	provider;
	private Catalog catalog;
	private SecurityHelper	securityHelper;
	/**
	 * Captured once at construction and used by getMessage for every lookup.
	 */
	private Locale locale = XSBEnv.getLogLocale();
	private EnumMessageSource messages;
	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}
	
	/**
	 * Names listed here are hidden only from listSupportedObjects; createSupportObjectMap still
	 * registers them, so they remain reachable by name.
	 */
	private List<String> supportedObjectExclusions = new ArrayList<String>();
	
	public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
		this.supportedObjectExclusions = supportedObjectExclusionList;
	}

	@Override
	public void update(SupportedObject supportedObject, String id, Map<String, Object> newValues) {
		// An invalid filter is rethrown unchanged, but an empty result becomes
		// XSBResourceNotFound, so updating a missing or filtered-out id surfaces as a not-found
		// error.
		initProvider();
		try {
			super.update(provider,
					supportedObject,
					applyPermissionFilter(this, supportedObject, getJsonFilterData(id)),
					newValues);
			return;
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw e;
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}

	public List<SupportedObject> listSupportedObjects() {
        // The one-argument overload ignores the catalog name, so passing null lists the same
        // objects.
        return listSupportedObjects(null);
	}
    
    @Override
	public List<SupportedObject> listSupportedObjects(String catalogName) {
		initProvider();
		List<SupportedObject> retVal = new ArrayList<SupportedObject>();
		List<SupportedCatalogObject>objectList = provider.getSupportedCatalogObjects();
	    for(SupportedCatalogObject supportedCatalogObject : objectList) {
	    	// Matching is by exact name; any provider object whose name appears in the exclusion
	    	// list is left out of the result.
	    	if(this.supportedObjectExclusions.contains(supportedCatalogObject.getName()) == false)
	    		retVal.add(new SupportedObject(supportedCatalogObject.getName()));		    
	    }
	    // Sorts by SupportedObject's natural ordering, so the returned order does not depend on
	    // the order the provider reports.
	    Collections.sort(retVal);
		return retVal;
	}
	
	@Override
	public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
		initProvider();
		// Unlike listObjects, this method catches nothing, so empty-result or authorization
		// exceptions from the base helper reach the caller.
		return super.getTotalRecords(provider, supportedObject, applyPermissionFilter(this, supportedObject, params));
	}

	@Override
	public List<CatalogObject> listObjects(SupportedObject supportedObject, 
            Map<String, Object> params, 
            int dataCount, 
            int skipCount) {
		initProvider();
		// This overload pages by an offset (skipCount). The one below pages by a seed string;
		// otherwise the two behave identically.
		try {
			return super.listObjects(provider, supportedObject,
	        		applyPermissionFilter(this, supportedObject, params),
	        		dataCount, skipCount);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
	    	// Empty and unauthorized results both return a new empty list, so callers cannot tell
	    	// the two cases apart.
	    	return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	@Override
	public List<CatalogObject> listObjects(SupportedObject supportedObject, 
            Map<String, Object> params, 
            int dataCount, 
            String pageSeed) {
		initProvider();
		try {
			return super.listObjects(provider, supportedObject,
	        		applyPermissionFilter(this, supportedObject, params),
	        		dataCount, pageSeed);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
	    	return new ArrayList<CatalogObject>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	@Override
	public CatalogObject readObject(SupportedObject supportedObject, String id) {
		initProvider();
		try {
			// Returns null when the id yields an invalid filter or matches nothing visible to the
			// caller, so every caller must check for null.
			return super.readObject(provider, supportedObject,
					applyPermissionFilter(this, supportedObject, getJsonFilterData(id)));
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
		initProvider();
		return super.getSchema(provider, supportedObject);
	}

	@Override
	public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		initProvider();
		try {
			// Permission filtering is applied to the request's own filter before aggregation. An
			// empty or unauthorized result gives the JSON empty-array text "[]" instead of an
			// error.
			String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
	        return super.getAggregation(provider, supportedObject, request, jsonFilterData);
	    } catch (XSBEmptyResultException e) {
	    	logger.warn(e.getMessage());
	    	return "[]";
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return "[]";
		}
	}

	@Override
	public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		initProvider();
		try {
			String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
            // The request must be a JSON object with a string "propertyName". A missing or
            // non-string value raises JSONException, which is reported as
            // XSBInvalidPropertyException.
            String fieldName = JSONObject.fromObject(request).getString("propertyName");
	        return super.getDistinct(provider, supportedObject, fieldName, jsonFilterData);
	    } catch (XSBEmptyResultException e) {
	    	logger.warn(e.getMessage());
	    	return new ArrayList<String>();
		} catch (XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<String>();
		} catch (JSONException e) {
			throw new XSBInvalidPropertyException("Invalid propertyName specified.", e);
		}
	}

	/**
	 * Intentionally empty: the connection is deferred until the first operation calls
	 * initProvider.
	 */
	@Override
	public void init() {

	}
	
	/**
	 * Synchronized so that concurrent first calls connect only once. After that, the null check
	 * makes the method a cheap no-op.
	 */
	private synchronized void initProvider(){
		if(provider == null){
			catalog = catalogFactory.getCatalog("vmware", null);
			provider = (VmwareCatalogProvider)catalog.connect(null);
			// The supported-object map is built only after connecting, because the names and
			// classes come from the live provider.
			createSupportObjectMap();
		}
	}

	@Override
	public void destroy() {
		if(provider != null){
			// Disconnecting and then nulling the field makes the next initProvider open a fresh
			// connection and rebuild the map.
			catalog.disconnect(provider);
			provider = null;
		}
	}

	@Override
	public String getMessage(String value) {
		return Messages.getMessage(value, locale, messages);
	}

	@Override
	public String getName() {
		return Messages.VMWARE_CATALOG.getId();
	}

	@Override
	public void createCatalogObject(SupportedObject supportedObject,
			Object jsonArray) {
		// The vmware catalog is read-only for creation: this method and the other create and
		// delete-supported-object methods always throw XSBNotSupportedException.
		throw new XSBNotSupportedException();
	}

	@Override
	public void deleteSupportedObject(SupportedObject supportedObject) {
		throw new XSBNotSupportedException();
	}
	
	@Override
	public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
		initProvider();
		try {
			// Both an invalid filter and an empty result become XSBResourceNotFound here, whereas
			// update rethrows the invalid-filter exception as is.
			super.deleteCatalogObject(provider,
					supportedObject,
					applyPermissionFilter(this, supportedObject, getJsonFilterData(objectId)));
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}

	@Override
	public void createSupportedObject(SupportedObject object) {
		throw new XSBNotSupportedException();
	}

	@Override
	public String getStats() {
		initProvider();
		CatalogStats stats = provider.getStats();
		// Returns an empty string rather than "{}" when the provider has no stats. Otherwise the
		// stats bean is serialized with json-lib.
		if (null == stats) {
			return "";
		} 
		return JSONObject.fromObject(stats).toString();
	}
	
	private void createSupportObjectMap() {
		// Clearing first drops entries left from an earlier connection, so the map reflects only
		// the current provider, keyed by object name with its object class as value.
		getSupportedObjectMap().clear();
		List<SupportedCatalogObject> applicationList = provider.getSupportedCatalogObjects();
		for (SupportedCatalogObject supportedCatalogObject : applicationList) {
			getSupportedObjectMap().put(
					supportedCatalogObject.getName(), 
					supportedCatalogObject.getObjectClass());
		}
	}
	
	@Override
	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
		initProvider();
		return provider.listLicenseObjects();
	}

	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk) {
		return readObjectVersionsByPk(supportedObject, objectPk, null);
	}

	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk,
			String sessionId) {
		// Existence is checked through readObjectPk, which applies the permission filter. An
		// object that is missing or not visible to the caller therefore raises
		// XSBNotFoundException before any versions are read.
		CatalogObject catalogObject = readObjectPk(supportedObject, objectPk);
		if (null == catalogObject) {
			throw new XSBNotFoundException();
		}
		initProvider();
		// "_versions" names the child collection to read, in the same way "_associations" and
		// "_filelink" do for getChildren below.
		return super.readObjectVersionsByPk(provider, supportedObject, objectPk, "_versions", CATALOG_REFERENCE_ID, sessionId);
	}

	public List<CatalogAssociation> readObjectAssociations(CatalogObject catalogObject) {
		initProvider();
		// Reads every child from offset 0 up to Integer.MAX_VALUE with no permission filter. The
		// wrapped object must be a DTOBase, or the cast throws ClassCastException.
		return provider.getChildren((DTOBase)catalogObject.getObject(), catalogObject.getPrimaryKey(), createJsonSortDataPk(), 0, Integer.MAX_VALUE, "_associations");
	}

	public List<CatalogAssociation> readObjectFileLink(CatalogObject catalogObject) {
		initProvider();
		return provider.getChildren((DTOBase)catalogObject.getObject(), catalogObject.getPrimaryKey(), createJsonSortDataPk(), 0, Integer.MAX_VALUE, "_filelink");
	}

	@Override
	public CatalogObject readObjectPk(SupportedObject supportedObject, String pk) {	
		// Logged at info level on every call, including the calls that readObjectVersionsByPk
		// makes.
		logger.info(String.format("readObjectPk (supportedObject = %s, pk = %s)", supportedObject.getName(), pk));
		initProvider();
		try {
			return super.readObject(provider, supportedObject,
	        		applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(pk)));			
		} catch (XSBInvalidFilterException e) {
			logger.warn(e.getMessage());
			return null;
		} catch (XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return null;
		}
	}
	
	@Override
	public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
		initProvider();
        // Relies on securityHelper having been injected through setSecurityHelper; the field is
        // never set anywhere else in this class.
        return super.getPermissionsFilters(provider, securityHelper, supportedObject);
	}
	
    @Override
	public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
    	
    	JSONObject jsonRequest = JSONObject.fromObject(request);
    	
		String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
		// A request without a usable filter is rejected before any other property is read.
		if (jsonFilterData == null) {
    		throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");
    	}

		String exportPath;
		String exportName;
		String exportType;
		
		// All three of path, name and type are required strings; any missing one produces a single
		// combined error.
		try {
			exportPath = jsonRequest.getString("path");
			exportName = jsonRequest.getString("name");
			exportType = jsonRequest.getString("type");
		} catch (JSONException e) {
    		throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
		}
		
		// The connection is opened only after the request has been validated, so malformed export
		// requests never trigger a connect.
		initProvider();
		super.exportData(provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData), exportName, exportPath, exportType);
	}
	
	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

}
