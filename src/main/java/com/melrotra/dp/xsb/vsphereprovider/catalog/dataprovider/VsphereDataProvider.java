/*
 * Reads protected vSphere objects and their versions from a catalog, and builds catalog links for
 * them. Each query turns a list of FilterWithOp or JsonFilterWithOp conditions into a serialized
 * "filter" parameter and passes it through getVsphereObjects or getObjects. Those call the HLO
 * provider when fromHLO is true and the recovery provider otherwise, then cast each returned
 * CatalogObject to the caller's type. Version lookups then keep only versions whose copy type
 * matches and whose snapshot ids lie on storage in a requested site. Site membership comes from
 * joining the provider-to-site maps reported by the storage REST clients. The link builders prefix
 * catalogEntryPoint, so setCatalogEntryPoint must run before any link is made.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog.dataprovider;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;
import com.melrotra.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.melrotra.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.BaseCatalogAssociation;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.CatalogObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.commons.utility.StringUtils;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.ProtectionInfo;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.ResourceUtility;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.vsphereprovider.catalog.SessionAndObjectMap;
import com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereEmcVnxRestClient;
import com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereIbmsvc2RestClient;
import com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereIbmsvcRestClient;
import com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereNetappRestClient;
import com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereProviderUtils;
import com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereProviderVersionCopy;
import com.melrotra.dp.xsb.vsphereprovider.catalog.VspherePureRestClient;
import com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereStorageRestClient;
import com.melrotra.dp.xsb.vsphereprovider.exception.VsphereVersionNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mapping.model.MappingInstantiationException;
import org.springframework.hateoas.Link;

public class VsphereDataProvider {
    private static final Logger logger                   = LoggerFactory.getLogger(VsphereDataProvider.class);
    private static ObjectMapper mapper                   = null;
    /**
     * Base URL that prefixes every link built below; it stays null until setCatalogEntryPoint is
     * called, and string concatenation would then start each link with "null".
     */
    private String              catalogEntryPoint;

    @Autowired
    private VsphereProviderVersionCopy versionCopy;

    /**
     * Each dedicated storage client fills one entry of getStorageProviderInfos with a map from
     * provider id to site id.
     */
    @Autowired
    private VsphereIbmsvcRestClient ibmsvcRestClient;

    @Autowired
    private VsphereIbmsvc2RestClient ibmsvc2RestClient;

    @Autowired
    private VsphereNetappRestClient netappRestClient;

    @Autowired
    private VsphereEmcVnxRestClient emcVnxRestClient;

    @Autowired
    private VspherePureRestClient pureRestClient;

    /**
     * Supplies common storages, which addCommonStorages merges in only for types the dedicated
     * clients did not fill.
     */
    @Autowired
    private VsphereStorageRestClient storageRestClient;

    /**
     * Catalog source used when a caller passes fromHLO as true.
     */
    @Autowired
    private VsphereProviderHLO            vsphereProviderHLO;

    /**
     * Catalog source used when fromHLO is false; it also serves recovery points and version
     * associations.
     */
    @Autowired
    private VsphereProviderRecovery       vsphereProviderRecovery;

    public VsphereDataProvider() {
    }

    @PostConstruct
    public void initize() {
        // Unknown JSON properties are ignored instead of failing deserialization.
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public String getCatalogEntryPoint() {
        return catalogEntryPoint;
    }

    public void setCatalogEntryPoint(String catalogEntryPoint) {
        this.catalogEntryPoint = catalogEntryPoint;

    }

    /**
     * Gets the latest sessionId of an object from the given type
     */
    public String getLatestSessionId(String type, String id) {
        // Only objects with a recovery point and a positive session id are considered, so
        // unprotected entries never set the result.
        List<FilterWithOp> filterWithOps = new ArrayList<>();
        filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", (String) null));
        filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", (String) null));
        filterWithOps.add(new FilterWithOp("pk", "=", id));
        filterWithOps.add(new FilterWithOp("sessionId", ">", "0"));

        Map<String, String> params = new HashMap<>();
        params.put("filter", FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0])));

        // Always reads through the recovery provider, because fromHLO is false.
        List<DTOProviderBase> objects = getVsphereObjects(type, params, false);

        // Starts from 0, so a null or empty result returns "0". Example: sessions 100, 250 and 180
        // return "250".
        Long sessionId = 0L;
        if( objects != null ) {
            for (DTOProviderBase obj : objects) {
                if( obj.getSessionId() > sessionId ) {
                    sessionId = obj.getSessionId();
                }
            }
        }
        return sessionId.toString();
    }

    /**
     * Finds copies whose propertyName field holds one of snapshotIds and whose flags equal "0";
     * the caller's filters, when given, are appended and narrow the result further.
     */
    public <T extends DTOProviderBase> List<T> getSnapshotCopies(String type, List<String> snapshotIds, String propertyName, List<JsonFilterWithOp> filters){
        List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        filterWithOps.add(new JsonFilterWithOp("flags", "=", "0"));
        filterWithOps.add(new JsonFilterWithOp(propertyName, "IN", snapshotIds));
        if( filters != null ){
            filterWithOps.addAll(filters);
        }
        params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));
        // Goes through getObjectsNoPermissions, which calls listObjectsNoPermission on the
        // recovery provider instead of listObjects.
        return this.getObjectsNoPermissions(new SupportedObject(type), params, false);
    }
    public RecoveryPoint getRecoveryPoint(String id) {
        // Reads by primary key from the "recoverypoint" type; a missing object becomes
        // XSBResourceNotFound rather than a null return.
        CatalogObject catalogObject = vsphereProviderRecovery.readObjectPk(new SupportedObject("recoverypoint"), id);
        if (null == catalogObject) {
            throw new XSBResourceNotFound();
        }

        RecoveryPoint rp = (RecoveryPoint) catalogObject.getObject();
        // Returns a resource built from the domain object by ResourceUtility, not the stored
        // object itself.
        return (RecoveryPoint) ResourceUtility.buildResourceFromDomainObject(rp, RecoveryPoint.class);
    }

    public <T> T getObject(String type, String id, boolean fromHLO) {
        SupportedObject supportedObject = new SupportedObject(getObjectType(type, fromHLO));

        Map<String, String> params = new HashMap<>();
        List<FilterWithOp> filters = new ArrayList<>();
        filters.add(new FilterWithOp("pk", "=", id));
        // Together with the descending sort and a page of one, this picks the newest session whose
        // id is below the current millisecond clock. Example: sessions 1000 and 3000 with a clock
        // of 2000 return session 1000.
        filters.add(new FilterWithOp("sessionId", "<", String.valueOf(System.currentTimeMillis())));

        params.put("filter", FilterWithOp.toString(filters.toArray(new FilterWithOp[0])));
        params.put("sort", "[{\"property\":\"sessionId\",\"direction\":\"DESC\"}]");
        // Skip 0 and count 1 ask for only the first row of the sorted result; a null or empty list
        // becomes XSBResourceNotFound.
        List<T> objects = getObjects(supportedObject, params, 0, 1, fromHLO);
        if(null != objects && objects.size() > 0) {
            return objects.get(0);
        } else {
            throw new XSBResourceNotFound();
        }

    }

    public <T extends DTOProviderBase> List<T> getObjectsBySession(String type, String sessionId) {
        List<FilterWithOp> filterWithOps = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        // Matches every object captured in one session; the two EXISTS conditions drop objects
        // without a recovery point.
        filterWithOps.add(new FilterWithOp("sessionId", "=", sessionId));
        filterWithOps.add(new FilterWithOp("protectionInfo", "EXISTS", null));
        filterWithOps.add(new FilterWithOp("protectionInfo.recoveryPoint", "EXISTS", null));
        params.put("filter", FilterWithOp.toString(filterWithOps.toArray(new FilterWithOp[0])));
        return getVsphereObjects(type, params, false);
    }

    public <T> List<T> getVsphereObjects(String type, Map<String, String> params, boolean fromHLO) {
        // Skip and count of 0 are passed unchanged to the provider's listObjects.
        return getVsphereObjects(type, params, 0, 0, fromHLO);
    }

    public <T> List<T> getVsphereObjects(String type, Map<String, String> params, int skipCount, int dataCount, boolean fromHLO) {
        SupportedObject supportedObject = new SupportedObject(getObjectType(type, fromHLO));
        return getObjects(supportedObject, params, skipCount, dataCount, fromHLO);
    }

    /**
     * Fetches, through the recovery provider, protected objects whose session id and whose field
     * named by pkName are among the values collected in pkMap.
     */
    public <T> List<T> where(String objectType, String pkName, SessionAndObjectMap pkMap) {
        Map<String, String> params = new HashMap<>();
        List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
        filterWithOps.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
        filterWithOps.add(new JsonFilterWithOp("protectionInfo.recoveryPoint", "EXISTS", (String) null));
        // The two IN lists are checked separately, so any collected object id matches together
        // with any collected session id, not only the pairs stored in pkMap.
        filterWithOps.add(new JsonFilterWithOp("sessionId", "IN", new ArrayList(pkMap.getSessionIds())));
        filterWithOps.add(new JsonFilterWithOp(pkName, "IN", new ArrayList(pkMap.getObjectIds())));

        params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));

        return getVsphereObjects(objectType, params, false);
    }

    public <T> List<T> getObjects(SupportedObject type, Map<String, String> params, boolean fromHLO) {
        return getObjects(type, params, 0, 0, fromHLO);
    }

    public <T> List<T> getObjectsNoPermissions(SupportedObject type, Map<String, String> params, boolean fromHLO) {
        return getObjectsNoPermissions(type, params, 0, 0, fromHLO);
    }

    public <T> List<T> getObjects(SupportedObject type, Map<String, String> params, int skipCount, int dataCount, boolean fromHLO) {
        // The providers take Map<String, Object>, so the string params are copied into a new map;
        // null params yield an empty query map.
        Map<String, Object> queryParams = new HashMap<String, Object>();
        if (null != params)
            queryParams = new HashMap<String, Object>(params);

        List<T> resultList = new ArrayList<>();
        List<CatalogObject> objectList = null;
        try {
            // The providers take the count before the skip, the reverse of this method's parameter
            // order.
            if(fromHLO) {
                objectList = vsphereProviderHLO.listObjects(type, queryParams, dataCount, skipCount);
            } else {
                objectList = vsphereProviderRecovery.listObjects(type, queryParams, dataCount, skipCount);
            }
        } catch (org.springframework.data.mapping.model.MappingInstantiationException e) {
            logger.error(e.getMessage() + " Object:" + type + " params:" + params);
            throw e;
        }
        // A null list from the provider becomes XSBResourceNotFound, while an empty list gives an
        // empty result.
        if (null == objectList) {
            throw new XSBResourceNotFound();
        }

        for (CatalogObject catalogObject : objectList) {
            try {
                resultList.add((T) catalogObject.getObject());
            } catch (ClassCastException e) {
                throw new XSBResourceNotFound(e.getMessage());
            }
        }

        return resultList;
    }

    /**
     * Same flow as getObjects, except that the recovery path calls listObjectsNoPermission; the
     * HLO path calls the same listObjects as getObjects.
     */
    public <T> List<T> getObjectsNoPermissions(SupportedObject type, Map<String, String> params, int skipCount, int dataCount, boolean fromHLO) {
        Map<String, Object> queryParams = new HashMap<String, Object>();

        if (null != params)
            queryParams = new HashMap<String, Object>(params);

        List<T> resultList = new ArrayList<>();
        List<CatalogObject> objectList = null;
        try {
            if(fromHLO) {
                objectList = vsphereProviderHLO.listObjects(type, queryParams, dataCount, skipCount);
            } else {
                objectList = vsphereProviderRecovery.listObjectsNoPermission(type, queryParams, dataCount, skipCount);
            }
        } catch (org.springframework.data.mapping.model.MappingInstantiationException e) {
            logger.error(e.getMessage() + " Object:" + type + " params:" + params);
            throw e;
        }
        if (null == objectList) {
            throw new XSBResourceNotFound();
        }

        for (CatalogObject catalogObject : objectList) {
            try {
                resultList.add((T) catalogObject.getObject());
            } catch (ClassCastException e) {
                throw new XSBResourceNotFound(e.getMessage());
            }
        }

        return resultList;
    }

    public Long getTotalRecords(String type, Map<String, String> params, boolean fromHLO) {
        SupportedObject objType = new SupportedObject(getObjectType(type, fromHLO));
        // params must not be null here, because the HashMap copy constructor throws
        // NullPointerException on null.
        Map<String, Object> queryParams = new HashMap<String, Object>(params);

        // MappingInstantiationException is logged and rethrown; otherwise the provider's count is
        // returned as is.
        Long totalRecords = 0L;
        try {
            if(fromHLO) {
                totalRecords = vsphereProviderHLO.getTotalRecords(objType, queryParams);
            } else {
                totalRecords = vsphereProviderRecovery.getTotalRecords(objType, queryParams);
            }
        } catch (org.springframework.data.mapping.model.MappingInstantiationException e) {
            logger.error(e.getMessage() + " Object:" + type + " params:" + params.toString());
            throw e;
        }


        return totalRecords;
    }

    private String getObjectType(String type, boolean fromHLO) {
        if (type == null)
            return type;

        if (fromHLO)
            return type;
        else
            return type;
    }

    public <T extends DTOProviderBase> List<T> getObjectVersions(String objType, String objPk, String versionSessionId) {

        List<T> versions = new ArrayList<T>();
        // Asks the recovery provider for every association of the object by primary key and
        // version session id; each associated object becomes one element of the result, in the
        // order returned.
        List<BaseCatalogAssociation> associates = vsphereProviderRecovery.readObjectVersionsByPk(
                new SupportedObject(getObjectType(objType, false)), objPk, versionSessionId);
        if (null == associates) {
            throw new XSBResourceNotFound();
        }

        for (BaseCatalogAssociation associate : associates) {
            versions.add((T) associate.getAssociatedObject());
        }

        return versions;
    }

    /**
     * Calls getObjectsByFilter without the positive-session condition.
     */
    public <T extends DTOProviderBase> List<T> getObjectsSelfByFilter(String objType,
                                                                      List<JsonFilterWithOp> filterWithOps,
                                                                      boolean filterNoProtectionInfo) {
        return getObjectsByFilter(objType, filterWithOps, filterNoProtectionInfo, false);
    }

    /**
     * Adds sessionId > 0, so only versioned entries are returned.
     */
    public <T extends DTOProviderBase> List<T> getVersionsByFilter(String objType,
                                                                   List<JsonFilterWithOp> filterWithOps,
                                                                   boolean filterNoProtectionInfo) {
        return getObjectsByFilter(objType, filterWithOps, filterNoProtectionInfo, true);
    }

    public <T extends DTOProviderBase> List<T> getObjectsByFilter(String objType,
                                                                  List<JsonFilterWithOp> filterWithOps,
                                                                  boolean filterNoProtectionInfo,
                                                                  boolean fromVersion) {
        Map<String, String> params = new HashMap<>();

        // The conditions are appended to the caller's list itself, so that list grows after the
        // call and must be modifiable; a fixed-size list such as one from Arrays.asList throws
        // UnsupportedOperationException.
        if (filterNoProtectionInfo) {
            filterWithOps.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
            filterWithOps.add(new JsonFilterWithOp("protectionInfo.recoveryPoint", "EXISTS", (String) null));
        }

        if( fromVersion ) {
            filterWithOps.add(new JsonFilterWithOp("sessionId", ">", "0"));
        }

        params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));

        return getVsphereObjects(objType, params, false);
    }

    /**
     * Turns each storage snapshot entry into a pair of snapshot id and replication id, with the
     * replication id null when absent; a null ProtectionInfo or an empty array gives an immutable
     * empty list.
     */
    private List<VsphereProviderVersionCopy.StorageSnapshot> getStorageSnapshotIdsFromProtectionInfo(final ProtectionInfo protectionInfo) {
        if (protectionInfo == null) {
            return Collections.emptyList();
        }

        ProtectionInfo.StorageSnapshotInfo[] snapshots = protectionInfo.getStorageSnapshots();
        if (snapshots == null || snapshots.length == 0) {
            return Collections.emptyList();
        }

        List<VsphereProviderVersionCopy.StorageSnapshot> snapshotIds = new ArrayList<>();
        for (ProtectionInfo.StorageSnapshotInfo snapshot : snapshots) {
            String snapshotId = snapshot.getStorageSnapshotId();
            String snapshotVersionId = snapshot.getSnapshotReplicationId();
            if (snapshotVersionId != null) {
                snapshotIds.add(new VsphereProviderVersionCopy.StorageSnapshot(snapshotId, snapshotVersionId));
            } else {
                snapshotIds.add(new VsphereProviderVersionCopy.StorageSnapshot(snapshotId, null));
            }
        }

        return snapshotIds;
    }

    /**
     * Decides whether one version stays in a result restricted by site or by query filters.
     */
    private boolean checkObjectSiteAndFilters(Map<String, List<String>> siteStorages, DTOProviderBase obj, List<JsonFilterWithOp> filters) {
        // With neither a site nor filters there is nothing to check, so even an object without
        // protection info is accepted.
        if (siteStorages == null && (filters == null || filters.size() <= 0)) {
            return true;
        }

        if (obj == null || obj.getProtectionInfo() == null) {
            return false;
        }

        String[] snapshotIds = obj.getProtectionInfo().getSnapshotIds();
        String[] flashCopyIds = obj.getProtectionInfo().getFlashCopyIds();
        String[] emcVnxSnapshotIds = obj.getProtectionInfo().getEmcVnxSnapshotIds();
        String[] cloudSnapshotIds = obj.getProtectionInfo().getCloudSnapshotIds();
        String[] ibmsvc2SnapshotIds = obj.getProtectionInfo().getIbmsvc2SnapshotIds();

        List<VsphereProviderVersionCopy.StorageSnapshot> storageSnapshots = getStorageSnapshotIdsFromProtectionInfo(obj.getProtectionInfo());

        // an object without any copies cannot be in the site
        if ((snapshotIds == null || snapshotIds.length == 0)
                && (flashCopyIds == null || flashCopyIds.length == 0)
                && (ibmsvc2SnapshotIds == null || ibmsvc2SnapshotIds.length == 0)
                && (emcVnxSnapshotIds == null || emcVnxSnapshotIds.length == 0)
                && (cloudSnapshotIds == null || cloudSnapshotIds.length == 0)
                && (storageSnapshots == null || storageSnapshots.size() == 0)) {
            return false;
        }


        // Null arrays stay null instead of becoming empty lists. The argument order is emcVnx ids,
        // then cloud ids, then storage snapshots, then ibmsvc2 ids, which differs from the order
        // they are read above.
        return versionCopy.isVersionCopiesInSite(siteStorages,
                snapshotIds == null ? null : Arrays.asList(snapshotIds),
                flashCopyIds == null ? null : Arrays.asList(flashCopyIds),
                emcVnxSnapshotIds == null ? null : Arrays.asList(emcVnxSnapshotIds),
                cloudSnapshotIds == null ? null : Arrays.asList(cloudSnapshotIds),
                storageSnapshots,
                ibmsvc2SnapshotIds == null ? null : Arrays.asList(ibmsvc2SnapshotIds),
                filters);
    }

    /**
     * Returns every version of one object, optionally pinned to one session, that passes both the
     * copy-type check and the site and query-option check.
     */
    public <T extends DTOProviderBase> List<T> getVersions(String sessionId, String siteId, String copyType, String objType, String objId, String objSessionId, boolean filterNoProtectionInfo, BaseQueryOptions queryOptions) {
        List<JsonFilterWithOp> jsonFilter = new ArrayList<>();
        jsonFilter.add(new JsonFilterWithOp("pk", "=", objId));
        if (objSessionId != null) {
            jsonFilter.add(new JsonFilterWithOp("sessionId", "=", objSessionId));
        }

        List<T> objVersions = getVersionsByFilter(objType, jsonFilter, filterNoProtectionInfo);

        List<T> versions = new ArrayList<>();
        Map<String, List<String>> siteStorages = null;
        // A site with no storage providers cannot hold any copy, so the empty list returns before
        // any version is examined.
        if( siteId != null ){
            siteStorages = getStorageProviderInfosBySiteId(sessionId, siteId);
            if( siteStorages.size() <= 0 ){
                return versions;
            }
        }

        // Query options become extra JSON filters, which checkObjectSiteAndFilters passes to the
        // version-copy check together with the site storages.
        List<JsonFilterWithOp> filters = VsphereProviderUtils.getJsonFiltersWithOpFromQueryOptions(queryOptions);
        for (T objVersion : objVersions) {
            if (!isCopyTypeMatched(copyType, objVersion)) {
                continue;
            }

            if( checkObjectSiteAndFilters(siteStorages, objVersion, filters) ) {
                versions.add(objVersion);
            }
        }

        return versions;
    }

    /**
     * Works like getVersions, but replaces the query options with a protection time window taken
     * from xsbFilters.
     */
    public <T extends DTOProviderBase> List<T> getVersionsByXsbFilter(String sessionId, String siteId, String copyType, String objType, String objId, String objSessionId, boolean filterNoProtectionInfo, final XSBFilters xsbFilters) {
        List<JsonFilterWithOp> jsonFilter = new ArrayList<>();
        jsonFilter.add(new JsonFilterWithOp("pk", "=", objId));
        if (objSessionId != null) {
            jsonFilter.add(new JsonFilterWithOp("sessionId", "=", objSessionId));
        }

        String protectionStartTime = VsphereProviderUtils.getProtectionStartTime(xsbFilters);
        String protectionEndTime = VsphereProviderUtils.getProtectionEndTime(xsbFilters);
        // The start and end times become inclusive bounds on sessionId. Example: start 1000 and
        // end 2000 keep sessions 1000 through 2000.
        if (protectionStartTime != null) {
            jsonFilter.add(new JsonFilterWithOp("sessionId", ">=", protectionStartTime));
        }
        if (protectionEndTime != null) {
            jsonFilter.add(new JsonFilterWithOp("sessionId", "<=", protectionEndTime));
        }
        List<T> objVersions = getVersionsByFilter(objType, jsonFilter, filterNoProtectionInfo);

        List<T> versions = new ArrayList<>();
        Map<String, List<String>> siteStorages = null;
        if( siteId != null ){
            siteStorages = getStorageProviderInfosBySiteId(sessionId, siteId);
            if( siteStorages.size() <= 0 ){
                return versions;
            }
        }

        for (T objVersion : objVersions) {
            if (!isCopyTypeMatched(copyType, objVersion)) {
                continue;
            }

            // Null filters leave only the site check; without a siteId as well, every version that
            // passed the copy-type check is kept.
            if( checkObjectSiteAndFilters(siteStorages, objVersion, null) ) {
                versions.add(objVersion);
            }
        }

        return versions;
    }


    /**
     * Selects the single newest version of the object inside the time window.
     */
    public <T extends DTOProviderBase> T getLatestVersionByXsbFilter(String sessionId, String siteId, final String copyType, final String objType, final String objId, final String objSessionId, final boolean filterNoProtectionInfo, final XSBFilters xsbFilters) {
        List<JsonFilterWithOp> jsonFilter = new ArrayList<>();
        jsonFilter.add(new JsonFilterWithOp("pk", "=", objId));
        if (objSessionId != null) {
            jsonFilter.add(new JsonFilterWithOp("sessionId", "=", objSessionId));
        }

        String protectionStartTime = VsphereProviderUtils.getProtectionStartTime(xsbFilters);
        String protectionEndTime = VsphereProviderUtils.getProtectionEndTime(xsbFilters);
        if (protectionStartTime != null) {
            jsonFilter.add(new JsonFilterWithOp("sessionId", ">=", protectionStartTime));
        }
        if (protectionEndTime != null) {
            jsonFilter.add(new JsonFilterWithOp("sessionId", "<=", protectionEndTime));
        }

        List<T> objVersions = getVersionsByFilter(objType, jsonFilter, filterNoProtectionInfo);
        Map<String, List<String>> siteStorages = null;
        if( siteId != null ){
            siteStorages = getStorageProviderInfosBySiteId(sessionId, siteId);
            // Unlike getVersionsByXsbFilter, a site with no storage raises XSBResourceNotFound
            // instead of returning an empty result.
            if( siteStorages.size() <= 0 ){
                throw new XSBResourceNotFound();
            }
        }

        T version = null;
        for (T objVersion : objVersions) {
            if (!isCopyTypeMatched(copyType, objVersion)) {
                continue;
            }

            if( !checkObjectSiteAndFilters(siteStorages, objVersion, null) ) {
                continue;
            }

            // Keeps the version with the largest session id; on equal ids the first one seen wins.
            // Example: sessions 5, 9 and 9 keep the first 9.
            if (version == null) {
                version = objVersion;
            } else if (objVersion.getSessionId() > version.getSessionId()) {
                version = objVersion;
            }
        }

        // Also thrown when no version passes the copy-type and site checks.
        if( version == null ){
            throw new XSBResourceNotFound();
        }

        return version;
    }
    /**
     * Like getLatestVersionByXsbFilter, but with no copy-type check and with query-option filters
     * instead of a time window.
     */
    public <T extends DTOProviderBase> T getLatestVersion(String sessionId, String siteId, final String objType, final String objId, final String objSessionId, final boolean filterNoProtectionInfo, BaseQueryOptions queryOptions) {
        List<JsonFilterWithOp> jsonFilter = new ArrayList<>();
        jsonFilter.add(new JsonFilterWithOp("pk", "=", objId));
        if (objSessionId != null) {
            jsonFilter.add(new JsonFilterWithOp("sessionId", "=", objSessionId));
        }

        List<T> objVersions = getVersionsByFilter(objType, jsonFilter, filterNoProtectionInfo);
        Map<String, List<String>> siteStorages = null;
        if( siteId != null ){
            siteStorages = getStorageProviderInfosBySiteId(sessionId, siteId);
            if( siteStorages.size() <= 0 ){
                throw new XSBResourceNotFound();
            }
        }

        T version = null;
        List<JsonFilterWithOp> filters = VsphereProviderUtils.getJsonFiltersWithOpFromQueryOptions(queryOptions);
        for (T objVersion : objVersions) {
            if( !checkObjectSiteAndFilters(siteStorages, objVersion, filters) ) {
                continue;
            }

            if (version == null) {
                version = objVersion;
            } else if (objVersion.getSessionId() > version.getSessionId()) {
                version = objVersion;
            }
        }

        if( version == null ){
            throw new XSBResourceNotFound();
        }

        return version;
    }

    /**
     * Looks up one version without site or copy-type restriction and returns the first match in
     * catalog order; no match raises XSBResourceNotFound.
     */
    public <T extends DTOProviderBase> T getVersion(String sessionId, String objType, String objId, String objSessionId) {
        List<T> versions = getVersions(sessionId, null, null, objType, objId, objSessionId, false, null);

        if (versions != null && versions.size() > 0) {
            return versions.get(0);
        }

        throw new XSBResourceNotFound();
    }

    /**
     * ids must not be null; an empty array returns a new empty list without querying the catalog.
     */
    public List<DTOProviderBase> getObjectsByIds(String type, String[] ids, boolean fromVersion) {
        if( ids.length <= 0 ){
            return new ArrayList<>();
        }

        Map<String, String> params = new HashMap<>();

        List<JsonFilterWithOp> filters = new ArrayList<>();
        filters.add(new JsonFilterWithOp("protectionInfo", "EXISTS", (String) null));
        filters.add(new JsonFilterWithOp("protectionInfo.recoveryPoint", "EXISTS", (String) null));

        if( fromVersion ) {
            filters.add(new JsonFilterWithOp("sessionId", ">", "0"));
        }
        // All ids go into one IN condition, so a single query serves the whole array.
        filters.add(new JsonFilterWithOp("pk", "IN", Arrays.asList(ids)));

        params.put("filter", JsonFilterWithOp.toString(filters.toArray(new JsonFilterWithOp[0])));
        return getVsphereObjects(type, params, false);
    }

    /**
     * Inverts the per-type map of provider id to site id into a map of type to the provider ids
     * whose site equals siteId, ignoring case. Example: {"netapp": {"n1": "SiteA", "n2": "B"}}
     * with siteId "sitea" gives {"netapp": ["n1"]}. Types with no match are left out, so an empty
     * result means the site has no storage.
     */
    public Map<String, List<String>> getStorageProviderInfosBySiteId(String clientSessionId, String siteId) {
        // get storage providers by siteId
        Map<String, Map<String, String>> storages = getStorageProviderInfos(clientSessionId);

        Map<String, List<String>> storagesInSite = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> storage : storages.entrySet()) {
            for (Map.Entry<String, String> storageProvider : storage.getValue().entrySet()) {
                String storageType = storage.getKey();
                if (storageProvider.getValue().equalsIgnoreCase(siteId)) {
                    String storageProviderId = storageProvider.getKey();
                    if (storagesInSite.containsKey(storageType)) {
                        storagesInSite.get(storageType).add(storageProviderId);
                    } else {
                        List<String> providerIds = new ArrayList<>();
                        providerIds.add(storageProviderId);

                        storagesInSite.put(storageType, providerIds);
                    }
                }
            }
        }
        return storagesInSite;
    }

    /**
     * Builds a map from storage type to (provider id to site id), with one entry per dedicated
     * client, each queried in the caller's session.
     */
    public Map<String, Map<String, String>> getStorageProviderInfos(String clientSessionId) {
        Map<String, Map<String, String>> storages = new HashMap<>();
        storages.put("ibmsvc", ibmsvcRestClient.getIbmsvcs(clientSessionId));
        storages.put("ibmsvc2", ibmsvc2RestClient.getIbmsvc2s(clientSessionId));
        storages.put("netapp", netappRestClient.getNetapps(clientSessionId));
        storages.put("emcvnx", emcVnxRestClient.getEmcVnxs(clientSessionId));
        storages.put("pure", pureRestClient.getPureStorages(clientSessionId));

        // Runs last, so common storages only add types that the five dedicated clients did not
        // already provide.
        addCommonStorages(clientSessionId, storages);
        return storages;
    }

    private void addCommonStorages(String clientSessionId, Map<String, Map<String, String>> storages) {
        Map<String, Map<String, String>> commonStorages = storageRestClient.getCommonStorages(clientSessionId);
        // Existing keys win: if the common storages also report "netapp", the netapp client's map
        // is kept and the common one is dropped.
        for (String type : commonStorages.keySet()) {
            if (!storages.containsKey(type)) {
                storages.put(type, commonStorages.get(type));
            }
        }
    }

    /**
     * Links to the recovery catalog for the given type, filtered to one session and recovery point
     * with children embedded; the filter string is URL-encoded.
     */
    public Link getRecoverySnapshotLink(String type, String rpId, String sessionId){
        FilterWithOp[] filters = new FilterWithOp[2];
        filters[0] = new FilterWithOp("sessionId", "=", sessionId);
        filters[1] = new FilterWithOp("recoveryPoint", "=", rpId);
        return new Link(catalogEntryPoint + "/recovery/" + type + "?embed=(children(properties))&filter=" + StringUtils.encodeURL(FilterWithOp.toString(filters)));
    }

    public <T extends DTOProviderBase> T getVersionById(String sessionId, String versionId) {
        // versionId has the form <objType>.<objId>.<objSessionId>
        String objType = versionId.substring(0, versionId.indexOf('.'));
        String objId = versionId.substring(versionId.indexOf('.') + 1, versionId.lastIndexOf('.'));
        String objSessionId = versionId.substring(versionId.lastIndexOf('.') + 1);

        List<T> versions = getVersions(sessionId, null, null, objType, objId, objSessionId, false, null);
        if (versions != null && versions.size() > 0) {
            return versions.get(0);
        }

        // The versionId is also passed as the exception's parameter array, in addition to the
        // message.
        VsphereVersionNotFoundException ex = new VsphereVersionNotFoundException("version " + versionId + " not found");
        ex.setParams(new String[]{versionId});
        throw ex;
    }

    /**
     * Only versions whose sub-policy subtype is "IBMSVC" or "IBMFCM" are checked against the copy
     * type. Any other or missing subtype matches, and an empty copyType matches everything.
     */
    private boolean isCopyTypeMatched(String copyType, DTOProviderBase obj) {
        if (copyType == null || copyType.isEmpty()) {
            return true;
        }

        ProtectionInfo protectionInfo = obj.getProtectionInfo();
        // A requested copy type cannot match a version that has no protection info.
        if (protectionInfo == null) {
            return false;
        }

        String subPolicySubType = protectionInfo.getSubPolicySubType();
        if (subPolicySubType == null) {
            return true;
        }

        if (!subPolicySubType.equalsIgnoreCase("IBMSVC") && !subPolicySubType.equalsIgnoreCase("IBMFCM")) {
            return true;
        }

        String subPolicyType = protectionInfo.getSubPolicyType();

        // "flashcopy" is accepted for the snapshot and vmcopy policy types; otherwise the copy
        // type must equal the policy type, ignoring case. Example: copyType "flashcopy" with
        // subtype "IBMSVC" and type "vmcopy" matches, while copyType "vmcopy" with type "snapshot"
        // does not.
        if (copyType.equalsIgnoreCase("flashcopy") &&
                (subPolicyType.equalsIgnoreCase("snapshot") || subPolicyType.equalsIgnoreCase("vmcopy"))) {
            return true;
        }

        if (copyType.equalsIgnoreCase(subPolicyType)) {
            return true;
        }

        return false;
    }

    /**
     * Links to one session's volumes whose primary key is in the given list, using a JSON IN
     * filter.
     */
    public Link getVolumeVersionStorageLink(String type, List<String> protectedVolumePks, String sessionId) {
        JsonFilterWithOp[] filters = new JsonFilterWithOp[2];
        filters[0] = new JsonFilterWithOp("sessionId", "=", sessionId);
        filters[1] = new JsonFilterWithOp("pk", "IN", protectedVolumePks);

        return new Link(catalogEntryPoint + "/recovery/" + type + "?embed=(children(properties))&filter=" + StringUtils.encodeURL(JsonFilterWithOp.toString(filters)));
    }

    /**
     * Links to the folder type by primary key, with a fixed page size of 16000.
     */
    public Link getClusterDatastoreLink(String pk) {
        JsonFilterWithOp[] filters = new JsonFilterWithOp[1];
        filters[0] = new JsonFilterWithOp("pk", "=", pk);

        return new Link(catalogEntryPoint + "/recovery/folder?embed=(children(properties))&pageSize=16000&filter=" + StringUtils.encodeURL(JsonFilterWithOp.toString(filters)));

    }
}
