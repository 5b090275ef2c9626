/*
 * Base for catalog providers: it turns JSON filter, sort, field-selection and aggregation requests
 * into FilterCriteria and Aggregation objects and passes them, with DTO prototypes, to a
 * CatalogOperations handle fetched from the CatalogManager in initialize. Subclasses supply
 * indexes and register their DTO classes through addSupportedObject; the string-keyed public
 * methods resolve a lower-cased object name to its prototype DTO and reuse the DTO-keyed methods.
 * Exposed property names are translated to internal field names and types through per-class maps,
 * cached per instance, that merge the DTO's own fields with the base DTO keys. The class also
 * condenses old job-session data, by fetching session ids over REST and deleting by session id,
 * purges a remote search catalog with HTTP DELETE, and offers static helpers that build RBAC path
 * maps for AuthContext.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogmanager.AggregateOp;
import com.melrotra.dp.xsb.catalog.catalogmanager.Aggregation;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogManager;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.CollectionStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria.CollectionCriteria;
import com.melrotra.dp.xsb.catalog.catalogmanager.SortKey;
import com.melrotra.dp.xsb.catalog.catalogprovider.export.ExportDataHelper;
import com.melrotra.dp.xsb.catalog.catalogprovider.export.ExportFileWriter;
import com.melrotra.dp.xsb.catalog.catalogprovider.export.Writer;
import com.melrotra.dp.xsb.catalog.catalogprovider.export.XSBExportDataException;
import com.melrotra.dp.xsb.catalog.catalogprovider.export.XSBExportDataIOException;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBInvalidFilterException;
import com.melrotra.dp.xsb.commons.XSBInvalidPropertyException;
import com.melrotra.dp.xsb.commons.XSBInvalidViewException;
import com.melrotra.dp.xsb.commons.XSBJsonSerializationException;
import com.melrotra.dp.xsb.commons.XSBNotSupportedException;
import com.melrotra.dp.xsb.commons.annotations.ECBeanSerializerModifier;
import com.melrotra.dp.xsb.commons.annotations.Utility;
import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.commons.io.XSBFileIOException;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.persistence.dao.HypervisorDAO;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dao.StorageDAO;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.HypervisorDTO;
import com.melrotra.dp.xsb.persistence.dto.HypervisorSearchCriteria;
import com.melrotra.dp.xsb.persistence.dto.NetappDTO;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;
import com.melrotra.dp.xsb.persistence.dto.StorageCommonDTO;
import com.melrotra.dp.xsb.persistence.dto.VsphereDTO;
import com.melrotra.dp.xsb.restclient.CustomRestTemplate;
import com.melrotra.dp.xsb.restclient.filter.FilterOperator;
import com.melrotra.dp.xsb.restclient.filter.FilterWithOp;
import com.melrotra.dp.xsb.restclient.util.HttpUtil;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.XSBAuthorizationException;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestTemplate;

/**
 * Every data method goes through catalogOp, so initialize (or setCatalogOp) must run before any
 * query, insert or delete; the CatalogManager must be set before initialize.
 */
public abstract class BaseCatalogProvider implements CatalogProvider {

    /**
     * Mapped to itself and to String in both base maps, so a filter on "_id" keeps its name and
     * its value stays a string.
     */
    private static final String LEGACY_ID_FIELD_NAME = "_id";
    private static final Logger logger = LoggerFactory.getLogger(BaseCatalogProvider.class);

    public static final String FILTER_OP = "op";
	public static final String FILTER_VALUE = "value";
	public static final String FILTER_PROPERTY = "property";
    public static final String HOST_NAME_FIELD = "host";
    public static final String FILTER_URI_PARAM = "?filter={filter}";
    public static final String ALL_OBJECTS="*";
	/**
	 * Placeholders are filter, skip count (the seed key in queryWithSeed), page size, elapsed
	 * milliseconds, number of records returned and the object name.
	 */
	private static final String QUERY_STAT_MSG =  "Query : {0} :SkipCount {1}  : PageSize {2}. Result:  Time Taken {3}ms  "
			+ "Records Returned {4} - {5}";
	/**
	 * Placeholders are filter, copy type and the object or DTO class name.
	 */
	private static final String ITERATOR_QUERY_STAT_MSG = "Iterator Query : {0} : copyType {1} - {2} ";
	private static final String DISTINCT_STAT_MSG = "Distinct : {0} : {1} - {2}";
	private static final String AGGREGATION_STAT_MSG = "Aggregation : {0} : {1} - {2}";
	private static final String ERR_FILTER_ARRAY = "Expecting an array for filter";
	private static final String ERR_JSON = "Failure to serialize object.";
	/**
	 * Builds the versions-view location as supported object name, a slash, then the DTO UUID.
	 */
	private static final String CATALOG_VERSIONS_FORMAT = "%s/%s";
	/**
	 * Exposed key for the internal sessionId field; both base maps carry it, so every DTO class
	 * accepts it in filters and sorts.
	 */
	private static final String CATALOG_TIME_KEY = "catalogTime";
	private static final String CATALOG_TIME_INTERNAL_NAME = "sessionId";
	/**
	 * Type used when converting filter values for catalogTime, so a value string such as "42"
	 * becomes the Long 42.
	 */
	private static final Class CATALOG_TIME_CLASS = Long.class;

	/**
	 * Set by initialize once the catalog exists; getStats and getCatalogName read it.
	 */
	private String catalogName;

    /**
     * Created on the first call to getObjectMapper and reused afterwards.
     */
    private ObjectMapper objectMapper;
	/**
	 * catalogOp is the catalog provider implementation
	 */
	private CatalogOperations catalogOp;
    /**
     * Set in initialize to true only when the stored catalog type is JOBINSTANCE.
     */
    private boolean isJobInstanceType = false;
	    /**
	     * fillBasePaths fills the type into both patterns; for "sql" the key "app.type:sql" maps
	     * to the path "root:0/app:0/app.type:sql".
	     */
	    private static final String APPLICATION_RBAC_FORMAT = "root:0/app:0/app.type:{0}";
    private static final String APPLICATION_RBAC_KEY = "app.type:{0}";
    /**
     * One base path entry is produced per type listed here.
     */
    private static final String[] APPLICATION_TYPES = { "oracle", "sql", "saphana", "iscache", "k8s", "file", "mongo", "exch",
            "kubernetesvol","office365", "openshift", "db2"};
    // Base URLs required to retrieve Job Sessions

    private static final String JOB_URL = "http://localhost:8082/api/endeavour/job/";
    /**
     * getOldSessionIds appends an encoded filter query to this base URL to list the sessions of
     * one job.
     */
    private static final String JOBSESSION_URL = "http://localhost:8082/api/endeavour/jobsession";
	
	/**
	 * processFilter compares the translated property name to this value and handles an array value
	 * for it as a set of Long ids.
	 */
	private static final String ALTERNATE_PATHS_PROPERTY = "alternatePaths.rbacPathId";
	/**
	 * viewNames is used to keep track of the views that the provider supports
	 */
	private Set<String> viewNames = new HashSet<String>(){
		private static final long serialVersionUID = 382086565307605311L;
		{
			// The only view name registered here; getChildren throws XSBInvalidViewException for
			// any other name.
			this.add("_versions");
		}
	};

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	// Mapping between exposed name and internal name
	/**
	 * baseClassKeysToClassMap maps exposed module and property names to types
	 */
	private static final Map<String,Class> baseClassKeysToClassMap = new HashMap<String,Class>(){
		private static final long serialVersionUID = 1L;
		{
			// Keys come from the fields of both base DTO classes; createToClassMap later copies
			// these over the subclass's map, so a base entry wins over a same-named subclass
			// entry.
			putAll(Utility.createToClassMap(DTOBase.class));
			putAll(Utility.createToClassMap(DTOProviderBase.class));
			// The legacy id is typed as String, so its filter values are never converted to
			// numbers.
			put(LEGACY_ID_FIELD_NAME,String.class);
			// Maps the exposed catalogTime key to Long for value conversion.
			put(CATALOG_TIME_KEY, CATALOG_TIME_CLASS);
		}
	};

	/**
	 * baseClassKeysToInternalNameMap maps exposed module and property names to internal names
	 */
	private static final Map<String,String> baseClassKeysToInternalNameMap = new HashMap<String,String>(){
		{
			// Same source classes as the type map, so the two base maps share their DTO-derived
			// keys.
			putAll(Utility.createToInternalFieldMap(DTOBase.class));
			putAll(Utility.createToInternalFieldMap(DTOProviderBase.class));
			put(LEGACY_ID_FIELD_NAME,LEGACY_ID_FIELD_NAME);
			// Exposed catalogTime is stored as sessionId; a filter on catalogTime is therefore
			// sent to the catalog as a filter on sessionId.
			put(CATALOG_TIME_KEY, CATALOG_TIME_INTERNAL_NAME);
		}
	};

	/**
	 * supportedObjectsMap maps the exposed name to the
	 * catalog object representation
	 */
	private Map<String,SupportedCatalogObject> supportedObjectsMap = new HashMap<String, SupportedCatalogObject>();
	
	/**
	 * supportedObjectsNameMap maps the supported object name to catalog object representation name
	 */
	private Map<String, String> supportedObjectsNameMap = new HashMap<String, String>();

    // Cache of class to property map
    private Map<String, Map<String, Class>> classMapCache = new HashMap<String, Map<String, Class>>();
    /**
     * Both caches are keyed by the fully qualified class name, filled on first request by
     * getClassPropertyMap and getNamePropertyMap, and nothing in this class removes entries from
     * them.
     */
    private Map<String, Map<String, String>> internalFieldMapCache = new HashMap<String, Map<String, String>>();

	/**
	 * Passed to processSort and toInternalFieldName; translatePropertyClass throws
	 * XSBInvalidPropertyException for a null property name only when this is false.
	 */
	private Boolean ignoreInvalidPropertyNames = true;

    private CatalogManager catalogManager;  
    
    private static final String NETAPP_VIEW = "netapp.view";

	public Map<String, SupportedCatalogObject> getSupportedObjectsMap() {
		return supportedObjectsMap;
	}

	public void setSupportedObjectsMap(
			Map<String, SupportedCatalogObject> supportedObjectsMap) {
		this.supportedObjectsMap = supportedObjectsMap;
	}

	public Map<String, String> getSupportedObjectsNameMap() {
		return supportedObjectsNameMap;
	}

	public void setSupportedObjectsNameMap(Map<String, String> supportedObjectsNameMap) {
		this.supportedObjectsNameMap = supportedObjectsNameMap;
	}
	

	public CatalogOperations getCatalogOp() {
		return catalogOp;
	}

	public void setCatalogOp(CatalogOperations catalogOp) {
		this.catalogOp = catalogOp;
	}

    public boolean isJobInstanceType() {
        return isJobInstanceType;
    }

    public void setJobInstanceType(boolean isJobInstanceType) {
        this.isJobInstanceType = isJobInstanceType;
    }

    public CatalogManager getCatalogManager() {
        return catalogManager;
    }

    public void setCatalogManager(CatalogManager catalogManager) {
        this.catalogManager = catalogManager;
    }

    /**
     * The returned map is handed to catalogOp.setOptions during initialize, before any supported
     * type is registered.
     */
    protected abstract Map<String, Object> initIndexes();
	
	/**
	 * Called as the last step of initialize, after catalogOp is resolved and its options are set,
	 * so an implementation can rely on both.
	 */
	protected abstract void initSupportedTypes();

    /**
     * Called only from initialize, when the catalog lookup reports a missing record; the returned
     * DTO is passed to CatalogManager.add.
     */
    public abstract CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType);
    
    /**
     * Method to initialize the system catalog and add supported objects
     * @param params
     * @param catalogName
     * @param catalogType
     */
	protected void initialize(Map<String, Object> params, String catalogName,
			CatalogDTO.CatalogType catalogType) {
		
		// The first lookup may throw XSBRecordDoesNotExistException; the catalog is then created,
		// added and looked up again, and a failure in that second lookup propagates to the caller.
		try {
        catalogOp = getCatalogManager().getCatalogProvider(catalogName);
		}catch (XSBRecordDoesNotExistException e) {
		    	getCatalogManager().add(createCatalog(catalogName, catalogType));
			catalogOp = getCatalogManager().getCatalogProvider(catalogName);
		}
        // Reads the stored catalog record, whether it existed already or was just created, to find
        // its type.
        CatalogDTO cDTO = getCatalogManager().get(catalogName);
        setJobInstanceType(cDTO.getCatalogType().equals(CatalogDTO.CatalogType.JOBINSTANCE));
		logger.info("Database Name :"+catalogName + " Type : "+cDTO.getCatalogType());
        this.catalogName = catalogName;
		// Indexes are applied before initSupportedTypes so that types are registered against a
		// configured catalog.
		catalogOp.setOptions(initIndexes());
		initSupportedTypes();
	}

    /**
     * Filter names are translated for the runtime DTO class, sorting is not applied, and
     * valueToSet keys and values are converted by Utility.processParams against the same class
     * before the update.
     */
    public void update(DTOBase obj, String jsonFilterData,
                       Map<String, Object> valueToSet, String copyType) {
        Class clazz = obj.getClass();
        FilterCriteria filterCriteria = processFilter(obj, jsonFilterData, null,copyType);
        Map<String, Object> newValuesParams = Utility.processParams(clazz, valueToSet);
        getCatalogOp().update(obj, filterCriteria, newValuesParams);
    }

	/**
	 * Same as the paged query below with no field selection.
	 */
	public List<? extends DTOBase> query(DTOBase dtoBase, String jsonFilterData, String jsonSortData, int skipCount, int dataCount, String copyType) {
		return query(dtoBase,jsonFilterData,null,jsonSortData,skipCount,dataCount,copyType);
	}
	
	/**
	 * Builds both the filter (with sort and copy type) and a field criteria from processFields,
	 * then asks catalogOp for one page starting at skipCount with at most dataCount records.
	 */
	public List<? extends DTOBase> query(DTOBase dtoBase, String jsonFilterData, String jsonFieldData, String jsonSortData, int skipCount, int dataCount, String copyType) {
		return getCatalogOp().query(dtoBase, processFilter(dtoBase, jsonFilterData, jsonSortData,copyType),processFields(dtoBase, jsonFieldData), skipCount, dataCount);
	}

	public void create(DTOBase obj){
		getCatalogOp().insert(obj);
	}

    /**
     * A null or empty array is ignored without calling catalogOp; a single null object is not
     * checked here and goes straight to insert.
     */
    public void create(DTOBase[] obj){
        if (obj != null && obj.length > 0){
        	getCatalogOp().insert(obj);
        }
    }

    /**
     * copyType is turned into a CollectionCriteria by CollectionCriteria.getEnum before the
     * insert.
     */
    public void create(DTOBase obj, String copyType) {
		getCatalogOp().insert(obj, CollectionCriteria.getEnum(copyType));
	}
	
    public void create(DTOBase[] obj, String copyType) {
        if (obj != null && obj.length > 0){
            getCatalogOp().insert(obj, CollectionCriteria.getEnum(copyType));
        }
    }

    public void save(DTOBase obj) {
        getCatalogOp().save(obj);
    }

    /**
     * Same empty-array rule as create: nothing is saved for null or zero-length input.
     */
    public void save(DTOBase[] obj) {
        if (obj != null && obj.length > 0){
        	getCatalogOp().save(obj);
        }
    }

    public void save(DTOBase obj, String copyType) {
        getCatalogOp().save(obj, CollectionCriteria.getEnum(copyType));
    }

    public void save(DTOBase[] obj, String copyType) {
        if (obj != null && obj.length > 0){
        	getCatalogOp().save(obj, CollectionCriteria.getEnum(copyType));
        }
    }

	public void delete(DTOBase dtoBase, String jsonFilterData, String copyType) {
        FilterCriteria filterCriteria = processFilter(dtoBase, jsonFilterData, null,copyType);
        // When copyType is not a valid collection criteria, the criteria set by processFilter is
        // cleared to null before the delete.
        if (!FilterCriteria.isValidCollectionCriteria(copyType)) {
            filterCriteria.setCollectionCriteria(null);
        }
        getCatalogOp().delete(dtoBase, filterCriteria);
    }

	/**
	 * Copies the registered prototypes into a new list; order follows HashMap iteration and is not
	 * defined.
	 */
	public List<SupportedCatalogObject> getSupportedCatalogObjects() {
		List<SupportedCatalogObject> objList = new ArrayList<SupportedCatalogObject>();
		for(SupportedCatalogObject catalogObj : supportedObjectsMap.values()){
			objList.add(catalogObj);
		}
		return objList;
	}

	public Long getTotalRecords(DTOBase dtoBase, String jsonFilterData,
			String copyType) {
		// Sorting is irrelevant for a count, so no sort data is passed.
		FilterCriteria filterCriteria = processFilter(dtoBase, jsonFilterData, null,copyType);
		return getCatalogOp().getTotalRecordCount(dtoBase, filterCriteria);
	}

    public String getSchema(DTOBase obj) {
		return createJsonSchema(obj);
	}
	
	/**
	 * createAggregation returns null when the request has no "op" key, and that null is what
	 * catalogOp receives.
	 */
	public String getAggregation(DTOBase dtoBase, String requestJson, String jsonFilterData) {
		Aggregation aggr = createAggregation(dtoBase, requestJson, jsonFilterData);
        MessageFormat.format(AGGREGATION_STAT_MSG, requestJson, jsonFilterData, dtoBase.getClass().getSimpleName());
        // The collection is addressed by the DTO's simple class name.
        return getCatalogOp().getAggregationResult(dtoBase.getClass().getSimpleName(), aggr);
	}

	public List getDistinct(DTOBase dtoBase, String fieldName,String jsonFilterData) {
		// copyType is null for filter translation, while the distinct call itself always uses
		// BASEONLY and asks for String results.
		FilterCriteria filterCriteria = processFilter(dtoBase, jsonFilterData, null,null);
        MessageFormat.format(DISTINCT_STAT_MSG,fieldName, jsonFilterData, dtoBase.getClass().getSimpleName());
        return getCatalogOp().getDistinctRecords(dtoBase.getClass().getSimpleName(), fieldName, CollectionCriteria.BASEONLY, filterCriteria, String.class);
	}
	
	/**
	 * Resolves the file type, derives the column schema from the DTO, opens an iterator with no
	 * sort and no copy type, and streams every record through ExportDataHelper into one
	 * ExportFileWriter.
	 */
	public void exportData(DTOBase dtoBase, String jsonFilterData, String exportPath, String exportName, String type) {
		XSBExportFileType exportType = XSBExportFileType.getXSBFileType(type);
		JSONObject schema = JSONObject.fromObject(getSchema(dtoBase));
		QueryIterator queryIterator = query(dtoBase, jsonFilterData, null, null);
		Writer writer = null;
		try {
			writer = new ExportFileWriter(exportName, exportPath, schema, exportType);
			// Single-element arrays: one iterator feeds one writer.
			ExportDataHelper.writeData(new QueryIterator[] {queryIterator}, new Writer[] {writer});
		}catch (XSBFileIOException e) {
			// When the ExportFileWriter constructor itself fails, writer is still null; the
			// handleError call then throws inside writerHandlerError, where it is caught and
			// logged.
			writerHandlerError(writer, e);
		    throw new XSBExportDataIOException(e.getMessage(), e);
		}catch (Exception e) {
			writerHandlerError(writer, e);
		    throw new XSBExportDataException(e.getMessage(), e);
		}finally {
			// The iterator is closed even when writing failed, and done is called after any
			// handleError.
			if (null != queryIterator) {
				queryIterator.close();
			}if (null != writer) {
				try {
					writer.done();
				}catch(Exception e) {
					logger.warn("Error closing writer: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Swallows any failure of handleError so that the caller can rethrow the original export
	 * exception.
	 */
	private static void writerHandlerError(Writer writer, Exception e) {
		try {
			writer.handleError();
		}catch(Exception e1) {
			logger.warn("Error closing writer after error: " + e.getMessage());
		}
	}
	
	/**
	 * Returns an open iterator; the caller owns it and must close it, as exportData does in its
	 * finally block.
	 */
	public QueryIterator query(DTOBase dtoBase, String jsonFilterData, 
			String jsonSortData, String copyType) {
		FilterCriteria filterCritera = processFilter(dtoBase, jsonFilterData, jsonSortData, copyType);
		String msg = MessageFormat.format(ITERATOR_QUERY_STAT_MSG, jsonFilterData, copyType,dtoBase.getClass().getSimpleName());
        logger.info(msg);
		return getCatalogOp().query(dtoBase, filterCritera);
	}
	
	/**
	 * Pages from seedKey rather than from a skip count, returning at most dataCount records; the
	 * seed key takes the skip-count slot in the logged message.
	 */
	public List<? extends DTOBase> queryWithSeed(DTOBase dtoBase, String jsonFilterData, String jsonSortData, int dataCount, String copyType, String seedKey) {
		long lStartTime = System.currentTimeMillis();
		List<? extends DTOBase> result = getCatalogOp().query(dtoBase, processFilter(dtoBase, jsonFilterData, jsonSortData, copyType), dataCount, seedKey);
	      // When the result is null the logged record count is 0.
	      String msg = MessageFormat.format(QUERY_STAT_MSG, jsonFilterData, seedKey, dataCount,  System.currentTimeMillis()-lStartTime, result!=null? result.size(): 0, dtoBase.getClass().getSimpleName());
	      logger.info(msg);
		return result;
	}
	/**
	 * Reads the request keys copytype, op, group, sort, recordlimit and skipcount; only "op" is
	 * required.
	 */
	protected Aggregation createAggregation(DTOBase obj, String requestJson,
			String jsonFilterData) {
		Aggregation aggr = new Aggregation();
		// Default copy type when the request names none.
		String copyType = CollectionCriteria.BASEONLY.toString();
		// A request that is not a JSON object fails this cast with ClassCastException.
		JSONObject jsonRequest = (JSONObject) JSONSerializer.toJSON(requestJson);
		if(jsonRequest.containsKey("copytype"))
			copyType = CollectionCriteria.getEnum(jsonRequest.getString("copytype")).toString();
        FilterCriteria filterCriteria = processFilter(obj, jsonFilterData, null,copyType);
        // Group, sort and aggregate field names are translated with this map; output names are
        // kept as given.
        Map<String, String> translationMap = createToInternalFieldMap(obj.getClass());
        // Returns null before building any operation; the filter above has already been parsed by
        // then.
        if(!jsonRequest.containsKey("op")) return null;
        List<AggregateOp> aggrOpList = processAggregateOp(jsonRequest.getJSONArray("op"),translationMap);
        aggr.setOperations(aggrOpList);
        if(jsonRequest.containsKey("group"))
        	aggr.setGroupFields(processGroup(jsonRequest.getJSONArray("group"),translationMap));
        if(jsonRequest.containsKey("sort"))
        	aggr.setSortKeys(CatalogProviderUtility.processSort(jsonRequest.getJSONArray("sort"), translationMap, ignoreInvalidPropertyNames));
		if(jsonRequest.containsKey("recordlimit") )
			aggr.setRecordLimit(jsonRequest.getLong("recordlimit"));
		if(jsonRequest.containsKey("skipcount"))
			aggr.setSkipCount(jsonRequest.getLong("skipcount"));
		aggr.setFilterCriteria(filterCriteria);
        return aggr;
	}
	/**
	 * Schema is built from the runtime class, class-level properties first and then fields, into a
	 * single JSON object string.
	 */
	protected String createJsonSchema(Object obj) {
        Class clazz = obj.getClass();
        // Generate the schema
        JSONObject jsonObject = new JSONObject();
        Utility.processClassSchema(clazz, jsonObject);
        Utility.processFieldSchema(clazz, jsonObject);
        return jsonObject.toString();
	}
			
    /**
     * Returns 1 for true and 0 for false; when "value" cannot be read as a boolean the
     * JSONException is logged and null is returned.
     */
    protected Integer getIntegerFromBooleanValue(JSONObject jsonObject) {
        try {
            boolean value = jsonObject.getBoolean(FILTER_VALUE);
            return value ? 1 : 0;
        } catch (JSONException e) {
            logger.info("Invalid filter specification");
            return null;
        }
    }
	/**
	 * Returns null, after logging, when "value" cannot be read as a string.
	 */
	protected String getStringValue(JSONObject jsonObject){
		try{
			return jsonObject.getString(FILTER_VALUE);
		}catch(JSONException e){
			logger.info("Invalid filter specification");
			return null; 
		}
	}
	/**
	 * Converts json fields clause - a list of property names - into a FilterCriteria
	 *
	 * @param dto - model object to use for this query
	 * @param jsonFieldData - collection of clauses to convert
	 */
	protected FilterCriteria processFields(DTOBase dto, String jsonFieldData) {
	    // Each array element needs property, op and value; only elements whose value is a boolean
	    // are kept, becoming 1 or 0. For example [{"property":"name","op":"=","value":true}] adds
	    // the translated name with op "=" and value 1, while an array value is skipped.
	    FilterCriteria retVal = new FilterCriteria();
	    // Construct a name to property mapping
	    if (null==dto){throw new XSBInvalidSupportedObjectTypeException("Invalid Type");}
	    Map<String, String> namePropertyMap = getNamePropertyMap(dto.getClass());
	    
	    // First process the filter operations
	    if(null != jsonFieldData){
		JSONArray jsonFieldArray;
		try{
			 // JSONSerializer returns a JSONObject for object text, so a single object instead of
			 // an array fails this cast and becomes XSBInvalidFilterException.
			 jsonFieldArray = (JSONArray) JSONSerializer.toJSON(jsonFieldData);
		}catch(ClassCastException e){
			throw new XSBInvalidFilterException(ERR_FILTER_ARRAY,e);
		}
      
		for(int i=0; i< jsonFieldArray.size(); i++){
			JSONObject jsonField = jsonFieldArray.getJSONObject(i);
			// Known exposed names are replaced by their internal names; unknown names pass through
			// unchanged.
			String propertyName = namePropertyMap.containsKey(jsonField.getString(FILTER_PROPERTY))?namePropertyMap.get(jsonField.getString(FILTER_PROPERTY)):jsonField.getString(FILTER_PROPERTY);
			String op = jsonField.getString(FILTER_OP);
			JSONArray jsonValueArray = jsonField.optJSONArray(FILTER_VALUE);
			if(null == jsonValueArray){
				Integer propertyValue = getIntegerFromBooleanValue(jsonField);
				// A non-boolean value yields null and the clause is dropped.
				if(propertyValue != null)
					retVal.add(propertyName,FilterCriteria.FilterOp.getFilterOp(op),new Object[]{propertyValue});
			}
		}
	    }
	    return retVal;
	}
	/**
	 * Converts json filter clause(s) into a FilterCriteria
	 * 
	 * @param dto - model object to use for this query
	 * @param jsonFilterData - collection of clauses to convert
	 */
    protected FilterCriteria processFilter(DTOBase dto, String jsonFilterData, String jsonSortData, String copyType) {
        // Builds one criteria per filter element, attaches sort keys when given and sets the
        // collection criteria from copyType last.
        FilterCriteria retVal = new FilterCriteria();
        // Construct a name to property mapping
        if (null==dto){throw new XSBInvalidSupportedObjectTypeException("Invalid Type");}
        // Both maps come from per-instance caches keyed by the DTO class name.
        Map<String, String> namePropertyMap = getNamePropertyMap(dto.getClass());
        Map<String, Class> classPropertyMap = getClassPropertyMap(dto.getClass());
        
        // First process the filter operations
        if(null != jsonFilterData){
            JSONArray jsonFilterArray;
            try{
                // Non-array filter text (for example a single JSON object) fails this cast and is
                // reported as XSBInvalidFilterException.
                jsonFilterArray = (JSONArray) JSONSerializer.toJSON(jsonFilterData);
            }catch(ClassCastException e){
                throw new XSBInvalidFilterException(ERR_FILTER_ARRAY,e);
            }
            
            for(int i=0; i< jsonFilterArray.size(); i++){
                JSONObject jsonFilter = jsonFilterArray.getJSONObject(i);
                // Names found in the map become internal names; any other name is used as given.
                String propertyName = namePropertyMap.containsKey(jsonFilter.getString(FILTER_PROPERTY))?namePropertyMap.get(jsonFilter.getString(FILTER_PROPERTY)):jsonFilter.getString(FILTER_PROPERTY);
                String op = jsonFilter.getString(FILTER_OP);
                JSONArray jsonValueArray = jsonFilter.optJSONArray(FILTER_VALUE);
                // The type is looked up by the translated name; a name missing from the type map
                // gives null, and null values are then converted as strings.
                Class propertyClass = translatePropertyClass(jsonFilter, propertyName, classPropertyMap);
                if(null == jsonValueArray){
                    String propertyValue = getStringValue(jsonFilter);
                    // Scalar case: if the property's type is Integer, "value":"7" becomes Integer
                    // 7, while "value":"x" raises XSBInvalidPropertyException.
                    Object propertyObjectValue = translateToObject(propertyClass, propertyValue);
                    retVal.add(propertyName,FilterCriteria.FilterOp.getFilterOp(op),new Object[]{propertyObjectValue});
                }else{

	                    // Each element must be a JSON string, since it is cast to String before
	                    // Long.valueOf; a HashSet drops duplicates and order, so ["5","5","7"]
	                    // becomes the ids 5 and 7.
	                    if(propertyName.equals(ALTERNATE_PATHS_PROPERTY))
	                    {
	                    	Set<Long> altRbacPathIds = new HashSet<Long>();
	                    	for (int j = 0; j < jsonValueArray.size(); ++j)
	                    	{
	                    		altRbacPathIds.add(Long.valueOf((String)jsonValueArray.get(j)));
	                    	}
	                    	retVal.add(propertyName,FilterCriteria.FilterOp.getFilterOp(op),altRbacPathIds.toArray(new Object[altRbacPathIds.size()]));
	                    	continue;
	                    }

                    // Array case: every element is converted with the same property type, so
                    // ["1","2"] for a Long property becomes the Longs 1 and 2.
                    List<Object> objectValueList = translateToObject(propertyClass, jsonValueArray);
                    retVal.add(propertyName,FilterCriteria.FilterOp.getFilterOp(op),objectValueList.toArray(new Object[objectValueList.size()]));
                }
            }
        }
        
        // Process the sort keys
        if (null!=jsonSortData) {
            // Sort data must also be a JSON array; other JSON fails this cast with
            // ClassCastException.
            JSONArray jsonSortArray = (JSONArray) JSONSerializer.toJSON(jsonSortData);
            retVal.setSortKeys(CatalogProviderUtility.processSort(jsonSortArray, namePropertyMap, ignoreInvalidPropertyNames));
        }
        
        // Set even when copyType is null; delete may clear it afterwards.
        retVal.setCollectionCriteria(CollectionCriteria.getEnum(copyType));
        
        return retVal;
    }
	
	/**
	 * Each constant pairs a wrapper or primitive class with a converter from String;
	 * translateToObject scans the constants in declaration order and uses the first whose class
	 * equals the target.
	 */
	private enum ClassType {
		STRING(String.class){
			@Override
			public Object convert(String input){
				return input;
			}
		},
		BOOLEAN(Boolean.class){
			@Override
			public Object convert(String input){
				// Boolean.valueOf yields true only for "true" in any case; any other text,
				// including "1", yields false.
				return Boolean.valueOf(input);
			}
		},
		P_BOOLEAN(Boolean.TYPE){
			@Override
			public Object convert(String input){
				return Boolean.parseBoolean(input);
			}
		},
		BYTE(Byte.class){
			@Override
			public Object convert(String input){
				return new Byte(input);
			}
		},
		P_BYTE(Byte.TYPE){
			@Override
			public Object convert(String input){
				return Byte.parseByte(input);
			}
		},
		DATE(Date.class){
			@Override
			public Object convert(String input){
				// Dates are read as epoch milliseconds, so "1000" becomes one second after the
				// epoch; non-numeric text throws NumberFormatException.
				return new Date(Long.parseLong(input));
			}
		},
		SHORT(Short.class){
			@Override
			public Object convert(String input){
				return new Short(input);
			}
		},
		P_SHORT(Short.TYPE){
			@Override
			public Object convert(String input){
				return Short.parseShort(input);
			}
		},
		FLOAT(Float.class){
			@Override
			public Object convert(String input){
				return new Float(input);
			}
		},
		P_FLOAT(Float.TYPE){
			@Override
			public Object convert(String input){
				return Float.parseFloat(input);
			}
		},
		DOUBLE(Double.class){
			@Override
			public Object convert(String input){
				return new Double(input);
			}
		},
		P_DOUBLE(Double.TYPE){
			@Override
			public Object convert(String input){
				return Double.parseDouble(input);
			}
		},
		LONG(Long.class){
			@Override
			public Object convert(String input){
				return new Long(input);
			}
		},
		P_LONG(Long.TYPE){
			@Override
			public Object convert(String input){
				return Long.parseLong(input);
			}
		},
		INTEGER(Integer.class){
			@Override
			public Object convert(String input){
				return Integer.valueOf(input);
			}
		},
		P_INTEGER(Integer.TYPE){
			@Override
			public Object convert(String input){
				return Integer.parseInt(input);
			}
		}
		
		;
		
		private final Class clazz;
		ClassType(Class clazz){
			this.clazz = clazz;
		}
		
		public Class getClazz(){
			return clazz;
		}
		
		/**
		 * Exact class equality, so subclasses and a null class never match.
		 */
		public boolean isEqual(Class clazz){
			return this.clazz.equals(clazz);
		}
		
		public abstract Object convert(String input);
	}
	
	/**
	 * Parse failures surface as XSBInvalidPropertyException; a class with no matching constant, or
	 * null, returns the input string unchanged.
	 */
	protected Object translateToObject(Class clazz, String input){
		try{
		for(ClassType classType:ClassType.values()){
			if(classType.isEqual(clazz))
				return classType.convert(input);
		}
		}catch(NumberFormatException e){
			throw new XSBInvalidPropertyException("Malformed Property Value", e);
		}
		return ClassType.STRING.convert(input); // Unknown types are passed through as strings
	}
	
	protected List<Object> translateToObject(Class clazz, JSONArray jsonValueArray){
		List<Object> retVal = new ArrayList<Object>();
		for(Object obj:jsonValueArray){
			// Each JSON element is turned into its string form before conversion, so numbers and
			// strings in the array are handled alike.
			retVal.add(translateToObject(clazz, obj.toString()));
		}
		return retVal;
	}

	/**
	 * Returns the mapped type, which may be null; the throwing branch runs only for a null name
	 * when invalid names are not ignored.
	 */
	private Class translatePropertyClass(JSONObject jsonFilter, String propertyName, Map<String,Class> classPropertyMap) {
		Class propertyClass;
		if(null != propertyName){
			propertyClass = classPropertyMap.get(propertyName);
		}else{
		    if (!ignoreInvalidPropertyNames) {
		        throw new XSBInvalidPropertyException("Invalid Property Name");
		    }else{
		        propertyClass = String.class;
		    }
		}
		return propertyClass;
	}

	/**
	 * The array is cast to a list of strings, and each group name is translated to its internal
	 * field name.
	 */
	private List<String> processGroup(JSONArray jsonArray, Map<String, String> translationMap) {
		List<String> retVal = new ArrayList<String>();
		for(String name: (List<String>)jsonArray){
			retVal.add(CatalogProviderUtility.toInternalFieldName(translationMap, name, ignoreInvalidPropertyNames));
		}
		return retVal;
	}

	/**
	 * Each element needs fieldname, operation and outputname; the operation is upper-cased and
	 * must match an AggregateOpType constant, so "max" is looked up as "MAX" and an unknown name
	 * throws IllegalArgumentException.
	 */
	private List<AggregateOp> processAggregateOp(JSONArray jsonArray, Map<String, String> translationMap) {
		List<AggregateOp> retList = new ArrayList<AggregateOp>();
		for(int i = 0; i < jsonArray.size(); i++){
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			AggregateOp op = new AggregateOp();
			op.setFieldName(CatalogProviderUtility.toInternalFieldName(translationMap, jsonObject.getString("fieldname"),ignoreInvalidPropertyNames));
			op.setOperationType(AggregateOp.AggregateOpType.valueOf(jsonObject.getString("operation").toUpperCase()));
			op.setOutputFieldName(jsonObject.getString("outputname"));
			retList.add(op);
		}
		return retList;
	}

	/**
	 * Null keys mean nothing is deleted; each key is deleted on its own, and a failure is logged
	 * and skipped, so some keys may be deleted while others are not.
	 */
	protected void deleteAllObjMatchingCriteria(CatalogOperations catalogOp, Set<String> keys, FilterCriteria filterCriteria) {
		if(keys  == null )
			return;
			for (String key : keys) {
				try {
					catalogOp.delete(key, filterCriteria);
				} catch (Exception e) {
					logger.info("Failed to delete instances for "+key+" Reason :"+e.toString());
					continue;
				}
			}
	}
	
	/**
	 * Deletes all but the newest instancesToKeep sessions; returns the deleted ids, or null when
	 * there is nothing to delete. Elements must be Long values, and the list is sorted in place.
	 */
	protected Long[] deleteSessionInstances(CatalogOperations catalogOp, Set<String> keys, List sessionIds,int instancesToKeep,String sessionIdKey) {
		if(sessionIds == null || sessionIds.isEmpty() ){
			logger.info(" Nothing to condense");
			return null;
		}
		
		if(sessionIds.size() <= instancesToKeep){
			logger.info("Request to keep "+instancesToKeep+" instances. Found "+ sessionIds.size() +" instances. Nothing to condense");
			return null;
		}
		logger.info("Request to keep "+instancesToKeep+" instances. Found "+ sessionIds.size() +" instances. Going to condense "+(sessionIds.size() - instancesToKeep)+" instances.");

		Collections.sort(sessionIds); // Sort Oldest Session Ids first
		// With ids [30, 10, 20, 40] and instancesToKeep 1, the sorted list is [10, 20, 30, 40] and
		// this array gets 3 slots, filled with 10, 20 and 30.
		Long[] insttoDel = new Long[ (sessionIds.size()) - (instancesToKeep) ];

		for(int i=0; i < sessionIds.size() - instancesToKeep ; i++){
			 insttoDel[i] =  ((Long)sessionIds.get(i)).longValue();
			 logger.info(" Session Ids that are going to be deleted  :"+insttoDel[i]);
		}

		FilterCriteria filterCriteria = new FilterCriteria();
		// One IN clause over all old ids, applied to base and version collections of every key.
		filterCriteria.add(sessionIdKey, FilterCriteria.FilterOp.getFilterOp("IN"),(Object[]) insttoDel);

		filterCriteria.setCollectionCriteria(CollectionCriteria.BASEANDVERSION);
		deleteAllObjMatchingCriteria(catalogOp, keys, filterCriteria);
		return insttoDel;
	}
	
	/**
	 * Produces a one-element filter array matching catalogTime equal to the given id, in
	 * FilterWithOp's text form.
	 */
	protected String constructFilter(Long id) {
		FilterWithOp filterOp = new FilterWithOp();
		filterOp.setOp(FilterOperator.EQUAL.toString());
		filterOp.setProperty(CATALOG_TIME_KEY);
		filterOp.setValue(id.toString());
		
		FilterWithOp[] filterarray = { filterOp };
		return FilterWithOp.toString(filterarray);
	}
	
	/**
	 * Matches everything whose catalogTime differs from the given session, narrowed to one
	 * provider node when providerNodeId is not null; the result is the list's own string form.
	 */
	protected String constructFilter(String sessionId, String providerNodeId) {
		List<FilterWithOp> filterArray = new ArrayList<FilterWithOp>();
		
		FilterWithOp  filterOpId= new FilterWithOp();
		filterOpId.setOp(FilterOperator.NOT_EQUAL.toString());
		filterOpId.setProperty(CATALOG_TIME_KEY);
		filterOpId.setValue(sessionId);
		filterArray.add(filterOpId);
		
		if( providerNodeId != null ){
			//filter on providerNodeId also
			FilterWithOp  filterOpNodeId = new FilterWithOp();
			filterOpNodeId.setOp(FilterOperator.EQUAL.toString());
			filterOpNodeId.setProperty("providerNodeId");
			filterOpNodeId.setValue(providerNodeId);
			filterArray.add(filterOpNodeId);
		}
		
		return filterArray.toString();
	}
    

    /**
     * Instantiates the class through its no-argument constructor as a prototype and stores it
     * under the lower-cased name; the name map links the simple class name to that name.
     * Registering "Volume" for class VolumeDTO gives key "volume" and name-map entry "VolumeDTO"
     * to "volume"; a repeated name replaces the earlier entry.
     */
    public void addSupportedObject(String supportedObjectName, Class<? extends DTOBase> supportedObjectClass) {
        String supportedObjectNameLower = supportedObjectName.toLowerCase();
        try {
            supportedObjectsMap.put(supportedObjectNameLower, createSupportedObject(supportedObjectNameLower, supportedObjectClass.newInstance()));
        } catch (InstantiationException e) {
            throw new XSBException("Failed to instantiate supported object class", e);
        } catch (IllegalAccessException e) {
            throw new XSBException("Failed to instantiate supported object class", e);
        }
        supportedObjectsNameMap.put(supportedObjectClass.getSimpleName(), supportedObjectNameLower);
    }

	/**
	 * The name is lower-cased again here, so the stored name matches the map key.
	 */
	private SupportedCatalogObject createSupportedObject(String name, DTOBase dto) {
		SupportedCatalogObject catalogObj = new SupportedCatalogObject();
		catalogObj.setName(name.toLowerCase());
		catalogObj.setObjectClass(dto);
		return catalogObj;
	}

	/**
	 * Deletes base records whose host matches, across every registered collection; collection
	 * criteria is null, and per-type failures are only logged.
	 */
	public void deleteLatestInstancesForHost(String hostName) {
		logger.info("Request to delete latest instances for host :" + hostName);
		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add(HOST_NAME_FIELD, FilterCriteria.FilterOp.EQUAL, new Object[]{hostName});
		filterCriteria.setCollectionCriteria(null);
		deleteAllObjMatchingCriteria(getCatalogOp(), getSupportedObjectsNameMap().keySet(), filterCriteria);
		logger.info("Deleted latest instances for host :" + hostName);
	}

	/**
	 * Returns null when the manager has no stats; otherwise renames collections from simple class
	 * names to supported object names, and collections with no mapping keep their raw names.
	 */
	public CatalogStats getStats() {
		CatalogStats stats = getCatalogManager().getCatalogStats(getCatalogName());
		if (null == stats) {
			return null;
		}
		stats.setName(getCatalogName().toLowerCase());
		// Expose collection names by their supported object names
		for (CollectionStats collectionStats : stats.getCollectionStats()) {
			String translatedName = getSupportedObjectsNameMap().get(collectionStats.getName());
			if (null != translatedName) {
				collectionStats.setName(translatedName);
			}
		}
		return stats;
	}

	/**
	 * Logs in as the native admin, sends one HTTP DELETE per id with the filter catalogTime equal
	 * to that id, logs and continues on each failure, and always ends the admin session in
	 * finally.
	 */
	protected void cleanupSearchCatalog(String endpointURI, Long[] deletedIds, AuthService authService) {
		SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
		String url = endpointURI + FILTER_URI_PARAM;
		// The endpoint is called over plain HTTP even when given as HTTPS.
		url = HttpUtil.replaceHttpsWithHttp(url);
		long timeStart = System.currentTimeMillis();
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		try {
			for (Long id : deletedIds) {
				try {
					String filter = constructFilter(id);
					logger.info("Search catalog purge: url = " + url + " filter = " + filter);
					// The filter text is supplied as the value of the {filter} URI variable.
					new CustomRestTemplate().exchange(url, HttpMethod.DELETE, request, Object.class, new Object[]{filter});
				} catch (Exception ex) {
					logger.error("Search catalog purge Failed: " + ex.getMessage());
				}
			}
			logger.info("Search catalog purge elapsed time = " + (System.currentTimeMillis() - timeStart));
		} finally {
			authService.deleteSession(sessionId);
		}
	}

	/**
	 * Sends one DELETE that removes search entries of every session except currentSessionId,
	 * optionally limited to one provider node; returns false if the call fails. The caller's
	 * session is not ended here.
	 */
	protected boolean cleanupSearchCatalogHLO(String endpointURI, Long currentSessionId, String providerNodeId,
			SessionIdentifier sessionId) {
		boolean cleanSuccess = true;
		String url = endpointURI + FILTER_URI_PARAM;
		url = HttpUtil.replaceHttpsWithHttp(url);
		long timeStart = System.currentTimeMillis();
		HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		try {
			String filter = constructFilter(currentSessionId.toString(), providerNodeId);
			logger.info("Search catalog purge: url = " + url + " filter = " + filter);
			new CustomRestTemplate().exchange(url, HttpMethod.DELETE, request, Object.class, new Object[]{filter});
			logger.info("Search catalog purge elapsed time = " + (System.currentTimeMillis() - timeStart));
		} catch (Exception ex) {
			logger.error("Search catalog purge Failed: " + ex.getMessage());
			cleanSuccess = false;
		}
		logger.info("Search catalog purge elapsed time = " + (System.currentTimeMillis() - timeStart));
		return cleanSuccess;
	}

	public void catalogCondense(String policyId, int instancesToKeep) {
		// Not supported by this base class; subclasses may override it.
		throw new XSBNotSupportedException();
	}
	
	/**
	 * Delete all instances except latest for given job
	 * @param jobId
	 * @return
	 */
	public boolean condenseCatalogCommon(String jobId, Long currentSessionId, String providerNodeId) {
		logger.info("catalogCondense for :"+jobId +".  Number of instance to keep 1");
		boolean result = true;

		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add("jobId", FilterCriteria.FilterOp.getFilterOp("="), new Object[]{jobId});
        filterCriteria.add("sessionId", FilterCriteria.FilterOp.getFilterOp("<>"), new Object[]{currentSessionId});
        if (providerNodeId != null) {
            filterCriteria.add("providerNodeId", FilterCriteria.FilterOp.getFilterOp("="), new Object[]{providerNodeId});
        }
		
		try {
		    for (String key : getSupportedObjectsNameMap().keySet()) {
                getCatalogOp().delete(key, filterCriteria);
            }
		} catch (Exception e) {
			logger.error("Failed to cleanup catalog data for " +jobId, e);
			result = false;
		}
		return result;
	}
	

	/**
	 * Get list of old session ids for given job.
	 * @param jobId Job Id for which old session ids will be returned
	 * @param lastSessionId session id of last job session
	 * @param lastCondense last condense session time.
	 * @param admSessionId admin session id
	 * @return
	 */
	public Long[]  getOldSessionIds(String jobId, Long lastSessionId , Long  lastCondense, SessionIdentifier admSessionId) {
		RestTemplate restTemplate = new RestTemplate();

		List<Map<String, Object>> sessions = null;

		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(admSessionId.getID());

			List<FilterWithOp> filter = new ArrayList<FilterWithOp>();

			if (lastCondense != null) {
				FilterWithOp endTimeRange = new FilterWithOp("endTimeRange", ">", lastCondense.toString());
				filter.add(endTimeRange);
			}

			FilterWithOp jobFilter = new FilterWithOp("jobId", "=", jobId);
			filter.add(jobFilter);

			// The filter list text is URL-encoded as UTF-8, and passing a URI object keeps
			// RestTemplate from encoding it a second time.
			String jobSessionsURL = JOBSESSION_URL+"?filter="+URLEncoder.encode(filter.toString(), "UTF-8");
			Map<String, Object> response = restTemplate.exchange(new URI(jobSessionsURL), HttpMethod.GET, request, Map.class).getBody();
			sessions = (List<Map<String, Object>>) response.get("sessions");
		}catch(Exception e){
			logger.error("Failed to get list of job sessions for job " +jobId);
		}

		List<Long> sessionIds = new ArrayList<Long>();

		if (sessions != null) {
		 for (Map<String, Object> session : sessions) {
             // Each session's "id" is read through its string form, so both numeric and text ids
             // parse; a missing id throws.
             Long sessionId = Long.parseLong(session.get("id").toString());
             sessionIds.add(sessionId);
         }
		}
         Collections.sort(sessionIds);
         if (lastSessionId != null) {
             // The argument is a Long object, so List.remove(Object) removes by value, not by
             // index.
             sessionIds.remove(lastSessionId);
         }
		return sessionIds.toArray(new Long[sessionIds.size()]);
	}


	/**
	 * Fetches every session id of the job, the current one included, then deletes older sessions
	 * by count, by age, or both. With both set, the age pass runs second and its result replaces
	 * the count pass's result.
	 */
	@Override
	public Long[] condenseCatalogByJobSession(String jobId,  Set<String> objTypes , Long currentJobSessionId, SessionIdentifier userSessionId, int instancesToKeep, int noOfDays) {
		Long[] oldJobSessions = getOldSessionIds(jobId, null, null, userSessionId );
		Long[] deletedSessions = null;
		// getOldSessionIds never returns null, so in practice only a null currentJobSessionId
		// leads to the null return.
		if( oldJobSessions != null && currentJobSessionId != null ){
			if( instancesToKeep > 0 ){
				deletedSessions = deleteSessionInstances(getCatalogOp(), objTypes, Arrays.asList(oldJobSessions), instancesToKeep, CATALOG_TIME_INTERNAL_NAME);
			}
			if(noOfDays > 0 ) {
				logger.info("number of days retention ::::: "+noOfDays);
				List<Long>removeJobSessions = new ArrayList<Long>();
				long days = (long)noOfDays; 
				long daysInMillis = 0;
				// convert no days into milliseconds
				daysInMillis = (days*24*3600*1000l);
				for(Long jobSession : oldJobSessions){
					// A session counts as old when it is more than noOfDays before the current
					// session id.
					if((currentJobSessionId - daysInMillis) > jobSession){
						logger.info("session ::: "+jobSession.toString()+" is to be condensed ");
						removeJobSessions.add(jobSession);
					}
				}
				int sessionToKeep = oldJobSessions.length;
				if(oldJobSessions.length > 0){
					// Keeping total minus the old count makes deleteSessionInstances delete
					// exactly that many of the smallest ids, which are the oldest sessions.
					sessionToKeep = oldJobSessions.length-removeJobSessions.size();
					}
				logger.info("Number of session to be kept ::: "+sessionToKeep);
				deletedSessions = deleteSessionInstances(getCatalogOp(), objTypes, Arrays.asList(oldJobSessions), sessionToKeep, CATALOG_TIME_INTERNAL_NAME);
			}
			return deletedSessions;
		}
		else{
			logger.info("Improper parameter are not passed correctly");
			return null;
		}
	}

	/**
	 * Returns a copy, so callers cannot change the provider's view set.
	 */
	public List<String> listViews() {
		return new ArrayList<String>(viewNames);
	}

	public List<SupportedCatalogObject> getSupportedCatalogObjects(String viewName) {
		throw new XSBNotSupportedException();
	}
	
	public boolean hasChildren(String type, String pk, String viewName){
		throw new XSBNotSupportedException();
	}
	
	public List<CatalogAssociation> getChildren(DTOBase parentDTOBase, String parentId, String jsonSortData, int skipCount, int dataCount, String viewName) {
		return getChildren(parentDTOBase, parentId, jsonSortData,  skipCount,  dataCount,  viewName, null);
		
	}
	
	/**
	 * Only views in viewNames are accepted, and every accepted view is served by the versions
	 * lookup.
	 */
	public List<CatalogAssociation> getChildren(DTOBase parentDTOBase, String parentId, String jsonSortData, int skipCount, int dataCount, String viewName, String sessionId) {
		if(!viewNames.contains(viewName))
			throw new XSBInvalidViewException();
		return processVersionsViewRequest(parentDTOBase, parentId, sessionId);
	}
	
	/**
	 * Processes a query against the _versions view. This view is common for
	 * all types and as such implemented in the base class
	 * 
	 * @param parentDTOBase - model object to use for this query
	 * @param primaryKey - the primary key of the object to get the versions view of
	 * @return - a collection of catalog associations to the individual versions
	 */
	private List<CatalogAssociation> processVersionsViewRequest(DTOBase parentDTOBase, String primaryKey, String sessionId){
		List<CatalogAssociation> retVal = new ArrayList<CatalogAssociation>();
		FilterCriteria filterCriteria = new FilterCriteria();
		if(sessionId == null) {
			filterCriteria.add("pk", FilterCriteria.FilterOp.getFilterOp("="), new Object[]{primaryKey})
			.add("sessionId", FilterCriteria.FilterOp.getFilterOp("<"), new Object[]{System.currentTimeMillis()});

		}else {
			filterCriteria.add("pk", FilterCriteria.FilterOp.getFilterOp("="), new Object[]{primaryKey})
			.add("sessionId", FilterCriteria.FilterOp.getFilterOp("="), new Object[]{Long.valueOf(sessionId).longValue()});
		}
		
		List<SortKey> sortKeys = new ArrayList<SortKey>();
		sortKeys.add(new SortKey("sessionId", SortKey.SortOrder.DESC));
		filterCriteria.setSortKeys(sortKeys);
		// All matches come back in one call, newest session first, with no paging.
		List<? extends DTOBase> objList = catalogOp.query(parentDTOBase, filterCriteria, 0, Integer.MAX_VALUE);
		String type = getSupportedObjectsNameMap().get(parentDTOBase.getClass().getSimpleName());
		for( DTOBase dto : objList){
			CatalogAssociation assoc = new CatalogAssociation();
			assoc.setType(dto.getType());
            assoc.setPrimaryKey(dto.getPrimaryKey());
            assoc.setName(dto.getName());
            // With supported name "volume" and UUID "u1" the location is "volume/u1".
            assoc.setLocation(String.format(CATALOG_VERSIONS_FORMAT, type, dto.getUUID()));
            Map<String,Object> extInfo = new HashMap<String,Object>();
            // The full DTO travels with each association under this key.
            extInfo.put("_associated_object", dto);
            assoc.setExtInfo(extInfo);
            retVal.add(assoc);
		}
		return retVal;
	}

	public CatalogAssociation generateCatalogAssociation(String serverURL, DTOProviderBase dtoObject, String viewName) {
		throw new XSBNotSupportedException();
	}

    @Override
    public void createCatalogObject(String supportedObject, String jsonObject) {
        SupportedCatalogObject supportedCatalogObject = getSupportedCatalogObjectFromMap(supportedObject);
        // Raw JSON is inserted into the collection named by the prototype's simple class name,
        // without name translation.
        getCatalogOp().insert(supportedCatalogObject.getObjectClass().getClass().getSimpleName(), jsonObject);
    }

    @Override
    public void updateCatalogObject(String supportedObject, String jsonDataFilter, Map<String, Object> valueToSet) {
        SupportedCatalogObject supportedCatalogObject = getSupportedCatalogObjectFromMap(supportedObject);
        // The copy type is null, so the filter's collection criteria is whatever getEnum yields
        // for null.
        update(supportedCatalogObject.getObjectClass(), jsonDataFilter, valueToSet, null);
    }

    @Override
    public void deleteCatalogObject(String supportedObject, String jsonDataFilter) {
        SupportedCatalogObject supportedCatalogObject = getSupportedCatalogObjectFromMap(supportedObject);
        // Deletes always cover both base and version collections.
        delete(supportedCatalogObject.getObjectClass(), jsonDataFilter, CollectionCriteria.BASEANDVERSION.name());
    }

    @Override
    public List<String> getSupportedObjects() {
        return new ArrayList<String>(getSupportedObjectsMap().keySet());
    }

    @Override
    public void createSupportedObject(String supportedObject, String[] indexes, SupportedObjectSchema schemaMap) {
        throw new XSBNotSupportedException();
    }

    @Override
    public void deleteSupportedObject(String supportedObject) {
        throw new XSBNotSupportedException();
    }

    @Override
    public void deleteCatalog() {
        throw new XSBNotSupportedException();
    }

    @Override
    public String getAggregation(String catalogName, String requestJson, String jsonFilterData) {
        throw new XSBNotSupportedException();
    }

    @Override
    public List getDistinct(String catalogObjectName, String fieldName, String jsonFilterData) {
        throw new XSBNotSupportedException();
    }

    @Override
    public Long getTotalRecords(String supportedObject, String jsonDataFilter, String copyType) {
        SupportedCatalogObject supportedCatalogObject = getSupportedCatalogObjectFromMap(supportedObject);
        return getTotalRecords(supportedCatalogObject.getObjectClass(), jsonDataFilter, copyType);
    }

    @Override
    public String query(String supportedObject, String jsonDataFilter, String jsonSortData, int skipCount, int dataCount) {
  	  	long lStartTime = System.currentTimeMillis();
        SupportedCatalogObject supportedCatalogObject = getSupportedCatalogObjectFromMap(supportedObject);
        // The copy type is null, and no field selection is applied.
        List<? extends DTOBase> results = query(supportedCatalogObject.getObjectClass(), jsonDataFilter, jsonSortData, skipCount, dataCount, null);
      String msg = MessageFormat.format(QUERY_STAT_MSG,jsonDataFilter, skipCount, dataCount,  System.currentTimeMillis()-lStartTime,  results!=null? results.size(): 0, supportedObject);
      logger.info(msg);
        ObjectMapper objMapper = getObjectMapper();
        try {
            // Serialised with the shared mapper from getObjectMapper; every Jackson failure
            // becomes XSBJsonSerializationException.
            return objMapper.writeValueAsString(results);
        } catch (JsonGenerationException e) {
            throw new XSBJsonSerializationException(ERR_JSON, e);
        } catch (JsonMappingException e) {
            throw new XSBJsonSerializationException(ERR_JSON, e);
        } catch (IOException e) {
            throw new XSBJsonSerializationException(ERR_JSON, e);
        }

    }

    /**
     * Builds the mapper through ECBeanSerializerModifier on first use and reuses it on later
     * calls.
     */
    protected ObjectMapper getObjectMapper(){
        if (null==objectMapper){
            objectMapper = ECBeanSerializerModifier.createObjectMapper();
        }
        return objectMapper;
    }

    @Override
    public QueryIterator query(String supportedObjectName, String jsonFilterData, String jsonSortData, String copyType) {
      SupportedCatalogObject supportedCatalogObject = getSupportedCatalogObjectFromMap(supportedObjectName);
      String msg = MessageFormat.format(ITERATOR_QUERY_STAT_MSG, jsonFilterData, copyType,supportedObjectName);
      logger.info(msg);
        // The DTO overload logs the same message again, keyed by class name.
        return query(supportedCatalogObject.getObjectClass(), jsonFilterData, jsonSortData, copyType);
    }

    @Override
    public String getSchema(String supportedObject) {
        SupportedCatalogObject supportedCatalogObject = getSupportedCatalogObjectFromMap(supportedObject);
        return getSchema(supportedCatalogObject.getObjectClass());
    }

    @Override
    public void updateSchema(String supportedObject, Map<String, Object> valuesToSet) {
        throw new XSBNotSupportedException();
    }

    @Override
    public String getStats(String catalogName){
        CatalogStats stats = getStats();
        // Stats come from getStats for this provider's own catalog.
        JSONObject jsonObject = JSONObject.fromObject(stats);
        return jsonObject.toString();
    }

    @Override
    public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
        // This base class reports an empty license map.
        LinkedHashMap<LICENSE_ENTITIES, Integer> licenseObjects = new LinkedHashMap<LICENSE_ENTITIES, Integer>();
        return licenseObjects;
    }

    /**
     * Names are matched case-insensitively by lower-casing; an unknown name is logged and throws
     * XSBNotSupportedException.
     */
    private SupportedCatalogObject getSupportedCatalogObjectFromMap(String supportedObjectName) {
        List<String> supportedObjectList = getSupportedObjects();
        if (supportedObjectList.contains(supportedObjectName.toLowerCase())) {
            return getSupportedObjectsMap().get(supportedObjectName.toLowerCase());
        } else{
            String message = "Unknown SupportedObject specified.  supportObjectName=" + supportedObjectName;
            logger.error(message);
            throw new XSBNotSupportedException(message);
        }
    }

    private Map<String,Class> getClassPropertyMap(Class clazz) {
        // Cache hit returns the same map instance every time, so callers must not modify it.
        if(classMapCache.containsKey(clazz.getName())) {
            return classMapCache.get(clazz.getName());
        }
        Map<String,Class> classPropertyMap = createToClassMap(clazz);
        classMapCache.put(clazz.getName(), classPropertyMap);
        return classPropertyMap;
    }

    /**
     * Builds a fresh map each call; base keys are copied last and override subclass entries with
     * the same name.
     */
    public static Map<String,Class> createToClassMap(Class clazz) {
        Map<String,Class> classPropertyMap = Utility.createToClassMap(clazz);
        classPropertyMap.putAll(baseClassKeysToClassMap);
        return classPropertyMap;
    }

    private Map<String,String> getNamePropertyMap(Class clazz) {
        if(internalFieldMapCache.containsKey(clazz.getName())) {
            return internalFieldMapCache.get(clazz.getName());
        }
        Map<String,String> namePropertyMap = createToInternalFieldMap(clazz);
        internalFieldMapCache.put(clazz.getName(), namePropertyMap);
        return namePropertyMap;
    }

    /**
     * Same merge order as createToClassMap: base entries win.
     */
    public static Map<String,String> createToInternalFieldMap(Class clazz) {
        Map<String,String> namePropertyMap = Utility.createToInternalFieldMap(clazz);
        namePropertyMap.putAll(baseClassKeysToInternalNameMap);
        return namePropertyMap;
    }

    /**
     * Sets the authentication context from sessionId only when none is present, and resets it only
     * in that case, so an existing context of the caller is left intact.
     */
    public boolean isRunningUnderAdminContext(String sessionId, AuthorizationLib authorizationLib, SecurityHelper securityHelper) {
        boolean isContextSet = authorizationLib.isAuthenticationContextSet();
        try {
            if (!isContextSet) { authorizationLib.setAuthenticationContext(sessionId);  }
            return securityHelper.getSessionData().isNativeAdminUser();
        } finally{
            if (!isContextSet) { authorizationLib.resetAuthenticationContext();  }
        }
    }
   
    /**
     * Builds one base path per application type and lets AuthContext select among them with the
     * "application.view" permission, returning its result text.
     */
    public static String getEligibleApplicationInstance(String sessionId, Association assoc, AuthorizationLib authorizationLib, SiteDAO siteDAO, boolean  bIncludeLimitedView) {
        AuthContext ctx = new AuthContext(authorizationLib, sessionId, assoc);
        Map<String, String> basePaths = new HashMap<String, String>();
        fillBasePaths(basePaths);
        ctx.processSelectionsForApplication(basePaths, "application.view", bIncludeLimitedView);
        return ctx.getResult();
    }

    private static void fillBasePaths(Map<String, String> basePaths) {
        for (String type : APPLICATION_TYPES) {
            String appFormat = MessageFormat.format(APPLICATION_RBAC_FORMAT, type);
            basePaths.put(MessageFormat.format(APPLICATION_RBAC_KEY, type), appFormat);
        }
     }
 
    /**
     * Maps "vmware:<id>" to its site-based RBAC path; the "number,#" pattern prints no grouping
     * separators, so id 12345 yields "vmware:12345", not "vmware:12,345". Returns the context
     * itself rather than its result.
     */
    public static AuthContext getEligibleVmwareNodes(String sessionId, Association assoc, AuthorizationLib authorizationLib, VsphereDAO vsphereDAO, boolean bIncludeLimitedView) {
        AuthContext ctx = new AuthContext(authorizationLib, sessionId, assoc);
        List<VsphereDTO> dtos = vsphereDAO.listAll();
        Map<String, String> basePaths = new HashMap<>();
        for (VsphereDTO dto : dtos) {
        	String format = MessageFormat.format("root:0/site:0/site:{0,number,#}/site.all.vmware:{0,number,#}/vmware:{1,number,#}", dto.getSiteId(), dto.getId());
        	basePaths.put(MessageFormat.format("vmware:{0,number,#}", dto.getId()), format);
        }
        ctx.processSelections(basePaths, "vmware.view", bIncludeLimitedView);
        return ctx;
    }
    
    /**
     * siteId is held as text and parsed to a long before formatting; a non-numeric siteId throws
     * NumberFormatException.
     */
    public static String getEligibleNetappNodes(String sessionId, Association assoc, AuthorizationLib authorizationLib, NetappDAO netappDAO, boolean bIncludeLimitedView) {
        AuthContext ctx = new AuthContext(authorizationLib, sessionId, assoc);
        Map<String, String> basePaths = new HashMap<>();
        for (NetappDTO dto : netappDAO.listAll()) {
        	String format = MessageFormat.format("root:0/site:0/site:{0,number,#}/site.all.netapp:{0,number,#}/netapp:{1,number,#}", Long.parseLong(dto.getSiteId()), dto.getId());
        	basePaths.put(MessageFormat.format("netapp:{0,number,#}", dto.getId()), format);
        }
        ctx.processSelections(basePaths, "netapp.view", bIncludeLimitedView);
        return ctx.getResult();
    }

    /**
     * The hypervisor path is built from the hypervisor type and id, with logically deleted
     * hypervisors also included.
     */
    public static AuthContext getEligibleHyperVisorNodes(String sessionId, Association assoc, AuthorizationLib authorizationLib, HypervisorDAO dao, boolean bIncludeLimitedView) {
        AuthContext ctx = new AuthContext(authorizationLib, sessionId, assoc);
        HypervisorSearchCriteria sc = new HypervisorSearchCriteria();
        // Include logically deleted hypervisors as well
        sc.setIncludeLogicalDeleted(true);
        List<HypervisorDTO> dtos = dao.listAll(sc);
        Map<String, String> basePaths = new HashMap<String, String>();
        for (HypervisorDTO dto : dtos) {
        	String format = MessageFormat.format("root:0/hypervisor.all:0/hypervisor.type:{0}/hypervisor:{1,number,#}", dto.getType(), dto.getId());
        	basePaths.put(MessageFormat.format("hypervisor:{0,number,#}", dto.getId()), format);
        }
        ctx.processSelections(basePaths, "hypervisor.view", bIncludeLimitedView);
        return ctx;
    }

    /**
     * Checks each hypervisor's path directly; throws when hypervisors exist but none are
     * permitted, and with no hypervisors returns a filter whose providerNodeId list is empty.
     */
    public static String getEligibleHypervisorNodes(String sessionId, Association assoc, AuthorizationLib authorizationLib, HypervisorDAO hypervisorDAO) {
    	List<HypervisorDTO> dtos = hypervisorDAO.listAll();
    	List<Long> hasPermission = new ArrayList<Long>();
    	for (HypervisorDTO dto : dtos) {
    		if (authorizationLib.hasPermission(MessageFormat.format("site:0/site:{0,number,#}/site.all.hypervisor:{0,number,#}/hypervisor:{1,number,#}", dto.getSiteId(), dto.getId()), "hypervisor.view")) {
    			hasPermission.add(dto.getId());
    		}
    	}
    	if (!dtos.isEmpty() && hasPermission.isEmpty()) {
    		throw new XSBAuthorizationException(" User does not have permisson to Hypervisor Resources");
    	}
		Map<String, List> filterCriteria = new HashMap<String,List>();
		filterCriteria.put("providerNodeId", hasPermission);
		return AuthContext.generateJsonArray(filterCriteria);
    }

    /**
     * Same pattern as the hypervisor check, using "storage.view" and the parsed site id in the
     * path.
     */
    public static String getEligibleStorageNodes(String sessionId, Association assoc, AuthorizationLib authorizationLib, StorageDAO storageDAO) {
    	List<StorageCommonDTO> dtos = storageDAO.listAll();
    	List<Long> hasPermission = new ArrayList<Long>();
    	for (StorageCommonDTO dto : dtos) {
    		if (authorizationLib.hasPermission(MessageFormat.format("root:0/site:0/site:{0,number,#}/site.all.storage:{0,number,#}/storage:{1,number,#}", Long.parseLong(dto.getSiteId()), dto.getId()), "storage.view")) {
    			hasPermission.add(dto.getId());
    		}
    	}
    	if (!dtos.isEmpty() && hasPermission.isEmpty()) {
    		throw new XSBAuthorizationException(" User does not have permisson to Storage Resources");
    	}
		Map<String, List> filterCriteria = new HashMap<String,List>();
		filterCriteria.put("providerNodeId", hasPermission);
		return AuthContext.generateJsonArray(filterCriteria);
    }

	/**
	 * Subclasses may override this; the base implementation does nothing.
	 */
	public void createResourceSummaryCatalog() {
		// No-op
	}
}
