/*
 * Adapts the "applicationms" catalog to the shared BaseCatalogProvider operations that the catalog
 * controller calls. init opens the catalog through the factory, connects a provider and fills the
 * supported-object map, and destroy disconnects it, so every other call needs init to have run
 * first. Most operations build a JSON filter from an id, a primary key or the request parameters,
 * narrow it with applyPermissionFilter and delegate to the base class with the connected provider.
 * Reads and lists turn empty results into null, an empty list or "[]", while update and delete
 * raise XSBResourceNotFound. Creating objects or supported objects is refused.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.domain;

import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.controller.CatalogConstants;
import com.melrotra.dp.xsb.api.endeavour.catalog.applicationms.messages.Messages;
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
import com.melrotra.dp.xsb.catalog.catalogprovider.applicationms.ApplicationMsCatalogProvider;
import com.melrotra.dp.xsb.commons.XSBInvalidFilterException;
import com.melrotra.dp.xsb.commons.XSBInvalidPropertyException;
import com.melrotra.dp.xsb.commons.XSBNotFoundException;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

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

public class CatalogProviderImpl extends BaseCatalogProvider implements SupportedObjectProvider {
    private static final Logger logger = LoggerFactory.getLogger(CatalogProviderImpl.class);

    /**
     * Source of the catalog opened in init, so it must be set before init runs.
     */
    private CatalogFactory catalogFactory;
    public void setCatalogFactory(CatalogFactory catalogFactory) {
        this.catalogFactory = catalogFactory;
    }

    /**
     * Both this field and provider are set only by init and released by destroy, so catalog calls
     * made before init fail.
     */
    private Catalog catalog;

    private ApplicationMsCatalogProvider provider;

    private SecurityHelper securityHelper;

    /**
     * Read once when the provider is built and used only to choose the language of getMessage.
     */
    private Locale locale = XSBEnv.getLogLocale();

    private EnumMessageSource messages;
    public void setMessages(EnumMessageSource messages) {
        this.messages = messages;
    }

    /**
     * Names left out of listSupportedObjects. The setter replaces the whole list, and a null list
     * would make that listing throw.
     */
    private List<String> supportedObjectExclusions = new ArrayList<String>();

    public void setSupportedObjectExclusions(List<String> supportedObjectExclusionList) {
        this.supportedObjectExclusions = supportedObjectExclusionList;
    }

    /**
     * An invalid id filter is rethrown unchanged, while a filter that matches nothing becomes
     * XSBResourceNotFound, so updating a missing object reports not found.
     */
    @Override
    public void update(SupportedObject supportedObject, String id, Map<String, Object> newValues) {
        try {
            super.update(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)), newValues);
        }
        catch (XSBInvalidFilterException ie) {
            logger.warn(ie.getMessage());
            throw ie;
        }
        catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        }

    }

    /**
     * Runs the same listing with a null catalog name.
     */
    public List<SupportedObject> listSupportedObjects() {
        return this.listSupportedObjects(null);
    }
    /**
     * Reads the provider's supported objects on every call, drops names found in
     * supportedObjectExclusions and sorts the rest in SupportedObject's natural order. For
     * example, with exclusions [B] and provider names C, B, A the result is A, C.
     */
    public List<SupportedObject> listSupportedObjects(String catalogName) {
        List<SupportedObject> retVal = new ArrayList<SupportedObject>();

        List<SupportedCatalogObject> objectList = provider.getSupportedCatalogObjects();
        for(SupportedCatalogObject supportedCatalogObject : objectList) {
            if(!supportedObjectExclusions.contains(supportedCatalogObject.getName())) {
                retVal.add(new SupportedObject(supportedCatalogObject.getName()));
            }
        }
        Collections.sort(retVal);
        return retVal;
    }

    /**
     * The caller's params are narrowed by the permission filter first. An empty result and a
     * failed authorization both yield an empty list rather than an exception, so callers see the
     * same value for no rows and for no access.
     */
    @Override
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String, Object> params, int dataCount, int skipCount) {
        try {
            return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, skipCount);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
        } catch (XSBAuthorizationException autEx) {
            logger.warn(autEx.getMessage());
        }
        return new ArrayList<CatalogObject>();

    }

    /**
     * Same as the skip-count overload, but pages from a seed value, with the same empty-list
     * handling.
     */
    @Override
    public List<CatalogObject> listObjects(SupportedObject supportedObject, Map<String,Object> params, int dataCount, String pageSeed) {
        try {
            return super.listObjects(provider, supportedObject, applyPermissionFilter(this, supportedObject, params), dataCount, pageSeed);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
        } catch (XSBAuthorizationException autEx) {
            logger.warn(autEx.getMessage());
        }
        return new ArrayList<CatalogObject>();
    }

    /**
     * Builds a filter from the id, narrows it by permissions and returns null when the filter is
     * invalid or matches nothing.
     */
    @Override
    public CatalogObject readObject(SupportedObject supportedObject, String id) {
        try {
            return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(id)));
        }
        catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
        }
        catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
        }

        return null;
    }

    @Override
    public String getSchema(SupportedObject supportedObject) {
        // The schema comes straight from the provider, with no permission filter applied.
        return super.getSchema(provider, supportedObject);
    }

    /**
     * The filter is taken from the query parameters or the request and then narrowed by
     * permissions. Empty or unauthorized results return the JSON text [] instead of an error.
     */
    @Override
    public String getAggregation(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        try {
            String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
            jsonFilterData = applyPermissionFilter(this, supportedObject, jsonFilterData);
            return super.getAggregation(provider, supportedObject, request, jsonFilterData);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
        } catch (XSBAuthorizationException autEx) {
            logger.warn(autEx.getMessage());
        }
        return "[]";
    }

    @Override
    public List<String> getDistinct(SupportedObject supportedObject, String request, Map<String, Object> queryParams) {
        try {
            String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);
            jsonFilterData = applyPermissionFilter(this, supportedObject, jsonFilterData);
            // The request must be a JSON object with a propertyName string. Unparseable text or a
            // missing key raises JSONException, which becomes XSBInvalidPropertyException, while
            // empty or unauthorized results give an empty list.
            String fieldName = JSONObject.fromObject(request).getString("propertyName");
            return super.getDistinct(provider, supportedObject, fieldName, jsonFilterData);
        } catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
        } catch (XSBAuthorizationException autEx) {
            logger.warn(autEx.getMessage());
        } catch (JSONException e) {
            throw new XSBInvalidPropertyException("Invalid propertyName specified.", e);
        }
        return new ArrayList<String>();
    }

    @Override
    public Long getTotalRecords(SupportedObject supportedObject, Map<String, Object> params) {
        // Unlike listObjects, this method catches no exceptions, so empty-result and authorization
        // exceptions reach the caller.
        return super.getTotalRecords(provider, supportedObject, applyPermissionFilter(this, supportedObject, params));
    }

    @Override
    public String getMessage(String value) {
        // Resolves the key in the locale captured at construction, using the message source set by
        // the configuration.
        return Messages.getMessage(value, locale, messages);
    }

    @Override
    public String getName() {
        return Messages.APPLICATIONMS_CATALOG.getId();
    }

    @Override
    public void init() {
        // Opens the applicationms catalog and connects with a null argument. The cast requires
        // that catalog's provider to be an ApplicationMsCatalogProvider.
        catalog = catalogFactory.getCatalog("applicationms", null);
        provider = (ApplicationMsCatalogProvider)catalog.connect(null);
        // Must follow the connect, since the map is filled from the connected provider.
        createSupportObjectMap();
    }

    @Override
    public String getStats() {
        // Returns an empty string when there are no statistics; otherwise the stats object is
        // serialized to JSON from its bean properties.
        CatalogStats stats = provider.getStats();
        if (null == stats) {
            return "";
        }
        else {
            return JSONObject.fromObject(stats).toString();
        }
    }

    @Override
    public void destroy() {
        // Releases the connection opened in init; CatalogApiConfig registers this as the bean's
        // destroy method.
        catalog.disconnect(provider);
    }

    @Override
    public void deleteCatalogObject(SupportedObject supportedObject, String objectId) {
        try {
            // An invalid filter and a filter matching nothing both turn into XSBResourceNotFound,
            // so deleting an unknown id reports not found.
            super.deleteCatalogObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, getJsonFilterData(objectId)));
        }
        catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        }
        catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
            throw new XSBResourceNotFound(e.getMessage(), e);
        }
    }

    @Override
    public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
        return provider.listLicenseObjects();
    }

    /**
     * Creating catalog objects, and creating or deleting supported objects, are all refused with
     * XSBNotSupportedException.
     */
    @Override
    public void createCatalogObject(SupportedObject supportedObject, Object jsonArray) {
        throw new XSBNotSupportedException();
    }
    @Override
    public void deleteSupportedObject(SupportedObject supportedObject) {
        throw new XSBNotSupportedException();
    }
    @Override
    public void createSupportedObject(SupportedObject object) {
        throw new XSBNotSupportedException();
    }

    /**
     * Rebuilds the base class's map from supported-object name to object class. Exclusions are not
     * applied here, so excluded names still resolve.
     */
    private void createSupportObjectMap() {
        getSupportedObjectMap().clear();
        List<SupportedCatalogObject> list = provider.getSupportedCatalogObjects();
        for (SupportedCatalogObject supportedCatalogObject: list) {
            getSupportedObjectMap().put(supportedCatalogObject.getName(), supportedCatalogObject.getObjectClass());
        }
    }

    @Override
    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk) {
        // Delegates with a null session id.
        return readObjectVersionsByPk(supportedObject, objectPk, null);
    }

    public List<BaseCatalogAssociation> readObjectVersionsByPk(SupportedObject supportedObject, String objectPk,  String sessionId) {
        // The object is read first through the permission filter, so a primary key that is missing
        // or filtered out fails with XSBNotFoundException before any version lookup.
        final CatalogObject catalogObject = readObjectPk(supportedObject, objectPk);
        if (null == catalogObject) {
            throw new XSBNotFoundException();
        }

        // Passes the literal "_versions" and this catalog's reference id to the base versions
        // lookup.
        return super.readObjectVersionsByPk(provider, supportedObject, objectPk, "_versions",
                CatalogConstants.CATALOG_REFERENCE_ID, sessionId);
    }

    public CatalogObject readObjectPk(SupportedObject supportedObject, String objectPk) {
        logger.info(String.format("readObjectPk (supportedObject = %s, pk = %s)", supportedObject.getName(), objectPk));

        try{
            // Builds a filter on the primary key rather than the id, narrows it by permissions and
            // returns null on an invalid filter or no match.
            return super.readObject(provider, supportedObject, applyPermissionFilter(this, supportedObject, createJsonFilterDataPk(objectPk)));
        }
        catch (XSBInvalidFilterException e) {
            logger.warn(e.getMessage());
        }
        catch (XSBEmptyResultException e) {
            logger.warn(e.getMessage());
        }
        return null;
    }


    @Override
    public JsonFilterWithOp[] getPermissionsFilters(SupportedObject supportedObject) {
        // Combines the connected provider with the security helper, so the helper must be set, as
        // CatalogApiConfig does.
        return (super.getPermissionsFilters(provider, securityHelper, supportedObject));
    }

    @Override
    public void exportData(SupportedObject supportedObject, String request, Map<String, Object> queryParams){
        final JSONObject jsonRequest = JSONObject.fromObject(request);
        String jsonFilterData = getJsonFilterDataFromParamOrRequest(queryParams, request);

        // A null filter from the parameters or the request stops the export before the body fields
        // are read.
        if(jsonFilterData == null)
            throw new XSBInvalidPropertyException("Invalid filter property for exportdata request.");

        String exportPath;
        String exportName;
        String exportType;
        // The request must also carry path, name and type strings, and any missing one fails with
        // XSBInvalidPropertyException.
        try{
            exportPath = jsonRequest.getString("path");
            exportName = jsonRequest.getString("name");
            exportType = jsonRequest.getString("type");
        }catch (JSONException e){
            throw new XSBInvalidPropertyException("Invalid path, name, or type property for exportdata request.");
        }
        // Permissions narrow the filter only after validation, and then the base class performs
        // the export with the name, path and type.
        jsonFilterData = applyPermissionFilter(this, supportedObject, jsonFilterData);
        super.exportData(provider, supportedObject, jsonFilterData, exportName, exportPath, exportType);

    }

    public SecurityHelper getSecurityHelper() {
        return securityHelper;
    }

    public void setSecurityHelper(SecurityHelper securityHelper) {
        this.securityHelper = securityHelper;
    }
}
