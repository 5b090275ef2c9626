/*
 * Adapts the connected system catalog provider to the SupportedObjectProvider interface, so
 * callers work with supported object names, ids and parameter maps rather than with persistence
 * types. init must run before any other call: it gets the "system" catalog from the factory,
 * connects, and fills the map from supported object names to object classes that every query,
 * count, update and delete uses to resolve a name. Ids and parameter maps are turned into JSON
 * filter and sort strings by base class helpers before they are passed to the provider. Storage
 * profiles are kept in the provider's catalog properties. Several operations throw
 * XSBNotSupportedException, and destroy disconnects from the catalog.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.system.domain;

import com.melrotra.dp.xsb.resource.association.profile.resource.AssociableProfile;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.melrotra.dp.xsb.api.endeavour.catalog.system.messages.Messages;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.melrotra.dp.xsb.catalog.catalogprovider.system.SystemCatalogProvider;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The main purpose of this class is to implement the SupportedObjectProvider.
 * It hides the DB resource details and expose behavior based on the resource as opposed to
 * exposing the resource directly. The guidelines are that the methods should reflect a behavior which this
 * resource allows. To totally hide the DB representation from the REST layer and the rest of the caller, there is no
 * parameter that is DB or persistence specific.
 */
public class CatalogProviderImpl extends BaseCatalogProvider implements SupportedObjectProvider {

    private final static Logger logger = LoggerFactory.getLogger(CatalogProviderImpl.class);

    /**
     * Must be set before init, which uses it to obtain the catalog.
     */
    private CatalogFactory catalogFactory;

    /**
     * Setter of catalog factory.
     * 
     * @param catalogFactory
     */
    public void setCatalogFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;
    }

    // Carries a reference to the catalog
    private Catalog catalog;

    // Carries a reference to the catalog provider.
    private SystemCatalogProvider provider;

    /**
     * Key under which the storage profile list is stored in the provider's catalog properties.
     */
    private static final String STORAGEPROFILES = "storageProfiles";

    /**
     * The locale is read once, when the object is built, and getMessage uses it for every message.
     */
    private Locale locale = XSBEnv.getLogLocale();

    private EnumMessageSource messages;

    /**
     * Setter of message source.
     * 
     * @param messages
     */
    public void setMessages(EnumMessageSource messages) {
        this.messages = messages;
    }

    /**
     * Names listed here are left out of listSupportedObjects by exact match; the setter swaps in
     * the caller's list itself rather than a copy.
     */
    private List<String> supportedObjectExclusions = new ArrayList<String>();

    /**
     * Setter of supported object exclusion list.
     * 
     * @param supportedObjectExclusionList
     */
    public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
        this.supportedObjectExclusions = supportedObjectExclusionList;

    }

    /**
     * Returns only the profile names, and gives an empty list when there are no properties or no
     * storageProfiles key; the stored value is cast to List<AssociableProfile>, matching what
     * setAssociatedSLAs stores.
     */
    public List<String> getAssociatedSLAs() {

        List<String> slas = new ArrayList<String>();
        Map<String, Object> properties = provider.getCatalogProperties();
        if (properties != null && properties.containsKey(STORAGEPROFILES)) {
            List<AssociableProfile> profiles = (List<AssociableProfile>) properties.get(STORAGEPROFILES);
            for (AssociableProfile profile : profiles) {
                slas.add(profile.getName());
            }
        }

        return slas;
    }

    public void setAssociatedSLAs(List<AssociableProfile> slaProfiles) {
        // The map passed to the provider holds only the storageProfiles key, and a null list is
        // stored as an empty one.
        Map<String, Object> properties = new HashMap<>();

        if (slaProfiles == null) {
            // A null list is stored as an empty list
            List<AssociableProfile> profileList = new ArrayList<>();
            properties.put(STORAGEPROFILES, profileList);
        } else {
            properties.put(STORAGEPROFILES, slaProfiles);
        }
        provider.setCatalogProperties(properties);

    }

    public void update(final SupportedObject supportedObject, final String id, final Map<String, Object> newValues) {
        // The provider receives a copy of newValues, not the caller's map, and a null newValues
        // throws NullPointerException in the HashMap constructor.
        Map<String, Object> valueToSet = new HashMap<String, Object>(newValues);
        // Load the filter object
        final String jsonFilterData = getJsonFilterData(id);

        // The object class is looked up by the supported object's name in the map built by init.
        provider.update(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, valueToSet, null);
    }

    public List<SupportedObject> listSupportedObjects() {
        return listSupportedObjects(null);
    }

    public List<SupportedObject> listSupportedObjects(String catalogName) {
        List<SupportedObject> retVal = new ArrayList<SupportedObject>();
        final List<SupportedCatalogObject> objectList = provider.getSupportedCatalogObjects();

        // Types are skipped by exact name match against the exclusion list, and the rest are
        // sorted by SupportedObject's natural order.
        for (final SupportedCatalogObject supportedCatalogObject : objectList) {
            if (!supportedObjectExclusions.contains(supportedCatalogObject.getName())) {
                retVal.add(new SupportedObject(supportedCatalogObject.getName()));
            }
        }
        Collections.sort(retVal);
        return retVal;
    }

    /**
     * List catalog objects with filtering, skipping and count limitation.
     *
     * @param params
     * @param dataCount
     * @param skipCount
     */
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount) {

        // Offset paging: with skipCount 20 and dataCount 10, the query skips 20 matching records
        // and returns at most the next 10, in the order given by the sort taken from params.
        final String jsonFilterData = getJsonFilterData(params);
        final String jsonSortData = getJsonSortData(params);
        final String copyType = getCopyType(params);

        logger.info("Query by page offset (" + skipCount + ") length (" + dataCount + ")");
        List<Object> objectList = provider.query(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, jsonSortData,
                skipCount, dataCount, copyType);
        return createCatalogObjectList(objectList, supportedObject);
    }

    /**
     * List catalog objects with filtering, page seed and count limitation.
     *
     * @param params
     * @param dataCount
     * @param pageSeed
     */
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, String pageSeed) {

        final String jsonFilterData = getJsonFilterData(params);
        final String jsonSortData = getJsonSortData(params);
        final String copyType = getCopyType(params);

        logger.info("Query by page seed: " + pageSeed);
        // Seed-based paging continues from pageSeed instead of skipping a count, with the same
        // filter, sort and copy type taken from params.
        List<Object> objectList = provider.queryWithSeed(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, jsonSortData,
                dataCount, copyType, pageSeed);
        return createCatalogObjectList(objectList, supportedObject);
    }

    public CatalogObject readObject(SupportedObject supportedObject, String id) {
        CatalogObject retVal = null;

        final String jsonFilterData = getJsonFilterData(id);

        // Queries from offset 0 with a limit of 1 and no sort or copy type, then wraps the first
        // row as a DTOProviderBase; an empty result returns null, which the controller's update
        // endpoint turns into 404.
        List<Object> objectList = provider.query(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, null, 0, 1, null);
        if (!objectList.isEmpty()) {
            retVal = new CatalogObject((DTOProviderBase) objectList.get(0), supportedObject);
        }

        return retVal;
    }

    public String getSchema(SupportedObject supportedObject) {
        return super.getSchema(provider, supportedObject);
    }

    public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        // The filter comes from the query parameters or from the request, as decided by the base
        // class helper.
        final String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
        return super.getAggregation(provider, supportedObject, request, jsonFilterData);
    }

    public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        try {
            String jsonFilterDataParams = getJsonFilterData(queryParams);
            // A valid filter from the query parameters wins, and the request body's filter is used
            // only otherwise; the field name must be the request JSON's "propertyName", and any
            // JSONException in this block is rethrown as XSBException.
            String jsonFilterData = isValidString(jsonFilterDataParams) ? jsonFilterDataParams : getJsonFilterDataFromRequest(request);
            String fieldName = JSONObject.fromObject(request).getString("propertyName");

            return super.getDistinct(provider, supportedObject, fieldName, jsonFilterData);
        } catch (JSONException e) {
            throw new XSBException("Invalid propertyName specified.", e);
        }
    }

    /**
     * Clears and rebuilds the name-to-class map from the provider's supported objects, so it needs
     * a connected provider.
     */
    private void createSupportObjectMap() {
        getSupportedObjectMap().clear();
        final List<SupportedCatalogObject> list = provider.getSupportedCatalogObjects();
        for (final SupportedCatalogObject supportedCatalogObject : list) {
            getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
        }

    }

    public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {

        String jsonFilterData = this.getJsonFilterData(params);
        // Counts records with the same filter the list queries build from params.
        return provider.getTotalRecords(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, null);
    }

    public String getMessage(String value) {
        return Messages.getMessage(value, locale, messages);
    }

    public String getName() {
        return Messages.SYSTEM_CATALOG.getId();
    }

    public void init() {
        // Connect to the catalog
        catalog = catalogFactory.getCatalog("system", null);
        // The connection is cast to SystemCatalogProvider, and the map is built only after it,
        // because building it reads from the provider.
        provider = (SystemCatalogProvider) catalog.connect(null);
        createSupportObjectMap();
    }

    public String getStats() {
        CatalogStats stats = provider.getStats();
        // A provider without stats yields an empty string, not a JSON object.
        if (null == stats) { return ""; }
        return JSONObject.fromObject(stats).toString();
    }

    /**
     * Uses the catalog and provider set by init, so calling it before init throws
     * NullPointerException.
     */
    public void destroy() {
        // Disconnect from the catalog
        catalog.disconnect(provider);
    }

    public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
        // The object id is turned into a filter that selects the one record to delete.
        String jsonFilterData = this.getJsonFilterData(objectId);
        provider.delete(getSupportedObjectMap().get(supportedObject.getName()), jsonFilterData, null);
    }

    public void createCatalogObject(SupportedObject supportedObject, Object jsonString) {
        // The argument is cast to String, so anything else throws ClassCastException; the
        // controller passes the raw request body.
        provider.createCatalogObject(supportedObject.getName(), (String) jsonString);
    }

    /*
     * This resource does not allow deleting of supported objects
     */
    public void deleteSupportedObject(SupportedObject supportedObject) {
        // Supported object types come from the catalog itself and cannot be removed through this
        // provider.
        throw new XSBNotSupportedException();
    }

    /*
     * This provider does not allow for creating SupportedObjects.
     */
    public void createSupportedObject(final SupportedObject object) {
        // New supported object types cannot be added through this provider.
        throw new XSBNotSupportedException();
    }

    @Override
    public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
        return provider.listLicenseObjects();
    }

    @Override
    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk) {
        // Reading object versions by key is not supported for the system catalog.
        throw new XSBNotSupportedException();
    }

    @Override
    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk, String sessionId) {
        throw new XSBNotSupportedException();
    }

    public CatalogObject readObjectPk(SupportedObject supportedObject, String objectPk) {
        // Reading one object by key is not supported here, so key lookups that reach this method
        // fail.
        throw new XSBNotSupportedException();
    }

    @Override
    public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
        // No permission filters are supplied for system catalog objects, and callers receive null.
        return null;
    }

    @Override
    public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        // Export is not supported for the system catalog.
        throw new XSBNotSupportedException();
        
    }
}
