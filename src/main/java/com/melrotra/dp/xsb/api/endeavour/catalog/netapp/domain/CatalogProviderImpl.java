/*
 * Connects to the netapp catalog once in init and answers every catalog call by handing that
 * connected provider to the matching BaseCatalogProvider method. The three setters must run before
 * init, init before any query, and destroy last, because the query methods use the provider that
 * init sets. Each filter built from an id, key or request is narrowed by the caller's permissions
 * before it reaches the catalog. Failures are mapped by kind: list and aggregate reads fall back
 * to empty results, single reads return null, and updates and deletes throw XSBResourceNotFound.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.netapp.domain;

import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;
import com.melrotra.dp.xsb.api.endeavour.catalog.netapp.messages.Messages;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalog provider for the "netapp" catalog: the storage objects that the NetApp inventory stores.
 * Every object query passes through applyPermissionFilter, so results are limited to what the
 * caller may see.
 */
public class CatalogProviderImpl extends BaseCatalogProvider implements SupportedObjectProvider {
	private static final Logger logger = LoggerFactory.getLogger(CatalogProviderImpl.class);
	private CatalogFactory catalogFactory;
	/**
	 * Null until init connects; every method that queries the catalog dereferences it.
	 */
	private NetappCatalogProvider provider;
	/**
	 * Kept from init so that destroy disconnects the provider from the same catalog that connected
	 * it.
	 */
	private Catalog catalog;
	private SecurityHelper securityHelper;
	/**
	 * Used only by getMessage.
	 */
	private EnumMessageSource messages;

	public void setMessages(EnumMessageSource messages) {
		this.messages = messages;
	}

	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

	/**
	 * The provider must be connected before the map is built, because the map is read from it.
	 */
	public void init() {
		// Looked up by the same netapp catalog id that getName returns.
		catalog = catalogFactory.getCatalog(Messages.NETAPP_CATALOG.getId(), null);
		provider = (NetappCatalogProvider) catalog.connect(null);
		// Clearing first means a repeated init keeps only the names the provider reports at that
		// time.
		getSupportedObjectMap().clear();
		for (SupportedCatalogObject supportedCatalogObject : provider.getSupportedCatalogObjects()) {
			getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
		}
	}

	public void destroy() {
		// Uses the fields that init set, so it relies on init having run.
		catalog.disconnect(provider);
	}

	/** The text of a supported object name in the log locale; a name without one comes back as it is. */
	public String getMessage(String value) {
		return Messages.getMessage(value, XSBEnv.getLogLocale(), messages);
	}

	@Override
	public String getName() {
		return Messages.NETAPP_CATALOG.getId();
	}

	@Override
	public List<SupportedObject> listSupportedObjects(String catalogName) {
		List<SupportedObject> retVal = new ArrayList<SupportedObject>();
		// The list is rebuilt from the provider on each call rather than read from the map that
		// init filled.
		for (SupportedCatalogObject supportedCatalogObject : provider.getSupportedCatalogObjects()) {
			retVal.add(new SupportedObject(supportedCatalogObject.getName()));
		}
		// Sorted by SupportedObject's natural order, so the listing order does not depend on the
		// order the provider reports.
		Collections.sort(retVal);
		return retVal;
	}

	@Override
	public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
		// Counts through the same permission filter as listObjects, so totals match the pages a
		// caller can actually list.
		return super.getTotalRecords(provider, supportedObject, applyPermissionFilter(this, supportedObject, params));
	}

	@Override
	public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount) {
		try {
			// Offset paging: skipCount rows are skipped and up to dataCount rows are returned.
			return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, skipCount);
		} catch (XSBEmptyResultException | XSBAuthorizationException e) {
			// Neither an empty permission filter nor a security refusal reaches the client: the list is empty.
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	@Override
	public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, String pageSeed) {
		try {
			// Seed paging: the page starts from pageSeed instead of an offset.
			return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, pageSeed);
		} catch (XSBEmptyResultException | XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<CatalogObject>();
		}
	}

	@Override
	public CatalogObject readObject(SupportedObject supportedObject, String id) {
		try {
			// The id becomes a filter through getJsonFilterData. A malformed id or a filter that
			// matches nothing gives null, which the controller turns into XSBResourceNotFound.
			// XSBAuthorizationException is not caught here and passes to the caller.
			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)));
		} catch (XSBInvalidFilterException | XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return null;
		}
	}

	@Override
	public CatalogObject readObjectPk(SupportedObject supportedObject, String pk) {
		try {
			// Same as readObject, but the filter is built from the primary key by
			// createJsonFilterDataPk.
			return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(pk)));
		} catch (XSBInvalidFilterException | XSBEmptyResultException e) {
			logger.warn(e.getMessage());
			return null;
		}
	}

	/** The objects that the catalog associates with this one, each a link of the resource. */
	public List<CatalogAssociation> readObjectAssociations(CatalogObject catalogObject) {
		// The range from 0 to Integer.MAX_VALUE returns every child in one call, sorted by primary
		// key. The wrapped object must be a DTOBase for the cast to succeed. No permission filter
		// is applied here, so callers pass an object that was already read through one.
		return provider.getChildren((DTOBase) catalogObject.getObject(), catalogObject.getPrimaryKey(), createJsonSortDataPk(),
				0, Integer.MAX_VALUE, DTOCatalogProvider.ASSOCIATIONS_NAMESPACE);
	}

	/** The file links of a NetApp file (its other copies). */
	public List<CatalogAssociation> readObjectFileLink(CatalogObject catalogObject) {
		// Only the namespace differs from readObjectAssociations, so the same range and sort
		// apply.
		return provider.getChildren((DTOBase) catalogObject.getObject(), catalogObject.getPrimaryKey(), createJsonSortDataPk(),
				0, Integer.MAX_VALUE, DTOCatalogProvider.FILELINK_NAMESPACE);
	}

	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk) {
		// Passes a null session id to the overload below.
		return readObjectVersionsByPk(supportedObject, objectPk, null);
	}

	@Override
	public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk, String sessionId) {
		// Reading the object first applies the permission filter: no versions of an object the caller cannot see.
		if (null == readObjectPk(supportedObject, objectPk)) {
			// This path throws XSBNotFoundException, whereas update and delete throw
			// XSBResourceNotFound.
			throw new XSBNotFoundException();
		}
		return super.readObjectVersionsByPk(provider, supportedObject, objectPk, DTOCatalogProvider.VERSIONS_NAMESPACE,
				Messages.NETAPP_CATALOG.getId(), sessionId);
	}

	@Override
	public void update(SupportedObject supportedObject, String id, Map<String, Object> newValues) {
		try {
			// A filter that matches nothing becomes XSBResourceNotFound. Unlike delete,
			// XSBInvalidFilterException is not caught here and passes to the caller.
			super.update(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)), newValues);
		} catch (XSBEmptyResultException e) {
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}

	@Override
	public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
		try {
			// Both a malformed id and an empty match are reported as not found.
			super.deleteCatalogObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(objectId)));
		} catch (XSBInvalidFilterException | XSBEmptyResultException e) {
			throw new XSBResourceNotFound(e.getMessage(), e);
		}
	}

	@Override
	public String getSchema(SupportedObject supportedObject) {
		// No permission filter is applied, so the schema is the same for every caller.
		return super.getSchema(provider, supportedObject);
	}

	@Override
	public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		try {
			// The filter comes from the query parameters or the request body.
			return super.getAggregation(provider, supportedObject, request,
					applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request)));
		} catch (XSBEmptyResultException | XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			// "[]" is an empty JSON array, so an empty result still parses as an array.
			return "[]";
		}
	}

	@Override
	public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		try {
			String jsonFilterData = applyPermissionFilter(this, supportedObject, getJsonFilterDataFromParamOrRequest(queryParams, request));
			// The request must be a JSON object with a propertyName string. A request without one
			// raises JSONException, which is reported as an invalid property.
			return super.getDistinct(provider, supportedObject, JSONObject.fromObject(request).getString("propertyName"), jsonFilterData);
		} catch (XSBEmptyResultException | XSBAuthorizationException e) {
			logger.warn(e.getMessage());
			return new ArrayList<String>();
		} catch (JSONException e) {
			throw new XSBInvalidPropertyException("Invalid propertyName specified.", e);
		}
	}

	@Override
	public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
		String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
		// A missing filter is rejected before the request body is parsed.
		if (jsonFilterData == null) {
			throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");
		}
		// Parsed outside the try, so a JSONException raised here is not converted. Only a missing
		// name, path or type becomes XSBInvalidPropertyException.
		JSONObject jsonRequest = JSONObject.fromObject(request);
		try {
			super.exportData(provider, supportedObject, applyPermissionFilter(this, supportedObject, jsonFilterData),
					jsonRequest.getString("name"), jsonRequest.getString("path"), jsonRequest.getString("type"));
		} catch (JSONException e) {
			throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
		}
	}

	@Override
	public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
		// The filters depend on the current caller as securityHelper reports it, so they can
		// differ between requests for the same object type.
		return super.getPermissionsFilters(provider, securityHelper, supportedObject);
	}

	@Override
	public String getStats() {
		CatalogStats stats = provider.getStats();
		// No stats give an empty string rather than an empty JSON object.
		return null == stats ? "" : JSONObject.fromObject(stats).toString();
	}

	@Override
	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
		return provider.listLicenseObjects();
	}

	/** The objects are the inventory's: none are created, and the supported objects are fixed. */
	@Override
	public void createCatalogObject(SupportedObject supportedObject, Object jsonArray) {
		throw new XSBNotSupportedException();
	}

	@Override
	public void createSupportedObject(SupportedObject object) {
		throw new XSBNotSupportedException();
	}

	@Override
	public void deleteSupportedObject(SupportedObject supportedObject) {
		throw new XSBNotSupportedException();
	}
}
