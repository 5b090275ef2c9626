/*
 * Serves NetappFile records: writes, updates, deletes, paged and iterator queries, aggregations
 * and sessions are forwarded to the InstanceCatalogOperations in catalogOp, after JSON filter and
 * sort strings are turned into FilterCriteria by the inherited processFilter. getChildren answers
 * three views: _versions lists the non-delete versions that share a primary key, _associations
 * builds query strings for snapshot, snapmirror and snapvault records timed between a version and
 * the next newer one, and _filelink matches the file path against NFS exports and CIFS shares from
 * a second catalog. Node names come from a local REST call made under a short-lived admin session.
 * catalogOp must be set, by initialize or its setter, before any delegating method runs.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.impl;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogmanager.Aggregation;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.CollectionInstance;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogmanager.InstanceCatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.SortKey;
import com.melrotra.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.CatalogPolicyInstance;
import com.melrotra.dp.xsb.catalog.catalogprovider.netappfile.NetappFileCatalogProvider;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidViewException;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.commons.annotations.Utility;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFile;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Each instance holds the state for one catalog, named by catalogName: catalogOp, the lazily found
 * netappver catalog in netappCatalogOp, the supportedObjects map and the REST client.
 */
public class NetappFileCatalogProviderImpl extends BaseCatalogProvider implements NetappFileCatalogProvider, ApplicationContextAware {

    /**
     * NFS and CIFS become the association names, and FILELINK the association type, of every entry
     * the _filelink view returns.
     */
    private static final String NFS = "nfs";
    private static final String FILELINK = "filelink";
    private static final String CIFS = "cifs";
    private static final String SRC_ADDRESSES = "srcAddresses";
    private String eventName = null;
    private int errorLimit = -1;

    private static final Logger logger = LoggerFactory.getLogger(NetappFileCatalogProviderImpl.class);

    /**
     * Sort keys with this name are dropped, case-insensitively, by removeSortByName before paged
     * queries run.
     */
    private static final String SORT_NAME_KEY = "name";
    private static final String CATALOG_NAME = "NetappFile";
    /**
     * Catalog that holds the NetappNfsExport and NetappCifsShare records used by the _filelink
     * view; it is looked up only on first use.
     */
    private static final String NETAPP_CATALOG_NAME = "netappver";

    /**
     * Property filtered with "=" in getNetappFileVersions, so every version of a file shares this
     * key.
     */
    private static final String PK = "pk";
    private static final String INDEX_STAT_MSG = "Index : Object  Type {0} : Records being inserted {1}.  Result:  Time Taken {2}ms";
    /**
     * Location of a version in the _versions view, filled with the record's UUID, giving for
     * example "file/<uuid>".
     */
    private static final String CATALOG_FILE_FORMAT = "file/%s";
    /**
     * The first %s is the catalog object name (snapshot, snapmirror or snapvault) and each later
     * %s is one JSON filter object; the two-, three-, four- and five-filter forms differ only in
     * how many filters sit in the bracketed list.
     */
    private static final String CATALOG_TWO_PARAM_QUERY_FILTER_FORMAT = "%s?filter=[%s,%s]&embed=(children(properties))";
    private static final String CATALOG_THREE_PARAM_QUERY_FILTER_FORMAT = "%s?filter=[%s,%s,%s]&embed=(children(properties))";
    private static final String CATALOG_FOUR_PARAM_QUERY_FILTER_FORMAT = "%s?filter=[%s,%s,%s,%s]&embed=(children(properties))";
    private static final String CATALOG_FIVE_PARAM_QUERY_FILTER_FORMAT = "%s?filter=[%s,%s,%s,%s,%s]&embed=(children(properties))";
    /**
     * Wraps the value in quotes, so numeric times are sent as strings, e.g.
     * {"property":"createUTC","op":">=","value":"100"}.
     */
    private static final String FILTER_SINGLE_FORMAT = "{\"property\":\"%s\",\"op\":\"%s\",\"value\":\"%s\"}";
    /**
     * Inserts the value unquoted inside [ ], so callers must pass an already quoted,
     * comma-separated list such as "a", "b".
     */
    private static final String FILTER_IN_FORMAT = "{\"property\":\"%s\",\"op\":\"%s\",\"value\":[%s]}";
    /**
     * Appends a second quoted qtree path to an existing list: with volume v1 and qtree q1 it turns
     * "/vol/v1" into "/vol/v1", "/vol/v1/q1".
     */
    private static final String SNAPVAULT_VOLUME_QTREE_SOURCE_PATH_FORMAT = "%s, \"/vol/%s/%s\"";
    private static final String SNAPVAULT_VOLUME_SOURCE_PATH_FORMAT = "\"/vol/%s\"";
    /**
     * Yields the two quoted source addresses for the snapvault IN filter, host first and system
     * name second.
     */
    private static final String SNAPVAULT_SRC_ADDRESSES = "\"%s\", \"%s\"";
    /**
     * Gives "system:volume" for the volume itself; the qtree form below appends
     * "system:/vol/volume/qtree" to it.
     */
    private static final String SNAPMIRROR_VOLUME_LOCATION_PATH_FORMAT = "\"%s:%s\"";
    private static final String SNAPMIRROR_VOLUME_QTREE_LOCATION_PATH_FORMAT = "%s, \"%s:/vol/%s/%s\"";
    private static final String SNAPMIRROR_SOURCE_LOCATION = "sourceLocation";
    /**
     * Both relation types are matched together by the snapvault IN filter on relationType.
     */
    private static final String RELATION_TYPES_VALUES = "\"Qtree SnapVault\", \"Volume SnapVault\"";
    private static final String RELATION_TYPE = "relationType";

    /**
     * The %s receives a NetappFile host id; the response's properties supply the node's host and
     * name.
     */
    private static final String REST_NETAPPNODEINFO_URL_FORMAT = "http://localhost:8082/api/endeavour/catalog/netapp/node/pk.%s";

    private static String GETNETAPPNODEERROR="Failure to find resource at (%s) to retrieve nodename, hostAddress, systemId and systemName.";

    /**
     * One-element filter array with an equality test, used to load exports and shares for a single
     * vserver or host.
     */
    private static final String JSON_FILTER_FORMAT = "[{\"property\":\"%s\", \"op\":\"=\", \"value\":\"%s\"}]";
    private static final String PATH_FILE_FORMAT = "%s/%s";
    /**
     * Joins volume and pPath with no separator, so pPath is expected to begin with "/": volume v1
     * and pPath /dir/92 give /vol/v1/dir/92.
     */
    private static final String FILELINKS_NETAPPFILE_PATH_FORMAT = "/vol/%s%s";

    private static final String MIRROR_TIMESTAMP = "mirrorTimestamp";
    private static final String SOURCE_PATH = "sourcePath";
    private static final String CREATE_UTC = "createUTC";
    private static final String VOLUME = "volume";
    private static final String HOST = "host";
    private static final String VSERVER = "vserver";
    private static final String FILE = "file";
    private static final String SNAPMIRROR = "snapmirror";
    private static final String SNAPMIRRORS = "snapmirrors";
    private static final String SNAPSHOT = "snapshot";
    private static final String SNAPSHOTS = "snapshots";
    private static final String SNAPVAULT = "snapvault";
    private static final String SNAPVAULTS = "snapvaults";

    /**
     * Returned by getFileTime when a file has neither cTime nor mTime; association building stops
     * when the start time equals this.
     */
    private static final Long INVALID_TIME = 0L;
    private static final String QUERY_MSG = "Query : Netapp File : {0} : skipCount  {1} : dataCount {2} : copyType {3}";
    private static final String ITERATOR_QUERY_MSG = "Iterator Query : Netapp File : {0} : copyType {1}";
    private static final String SEED_QUERY_MSG = "Query : Netapp File : {0} : seedKey {1} : dataCount {2} : copyType {3}";
    private static final String AGGREGATION_MSG = "Aggregation : Netapp File : {0} : {1}";

    private AuthService authService;

    /**
     * Set by initialize or setInstanceCatalogOperations; every query, write, session and policy
     * method calls through it.
     */
    private InstanceCatalogOperations catalogOp;
    /**
     * Filled on the first getNetappCatalogOps call unless setNetappCatalogOperations has already
     * supplied it.
     */
    private CatalogOperations netappCatalogOp;
    /**
     * Appended to the local base address when removePolicyInstance cleans up search records for a
     * session.
     */
    private String searchEndpoint;

    /**
     * Defaults to NetappFile; init reads it to pick the catalog, and initialize overwrites it with
     * the name it was given.
     */
    private String catalogName = CATALOG_NAME;

    private String catalogType;

    /**
     * init replaces whatever was injected here with a new CustomRestTemplate.
     */
    private RestOperations restOperations;

    /**
     * create calls canWrite on it before inserting, and setFileSystemErrorLimit forwards the event
     * name and percent to it, so it must be set before either runs.
     */
    private FileStorageListener listener;

    @Autowired
    private AuthorizationLib authorizationLib;

    @Autowired
    private Association association;

    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private NetappDAO netappDAO;

    /**
     * Unboxed in updateShardInformation, so the property must resolve to true or false; a null
     * value would throw there.
     */
    @Autowired
    @Value("${netapp.file.enableShard}")
    private Boolean enableShard;

    /**
     * Written as the ShardKey catalog option whether or not sharding is enabled.
     */
    @Autowired
    @Value("${netapp.file.shardKey}")
    private String shardKey;

    public AuthorizationLib getAuthorizationLib() {
        return authorizationLib;
    }

    public void setAuthorizationLib(AuthorizationLib authorizationLib) {
        this.authorizationLib = authorizationLib;
    }

    public FileStorageListener getListener() {
        return listener;
    }

    public void setListener(FileStorageListener listener) {
        this.listener = listener;
    }

    /**
     * Keys are lower-case names; initSupportedTypes registers only "file", and lookups lower-case
     * the requested name first.
     */
    private Map<String, SupportedCatalogObject> supportedObjects = new HashMap<String, SupportedCatalogObject>();

    /**
     * The views getChildren accepts and listViews reports; contains() here is case-sensitive, so
     * "_Versions" is rejected before the case-insensitive dispatch.
     */
    private Set<String> viewNames = new HashSet<String>() {
        private static final long serialVersionUID = 382086565307605311L;
        {
            add("_versions");
            add("_associations");
            add("_filelink");
        }
    };

    public AuthService getAuthService() {
        return authService;
    }

    public void setAuthService(AuthService authService) {
        this.authService = authService;
    }

    public String getSearchEndpoint() {
        return searchEndpoint;
    }

    public void setSearchEndpoint(String searchEndpoint) {
        this.searchEndpoint = searchEndpoint;
    }

    public RestOperations getRestOperations() {
        return restOperations;
    }

    public void setRestOperations(RestOperations restOperations) {
        this.restOperations = restOperations;
    }

    public void setInstanceCatalogOperations(InstanceCatalogOperations catalogOp) {
        this.catalogOp = catalogOp;
    }

    public void setNetappCatalogOperations(CatalogOperations catalogOp) {
        this.netappCatalogOp = catalogOp;
    }

    /**
     * Finds the named catalog's provider, creating and registering the catalog when no record
     * exists, then rereads the stored DTO, applies shard options, marks job-instance mode, records
     * the name, sets index options and registers supported types.
     */
    public void initialize(Map<String, Object> params, String catalogName, CatalogDTO.CatalogType catalogType) {
        try {
            catalogOp = (InstanceCatalogOperations) getCatalogManager().getCatalogProvider(catalogName);
        } catch (XSBRecordDoesNotExistException e) {

            // The new catalog is added, then its provider is fetched again, because the first
            // lookup threw before assigning catalogOp.
            getCatalogManager().add(createCatalog(catalogName, catalogType));
            catalogOp = (InstanceCatalogOperations) getCatalogManager().getCatalogProvider(catalogName);
        }

        // Reread from the manager so the DTO reflects a catalog that was just added as well as one
        // that already existed.
        final CatalogDTO cDTO = getCatalogManager().get(catalogName);
        updateShardInformation(cDTO);
        // Job-instance mode comes from the stored catalog's type, not from the catalogType
        // argument, which matters only when the catalog is newly created.
        setJobInstanceType(cDTO.getCatalogType().equals(CatalogDTO.CatalogType.JOBINSTANCE));
        logger.info("Database Name :" + catalogName + " Type : " + cDTO.getCatalogType());
        this.catalogName = catalogName;
        // initIndexes returns null here, so setOptions receives null unless a subclass overrides
        // it; catalogOp must already be assigned.
        catalogOp.setOptions(initIndexes());
        initSupportedTypes();
    }

    /**
     * Sets the Sharding flag when enabled and removes it otherwise, always sets ShardKey, then
     * saves the DTO through the catalog manager so the change persists.
     */
    private void updateShardInformation(final CatalogDTO cDTO) {
        if (enableShard) {
            cDTO.getOptions().put("Sharding", Boolean.TRUE);
        } else {
            cDTO.getOptions().remove("Sharding");
        }
        cDTO.getOptions().put("ShardKey", shardKey);
        getCatalogManager().update(cDTO);
    }

    /**
     * Looks up the netappver provider once and caches it in netappCatalogOp; later calls return
     * the cached value.
     */
    private CatalogOperations getNetappCatalogOps() {
        if (null == this.netappCatalogOp) {
            this.netappCatalogOp = getCatalogManager().getCatalogProvider(NETAPP_CATALOG_NAME);
        }
        return this.netappCatalogOp;
    }

    /**
     * Builds the filter without sort data, converts valueToSet into per-class values with
     * Utility.processParams, and updates every record matching the filter.
     */
    @Override
    public void update(DTOBase obj, String jsonFilterData, Map<String, Object> valueToSet, String copyType) {
        Class clazz = obj.getClass();
        FilterCriteria filterCriteria = processFilter(obj, jsonFilterData, null, copyType);
        Map<String, Object> newValuesParams = Utility.processParams(clazz, valueToSet);
        catalogOp.update(obj, filterCriteria, newValuesParams);
    }

    /**
     * Paged query: skipCount records are skipped and at most dataCount returned; any sort on name
     * is stripped first, so the remaining sort keys decide the order.
     */
    @Override
    public List<? extends DTOBase> query(DTOBase dtoBase, String jsonFilterData, String jsonSortData, int skipCount, int dataCount, String copyType) {
        FilterCriteria filterCriteria = processFilter(dtoBase, jsonFilterData, jsonSortData, copyType);
        removeSortByName(filterCriteria);

        final String msg = MessageFormat.format(QUERY_MSG, jsonFilterData, skipCount, dataCount, copyType);
        logger.info(msg);
        return catalogOp.query(dtoBase, filterCriteria, skipCount, dataCount);
    }

    /**
     * canWrite runs before the insert, so a listener that throws there blocks the write; a null
     * listener throws before anything is inserted.
     */
    @Override
    public void create(DTOBase obj) {
        this.listener.canWrite();
        catalogOp.insert(obj);
    }

    @Override
    public void create(DTOBase[] obj) {
        // Null or empty arrays return at once, without consulting the listener or touching the
        // catalog.
        if (obj != null && obj.length > 0) {
            this.listener.canWrite();
            catalogOp.insert(obj);
        }
    }

    /**
     * Returns an unsaved DTO; initialize adds it to the catalog manager. The two-part root name
     * matches the two root values, node then volume, that setNodeAndVolume passes.
     */
    @Override
    public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
        CatalogDTO dto = new CatalogDTO();
        dto.setName(name);
        dto.setOption("RootElementName", "Node.Volume");
        dto.setCatalogType(catalogType);
        return dto;
    }

    /**
     * Returns null here, which initialize passes straight to catalogOp.setOptions; subclasses can
     * override it to supply index options.
     */
    protected Map<String, Object> initIndexes() {
        return null;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    }

    /**
     * Always uses the JOBINSTANCE type and a fresh CustomRestTemplate, then runs initialize on the
     * current catalogName; params is handed through unchanged.
     */
    @Override
    public void init(Map<String, Object> params) {
        String catalog = getCatalogName();
        CatalogDTO.CatalogType cType = CatalogDTO.CatalogType.JOBINSTANCE;
        this.setRestOperations(new CustomRestTemplate());
        initialize(params, catalog, cType);
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getCatalogType() {
        return catalogType;
    }

    public void setCatalogType(String catalogType) {
        this.catalogType = catalogType;
    }

    /**
     * Registers the single "file" object backed by a NetappFile prototype, which the string-named
     * query and schema methods resolve.
     */
    protected void initSupportedTypes() {
        supportedObjects.put(FILE, createSupportedObject(FILE, new NetappFile()));
    }

    private SupportedCatalogObject createSupportedObject(String name, DTOBase dto) {
        SupportedCatalogObject catalogObj = new SupportedCatalogObject();
        catalogObj.setName(name);
        catalogObj.setObjectClass(dto);
        return catalogObj;
    }

    /**
     * Returns a new list, so callers that modify it leave supportedObjects unchanged.
     */
    public List<SupportedCatalogObject> getSupportedCatalogObjects() {
        return new ArrayList<SupportedCatalogObject>(supportedObjects.values());
    }

    /**
     * Passes null instead of copyType to processFilter, so the count is built without the copy
     * type that the queries use.
     */
    @Override
    public Long getTotalRecords(DTOBase dtoBase, String jsonFilterData, String copyType) {
        FilterCriteria filterCriteria = processFilter(dtoBase, jsonFilterData, null, null);
        return catalogOp.getTotalRecordCount(dtoBase, filterCriteria);
    }

    @Override
    public String getSchema(DTOBase obj) {
        return createJsonSchema(obj);
    }

    /**
     * The aggregation is addressed by the DTO's simple class name, e.g. NetappFile, rather than by
     * a supported-object name.
     */
    @Override
    public String getAggregation(DTOBase obj, String requestJson, String jsonFilterData) {
        Aggregation aggr = createAggregation(obj, requestJson, jsonFilterData);

        final String msg = MessageFormat.format(AGGREGATION_MSG, jsonFilterData, requestJson);
        logger.info(msg);
        return catalogOp.getAggregationResult(obj.getClass().getSimpleName(), aggr);
    }

    /**
     * Iterator form of the query; unlike the paged forms it keeps any sort on name.
     */
    @Override
    public QueryIterator query(DTOBase dtoBase, String jsonFilterData, String jsonSortData, String copyType) {
        FilterCriteria filterCriteria = processFilter(dtoBase, jsonFilterData, jsonSortData, copyType);

        final String msg = MessageFormat.format(ITERATOR_QUERY_MSG, jsonFilterData, copyType);
        logger.info(msg);
        return catalogOp.query(dtoBase, filterCriteria);
    }

    /**
     * Returns null when the name is not registered; the catalog query is addressed by the
     * prototype's simple class name, so "file" queries NetappFile.
     */
    @Override
    public QueryIterator query(String supportedObjectName, String jsonFilterData, String jsonSortData, String copyType) {
        SupportedCatalogObject supportedObj = getSupportedCatalogObjectFromMap(supportedObjectName);
        if (supportedObj == null) {
            return null;
        }
        FilterCriteria filterCriteria = processFilter(supportedObj.getObjectClass(), jsonFilterData, jsonSortData, copyType);

        final String msg = MessageFormat.format(ITERATOR_QUERY_MSG, jsonFilterData, copyType);
        logger.info(msg);
        return catalogOp.query(supportedObj.getObjectClass().getClass().getSimpleName(), filterCriteria);
    }

    /**
     * Binds catalogOp to the policy name, session id and version instance; a null instance throws
     * XSBException.
     */
    @Override
    public void setPolicyInstance(CatalogPolicyInstance policyInstance) {
        if (policyInstance == null) {
            throw new XSBException("Invalid Policy Instance");
        } else {
            catalogOp.setInstanceID(policyInstance.getPolicyName(), policyInstance.getSessionId(), policyInstance.getVersionInstance());
        }
    }

    /**
     * Maps each collection instance to a policy instance carrying name and session id only; a null
     * result from catalogOp yields an empty list.
     */
    @Override
    public List<CatalogPolicyInstance> getPolicyInstances(String instanceName) {
        List<CollectionInstance> colInstances = catalogOp.getCollectionInstances(instanceName);
        List<CatalogPolicyInstance> catalogPolicyInstances = new ArrayList<CatalogPolicyInstance>();
        if (colInstances != null) {
            for (CollectionInstance colInstance : colInstances) {
                CatalogPolicyInstance policyInst = new CatalogPolicyInstance();
                policyInst.setPolicyName(colInstance.getInstanceName());
                policyInst.setSessionId(colInstance.getInstanceID());
                catalogPolicyInstances.add(policyInst);
            }
        }
        return catalogPolicyInstances;
    }

    /**
     * Removes the collection instance first, then asks the search catalog to clean up the same
     * session id; a null instance throws before either step.
     */
    @Override
    public void removePolicyInstance(CatalogPolicyInstance policyInstance) {
        if (policyInstance == null) {
            throw new XSBException("Invalid Policy Instance");
        } else {
            CollectionInstance inst = new CollectionInstance();
            inst.setInstanceID(policyInstance.getSessionId());
            inst.setInstanceName(policyInstance.getPolicyName());
            catalogOp.removeCollectionInstance(inst);

            // cleanupSearchCatalog takes an array, so the single session id is wrapped in a
            // one-element array.
            Long[] sessionIds = new Long[1];
            sessionIds[0] = policyInstance.getSessionId();
            cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, sessionIds, this.authService);
        }
    }

    /**
     * Passes node then volume as the root elements; the order matches the Node.Volume root name
     * set by createCatalog.
     */
    @Override
    public void setNodeAndVolume(String node, String volume) {
        catalogOp.setRootElements(new Object[] {node, volume});
    }

    @Override
    public void delete(DTOBase obj, String jsonFilterData, String copyType) {
        FilterCriteria filterCriteria = processFilter(obj, jsonFilterData, null, copyType);
        catalogOp.delete(obj, filterCriteria);
    }

    /**
     * catalogOp receives the inverse of forwardDirection, so true here is sent as false.
     */
    @Override
    public void setIndices(Map<String, Object> options, Boolean forwardDirection) {
        catalogOp.setOptions(options, !forwardDirection);
    }

    /**
     * Always returns an empty map, so this provider reports no license objects.
     */
    @Override
    public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
        LinkedHashMap<LICENSE_ENTITIES, Integer> licenseObjects = new LinkedHashMap<LICENSE_ENTITIES, Integer>();

        return licenseObjects;
    }

    /**
     * Rebuilds the sort list without any key equal to "name", ignoring case; sorts [name, size]
     * become [size], and [Name] alone becomes null rather than an empty list.
     */
    private void removeSortByName(FilterCriteria filterCriteria) {
        if (filterCriteria != null) {
            List<SortKey> sortKeys = filterCriteria.getSortKeys();
            if (sortKeys != null) {
                List<SortKey> newSortKeys = new ArrayList<SortKey>();
                for (SortKey key : sortKeys) {
                    if (!key.getSortKey().equalsIgnoreCase(SORT_NAME_KEY)) {
                        newSortKeys.add(key);
                    } else {
                        logger.info("Sorting is not supported for name");
                    }
                }
                filterCriteria.setSortKeys(newSortKeys.size() > 0 ? newSortKeys : null);
            }
        }
    }

    /**
     * Opens a catalog session for the policy name, session id and version instance; a null
     * instance throws XSBException.
     */
    @Override
    public void createSession(CatalogPolicyInstance policyInstance) {
        if (policyInstance == null) {
            throw new XSBException("Invalid Policy Instance");
        } else {
            catalogOp.createSession(policyInstance.getPolicyName(), policyInstance.getSessionId(), policyInstance.getVersionInstance());
        }
    }

    @Override
    public void deleteSession() {
        catalogOp.deleteSession();
    }

    /**
     * Returns null when the manager has no stats; otherwise renames the catalog to netappfile and
     * the first collection to file, so at least one collection entry is expected.
     */
    @Override
    public CatalogStats getStats() {
        final CatalogStats stats = getCatalogManager().getCatalogStats(getCatalogName());
        if (null == stats) {
            return null;
        }
        stats.setName("netappfile");
        stats.getCollectionStats().get(0).setName("file");
        return stats;
    }

    /**
     * Seed-based paging: catalogOp continues from seedKey and returns up to dataCount records,
     * after the same removal of name sorting as the paged query.
     */
    @Override
    public List<? extends DTOBase> queryWithSeed(DTOBase dtoBase, String jsonFilterData, String jsonSortData, int dataCount, String copyType, String seedKey) {
        FilterCriteria filterCriteria = processFilter(dtoBase, jsonFilterData, jsonSortData, copyType);
        removeSortByName(filterCriteria);

        final String msg = MessageFormat.format(SEED_QUERY_MSG, jsonFilterData, seedKey, dataCount, copyType);
        logger.info(msg);
        return catalogOp.query(dtoBase, filterCriteria, dataCount, seedKey);
    }

    /**
     * Always throws XSBNotSupportedException; the string-named create, update, count and delete
     * methods below all do the same.
     */
    @Override
    public void createCatalogObject(String supportedObject, String jsonObject) {
        throw new XSBNotSupportedException();
    }

    @Override
    public void updateCatalogObject(String supportedObject, String jsonDataFilter, Map<String, Object> valueToSet) {
        throw new XSBNotSupportedException();
    }

    @Override
    public Long getTotalRecords(String supportedObject, String jsonDataFilter, String copyType) {
        throw new XSBNotSupportedException();
    }

    @Override
    public void deleteCatalogObject(String supportedObject, String jsonDataFilter) {
        throw new XSBNotSupportedException();
    }

    @Override
    public void deleteSupportedObject(String supportedObject) {
        throw new XSBNotSupportedException();
    }

    /**
     * Returns null for an unknown object name; otherwise runs a paged query, without copy type,
     * addressed by the prototype's simple class name, and logs an empty copy type.
     */
    @Override
    public String query(String supportedObject, String jsonDataFilter, String jsonSortData, int skipCount, int dataCount) {
        SupportedCatalogObject catalogObj = getSupportedCatalogObjectFromMap(supportedObject);
        if (catalogObj == null) {
            return null;
        }
        FilterCriteria filterCriteria = processFilter(catalogObj.getObjectClass(), jsonDataFilter, jsonSortData, null);
        removeSortByName(filterCriteria);

        final String msg = MessageFormat.format(QUERY_MSG, jsonDataFilter, skipCount, dataCount, "");
        logger.info(msg);
        return catalogOp.query(catalogObj.getObjectClass().getClass().getSimpleName(), filterCriteria, skipCount, dataCount);
    }

    /**
     * Always throws XSBNotSupportedException, even though getSupportedCatalogObjects lists the
     * registered objects.
     */
    @Override
    public List<String> getSupportedObjects() {
        throw new XSBNotSupportedException();
    }

    /**
     * Returns null for an unknown name; otherwise builds the schema from the registered prototype
     * through getSchema(DTOBase).
     */
    @Override
    public String getSchema(String supportedObject) {
        SupportedCatalogObject catalogObj = getSupportedCatalogObjectFromMap(supportedObject);
        if (catalogObj == null) {
            return null;
        }
        return getSchema(catalogObj.getObjectClass());
    }

    @Override
    public String getStats(String catalogName) {
        throw new XSBNotSupportedException();
    }

    /**
     * Rejects any view not in viewNames, a null view included, with XSBInvalidViewException, then
     * dispatches on the view name; each handler needs a NetappFile parent.
     */
    @Override
    public List<CatalogAssociation> getChildren(DTOBase parentDTOBase, String parentId, String jsonSortData, int skipCount, int dataCount, String viewName) {
        if (!viewNames.contains(viewName)) {
            throw new XSBInvalidViewException();
        }
        if (viewName.equalsIgnoreCase("_associations")) {
            return processAssociationViewRequest(parentDTOBase);
        } else if (viewName.equalsIgnoreCase("_versions")) {
            return processVersionsViewRequest(parentDTOBase, parentId);
        } else if (viewName.equalsIgnoreCase("_filelink")) {
            return processFileLinksViewRequest(parentDTOBase);
        } else {
            // Unreachable while every entry of viewNames is handled above.
            throw new XSBInvalidViewException();
        }
    }

    /**
     * Builds /vol/<volume><pPath> and returns NFS entries followed by CIFS entries whose export or
     * share path contains the file; the list is empty when path parts are missing.
     */
    private List<CatalogAssociation> processFileLinksViewRequest(DTOBase netappFileDTOInstance) {
        List<CatalogAssociation> retVal = new ArrayList<CatalogAssociation>();
        if (!(netappFileDTOInstance instanceof NetappFile)) {
            throw new XSBNotSupportedException();
        }
        NetappFile netappFile = (NetappFile) netappFileDTOInstance;
        String host = netappFile.getHost();
        String vServer = netappFile.getVserver();
        String volume = netappFile.getVolume();
        String pPath = netappFile.getpPath();
        String name = netappFile.getName();
        // Name, volume and pPath are all required, and at least one of host or vserver, because
        // the lookups below filter on one of them.
        if (!isSet(name) || !isSet(volume) || !isSet(pPath) || (!isSet(host) && !isSet(vServer))) {
            // not enough information to build the file path.
            return retVal;
        }

        // The directory path, without the file name; the name is appended later when each access
        // location is built.
        String filePath = String.format(FILELINKS_NETAPPFILE_PATH_FORMAT, volume, pPath);
        processCatalogAssociationsNfs(retVal, filePath, host, vServer, name);
        processCatalogAssociationsCifs(retVal, filePath, host, vServer, name);
        return retVal;
    }

    /**
     * Like the NFS case, but the relative path is converted to backslash separators before it is
     * joined to the share's access path.
     */
    private void processCatalogAssociationsCifs(List<CatalogAssociation> assocList, String filePath, String host, String vServer, String filename) {
        List<NetappCifsShare> cifsShares = getCifsShares(filePath, host, vServer);
        for (NetappCifsShare export : cifsShares) {
            String accessPath = export.getAccessPath();
            String actualPathname = export.getActualPathname();
            if (isSet(accessPath) && isSet(actualPathname)) {
                // If actual_pathname="/vol/1/dir/92" and filePath="/vol/1/dir/92", we get at most "/" after substring and it will be
                // removed by replaceAll("//+","/") and final path as filename.
                String newPath = String.format("%s/%s", (filePath + "/").substring(actualPathname.length()), filename);
                // actual filePath could have multiple "/////" together. Replacing one or more occurrence of "/" with single one
                newPath = newPath.replaceAll("//+", "/");
                // Turns the relative path into backslash form: filePath /vol/v1/dir/92, share path
                // /vol/v1/dir and file a.txt give /92//a.txt, then /92/a.txt, then \92\a.txt.
                newPath = newPath.replace("/", "\\");

                CatalogAssociation association = new CatalogAssociation();
                association.setName(CIFS);
                association.setType(FILELINK);
                // Joined with no extra separator, because the relative path already begins with
                // one.
                association.setLocation(accessPath + newPath);
                assocList.add(association);
            }
        }
    }

    /**
     * For each matching export, strips the export's path from the file's directory and appends the
     * file name to the export's access path; with access path /export, export path /vol/v1/dir and
     * filePath /vol/v1/dir/92 the location is /export/92/a.txt.
     */
    private void processCatalogAssociationsNfs(List<CatalogAssociation> assocList, String filePath, String host, String vServer, String filename) {
        List<NetappNfsExport> nfsExports = getNfsExports(filePath, host, vServer);
        for (NetappNfsExport export : nfsExports) {
            String accessPath = export.getAccessPath();
            String actualPath = export.getActualPathname();
            if (isSet(accessPath) && isSet(actualPath)) {
                // If actual_pathname="/vol/1/dir/92" and filePath="/vol/1/dir/92", we get at most "/" after substring and it will be
                // removed by replaceAll("//+","/") and final path as filename.
                String newPath = String.format("%s/%s", (filePath + "/").substring(actualPath.length()), filename);
                // actual filePath could have multiple "/////" together. Replacing one or more occurrence of "/" with single one
                newPath = newPath.replaceAll("//+", "/");
                CatalogAssociation association = new CatalogAssociation();
                association.setName(NFS);
                association.setType(FILELINK);
                association.setLocation(accessPath + newPath);
                assocList.add(association);
            }
        }
    }

    /**
     * Loads every export for the file's vserver, or for its host when no vserver is set, and keeps
     * those whose path is an ancestor of, or equal to, filePath.
     */
    private List<NetappNfsExport> getNfsExports(String filePath, String host, String vServer) {
        List<NetappNfsExport> retVal = new ArrayList<NetappNfsExport>();
        NetappNfsExport export = null;
        String jsonFilter;
        // A vserver takes precedence; the host filter is used only when vserver is null or empty.
        if (isSet(vServer)) {
            jsonFilter = String.format(JSON_FILTER_FORMAT, VSERVER, vServer);
        } else {
            jsonFilter = String.format(JSON_FILTER_FORMAT, HOST, host);
        }
        // Fetches all records from the netappver catalog, from offset 0 up to Integer.MAX_VALUE,
        // since prefix matching happens here rather than in the catalog.
        List<? extends DTOBase> result = getNetappCatalogOps().query(new NetappNfsExport(), processFilter(new NetappNfsExport(), jsonFilter, null, null),
                0, Integer.MAX_VALUE);
        for (DTOBase dto : result) {
            // The catalog may return other DTO types; only NetappNfsExport records are considered.
            if (!(dto instanceof NetappNfsExport)) {
                continue;
            }
            export = (NetappNfsExport) dto;
            String actualPath = export.getActualPathname();
            if (isSet(actualPath)) {
                // The trailing slash makes the prefix test match whole path components: /vol/v1/di
                // becomes /vol/v1/di/, which is not a prefix of /vol/v1/dir/92/.
                if (!actualPath.endsWith("/")) {
                    actualPath = actualPath + "/";
                }
                if (actualPath.equals("/")) {
                    // Skip exports of the root path.
                    continue;
                }
                // If nfs_export has "/vol/1/dir" and filePath="/vol/1/dir/92", it matches.
                if ((filePath + "/").startsWith(actualPath)) {
                    retVal.add(export);
                }
            }
        }
        return retVal;
    }

    /**
     * Same selection as getNfsExports, applied to NetappCifsShare records, with vserver preferred
     * over host.
     */
    private List<NetappCifsShare> getCifsShares(String filePath, String host, String vServer) {
        List<NetappCifsShare> retVal = new ArrayList<NetappCifsShare>();
        NetappCifsShare export = null;
        String jsonFilter;
        if (isSet(vServer)) {
            jsonFilter = String.format(JSON_FILTER_FORMAT, VSERVER, vServer);
        } else {
            jsonFilter = String.format(JSON_FILTER_FORMAT, HOST, host);
        }
        List<? extends DTOBase> result = getNetappCatalogOps().query(new NetappCifsShare(),
                processFilter(new NetappCifsShare(), jsonFilter, null, null), 0, Integer.MAX_VALUE);
        for (DTOBase dto : result) {
            if (!(dto instanceof NetappCifsShare)) {
                continue;
            }
            export = (NetappCifsShare) dto;
            String actualPathname = export.getActualPathname();
            if (isSet(actualPathname)) {
                if (!actualPathname.endsWith("/")) {
                    actualPathname = actualPathname + "/";
                }
                if (actualPathname.equals("/")) {
                    // Skip shares of the root path.
                    continue;
                }
                // If cifs_share has "/vol/1/dir" and filePath="/vol/1/dir/92", it matches.
                if ((filePath + "/").startsWith(actualPathname)) {
                    retVal.add(export);
                }
            }
        }
        return retVal;
    }

    /**
     * Walks the versions newest first, emitting non-delete ones; each entry's end time is the time
     * of the newer element before it, so times [300 delete, 200, 100] give 200 ending at 300 and
     * 100 ending at 200.
     */
    private List<CatalogAssociation> processVersionsViewRequest(DTOBase parentDTOBase, String primaryKey) {
        if (!(parentDTOBase instanceof NetappFile)) {
            throw new XSBNotSupportedException();
        }
        List<CatalogAssociation> retVal = new ArrayList<CatalogAssociation>();
        // Null for the newest element, which leaves its snapshot and mirror queries open-ended.
        Long currentTime = null;
        List<NetappFile> objList = getNetappFileVersions(primaryKey);
        for (NetappFile dto : objList) {
            // Delete records are left out of the result, but their time still becomes the end time
            // of the next older version.
            if (!NetappFile.ChangeType.DELETE.equals(dto.getChgType())) {
                CatalogAssociation assoc = new CatalogAssociation();
                assoc.setType(dto.getType());
                assoc.setPrimaryKey(dto.getPrimaryKey());
                assoc.setName(dto.getName());
                // Points to the version record itself by UUID, e.g. file/<uuid>.
                assoc.setLocation(String.format(CATALOG_FILE_FORMAT, dto.getUUID()));
                assoc.setExtInfo(createExtInfo(dto, currentTime));
                retVal.add(assoc);
            }
            // Set after the entry is built, so the next, older element receives this one's time as
            // its end.
            currentTime = getFileTime(dto);

        }
        return retVal;
    }

    /**
     * Returns an empty map when the node lookup fails; otherwise adds the snapshot and snapmirror
     * queries, plus the snapvault query when the file has no vserver, whenever the start time is
     * valid, and the file itself under _associated_object.
     */
    private Map<String, Object> createExtInfo(DTOBase dto, Long endTime) {
        Map<String, Object> extInfo = new HashMap<String, Object>();

        NetappFile netappFile = (NetappFile) dto;
        String volume = netappFile.getVolume();
        Long startTime = getFileTime(netappFile);
        String pPath = netappFile.getpPath();
        String vServer = netappFile.getVserver();
        // The file's host id is the system id sent to the node REST endpoint.
        NetappNodeResponse node = getNetappNode(netappFile.getHostId());
        if (null == node) {
            return extInfo;
        }
        if (startTime != INVALID_TIME) {
            String systemName = node.getSystemName();
            String nodeName = node.getName();

            extInfo.put(SNAPSHOTS, createSnapshotURL(nodeName, vServer, volume, startTime, endTime));
            extInfo.put(SNAPMIRRORS, createSnapmirrorURL(systemName, vServer, volume, pPath, startTime, endTime));
            if (null == vServer) {
                extInfo.put(SNAPVAULTS, createSnapvaultURL(nodeName, systemName, vServer, volume, pPath, startTime, endTime));
            }
        }
        extInfo.put("_associated_object", dto);
        return extInfo;
    }

    /**
     * The comparator-backed TreeSet drops records that compare as equal, keeping the first one
     * added, so two non-delete records with the same time count as duplicates.
     */
    private List<NetappFile> removeDuplicatesSorted(List<NetappFile> inputList) {
        Set<NetappFile> treeSet = new TreeSet<NetappFile>(netappFileComparator);
        treeSet.addAll(inputList);
        List<NetappFile> retVal = new ArrayList<NetappFile>();
        retVal.addAll(treeSet);

        // The TreeSet already iterates in comparator order; this sort leaves that newest-first
        // order in place.
        Collections.sort(retVal, netappFileComparator);

        return retVal;
    }

    /**
     * Sorts newest first by file time; on equal times, delete records sort after the others.
     */
    private static Comparator<NetappFile> netappFileComparator = new Comparator<NetappFile>() {
        @Override
        public int compare(NetappFile o1, NetappFile o2) {
            Long o1Time = getFileTime(o1);
            Long o2Time = getFileTime(o2);
            // Arguments are reversed, so larger times come first: 200 sorts before 100.
            int retVal = o2Time.compareTo(o1Time);

            // On a tie, a delete record in o1 gives +1, placing it after o2; only when o2 is the
            // delete record does the result become -1.
            if (retVal == 0) {
                if (NetappFile.ChangeType.DELETE.equals(o1.getChgType())) {
                    retVal++;
                } else if (NetappFile.ChangeType.DELETE.equals(o2.getChgType())) {
                    retVal--;
                }
            }
            return retVal;
        }
    };

    /**
     * Returns the later of cTime and mTime: c=500, m=400 gives 500; c=400, m=500 gives 500; both
     * null gives INVALID_TIME.
     */
    private static Long getFileTime(NetappFile file) {
        Long cTime = file.getcTime();
        Long mTime = file.getmTime();
        // cTime wins only when it is set and mTime is missing or smaller; equal times fall through
        // to mTime.
        if (null != cTime && (null == mTime || cTime > mTime)) {
            return cTime;
        } else {
            return (mTime != null ? mTime : INVALID_TIME);
        }
    }

    /**
     * Returns three associations, or two when the file has a vserver, holding catalog query
     * strings for snapshots, snapmirrors and snapvaults that fall between this version's time and
     * the next newer version's time.
     */
    private List<CatalogAssociation> processAssociationViewRequest(DTOBase netappFileDTOInstance) {
        List<CatalogAssociation> retVal = new ArrayList<CatalogAssociation>();
        if (!(netappFileDTOInstance instanceof NetappFile)) {
            throw new XSBNotSupportedException();
        }
        NetappFile netappFile = (NetappFile) netappFileDTOInstance;

        String volume = netappFile.getVolume();
        String pPath = netappFile.getpPath();
        String vServer = netappFile.getVserver();

        // Without node details no query string can be built, so a failed lookup yields an empty
        // list.
        NetappNodeResponse node = getNetappNode(netappFile.getHostId());
        if (null == node) {
            return retVal;
        }

        String systemName = node.getSystemName();
        String nodeName = node.getName();

        // A file with no valid time gets no associations, since every query needs a lower time
        // bound.
        Long startTime = getFileTime(netappFile);
        if (startTime == INVALID_TIME) {
            return retVal;
        }
        Long endTime = null;
        // With no newer version the end time stays null and each query is built without an upper
        // bound.
        NetappFile newerFile = getNextNewerVersion(netappFile);
        if (null != newerFile) {
            endTime = getFileTime(newerFile);
        }

        CatalogAssociation snapshotAssoc = new CatalogAssociation();
        snapshotAssoc.setName(SNAPSHOTS);
        snapshotAssoc.setType(SNAPSHOT);
        snapshotAssoc.setLocation(createSnapshotURL(nodeName, vServer, volume, startTime, endTime));
        retVal.add(snapshotAssoc);

        CatalogAssociation snapmirrorAssoc = new CatalogAssociation();
        snapmirrorAssoc.setName(SNAPMIRRORS);
        snapmirrorAssoc.setType(SNAPMIRROR);
        snapmirrorAssoc.setLocation(createSnapmirrorURL(systemName, vServer, volume, pPath, startTime, endTime));
        retVal.add(snapmirrorAssoc);

        // Snapvault queries are added only for files without a vserver.
        if (null == vServer) {
            CatalogAssociation snapvaultAssoc = new CatalogAssociation();
            snapvaultAssoc.setName(SNAPVAULTS);
            snapvaultAssoc.setType(SNAPVAULT);
            snapvaultAssoc.setLocation(createSnapvaultURL(nodeName, systemName, vServer, volume, pPath, startTime, endTime));
            retVal.add(snapvaultAssoc);
        }

        return retVal;
    }

    /**
     * Loads all versions newest first, drops delete records, finds the first one with the same
     * time as currentVersion and returns the element just before it; for [300, 200, 100] and
     * current 200 it returns the 300 version.
     */
    private NetappFile getNextNewerVersion(NetappFile currentVersion) {
        String primaryKey = currentVersion.getPrimaryKey();
        Long currentVersionTime = getFileTime(currentVersion);
        List<NetappFile> versions = getNetappFileVersions(primaryKey);
        // Delete records are dropped before looking for the current version.
        for (int i = 0; i < versions.size(); i++) {
            // Stepping i back after a removal re-checks the element that shifted into the freed
            // slot.
            if (versions.get(i).getChgType() == NetappFile.ChangeType.DELETE) {
                versions.remove(i);
                i--;
            }
        }
        for (int i = 0; i < versions.size(); i++) {
            // Matching is by time, not by identity, so the first version with an equal time is
            // taken as the current one.
            if (currentVersionTime.compareTo(getFileTime(versions.get(i))) == 0) {
                if (i == 0) {
                    // no newer.
                    return null;
                }
                return versions.get(i - 1);
            }
        }
        // Current version not found; treat as the newest and leave the end time open.
        return null;
    }

    /**
     * Selects every record with this primary key and a session id above 0, then removes duplicates
     * and sorts the result newest first.
     */
    private List<NetappFile> getNetappFileVersions(String primaryKey) {
        FilterCriteria filterCriteria = new FilterCriteria();
        filterCriteria.add(PK, FilterCriteria.FilterOp.getFilterOp("="), new Object[] {primaryKey});
        // The session id filter leaves out records whose session id is 0 or below.
        filterCriteria.add("sessionId", FilterCriteria.FilterOp.GREATER_THAN, new Object[] {0});
        // The query is run on a NetappFile prototype, so its results are treated as NetappFile
        // records.
        List<NetappFile> objList = (List<NetappFile>) catalogOp.query(new NetappFile(), filterCriteria, 0, Integer.MAX_VALUE);
        // Remove duplicates and sort newest first.
        objList = removeDuplicatesSorted(objList);
        return objList;
    }

    /**
     * Filters snapshots by host (or vserver when one is set), volume and createUTC from startTime,
     * adding an upper createUTC bound only when endTime is given; the five-argument format calls
     * take a four-filter list when endTime is set.
     */
    private String createSnapshotURL(String nodeName, String vServer, String volume, Long startTime, Long endTime) {
        String nodeValue = nodeName;
        String hostPropertyName = HOST;
        // A non-empty vserver replaces both the property name and its value, so the filter becomes
        // vserver=<vserver>.
        if (null != vServer && !vServer.isEmpty()) {
            nodeValue = vServer;
            hostPropertyName = VSERVER;
        }
        if (null == endTime) {
            return String.format(CATALOG_THREE_PARAM_QUERY_FILTER_FORMAT, SNAPSHOT,
                    String.format(FILTER_SINGLE_FORMAT, hostPropertyName, "=", nodeValue),
                    String.format(FILTER_SINGLE_FORMAT, VOLUME, "=", volume),
                    String.format(FILTER_SINGLE_FORMAT, CREATE_UTC, ">=", startTime));
        }
        return String.format(CATALOG_FOUR_PARAM_QUERY_FILTER_FORMAT, SNAPSHOT,
                String.format(FILTER_SINGLE_FORMAT, hostPropertyName, "=", nodeValue),
                String.format(FILTER_SINGLE_FORMAT, VOLUME, "=", volume),
                String.format(FILTER_SINGLE_FORMAT, CREATE_UTC, ">=", startTime),
                String.format(FILTER_SINGLE_FORMAT, CREATE_UTC, "<=", endTime));
    }

    /**
     * Filters snapmirrors by mirrorTimestamp range and by source location; a qtree in pPath adds a
     * second location, so system s1, volume v1 and pPath /q1/d match "s1:v1" and "s1:/vol/v1/q1".
     */
    private String createSnapmirrorURL(String systemName, String vServer, String volume, String pPath, Long startTime, Long endTime) {
        String systemNameValue = systemName;
        if (null != vServer && !vServer.isEmpty()) {
            systemNameValue = vServer;
        }
        // A non-empty vserver stands in for the system name in every location string.
        String locationPath = String.format(SNAPMIRROR_VOLUME_LOCATION_PATH_FORMAT, systemNameValue, volume);
        if (null != pPath) {
            // The qtree is the second split element: /q1/d splits into ["", "q1", "d"]; "q1" alone
            // splits to one element and "/" to none, so neither adds a qtree path.
            String[] pathSplit = pPath.split("/");
            if (pathSplit.length >= 2) {
                locationPath = String.format(SNAPMIRROR_VOLUME_QTREE_LOCATION_PATH_FORMAT, locationPath, systemNameValue, volume, pathSplit[1]);
            }
        }
        // Without an end time only the lower timestamp bound and the location list are sent,
        // giving two filters instead of three.
        if (null == endTime) {
            return String.format(CATALOG_TWO_PARAM_QUERY_FILTER_FORMAT, SNAPMIRROR,
                    String.format(FILTER_SINGLE_FORMAT, MIRROR_TIMESTAMP, ">=", startTime),
                    String.format(FILTER_IN_FORMAT, SNAPMIRROR_SOURCE_LOCATION, "IN", locationPath));
        }

        return String.format(CATALOG_THREE_PARAM_QUERY_FILTER_FORMAT, SNAPMIRROR,
                String.format(FILTER_SINGLE_FORMAT, MIRROR_TIMESTAMP, ">=", startTime),
                String.format(FILTER_SINGLE_FORMAT, MIRROR_TIMESTAMP, "<=", endTime),
                String.format(FILTER_IN_FORMAT, SNAPMIRROR_SOURCE_LOCATION, "IN", locationPath));
    }

    /**
     * Callers pass the node name as hostAddress; the query filters snapvaults by source addresses,
     * mirrorTimestamp range, the two relation types and the volume and optional qtree source
     * paths.
     */
    private String createSnapvaultURL(String hostAddress, String systemName, String vServer, String volume, String pPath, Long startTime, Long endTime) {

        // Starts with the volume path alone, e.g. "/vol/v1"; the qtree path is appended when pPath
        // has one, using the same split as the snapmirror query.
        String sourcePath = String.format(SNAPVAULT_VOLUME_SOURCE_PATH_FORMAT, volume);
        String hostAddressValue = hostAddress;
        if (null != vServer && !vServer.isEmpty()) {
            hostAddressValue = vServer;
        }
        if (null != pPath) {
            String[] pathSplit = pPath.split("/");
            if (pathSplit.length >= 2) {
                sourcePath = String.format(SNAPVAULT_VOLUME_QTREE_SOURCE_PATH_FORMAT, sourcePath, volume, pathSplit[1]);
            }
        }
        // Either address may match, e.g. "n1", "s1" for node n1 on system s1.
        String addressesValue = String.format(SNAPVAULT_SRC_ADDRESSES, hostAddressValue, systemName);
        // Four filters without an end time, five with one; the order of the filters differs only
        // by the added upper bound.
        if (null == endTime) {
            return String.format(CATALOG_FOUR_PARAM_QUERY_FILTER_FORMAT, SNAPVAULT,
                    String.format(FILTER_IN_FORMAT, SRC_ADDRESSES, "IN", addressesValue),
                    String.format(FILTER_SINGLE_FORMAT, MIRROR_TIMESTAMP, ">=", startTime),
                    String.format(FILTER_IN_FORMAT, RELATION_TYPE, "IN", RELATION_TYPES_VALUES),
                    String.format(FILTER_IN_FORMAT, SOURCE_PATH, "IN", sourcePath));
        }
        return String.format(CATALOG_FIVE_PARAM_QUERY_FILTER_FORMAT, SNAPVAULT,
                String.format(FILTER_IN_FORMAT, SRC_ADDRESSES, "IN", addressesValue),
                String.format(FILTER_SINGLE_FORMAT, MIRROR_TIMESTAMP, ">=", startTime),
                String.format(FILTER_SINGLE_FORMAT, MIRROR_TIMESTAMP, "<=", endTime),
                String.format(FILTER_IN_FORMAT, RELATION_TYPE, "IN", RELATION_TYPES_VALUES),
                String.format(FILTER_IN_FORMAT, SOURCE_PATH, "IN", sourcePath));
    }

    /**
     * Always throws XSBNotSupportedException, as do catalogCondense, deleteLatestInstancesForHost,
     * the view-filtered getSupportedCatalogObjects and hasChildren below.
     */
    @Override
    public CatalogAssociation generateCatalogAssociation(String serverURL, DTOProviderBase dtoObject, String viewName) {
        throw new XSBNotSupportedException();
    }

    @Override
    public void catalogCondense(String policyId, int instancesToKeep) {
        throw new XSBNotSupportedException();
    }

    @Override
    public void deleteLatestInstancesForHost(String hostName) {
        throw new XSBNotSupportedException();
    }

    /**
     * Returns a new list of the three view names, in the HashSet's iteration order.
     */
    @Override
    public List<String> listViews() {
        return new ArrayList<String>(this.viewNames);
    }

    @Override
    public List<SupportedCatalogObject> getSupportedCatalogObjects(String viewName) {
        throw new XSBNotSupportedException();
    }

    @Override
    public boolean hasChildren(String type, String pk, String viewName) {
        throw new XSBNotSupportedException();
    }

    /**
     * Lower-cases the name before lookup, so "FILE" finds the file object; a null name throws
     * NullPointerException.
     */
    private SupportedCatalogObject getSupportedCatalogObjectFromMap(String supportedObjectName) {
        return supportedObjects.get(supportedObjectName.toLowerCase());
    }

    /**
     * Returns the node's host as name and its name as systemName, or null when the response is
     * missing or not 200, or when parsing throws, e.g. because properties or one of its fields is
     * absent.
     */
    private NetappNodeResponse getNetappNode(String systemId) {
        NetappNodeResponse retVal = new NetappNodeResponse();
        ResponseEntity<String> response = null;
        String url = String.format(REST_NETAPPNODEINFO_URL_FORMAT, systemId);
        try {
            response = getResponseEntity(url);
            if (null == response) {
                logger.error(String.format(GETNETAPPNODEERROR, url));
                return null;
            }
            // Expects a JSON body with a properties object holding host and name fields.
            JSONObject jsonObject = JSONObject.fromObject(response.getBody());
            JSONObject properties = jsonObject.getJSONObject("properties");
            retVal.setName(properties.get("host").toString());
            retVal.setSystemId(systemId);
            retVal.setSystemName(properties.get("name").toString());
        } catch (Exception e) {
            // Every failure inside the try, including REST errors passed up by getResponseEntity,
            // is logged and turned into null.
            logger.error(String.format(GETNETAPPNODEERROR, url));
            return null;
        }
        return retVal;
    }

    /**
     * Logs in as the native admin, sends a GET with that session in the headers and returns the
     * response only when the status is 200, otherwise null; RestClientException reaches the
     * caller.
     */
    private ResponseEntity<String> getResponseEntity(String uri) throws RestClientException {
        ResponseEntity<String> response = null;
        HttpEntity<Object> request;
        // Each call opens its own admin session; the login happens before the try, so a failed
        // login leaves no session to delete.
        SessionIdentifier sessionId = this.authService.loginAsNativeAdminUser();
        try {
            request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
            // local calls go over plain http.
            uri = HttpUtil.replaceHttpsWithHttp(uri);
            response = getRestOperations().exchange(uri, HttpMethod.GET, request, String.class);
            // Any status other than 200 is reported to the caller as null.
            if (HttpStatus.OK.equals(response.getStatusCode())) {
                return response;
            } else {
                response = null;
            }
        } finally {
            // Runs on success, on non-200 replies and on exceptions, so each admin session opened
            // above is deleted before the method returns or throws.
            this.authService.deleteSession(sessionId);
        }

        return response;
    }

    /**
     * True only for a non-null, non-empty string; whitespace alone counts as set.
     */
    private boolean isSet(String input) {
        if (null != input && !input.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards the event name and percent to the listener, which create consults through canWrite;
     * a null listener throws here.
     */
    @Override
    public void setFileSystemErrorLimit(String eventName, int percent) {
        this.listener.setEventName(eventName);
        this.listener.setErrorLimitPercent(percent);
        logger.info(eventName + " setting error limit " + percent);
    }

    /**
     * Non-admin sessions get a filter restricted to the nodes eligible for that session, computed
     * by the inherited getEligibleNetappNodes from association, authorization and NetappDAO data.
     */
    @Override
    public String getSecurityFilterCriteria(String sessionId, String supportedObject) {
        // Admin context needs no security filter.
        if (isRunningUnderAdminContext(sessionId, this.authorizationLib, this.securityHelper)) {
            return null;
        }
        return this.getEligibleNetappNodes(sessionId, this.association, this.authorizationLib, this.netappDAO, true);
    }

}
