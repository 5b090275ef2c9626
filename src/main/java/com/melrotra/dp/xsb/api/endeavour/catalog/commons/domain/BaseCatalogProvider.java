/*
 * Provides shared helpers for catalog providers. It builds and reads the JSON filter, field and
 * sort strings carried in query parameter maps, and it wraps user filters with per-session
 * permission filters. It forwards queries, counts, schema reads, updates, deletes and exports to a
 * DTOCatalogProvider, using the DTO registered in the supported-object map for each object name,
 * and returns results as CatalogObject wrappers. Permission filters are cached by session,
 * provider class and object name in the RBAC id cache, and a cached filter is reused only while
 * the session's pool permissions equal the last set recorded in poolPermissions.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain;

import com.melrotra.dp.xsb.api.commons.filter.JsonFilterSet;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.commons.XSBInvalidFilterException;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseCatalogProvider {
	private static final Logger logger = LoggerFactory.getLogger(BaseCatalogProvider.class);
	protected final static String DEFAULT_COPY_TYPE = "baseandversion";
	/**
	 * Schema strings by supported-object name, filled by getSchema; a missing schema is stored as
	 * "[]", so no null ever reaches the Hashtable.
	 */
	private Map<String, String> schemaCache = new Hashtable<String, String>();
	private Map<String, DTOBase> supportedObjectMap = new HashMap<String, DTOBase>();
	/**
	 * Permission filter strings keyed "sessionId:providerSimpleName:objectName";
	 * getPermissionsFilters writes them and getFilterFromCache reads or clears them, both under
	 * this object's lock.
	 */
	private Map<String, String> rbacIdCache = new HashMap<String, String>();
	/**
	 * Pool permissions of the session that last missed the filter cache; a cached filter is reused
	 * only while the current session's permissions equal these.
	 */
	private Map<String, Set<String>> poolPermissions = new HashMap<String, Set<String>>();

	public final static Set<String> SUPPORTED_OBJECTS_HYPERVISOR_CHECK_RG = new HashSet<String>(Arrays.asList(new String[]{"vm", "hypervisorvm", "folder", "datacenter", "volume"}));
	public final static Set<String> SUPPORTED_OBJECTS_HYPERVISOR_VM_CHECK_RG = new HashSet<String>(Arrays.asList(new String[]{"vm", "hypervisorvm"}));
	public final static String RBACPATH_ID_PROPERTY = "rbacPathId";
	public final static String RBACPATH_ID_HYPERVISOR_HOST_PROPERTY = "rbacPathIdVmHost";
	public final static String RBACPATH_ID_HYPERVSISOR_TAG_PROPERTY = "alternatePaths.rbacPathId";

	public Map<String, String> getSchemaCache() {
		return schemaCache;
	}

	public Map<String, DTOBase> getSupportedObjectMap() {
		return supportedObjectMap;
	}

	public void setSupportedObjectMap(Map<String, DTOBase> supportedObjectMap) {
		this.supportedObjectMap = supportedObjectMap;
	}

	public Map<String, String> getRbacIdCache() {
		return rbacIdCache;
	}

	public Map<String, Set<String>> getPoolPermissions() {
		return poolPermissions;
	}

	protected static String getJsonFilterData(Map<String, Object> queryParams) {
		return (String) queryParams.get("filter");
	}

	protected static String getJsonFieldData(Map<String, Object> queryParams) {
		return (String) queryParams.get("fields");
	}

	protected static boolean isValidString(String string) {
		if(string != null && !string.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a one-condition filter array that matches _id exactly; for id "a1" the single element
	 * has property "_id", value "a1" and the op text of FilterOperator.EQUAL.
	 */
	protected static String getJsonFilterData(String objectId) {
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("property", "_id");
		jsonParam.put("op", FilterOperator.EQUAL.toString());
		jsonParam.put("value", objectId);

		JSONArray jsonFilterData = new JSONArray();
		jsonFilterData.add(jsonParam);

		return jsonFilterData.toString();
	}

	/**
	 * A non-empty filter query parameter wins; otherwise the filter comes from the request body,
	 * which yields null when the body has no filter key.
	 */
	protected static String getJsonFilterDataFromParamOrRequest(Map<String, Object> queryParams, String request) {
		String jsonFilterData;
		String jsonFilterDataParams = getJsonFilterData(queryParams);
		jsonFilterData = isValidString(jsonFilterDataParams)? jsonFilterDataParams : getJsonFilterDataFromRequest(request);
		return jsonFilterData;
	}

	protected static String getJsonFilterDataFromRequest(String request) {
		// The request text must parse to a JSON object, since the result is cast to JSONObject.
		JSONObject jsonRequest = (JSONObject) JSONSerializer.toJSON(request);
		if (jsonRequest.containsKey("filter"))
			return jsonRequest.getString("filter");
		else
			return null;
	}

	protected String getJsonSortData(Map<String, Object> queryParams) {
		return (String) queryParams.get("sort");
	}

	protected JSONObject createJsonFilterParam(String key, FilterOperator op, Object value) {
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("property", key);
		jsonParam.put("op", op.toString());
		jsonParam.put("value", value);

		return jsonParam;
	}

	protected JSONArray createJsonFilterData(JSONObject... filters) {
		JSONArray retVal = new JSONArray();
    	retVal.addAll(Arrays.asList(filters));
    	return retVal;
	}

	/**
	 * Returns the copytype parameter, or "baseandversion" when it is absent, and removes the key
	 * from the caller's map, so later reads of params no longer see it.
	 */
	protected String getCopyType(Map<String, Object> params) {
		String retVal = DEFAULT_COPY_TYPE;
		if (params.containsKey("copytype")) {
			retVal= (String) params.get("copytype");
			params.remove("copytype");
		}
		return retVal;
	}

	/**
	 * Builds one set from both filter arrays; an invalid-filter failure is rethrown as an
	 * empty-result exception, so callers see an invalid combination as no matches.
	 */
	protected JsonFilterSet mergeJsonFilterWithOp(JsonFilterWithOp[] jsonFilterData1, JsonFilterWithOp[] jsonFilterData2) {
		try {
			JsonFilterSet filterSet = new JsonFilterSet(jsonFilterData1);
			filterSet.addAll(Arrays.asList(jsonFilterData2));
			return filterSet;
		}catch(XSBInvalidFilterException e) {
			throw new XSBEmptyResultException(e.getMessage(), e);
		}
		
	}

	/**
	 * This is the main method to add permission criteria to the query.
	 */
	protected String applyPermissionFilter(SupportedObjectProvider provider, SupportedObject supportedObject, String jsonFilterData) {
		JsonFilterWithOp[] permissionFilters = provider.getPermissionsFilters(supportedObject);
		if (permissionFilters == null) // no security filter
		{
			return jsonFilterData;
		}
		else if (permissionFilters.length == 0) // empty security filter
		{
			throw new XSBEmptyResultException("Permission filter will result in empty set.");
		}
		else if (jsonFilterData == null) // permissions filter without user filter
		{
			return JsonFilterWithOp.toString(permissionFilters);
		}
		else // merge the filters
		{
			// The user filter string is deserialized first so both sides merge as JsonFilterWithOp
			// arrays, and the merged set is serialized back to a string.
			JsonFilterSet retVal = mergeJsonFilterWithOp(JsonFilterWithOp.deSerialize(jsonFilterData), permissionFilters);
			return retVal.toString();
		}
	}

	/**
	 * Returns a copy of params whose filter entry holds the user filter merged with the permission
	 * filter, leaving params unchanged. For hypervisor object types with an rbacIdType parameter,
	 * the permission property name is rewritten so the filter targets a different path property.
	 */
	protected Map<String, Object> applyPermissionFilter(SupportedObjectProvider provider, SupportedObject supportedObject, Map<String, Object> params) {
		Map<String, Object> retVal = new HashMap<String, Object>(params);
		String filterData = getJsonFilterData(params);
		String permissionFilterData = applyPermissionFilter(provider, supportedObject, filterData);

		//below is a check to see if the requested supported object is a hypervisor resource AND
		//a filter by parent resource type is wanted.
		if(SUPPORTED_OBJECTS_HYPERVISOR_CHECK_RG.contains(supportedObject.getName()) && params.containsKey("rbacIdType")) {
			String rgType = (String) params.get("rbacIdType");
			if(rgType != null && permissionFilterData != null) {
				String updatePermissionFilterData = null;
				switch (supportedObject.getName()) {
					case "vm": 				//fall through
					case "hypervisorvm": 	//fall through
						switch (rgType) {
							case "host":
								// replaceAll rewrites every occurrence of rbacPathId in the
								// serialized filter, so "property":"rbacPathId" becomes
								// "property":"rbacPathIdVmHost"; the pattern contains no regex
								// special characters.
								updatePermissionFilterData = permissionFilterData.replaceAll(RBACPATH_ID_PROPERTY, RBACPATH_ID_HYPERVISOR_HOST_PROPERTY);
								retVal.put("filter", updatePermissionFilterData);
								return retVal;
							case "tag":			//fall through
							case "tagcategory":
								updatePermissionFilterData = permissionFilterData.replaceAll(RBACPATH_ID_PROPERTY, RBACPATH_ID_HYPERVSISOR_TAG_PROPERTY);
								retVal.put("filter", updatePermissionFilterData);
								return retVal;
						}
					// A vm or hypervisorvm whose rbacIdType is not host, tag or tagcategory falls
					// through to here. This inner switch handles only the tag types, and anything
					// else reaches default, which stores the filter unchanged.
					case "datacenter": 		//fall through
					case "folder":			//fall through
					case "volume":			//fall through
						switch (rgType) {
							case "tag":			//fall through
							case "tagcategory":
								updatePermissionFilterData = permissionFilterData.replaceAll(RBACPATH_ID_PROPERTY, RBACPATH_ID_HYPERVSISOR_TAG_PROPERTY);
								retVal.put("filter", updatePermissionFilterData);
								return retVal;
						}
					default:
						retVal.put("filter", permissionFilterData);
						return retVal;
				}
			}
		}

		// Reached when the object is not a hypervisor type, rbacIdType is absent or null, or the
		// permission filter is null; a null filter is stored as null.
		retVal.put("filter", permissionFilterData);
		return retVal;
	}

	protected List<CatalogObject> createCatalogObjectList(List<Object> objectList, SupportedObject supportedObject) {
		List<CatalogObject> retVal = new ArrayList<CatalogObject>();
		for (Object obj : objectList) {
			// Each element must be a DTOProviderBase, or the cast throws ClassCastException.
			CatalogObject catalogObject = new CatalogObject((DTOProviderBase) obj, supportedObject);
			retVal.add(catalogObject);
		}
		return retVal;
	}

	protected String createJsonFilterDataPk(String objectId) {
		return createJsonFilterDataKey(objectId, "pk");
	}

	/**
	 * Matches customKey equal to objectId and sessionId below the current time in milliseconds, so
	 * only entries with an earlier sessionId qualify.
	 */
	protected String createJsonFilterDataKey(String objectId, String customKey) {
		JSONObject jsonPkParam = createJsonFilterParam(customKey, FilterOperator.EQUAL, objectId);
		JSONObject jsonSessionIdParam = createJsonFilterParam("sessionId", FilterOperator.LESS_THAN, System.currentTimeMillis());

		JSONArray jsonFilterData = createJsonFilterData(jsonPkParam, jsonSessionIdParam);
		return jsonFilterData.toString();
	}

	/**
	 * Sorts by sessionId descending, which puts the newest entries first.
	 */
	protected String createJsonSortDataPk() {
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("property", "sessionId");
		jsonParam.put("direction", "DESC");

		JSONArray jsonSortData = new JSONArray();
		jsonSortData.add(jsonParam);

		return jsonSortData.toString();
	}

	/**
	 * Counts with the filter parameter as given, without the URL decoding that listObjects
	 * applies.
	 */
	protected Long getTotalRecords(DTOCatalogProvider provider, SupportedObject supportedObject, Map<String, Object> params) {
		String jsonFilterData = getJsonFilterData(params);
		String supportedObjectName = supportedObject.getName();
		return provider.getTotalRecords(getSupportedObjectClass(supportedObjectName), jsonFilterData, null);
	}

	protected List<BaseCatalogAssociation> readObjectVersionsByPk(DTOCatalogProvider provider, SupportedObject supportedObject,
                                                                  String objectPk, String namespace, String catalogName, String sessionId) {
		List<BaseCatalogAssociation> retVal = new ArrayList<BaseCatalogAssociation>();
		//TODO: we should use skip and limit?
		List<CatalogAssociation> catalogAssociations = provider.getChildren(getSupportedObjectClass(supportedObject.getName()), objectPk, createJsonSortDataPk(), 0, Integer.MAX_VALUE, namespace, sessionId);
		for (CatalogAssociation catAssoc : catalogAssociations) {
			BaseCatalogAssociation assoc = new BaseCatalogAssociation();
			assoc.setCatalogAssociation(catAssoc);
			assoc.setCatalogName(catalogName);
			retVal.add(assoc);
		}
		return retVal;
	}

	protected String getSchema(DTOCatalogProvider provider, SupportedObject supportedObject) {
		String supportedObjectName = supportedObject.getName();
		// A cache hit returns without contacting the provider; this class never removes entries.
		if (getSchemaCache().containsKey(supportedObjectName)) {
			return getSchemaCache().get(supportedObjectName);
		}

		String retVal = provider.getSchema(getSupportedObjectClass(supportedObjectName));
		if (null == retVal) {
			retVal = "[]";
		}

		getSchemaCache().put(supportedObjectName, retVal);
		return retVal;
	}

	/**
	 * Always throws XSBNotSupportedException in this class.
	 */
	public void updateSchema(SupportedObject supportedObject, Map<String, Object> valuesToSet) {
		throw new XSBNotSupportedException();
	}

	protected String getAggregation(DTOCatalogProvider provider, SupportedObject supportedObject, String request, String jsonFilterData) {
		return provider.getAggregation(getSupportedObjectClass(supportedObject.getName()), request, jsonFilterData);
	}

	protected List<String> getDistinct(DTOCatalogProvider provider, SupportedObject supportedObject, String fieldName, String jsonFilterData) {
		return provider.getDistinct(getSupportedObjectClass(supportedObject.getName()), fieldName, jsonFilterData);
	}

	protected void exportData(DTOCatalogProvider provider, SupportedObject supportedObject, String jsonFilterData, String name, String path, String type) {
		provider.exportData(getSupportedObjectClass(supportedObject.getName()), jsonFilterData, path, name, type);
	}

	protected List<CatalogObject> listObjects(DTOCatalogProvider provider, SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount) {
		String jsonFilterData = getJsonFilterData(params);

		try {
			// A present filter is URL-decoded as UTF-8, so "%5B%5D" becomes "[]" and "+" becomes a
			// space; if decoding throws, the stack trace is printed and the raw filter is kept.
			jsonFilterData = Optional.ofNullable(jsonFilterData).isPresent() ? URLDecoder.decode(jsonFilterData, StandardCharsets.UTF_8.toString()) : jsonFilterData;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String jsonFieldData = getJsonFieldData(params);
		String jsonSortData = getJsonSortData(params);
		// getCopyType also removes copytype from the caller's map.
		String copyType = getCopyType(params);
		// The DTO is looked up by the name as given, while getSupportedObjectClass lowercases it;
		// the two lookups agree only when names are passed in the case they were registered in.
		List<Object> objectList = provider.query(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, jsonFieldData, jsonSortData, skipCount, dataCount, copyType);
		return createCatalogObjectList(objectList, supportedObject);
	}

	/**
	 * Seed-based paging variant: it takes no skip count and no field selection, and it passes the
	 * filter on without URL decoding.
	 */
	protected List<CatalogObject> listObjects(DTOCatalogProvider provider, SupportedObject supportedObject, Map<String,Object> params,int dataCount,String pageSeed) {
		String jsonFilterData = getJsonFilterData(params);
		String jsonSortData = getJsonSortData(params);
		String copyType = getCopyType(params);

		List<Object> objectList = provider.queryWithSeed(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, jsonSortData, dataCount, copyType,pageSeed);
		return createCatalogObjectList(objectList, supportedObject);
	}

	/**
	 * Lowercases the name before lookup, so "VM" finds the entry registered as "vm"; returns null
	 * when nothing is registered.
	 */
	protected DTOBase getSupportedObjectClass(String supportedObjectName) {
		return getSupportedObjectMap().get(supportedObjectName.toLowerCase());
	}

	protected void update(DTOCatalogProvider provider, SupportedObject supportedObject, String jsonFilterData, Map<String, Object> newValues) {
		// Copies newValues so the provider receives its own map.
		Map<String, Object> params = new HashMap<String, Object>(newValues);
		provider.update(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, params, null);
	}

	protected CatalogObject readObject(DTOCatalogProvider provider, SupportedObject supportedObject, String jsonFilterData) {
		CatalogObject retVal = null;
		// Only the first returned element is wrapped; an empty list gives null.
		List<Object> objectList = provider.query(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, null, 0, 1, null);
		if (!objectList.isEmpty()) {
			retVal = new CatalogObject((DTOProviderBase) (objectList.get(0)), supportedObject);
		}
		return retVal;
	}

	protected void deleteCatalogObject(DTOCatalogProvider provider, SupportedObject supportedObject, String jsonFilterData) {
		provider.delete(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, null);
	}

	/**
	 * Returns null when the provider has no security criteria for this session and object.
	 */
	protected JsonFilterWithOp[] getPermissionsFilters(DTOCatalogProvider provider, SecurityHelper securityHelper, SupportedObject supportedObject) {
		String cachedFilter = getFilterFromCache(securityHelper.getSessionId(), provider.getClass().getSimpleName(),  supportedObject.getName());
		// A cached filter is reused only when poolPermissions has been recorded and equals the
		// session's current pool permissions; an empty recorded map always forces a fresh fetch.
		if (cachedFilter != null &&  !poolPermissions.isEmpty()) {
			if(permissionsMatch(poolPermissions, securityHelper.getSessionData().getPoolPermissions())) {
				return JsonFilterWithOp.deSerialize(cachedFilter);
			}
		}

		// Records the current pool permissions on this shared instance before fetching, so the
		// next call compares against them.
		poolPermissions = securityHelper.getSessionData().getPoolPermissions();
		String stringFilter = provider.getSecurityFilterCriteria(securityHelper.getSessionId(), supportedObject.getName());
		if (stringFilter == null) {
			return null;
		} else {
			String cacheKey = securityHelper.getSessionId().concat(":")
					.concat(provider.getClass().getSimpleName()).concat(":")
					.concat(supportedObject.getName());
			// The cache is a plain HashMap, so the write takes the same lock as
			// getFilterFromCache.
			synchronized (this) {
				getRbacIdCache().put(cacheKey, stringFilter);
			}
			return JsonFilterWithOp.deSerialize(stringFilter);
		}
	}


	/**
	 * Scans the cached keys. For the three listed provider names, a key matches only when it names
	 * the same object, or, for RecoveryVmwareCatalogProviderImpl, when both object names contain
	 * "hypervisor". Other providers take the first entry with the same session and provider. The
	 * first key from a different session clears the whole cache and returns null.
	 */
	private synchronized String getFilterFromCache(String sessionId, String providerName, String supportedObjectName) {
		// These providers reuse a cached filter only for a matching supported object
		String[] classNames = {"RecoveryVmwareCatalogProviderImpl", "ApplicatonCatalogProviderImpl", "NetappCatalogProviderImpl"};

		if (!getRbacIdCache().isEmpty()) {
			Iterator<String> iterator = getRbacIdCache().keySet().iterator();
			while(iterator.hasNext()) {
				String key = iterator.next();
				// Keys hold three colon-separated parts, built in getPermissionsFilters.
				String[] split = key.split(":");
				if (split[0].equals(sessionId)) {
					if (split[1].equals(providerName)) {
						if (Arrays.asList(classNames).contains(providerName)) {
							// return the filter of the same supported object if present
							if (split[2].equals(supportedObjectName)) {
								return getRbacIdCache().get(key);
							} else {
								// if both are hypervisor objects, reuse the cached filter
								if (providerName.equals("RecoveryVmwareCatalogProviderImpl") && split[2].contains("hypervisor") && supportedObjectName.contains("hypervisor")) {
									return getRbacIdCache().get(key);
								}
							}
						} else {
							// other providers reuse any cached filter of the session
							return getRbacIdCache().get(key);
						}
					}
				} else {
					// The method returns right after clear(), so the iterator is not advanced
					// again.
					getRbacIdCache().clear();
					return null;
				}
			}
		} else {
			getRbacIdCache().clear();
		}
		return null;
	}

	//Permissions have not changed
	private boolean permissionsMatch(final Map<String, Set<String>> savedPermissions, final Map<String, Set<String>> currentPermissions) {
		// True only when both maps have the same number of entries and each saved set equals the
		// current set under the same key; {p1:[read]} against {p1:[read,write]} gives false.
		if (savedPermissions.size() != currentPermissions.size())
			return false;
		return savedPermissions.entrySet().stream()
				.allMatch(e -> e.getValue().equals(currentPermissions.get(e.getKey())));
	}
}
