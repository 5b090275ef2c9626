/*
 * Maps the catalog API's SupportedCatalog and SupportedObject calls onto per-catalog backend
 * providers. Each data operation first resolves a backend provider by lowercased catalog name
 * through getCatalogProvider, which caches providers in catalogProviderMap; init fills the map up
 * front for providedCatalogs, and catalogs known to CatalogManager are added on first use. Filters
 * and sorts reach the backend as JSON strings, and query results come back as a JSON array string
 * that Jackson splits into CatalogObject instances. Catalog records themselves are created, read,
 * listed and checked through CatalogManager, and the injected setters must all run before init,
 * which reads providedCatalogs and catalogDTOFactory.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.generic.domain;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.AddCatalogObjectRequest;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.AddSupportedCatalogRequest;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedCatalog;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.generic.messages.Messages;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.generic.CatalogProviderFactory;
import com.melrotra.dp.xsb.commons.XSBAlreadyExistsException;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.Constants;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CatalogProviderImpl extends BaseCatalogProvider implements CatalogProvider {

    private static final Logger logger = LoggerFactory.getLogger(CatalogProviderImpl.class);

    /**
     * Fixed value that getName reports for this provider.
     */
    private static final String PROVIDER_NAME = "catalogManager";

    /**
     * Backend providers keyed by catalog name: init seeds it, getCatalogProvider reads it and adds
     * to it on a miss, and deleteCatalog removes the entry for a deleted catalog.
     */
    private Map<String, com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider> catalogProviderMap = new HashMap<String, com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider>();

    /**
     * Read once when the instance is built, then used by getMessage for every lookup.
     */
    private Locale locale = XSBEnv.getLogLocale();

    private EnumMessageSource messages;

    private CatalogManager catalogManager;

    private CatalogProviderFactory catalogGenericProviderFactory;

    private CatalogFactory catalogDTOFactory;

    /**
     * Names left out of listAllCatalogs; they are compared with the name as CatalogManager stores
     * it, before any lowercasing, so the case must match.
     */
    private List<String> catalogExclusions = new ArrayList<String>();

    /**
     * Extra names that listAllCatalogs appends as catalogs without checking them against
     * CatalogManager or the exclusions.
     */
    private List<String> endpoints = new ArrayList<String>();

    /**
     * Catalog names whose providers init builds eagerly through catalogDTOFactory.
     */
    private List<String> providedCatalogs = new ArrayList<String>();

    public void setCatalogManager(CatalogManager catalogManager) {
        this.catalogManager = catalogManager;
    }

    public void setEndpoints(List<String> endpointList) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // in listAllCatalogs.
        endpoints = endpointList;
    }

    public List<String> getEndpoints() {
        return endpoints;
    }

    public void setCatalogExclusions(List<String> catalogExclusionList) {
        catalogExclusions = catalogExclusionList;
    }

    public List<String> getCatalogExclusions() {
        return catalogExclusions;
    }

    public void setMessages(EnumMessageSource messages) {
        this.messages = messages;
    }

    public CatalogFactory getCatalogDTOFactory() {
        return catalogDTOFactory;
    }

    public void setCatalogDTOFactory(CatalogFactory catalogDTOFactory) {
        this.catalogDTOFactory = catalogDTOFactory;
    }

    public CatalogProviderFactory getCatalogGenericProviderFactory() {
        return catalogGenericProviderFactory;
    }

    public void setCatalogGenericProviderFactory(CatalogProviderFactory catalogGenericProviderFactory) {
        this.catalogGenericProviderFactory = catalogGenericProviderFactory;
    }

    public List<String> getProvidedCatalogs() {
        return providedCatalogs;
    }

    public void setProvidedCatalogs(List<String> providedCatalogs) {
        this.providedCatalogs = providedCatalogs;
    }

    @Override
    public void update(SupportedObject supportedObject, String objectId, Map<String, Object> newValues) {
        String catalogName = supportedObject.getSupportedCatalog().getName();
        String supportedObjectName = supportedObject.getName();
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(catalogName);
        // Copies newValues into a HashMap, so the backend gets a HashMap whatever map type the
        // caller passed.
        Map<String, Object> params = new HashMap<String, Object>(newValues);
        // The filter built from objectId selects the single object that the backend updates.
        String jsonFilterData = getJsonFilterData(objectId);
        provider.updateCatalogObject(supportedObjectName, jsonFilterData, params);
        logger.debug("Catalog Object Update: " + supportedObjectName + " _id = " + objectId);
    }

    @Override
    public List<SupportedObject> listSupportedObjects(String catalogName) {
        List<SupportedObject> retVal = new ArrayList<SupportedObject>();
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(catalogName);
        List<String> supportedObjectList = provider.getSupportedObjects();
        // One SupportedCatalog instance is shared by every object in the returned list.
        SupportedCatalog supportedCatalog = new SupportedCatalog(catalogName);
        for (String name : supportedObjectList) {
            // The exact, case-sensitive name "ssschema" is never listed; every other name is
            // returned lowercased.
            if (("ssschema".equals(name))) {
                continue;
            }
            SupportedObject supportedObject = new SupportedObject(name.toLowerCase());
            supportedObject.setSupportedCatalog(supportedCatalog);
            retVal.add(supportedObject);
        }
        logger.debug("List Catalog Types. catalog = " + catalogName);
        return retVal;
    }

    @Override
    public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
        String catalogName = supportedObject.getSupportedCatalog().getName();
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(catalogName);
        String jsonFilterData = getJsonFilterData(params);
        logger.debug("Total Records: " + catalogName);
        // The third argument is always null here; only the filter built from params narrows the
        // count.
        return provider.getTotalRecords(supportedObject.getName(),jsonFilterData,null);
    }

    @Override
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> queryParams, int dataCount, int skipCount) {
        logger.debug("List Catalog Objects");
        String jsonFilterData = getJsonFilterData(queryParams);
        // Sort data comes from the same query parameter map as the filter.
        String jsonSortData = getJsonSortData(queryParams);
        try {
            // query takes the skip count before the data count, the reverse of this method's
            // parameter order.
            return query(supportedObject,jsonFilterData,jsonSortData, skipCount, dataCount);
        } catch (JsonParseException e) {
            logger.error(e.getMessage());
            throw new XSBException(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage());
            throw new XSBException(e.getMessage(), e);
        }
    }

    @Override
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> queryParams,
	    int dataCount, String pageSeed) {

	// Seed-based paging is not offered by this provider; callers must use the skip-count variant.
	throw new XSBNotSupportedException();
    }

    @Override
    public CatalogObject readObject(SupportedObject supportedObject, String objectId) {
        CatalogObject retVal = null;
        String jsonFilterData = getJsonFilterData(objectId);
        try {
            // Asks for at most one match starting at offset zero; when nothing matches, retVal
            // stays null and null is returned.
            List<CatalogObject> listCatalogObjects = query(supportedObject,jsonFilterData,null, 0, 1);
            if (!listCatalogObjects.isEmpty()) {
                retVal = listCatalogObjects.get(0);
            }
        } catch (JsonParseException e) {
            logger.error(e.getMessage());
            throw new XSBException(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage());
            throw new XSBException(e.getMessage(), e);
        }
        logger.debug("Read Catalog Object");
        return retVal;
    }

    @Override
    public void createSupportedObject(SupportedObject supportedObject)  {
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(supportedObject.getSupportedCatalog().getName());
        provider.createSupportedObject(supportedObject.getName(),supportedObject.getIndexes(),supportedObject.getSchema());
        logger.debug("Object Type Create: " + supportedObject.getId());
    }

    @Override
    public void createCatalogObject(SupportedObject supportedObject, Object jsonArray) {
        String supportedObjectName = supportedObject.getName();
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(supportedObject.getSupportedCatalog().getName());
        // The payload is whatever jsonArray.toString() yields, so the argument must print as the
        // JSON text the backend expects.
        provider.createCatalogObject(supportedObjectName,jsonArray.toString());
        logger.debug("Catalog Object Create: "  + supportedObjectName);
    }

    @Override
    public void deleteSupportedObject(SupportedObject supportedObject)  {
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(supportedObject.getSupportedCatalog().getName());
        provider.deleteSupportedObject(supportedObject.getName());
        logger.debug("Object Type Delete: " + supportedObject.getId());
    }

    @Override
    public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
        String jsonFilterData = getJsonFilterData(objectId);
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(supportedObject.getSupportedCatalog().getName());
        provider.deleteCatalogObject(supportedObject.getName() , jsonFilterData);
        logger.debug("Catalog Object Delete: " + supportedObject.getId() + " _id = " + objectId);
    }

    @Override
    public void createCatalog(AddSupportedCatalogRequest request) {
        // The name is lowercased before both the existence check and storage; isCatalog compares
        // ignoring case, so "Books" is rejected when "books" exists.
        String newCatalogName = request.getName().toLowerCase();
        if (isCatalog(newCatalogName)) {
            throw new XSBAlreadyExistsException();
        }
        CatalogDTO catalogDTO = new CatalogDTO();
        catalogDTO.setName(newCatalogName);
        // New catalogs are recorded only in CatalogManager with type VERSIONS; their backend
        // provider is built later by getCatalogProvider on first use.
        catalogDTO.setCatalogType(CatalogDTO.CatalogType.VERSIONS);
        catalogManager.add(catalogDTO);
        logger.debug("Catalog Create: " + request.getName().toLowerCase());
    }

    @Override
    public SupportedCatalog getCatalog(String catalogName) {
        // The lookup uses the lowercased name, matching how createCatalog stores names.
        CatalogDTO dto = catalogManager.get(catalogName.toLowerCase());
        logger.debug("Catalog Get: " + catalogName);
        return new SupportedCatalog(dto.getName());
    }

    @Override
    public void deleteCatalog(String catalogName) {
        // Resolving the provider first means an unknown catalog raises XSBNotFoundException before
        // anything is deleted.
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(catalogName);
        provider.deleteCatalog();
        // Dropping the cached provider forces the next getCatalogProvider call for this name to
        // check isCatalog again instead of reusing a provider for a deleted catalog.
        catalogProviderMap.remove(catalogName.toLowerCase());
        logger.debug("Catalog Delete: " + catalogName.toLowerCase());
    }

    @Override
    public List<SupportedCatalog> listAllCatalogs() {
        List<CatalogDTO> dtoList = catalogManager.listAll();
        List<SupportedCatalog> retList = new ArrayList<SupportedCatalog>();
        for (CatalogDTO dto : dtoList) {
            // Records with a null name are skipped, and exclusions are checked against the stored
            // name before it is lowercased.
            if ((dto.getName() != null) && (!catalogExclusions.contains(dto.getName()))) {
                retList.add(new SupportedCatalog(dto.getName().toLowerCase()));
            }
        }
        for (String externalEndpoint : endpoints ) {
            // Endpoint names are added as configured, without lowercasing.
            retList.add(new SupportedCatalog(externalEndpoint));
        }
        logger.debug("List Catalogs");
        // Orders managed catalogs and endpoints together by SupportedCatalog's natural ordering.
        Collections.sort(retList);
        return retList;
    }
    @Override
    public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
       	String jsonFilterData = getJsonFilterData(queryParams);
	com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(supportedObject.getSupportedCatalog().getName());
	// The object name is lowercased here, whereas query, update and count pass the name as given.
	return provider.getAggregation(supportedObject.getName().toLowerCase(),request,jsonFilterData);
    }

    @Override
    public List<String> getDistinct(SupportedObject supportedObject, String request,Map<String, Object> queryParams) {
	String jsonFilterData = getJsonFilterData(queryParams);
	com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(supportedObject.getSupportedCatalog()
                .getName());
	String fieldName = null;
	try {
	    // The request must be a JSON object carrying propertyName, for example
	    // {"propertyName":"color"} gives fieldName "color"; text that fails to parse or lacks that
	    // key raises JSONException, rethrown as XSBException.
	    JSONObject jsonObj = JSONObject.fromObject(request);
	    fieldName = jsonObj.getString("propertyName");
	} catch (JSONException e) {
	    throw new XSBException("Invalid propertyName specified.", e);
	}
        return provider.getDistinct(supportedObject.getName().toLowerCase(), fieldName, jsonFilterData);
    }

    @Override
    public boolean isCatalog(String catalogName) {
        // Fetches the full catalog list on every call and scans it ignoring case;
        // getCatalogProvider calls this on each cache miss.
        List<CatalogDTO> dtoList = catalogManager.listAll();
        for (CatalogDTO dto : dtoList) {
            if (catalogName.equalsIgnoreCase(dto.getName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public SupportedObject createSupportedObjectInstance(String objectName,String catalogName) {
        // Builds detached value objects with both names lowercased; no backend or CatalogManager
        // call is made.
        SupportedObject retVal = new SupportedObject(objectName.toLowerCase());
        SupportedCatalog catalog = new SupportedCatalog(catalogName.toLowerCase());
        retVal.setSupportedCatalog(catalog);
        return retVal;
    }


    /**
     * Produces the JSON text for a new catalog object, either fetched from a REST URL or taken
     * directly from the request's jsonData.
     */
    public static String processsAddCatalogObjectRequest(
	    AddCatalogObjectRequest request, String sessionId) {
	if (request.getRestURL() != null) {
	    String uri = request.getRestURL();
	    // Read it from the program's own API over http
	    uri = HttpUtil.replaceWithProto(uri, true, Constants.LOCALHOST, Constants.PROTOCOL_HTTP, Integer.valueOf(Constants.PORT));
	    RestTemplate template = new CustomRestTemplate();
	    HttpEntity<?> httpEntity = HttpUtil
		    .getHttpRequestWithHeaders(sessionId);
	    ResponseEntity<String> responseEntity = template.exchange(uri,
		    HttpMethod.GET, httpEntity, String.class);
	    String data = responseEntity.getBody();
	    // The response body must be a JSON object; an array body would make this cast fail with
	    // ClassCastException.
	    JSONObject json = (JSONObject) JSONSerializer.toJSON(data);
	    // Transform the data to cobj
	    JSONArray jArray = null;
	    // uuid names the field whose value is copied into "pk" on each object.
	    String uuid = request.getUuid();
	    if (request.getRestObjectName() != null) {
		// restObjectName names the array inside the response; for uuid "id", an element
		// {"id":"42"} becomes {"id":"42","pk":"42","sessionId":...}.
		jArray = json.getJSONArray(request.getRestObjectName());
		for (int i = 0; i < jArray.size(); i++) {
		    // Add the pk
		    jArray.getJSONObject(i).put("pk",
			    jArray.getJSONObject(i).get(uuid));
		    // The stored session is request.getSession(), not the sessionId argument used for the
		    // HTTP headers.
		    jArray.getJSONObject(i).put("sessionId", request.getSession());
		}
		return jArray.toString();
	    } else {
		// Without restObjectName the whole response is treated as one object and tagged the same
		// way.
		json.put("pk", json.get(uuid));
		json.put("sessionId", request.getSession());
		return json.toString();
	    }
	} else {
	    // Without a REST URL, jsonData is parsed and reserialized as-is, with no pk or sessionId
	    // added.
	    JSON json = JSONSerializer.toJSON(request.getJsonData());
	    return json.toString();
	}
    }

    @Override
    public String getMessage(String value) {
        // Resolves the message key using the locale captured at construction and the injected
        // message source.
        return Messages.getMessage(value, locale, messages);
    }


    @Override
    public String getName() {
        return PROVIDER_NAME;
    }

    @Override
    public String getStats() {
        // Statistics need a catalog name; only the overload that takes one is served.
        throw new XSBNotSupportedException();
    }

    @Override
    public String getStats(String catalogName) {
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(catalogName);
        // The catalog name is passed on to the provider as well as used to select it.
        return provider.getStats(catalogName);
    }

    @Override
    public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
        // Always returns a new empty map, so no entities are reported for licensing.
        LinkedHashMap<LICENSE_ENTITIES, Integer> licenseObjects = new LinkedHashMap<LICENSE_ENTITIES, Integer>();
        return licenseObjects;
    }

    @Override
    public String getSchema(SupportedObject supportedObject) {
        SupportedCatalog catalog = supportedObject.getSupportedCatalog();
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(catalog.getName());
        return provider.getSchema(supportedObject.getName());
    }

    @Override
    public void updateSchema(SupportedObject supportedObject,Map<String, Object> valuesToSet) {
        SupportedCatalog catalog = supportedObject.getSupportedCatalog();
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(catalog.getName());
        // As in update, the values are copied into a HashMap before the backend receives them.
        provider.updateSchema(supportedObject.getName(), new HashMap<String, Object>(valuesToSet));
    }

    @Override
    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject,
            String objectPk) {
        // Version lookups by primary key are not offered by this provider.
        throw new XSBNotSupportedException();
    }

    @Override
    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject,
            String objectPk, String sessionId) {
        // The session-aware variant is not offered either.
        throw new XSBNotSupportedException();
    }

    @Override
    public CatalogObject readObjectPk(SupportedObject supportedObject,
            String objectPk) {
        // Direct reads by primary key are not offered; readObject looks objects up by id instead.
        throw new XSBNotSupportedException();
    }

    @Override
    public void init() {
        // build map of available providers.
        for (String catalogName : providedCatalogs) {
            // Each provider comes from catalogDTOFactory.getCatalog(name, null).connect(null) and
            // is keyed by the name exactly as listed, while getCatalogProvider looks up the
            // lowercased name.
            catalogProviderMap.put(catalogName, catalogDTOFactory
                    .getCatalog(catalogName, null).connect(null));
        }
    }

    @Override
    public void destroy() {
    }

    private List<CatalogObject> query(SupportedObject supportedObject, String jsonFilterData, String jsonSortData, int skipCount, int dataCount ) throws JsonParseException, IOException {
        String catalogName = supportedObject.getSupportedCatalog().getName();
        logger.debug("catalog = " + catalogName);
        logger.debug("params = " + jsonFilterData);
        logger.debug("sort = " + jsonSortData);
        com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = getCatalogProvider(catalogName);
        // The object name must appear in the provider's list with exact case, otherwise
        // XSBNotFoundException is thrown before the backend is queried.
        if (!isSupportedObject(provider,supportedObject.getName())) {
            throw new XSBNotFoundException("Supported object type not found");
        }
        // The backend returns a JSON array string holding the matching objects.
        String queryJson = provider.query(supportedObject.getName(),jsonFilterData,jsonSortData, skipCount, dataCount);
        return toCatalogObjectList(queryJson,supportedObject);
    }

    private com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider getCatalogProvider(String catalogName) {
        // Example: "Books" becomes "books"; the first call checks CatalogManager and builds a
        // provider, later calls return the cached one without checking again.
        String catalog = catalogName.toLowerCase();
        if (catalogProviderMap.containsKey(catalog)) {
            return catalogProviderMap.get(catalog);
        } else {
            // Only names that CatalogManager lists can receive a provider; anything else raises
            // XSBNotFoundException.
            if (!isCatalog(catalog)) {
                throw new XSBNotFoundException("Catalog not found.");
            }
            // Lazily built providers come from catalogGenericProviderFactory, not from the
            // catalogDTOFactory that init uses.
            com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider = catalogGenericProviderFactory.getCatalogProvider(catalog,null);
            catalogProviderMap.put(catalog, provider);
            return provider;
        }
    }

    private List<CatalogObject> toCatalogObjectList(String jsonData, SupportedObject supportedObject) throws JsonParseException, IOException {
        List<CatalogObject> retVal = new ArrayList<CatalogObject>();
        // A fresh JsonFactory and ObjectMapper are created on every call.
        JsonFactory f = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper();
        JsonParser jp = f.createJsonParser(jsonData);
        // skip the opening array token, then read one object per element
        jp.nextToken();
        // readValue consumes each object through its closing brace, so the next token is the
        // following element; END_ARRAY ends the loop, so "[{\"a\":1},{\"a\":2}]" yields two
        // objects and "[]" yields an empty list.
        while (jp.nextToken() == JsonToken.START_OBJECT) {
            Map<String, Object> objectMap = mapper.readValue(jp, Map.class);
            retVal.add(new CatalogObject(objectMap,supportedObject));
        }
        return retVal;
    }

    private boolean isSupportedObject(com.melrotra.dp.xsb.catalog.catalogprovider.CatalogProvider provider,String supportedObjectName) {
        List<String> supportedObjects = provider.getSupportedObjects();
        // A null list counts as unsupported, and contains compares names with exact case.
        if ((null != supportedObjects) && (supportedObjects.contains(supportedObjectName))) {
            return true;
        }
        return false;
    }

    @Override
    public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
        // Returns null rather than an empty array, so no permission filters are supplied.
        return null;
    }

    @Override
    public void exportData(SupportedObject supportedObject, String request,
            Map<String, Object> queryParams) {
        // Export is not offered by this provider.
        throw new XSBNotSupportedException(); 
    }
}
