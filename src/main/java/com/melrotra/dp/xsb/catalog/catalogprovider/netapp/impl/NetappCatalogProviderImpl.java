/*
 * Keeps a versioned catalog of storage inventory objects such as aggregates, volumes, LUNs,
 * snapshots, mirror relations, shares and node records, and sends requests for file objects to a
 * second provider. When file support is on, initialize connects that second provider from the
 * "netappfile" catalog and records the one object class and name it serves. Each create, update,
 * delete, query, count, schema and child lookup tests the object or name with isNetAppFile and
 * forwards the call to either the file provider or the base provider. Supported objects, view
 * names and statistics are merged from both providers. Node records also drive license counts by
 * model series, deletion by host, session condensing and per-session security filters.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.netapp.impl;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.CollectionStats;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.Catalog;
import com.melrotra.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.melrotra.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.melrotra.dp.xsb.catalog.catalogprovider.netapp.NetappCatalogProvider;
import com.melrotra.dp.xsb.commons.XSBInvalidViewException;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.netappprovider.type.NetappAggregate;
import com.melrotra.dp.xsb.netappprovider.type.NetappCifsShare;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappNetInterface;
import com.melrotra.dp.xsb.netappprovider.type.NetappNfsExport;
import com.melrotra.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.melrotra.dp.xsb.netappprovider.type.NetappPolicy;
import com.melrotra.dp.xsb.netappprovider.type.NetappProtocol;
import com.melrotra.dp.xsb.netappprovider.type.NetappQTree;
import com.melrotra.dp.xsb.netappprovider.type.NetappQuota;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapmirror;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapshot;
import com.melrotra.dp.xsb.netappprovider.type.NetappSnapvault;
import com.melrotra.dp.xsb.netappprovider.type.NetappVfiler;
import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.netappprovider.type.NetappVserver;
import com.melrotra.dp.xsb.persistence.dao.NetappDAO;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.netapp.file.type.NetappFilePolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NetappCatalogProviderImpl extends BaseCatalogProvider implements NetappCatalogProvider, ApplicationContextAware {
    /**
     * The string constants from here on are the attribute names that initIndexes declares as
     * indexes for each object type.
     */
    private static final String SOURCE_PATH = "sourcePath";
    private static final String MIRROR_TIMESTAMP = "mirrorTimestamp";
    private static final String SRC_ADDRESSES = "srcAddresses";
    private static final String SOURCE_LOCATION = "sourceLocation";
	private static final Logger logger = LoggerFactory.getLogger(NetappCatalogProviderImpl.class.getName());
    private static final String FILEPOLICY = "filepolicy";
    private static final String QUOTA = "quota";
    private static final String POLICY = "policy";
    private static final String PROTOCOL = "protocol";
    private static final String NFSEXPORT = "nfsexport";
    private static final String NETWORK = "network";
    private static final String  VSERVER = "vserver";
    private static final String  VFILER = "vfiler";
    private static final String  CIFSSHARE = "cifsshare";
    private static final String  SNAPVAULT = "snapvault";
    private static final String  QTREE = "qtree";
    private static final String  SNAPMIRROR = "snapmirror";
    private static final String  LUN = "lun";
    private static final String  SNAPSHOT = "snapshot";
    private static final String  AGGREGATE = "aggregate";
    private static final String  NODE = "node";
    private static final String  TYPE = "type";
    private static final String  PATH = "path";
    private static final String  SOURCE_SYSTEM = "sourceSystem";
    private static final String  RELATION_TYPE = "relationType";
    private static final String  MIRROR_TYPE = "mirrorType";
    private static final String  LAG_TIME = "lagTime";
    private static final String  TOTAL = "total";
    private static final String  TOTAL_RESERVE = "totalReserve";
    private static final String   VOLUME_SIZE_TOTAL = "volumeSizeTotal";
    private static final String   SIZE_AVAIL = "sizeAvail";
    private static final String   USED_SIZE = "usedSize";
    private static final String   SIZE = "size";
    private static final String   PCT_USED = "pctUsed";
    private static final String   IP_ADDRESS = "ipAddress";
    private static final String   V_SERVER = "vServer";  // different from vserver
    private static final String  HOST_ID = "hostId";
    private static final String   DISK_COUNT = "diskCount";
    private static final String   FLEXVOL_COUNT = "flexvolCount";
    private static final String   VOLUME_COUNT = "volumeCount";
    private static final String   SIZE_USED = "sizeUsed";
    private static final String   SIZE_TOTAL = "sizeTotal";
    private static final String   SIZE_AVAILABLE = "sizeAvailable";
    private static final String   SIZE_PERCENTAGE_USED = "sizePercentageUsed";
    private static final String   VOLUME_ID="volumeId";
    private static final String   VOLUME = "volume";
    private static final String   HOST = "host";
    private static final String    NAME = "name";
    private static final String    SESSION_ID = "sessionId";
    private static final String    PK = "pk";
    private static final String     PROVIDER_NODE_ID = "providerNodeId";
    private static final String     RBAC_ID = "rbacPathId";
	/**
	 * Default for netappFileSupport; while true, initialize connects the file provider and every
	 * routing method may forward to it.
	 */
	private static final boolean SUPPORT_NETAPPFILE = true;
	/**
	 * Lowercased by getStats to name the merged statistics.
	 */
	private static final String CATALOG_NAME = "NETAPP";
	/**
	 * Catalog name that init passes to initialize, along with the VERSIONS catalog type.
	 */
	private static final String CATALOG_DB_NAME = "netappver";
	/**
	 * Field that catalogCondense filters node records on to find the sessions of one policy.
	 */
	private static final String JOBID_FIELD = "jobId";
    /**
     * Simple name of the node record class; it is the only index key for job-instance catalogs and
     * the collection that catalogCondense reads session ids from.
     */
    private static final String  NETAPP_NODE_INFO = NetappNodeInfo.class.getSimpleName();

    /**
     * Views that getChildren accepts. The set starts with "_versions", initializeFileProvider adds
     * the file provider's views, and listViews returns a copy.
     */
    private Set<String> viewNames = new HashSet<String>() {
    	private static final long serialVersionUID = 382086565307605311L;
    	{
            add("_versions");
    	}
    };

    /**
     * Set only by initializeFileProvider, together with the next two fields, so it stays null when
     * file support was off at initialization.
     */
    private DTOCatalogProvider fileProvider;
	private CatalogFactory catalogFactory;
	/**
	 * Runtime class that isNetAppFile(DTOBase) tests objects against with isInstance.
	 */
	private Class<? extends DTOBase> fileSupportedCatalogObjectClass;
	/**
	 * Object name that isNetAppFile(String) compares requested names against.
	 */
	private String fileSupportedCatalogObjectName;
    /**
     * Appended to the local search URL that catalogCondense passes to cleanupSearchCatalog.
     */
    private String searchEndpoint;
    private AuthService authService;
	/**
	 * Set this before initialize runs, because the file provider and its class and name are
	 * connected only if the flag is true at that point.
	 */
	private boolean netappFileSupport = SUPPORT_NETAPPFILE;


    /**
     * The injected authorizationLib, association, securityHelper and netappDAO are all passed on
     * by getSecurityFilterCriteria.
     */
    @Autowired
	private AuthorizationLib authorizationLib;
    @Autowired
	private Association association;
    @Autowired
	private SecurityHelper securityHelper;
    @Autowired
	private NetappDAO netappDAO;


	public AuthorizationLib getAuthorizationLib() {
		return authorizationLib;
	}

	public void setAuthorizationLib(AuthorizationLib authorizationLib) {
		this.authorizationLib = authorizationLib;
	}

	public boolean isNetappFileSupport() {
		return netappFileSupport;
	}

	public void setNetappFileSupport(boolean netappFileSupport) {
		this.netappFileSupport = netappFileSupport;
	}

	
	public CatalogFactory getCatalogFactory() {
		return catalogFactory;
	}

	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

    public String getSearchEndpoint() {
        return searchEndpoint;
    }

    public void setSearchEndpoint(String searchEndpoint) {
        this.searchEndpoint = searchEndpoint;
    }

    public AuthService getAuthService(){
        return authService;
    }

    public void setAuthService(AuthService authService){
        this.authService=authService;
    }


	/**
	 * Runs the base setup first and then connects the file provider, so every routing method below
	 * needs initialize to have run with file support on.
	 */
	@Override
	protected void initialize(Map<String, Object> params, String catalogName, CatalogDTO.CatalogType catalogType) {
		super.initialize(params, catalogName, catalogType);
		logger.info("NetappCatalogProviderImpl: Initializing");
	    if (isNetappFileSupport()) {
	    	initializeFileProvider();
	    }
	}

	/**
	 * Opens the "netappfile" catalog with null options and connects it with a null argument. The
	 * first supported object it reports becomes the only type routed there, so that provider must
	 * report at least one supported object.
	 */
	private void initializeFileProvider() {
		Catalog fileCatalog = catalogFactory.getCatalog("netappfile", null);
		fileProvider = fileCatalog.connect(null);
		SupportedCatalogObject supportedObject = fileProvider.getSupportedCatalogObjects().get(0);
		// getObjectClass returns an object instance, so getClass yields its runtime class, which
		// is what isInstance later tests against.
		fileSupportedCatalogObjectClass = (Class<? extends DTOBase>)supportedObject.getObjectClass().getClass();
		fileSupportedCatalogObjectName = supportedObject.getName();
		// Adding the file provider's views lets getChildren accept them and pass them through.
		viewNames.addAll(fileProvider.listViews());
	}

	/**
	 * Routes on the object's runtime type: instances of the file object class go to the file
	 * catalog and everything else goes to the base provider. The same test picks the target in
	 * query, create, delete, getTotalRecords, getSchema, getAggregation and queryWithSeed.
	 */
	public void update(DTOBase obj, String jsonFilterData, Map<String, Object> valueToSet, String copyType) {
		if (isNetAppFile(obj)) {
			fileProvider.update(obj, jsonFilterData, valueToSet, copyType);
		} else {
			super.update(obj, jsonFilterData, valueToSet, copyType);
		}
	}

	/**
	 * Paged query: skipCount and dataCount go unchanged to whichever provider is picked.
	 */
	public List<? extends DTOBase> query(DTOBase dtoBase, String jsonFilterData, String jsonSortData, int skipCount,int dataCount, String copyType) {
		if (isNetAppFile(dtoBase)) {
			return fileProvider.query(dtoBase, jsonFilterData, jsonSortData, skipCount, dataCount, copyType);
		} else {
			return super.query(dtoBase, jsonFilterData, jsonSortData, skipCount, dataCount, copyType);
		}
	}

	/** The form the catalog API calls (with the fields to read): a file query goes to the file catalog. */
	public List<? extends DTOBase> query(DTOBase dtoBase, String jsonFilterData, String jsonFieldData, String jsonSortData, int skipCount,int dataCount, String copyType) {
		if (isNetAppFile(dtoBase)) {
			return fileProvider.query(dtoBase, jsonFilterData, jsonSortData, skipCount, dataCount, copyType);
		} else {
			return super.query(dtoBase, jsonFilterData, jsonFieldData, jsonSortData, skipCount, dataCount, copyType);
		}
	}

	public void create(DTOBase obj) {
		if (isNetAppFile(obj)) {
			fileProvider.create(obj);
		} else {
			super.create(obj);
		}
	}

	/**
	 * Returns at once on a null or empty array. The whole batch goes to one provider, chosen by
	 * the type of the first element alone, so callers must not mix file and non-file objects; that
	 * first element must also be a DTOProviderBase for the cast.
	 */
	public void create(DTOBase[] obj) {
		if (obj == null || obj.length <= 0) {
			return;
		}
		DTOProviderBase baseObj = (DTOProviderBase)obj[0];
		if (isNetAppFile(baseObj)) {
			fileProvider.create(obj);
		} else {
			super.create(obj);
		}
	}

	public void delete(DTOBase dtoBase, String jsonFilterData, String copyType) {
		if (isNetAppFile(dtoBase)) {
			fileProvider.delete(dtoBase, jsonFilterData, copyType);
		} else {
			super.delete(dtoBase, jsonFilterData, copyType);
		}
	}

	/**
	 * Builds the catalog descriptor in memory only. A JOBINSTANCE catalog also gets the option
	 * RootElementName set to the node record's simple class name, which matches the single index
	 * that initIndexes declares for job instances. catalogType must not be null.
	 */
	public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
		CatalogDTO dto = new CatalogDTO();		
		dto.setName(name);
		if (catalogType.equals(CatalogDTO.CatalogType.JOBINSTANCE)) {
			dto.setOption("RootElementName", NetappNodeInfo.class.getSimpleName());
		} 
		dto.setCatalogType(catalogType);		
		return dto;
	}

	/**
	 * Maps each object type's simple class name to the attribute names to index. A job-instance
	 * catalog indexes only node records. Otherwise there is one array per type, and each array
	 * includes pk, sessionId, providerNodeId and rbacPathId.
	 */
	@Override
	protected Map<String, Object> initIndexes() {
		if(isJobInstanceType()){
			Map<String,Object> hIndexMap = new HashMap<String, Object>();
			//initialize the index values here
			String[] indexes = {PK,PATH,HOST,VOLUME,LAG_TIME,TYPE,PROVIDER_NODE_ID,RBAC_ID};
			hIndexMap.put(NETAPP_NODE_INFO, indexes);
			return hIndexMap;
		}
		Map<String,Object> hIndexMap = new HashMap<String, Object>();
		/**** Aggregate Index ******/
		String [] aggr = {PK,SESSION_ID,NAME,HOST,SIZE_PERCENTAGE_USED,SIZE_AVAILABLE,SIZE_TOTAL,SIZE_USED,VOLUME_COUNT,FLEXVOL_COUNT,
			DISK_COUNT,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappAggregate.class.getSimpleName(), aggr);

		/**** LUN Index ******/
		String [] lun = {PK,SESSION_ID,HOST,VOLUME,PCT_USED,SIZE,USED_SIZE,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappLun.class.getSimpleName(), lun);

		/**** Volume Index ******/
		String [] vol = {PK,SESSION_ID,NAME,HOST,PCT_USED,SIZE_AVAIL,SIZE_TOTAL,TOTAL_RESERVE,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappVolume.class.getSimpleName(), vol);

		/**** Snapshot Index ******/
		String [] snapshot = {PK,SESSION_ID,NAME,HOST,VOLUME,VOLUME_SIZE_TOTAL,TOTAL,SIZE_TOTAL,
		    "createUTC",PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappSnapshot.class.getSimpleName(), snapshot);

		/**** Snapvault Index ******/
		String [] sv = {PK,HOST,SESSION_ID,NAME,RELATION_TYPE,SOURCE_SYSTEM,SRC_ADDRESSES,MIRROR_TIMESTAMP,SOURCE_PATH,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappSnapvault.class.getSimpleName(), sv);

		/**** Snapmirror Index ******/
		String [] sm = {PK,LAG_TIME,HOST,SESSION_ID,MIRROR_TYPE,SOURCE_LOCATION,MIRROR_TIMESTAMP,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappSnapmirror.class.getSimpleName(), sm);

		/**** Node Index ******/
		String [] node = {PK,SESSION_ID,NAME,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappNodeInfo.class.getSimpleName(), node);

		/**** Qtree Index ******/
		String [] qtree = {PK,HOST,VOLUME,NAME,SESSION_ID,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappQTree.class.getSimpleName(), qtree);

		/**** Cifs Share INdex ******/
		String [] cifs = {PK,HOST,NAME,SESSION_ID,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappCifsShare.class.getSimpleName(), cifs);

		/**** vfiler Index ******/
		String [] vfiler = {PK,SESSION_ID,HOST,NAME,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappVfiler.class.getSimpleName(), vfiler);
		/**** vserver Index ******/
		String [] vserver = {PK,SESSION_ID,HOST,NAME,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappVserver.class.getSimpleName(), vserver);
		/**** network index *****/
		String[] net = {PK,SESSION_ID,HOST,NAME,IP_ADDRESS,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappNetInterface.class.getSimpleName(), net);
		String[] nfs = {PK,SESSION_ID,HOST,NAME,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappNfsExport.class.getSimpleName(), nfs);
		String[] prot = {PK,SESSION_ID,HOST,NAME,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappProtocol.class.getSimpleName(), prot);
		String[] pol = {PK,SESSION_ID,HOST,NAME,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappPolicy.class.getSimpleName(), pol);
		String[] quota = {PK,SESSION_ID,HOST,NAME,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappQuota.class.getSimpleName(), quota);
		// File policies are indexed by volume and host ids and by vServer, the attribute named
		// with a capital S, not the vserver object name.
		String[] fp = {PK,SESSION_ID,VOLUME_ID,VOLUME,HOST,HOST_ID,V_SERVER,PROVIDER_NODE_ID,RBAC_ID};
		hIndexMap.put(NetappFilePolicy.class.getSimpleName(), fp);
		return hIndexMap;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	}

	/**
	 * Opens this provider as a VERSIONS catalog named by CATALOG_DB_NAME, so initIndexes builds
	 * the per-type index map rather than the job-instance one.
	 */
	@Override
	public void init(Map<String, Object> params) {
		initialize(params, CATALOG_DB_NAME, CatalogDTO.CatalogType.VERSIONS);
	}

	/**
	 * Registers the 17 object names callers use, such as "volume" or "filepolicy", with their
	 * classes; the file provider's own object is added later by getSupportedCatalogObjects.
	 */
	@Override
	protected void initSupportedTypes() {
		addSupportedObject("aggregate", NetappAggregate.class);
		addSupportedObject("node", NetappNodeInfo.class);
		addSupportedObject("snapshot", NetappSnapshot.class);
		addSupportedObject("lun", NetappLun.class);
		addSupportedObject("volume", NetappVolume.class);
		addSupportedObject("snapmirror", NetappSnapmirror.class);
		addSupportedObject("qtree", NetappQTree.class);
		addSupportedObject("snapvault", NetappSnapvault.class);
		addSupportedObject("cifsshare", NetappCifsShare.class);
		addSupportedObject("vfiler", NetappVfiler.class);
		addSupportedObject("vserver", NetappVserver.class);
		addSupportedObject("network", NetappNetInterface.class);
		addSupportedObject("nfsexport", NetappNfsExport.class);
		addSupportedObject("protocol", NetappProtocol.class);
		addSupportedObject("policy", NetappPolicy.class);
		addSupportedObject("quota", NetappQuota.class);
		addSupportedObject("filepolicy", NetappFilePolicy.class);
	}

	/**
	 * Appends the file provider's entries to the list from the base provider, so callers see both
	 * providers' types in one list.
	 */
	public List<SupportedCatalogObject> getSupportedCatalogObjects() {
		List<SupportedCatalogObject> objList = super.getSupportedCatalogObjects();
		if (isNetappFileSupport()) {
			List<SupportedCatalogObject> fileList = fileProvider.getSupportedCatalogObjects();
			for (SupportedCatalogObject catalogObj : fileList) {
				objList.add(catalogObj);
			}
		}
		return objList;
	}
	
    public Long getTotalRecords(DTOBase dtoBase, String jsonFilterData, String copyType) {
		if (isNetAppFile(dtoBase)) {
			return fileProvider.getTotalRecords(dtoBase, jsonFilterData, copyType);
		}
		return super.getTotalRecords(dtoBase, jsonFilterData, copyType);
	}


    
	public String getSchema(DTOBase obj) {
		if (isNetAppFile(obj)) {
			return fileProvider.getSchema(obj);
		}
		return super.getSchema(obj);
	}

	public String getAggregation(DTOBase obj, String requestJson, String jsonFilterData) {
		if (isNetAppFile(obj)) {
			return fileProvider.getAggregation(obj, requestJson, jsonFilterData);
		}
		return super.getAggregation(obj, requestJson, jsonFilterData);
	}

	public QueryIterator query(DTOBase dtoBase, String jsonFilterData, String jsonSortData, String copyType) {
		if (isNetAppFile(dtoBase)) {
			return fileProvider.query(dtoBase, jsonFilterData, jsonSortData, copyType);
		}
		return super.query(dtoBase, jsonFilterData, jsonSortData, copyType);
	}

	public QueryIterator query(String supportedObjectName, String jsonFilterData, String jsonSortData, String copyType) {
		if (isNetAppFile(supportedObjectName)) {
			return fileProvider.query(supportedObjectName, jsonFilterData, jsonSortData, copyType);
		}
		return super.query(supportedObjectName, jsonFilterData, jsonSortData, copyType);
	}
	
	/**
	 * Merges the file catalog's figures into the base statistics when file support is on, then
	 * names the result "netapp" in either case.
	 */
	public CatalogStats getStats() {
		CatalogStats stats = super.getStats();
		if (isNetappFileSupport()) {
			mergeCatalogStats(stats, fileProvider.getStats());
		}
		stats.setName(CATALOG_NAME.toLowerCase());
		return stats;
	}

	/**
	 * Each of the four merges below is skipped on its own when either side lacks that figure, so a
	 * missing value leaves the base figure unchanged.
	 */
	private void mergeCatalogStats(CatalogStats stats, CatalogStats fileStats) {
		if ((null == fileStats) || (null == stats) ) {
			return;
		}
		mergeRecordCount(stats, fileStats);
		mergeDataSize(stats, fileStats);
		mergeLastUpdatedTime(stats, fileStats);
		mergeCollectionStats(stats, fileStats);
	}

	/**
	 * Adds the file catalog's per-collection entries after the base entries in the base list.
	 */
	private void mergeCollectionStats(CatalogStats stats, CatalogStats fileStats) {
		List<CollectionStats> fileCollectionStatsList = fileStats.getCollectionStats();
		List<CollectionStats> collectionStatsList = stats.getCollectionStats();
		if ((null == fileCollectionStatsList) || (null == collectionStatsList)) {
			return;
		}
		collectionStatsList.addAll(fileCollectionStatsList);
		stats.setCollectionStats(collectionStatsList);
	}

	/**
	 * Keeps the later of the two times: base 1000 and file 1500 give 1500.
	 */
	private void mergeLastUpdatedTime(CatalogStats stats, CatalogStats fileStats) {
		if ((null == stats.getLastUpdatedTime()) || (null == fileStats.getLastUpdatedTime())) {
			return;
		}
		stats.setLastUpdatedTime(Math.max(stats.getLastUpdatedTime(), fileStats.getLastUpdatedTime()));
	}

	/**
	 * Sums the sizes: base 200 and file 50 give 250.
	 */
	private void mergeDataSize(CatalogStats stats, CatalogStats fileStats) {
		if ((null == stats.getTotalDataSize()) || (null == fileStats.getTotalDataSize())) {
			return;
		}
		Long dataSize = stats.getTotalDataSize() + fileStats.getTotalDataSize();
		stats.setTotalDataSize(dataSize);
	}

	/**
	 * Sums the record counts in the same way: 10 and 5 give 15.
	 */
	private void mergeRecordCount(CatalogStats stats, CatalogStats fileStats) {
		if ((null == stats.getTotalRecordCnt()) || (null == fileStats.getTotalRecordCnt())) {
			return;
		}
		Long recordCount = stats.getTotalRecordCnt() + fileStats.getTotalRecordCnt();
		stats.setTotalRecordCnt(recordCount);
	}

	/**
	 * Queries node records with the paging arguments 0 and 100 and counts nodes by model family.
	 * Records with a null or empty model are left out of every count, including the total.
	 */
	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
		DTOBase dtoBase = getSupportedObjectsMap().get(NODE).getObjectClass();
		List<Object> objects = (List) getCatalogOp().query(dtoBase, processFilter(dtoBase, null, null, null), 0, 100);
		LinkedHashMap<LICENSE_ENTITIES, Integer> licenseObjects = new LinkedHashMap<LICENSE_ENTITIES, Integer>();
		int totalNetAppNodes = 0;
		int total2xxx = 0;
		int total3xxx = 0;
		int total6xxx = 0;

		for(Object object: objects)
		{
			String model = ((NetappNodeInfo)object).getModel();
			if(model != null && model.length() > 0){
				totalNetAppNodes++;
				// The digits after the first three characters are read for every model, but they
				// are used only by the "FAS" tests; the other branches reparse from the second
				// character.
				int series = getSeries(model.substring(3));
				// The "FAS" prefix is matched in any case: "FAS3240" gives 3240 and counts as
				// 3xxx, and "fas8020" gives 8020 and counts as 6xxx. "FAS2240" fails both tests
				// and falls through to the else branch, which counts it as 2xxx.
				if(model.toUpperCase().startsWith("FAS") && series >= 3000 && series < 6000){
					total3xxx++;
				}
				else if(model.toUpperCase().startsWith("FAS") && series >= 6000){
					total6xxx++;
				}
				else{
					char c1 = model.charAt(0);
					char c2 = model.charAt(1);
					// A leading 'N' followed by a digit uses shifted thresholds: "N6040" counts as
					// 3xxx, "N7900" as 6xxx and "N5300" as 2xxx.
					if(c1 == 'N' && c2 >= '0' && c2 <= '9'){
						series = getSeries(model.substring(1));
						if(series >=6000 && series < 7000){
							total3xxx++;
						}
						else if(series >=7000){
							total6xxx++;
						}
						else{
							total2xxx++;
						}

					}
					else if(c1 == 'V' && c2 >= '-' && c2 <= '9'){
						series = getSeries(model.substring(1));
						if(series >=3000 && series < 6000){
							total3xxx++;
						}
						else if(series >=6000){
							total6xxx++;
						}
						else{
							total2xxx++;
						}
					}
					else{
						total2xxx++;
					}
				}
			}

		}

		// LinkedHashMap keeps this insertion order: 2xxx, 3xxx, 6xxx, then the total.
		licenseObjects.put(LICENSE_ENTITIES.NETAPP_2XXX, total2xxx);
		licenseObjects.put(LICENSE_ENTITIES.NETAPP_3XXX, total3xxx);
		licenseObjects.put(LICENSE_ENTITIES.NETAPP_6XXX, total6xxx);
		licenseObjects.put(LICENSE_ENTITIES.TOTAL_NETAPP_NODES, totalNetAppNodes);

		return licenseObjects;
	}

	/**
	 * Returns the first run of digits as an int, or 0 if there is none: "abc12x34" gives 12 and
	 * "X-" gives 0. A digit run past the int range makes parseInt throw NumberFormatException.
	 */
	private int getSeries(String series){
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(series);
		if(m.find())
		{
			String numStr = m.group();
			if(!numStr.isEmpty()){
				return Integer.parseInt(numStr);
			}
			else
				return 0;
		}
		else
			return 0;
	}

	/**
	 * Deletes every supported object type's records whose host equals hostName, one type at a time
	 * through deleteObjects.
	 */
	public void deleteLatestInstancesForHost(String hostName) {
		logger.info("Request to delete latest instances for host :" + hostName);
		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add(HOST, FilterCriteria.FilterOp.EQUAL , new Object[]{hostName});
		// The collection criteria is left null here, whereas catalogCondense restricts its read to
		// VERSIONONLY.
		filterCriteria.setCollectionCriteria(null);
		deleteObjects(getCatalogOp(), getSupportedObjectsNameMap().keySet(), filterCriteria);
		logger.info("Deleted latest instances for host :" + hostName);
	}

	/**
	 * Skips the key equal to the file policy's simple class name. A failure on one key is only
	 * logged, so the remaining types are still deleted; a null key set deletes nothing.
	 */
	protected void deleteObjects(CatalogOperations catalogOp, Set<String> keys, FilterCriteria filterCriteria) {
		if (keys == null) {
			return;
		}
		String toExclude = NetappFilePolicy.class.getSimpleName();
		for (String key : keys) {
			try {
				if (toExclude.equals(key)) {
					logger.info("Excluding  " + key + " from deleting");
					continue;
				}
				catalogOp.delete(key, filterCriteria);
			} catch (Exception e) {
				logger.info("Failed to delete instances for " + key + " Reason :" + e.toString());
				continue;
			}
		}
	}

	/**
	 * Reads the distinct session ids of node records whose jobId equals policyId, then deletes the
	 * records of older sessions across all supported types, keeping instancesToKeep sessions. When
	 * deleteSessionInstances returns ids, those ids are also removed from the search catalog
	 * through a local URL built from searchEndpoint.
	 */
	public void catalogCondense(String policyId, int instancesToKeep) {
		logger.info("catalogCondense for :" + policyId + ".  Number of instance to keep ." + instancesToKeep);
		FilterCriteria filterForDistinct = new FilterCriteria();
    	filterForDistinct.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), new Object[]{policyId});
    	List sessionIds = getCatalogOp().getDistinctRecords(NETAPP_NODE_INFO, SESSION_ID, FilterCriteria.CollectionCriteria.VERSIONONLY, filterForDistinct, Long.class);
    	Long[] deletedIds = deleteSessionInstances(getCatalogOp(), getSupportedObjectsNameMap().keySet(), sessionIds, instancesToKeep, "sessionId");
    	if (deletedIds != null) {
    		cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, deletedIds, authService);
    	}
	}

    /**
     * The flag is checked first, so with file support off this returns false without touching the
     * name or the file fields. With it on, a null name throws NullPointerException.
     */
    public boolean isNetAppFile(String supportedObjectName) {
        return isNetappFileSupport() && supportedObjectName.equals(fileSupportedCatalogObjectName);
    }

	/**
	 * Same short-circuit as above; with file support on, a null dtoBase gives false because
	 * isInstance(null) is false.
	 */
	public boolean isNetAppFile(DTOBase dtoBase) {
        return isNetappFileSupport() && fileSupportedCatalogObjectClass.isInstance(dtoBase);
	}

	@Override
	public List<? extends DTOBase> queryWithSeed(DTOBase dtoBase, String jsonFilterData, String jsonSortData, int dataCount, String copyType, String seedKey) {
		if (isNetAppFile(dtoBase)) {
			return fileProvider.queryWithSeed(dtoBase, jsonFilterData, jsonSortData, dataCount, copyType, seedKey);
		}
		return super.queryWithSeed(dtoBase, jsonFilterData, jsonSortData, dataCount, copyType, seedKey);
	}

	/**
	 * Returns a copy, so callers cannot change the set of views that getChildren accepts.
	 */
	public List<String> listViews() {
		return new ArrayList<String>(viewNames);
	}

	/**
	 * An unknown view name throws XSBInvalidViewException. For a known view, the same exception
	 * from either provider is turned into an empty list, so callers cannot tell it apart from
	 * having no children.
	 */
	public List<CatalogAssociation> getChildren(DTOBase parentDTOBase, String parentId, String jsonSortData, int skipCount, int dataCount, String viewName) {
		if (viewNames.contains(viewName)) {
			try {
				if (isNetAppFile(parentDTOBase)) {
					return fileProvider.getChildren(parentDTOBase, parentId, jsonSortData, skipCount, dataCount, viewName);
				}
				return super.getChildren(parentDTOBase, parentId, jsonSortData, skipCount, dataCount, viewName);
			} catch (XSBInvalidViewException e) {
				return new ArrayList<CatalogAssociation>();
			}
		} else {
    		throw new XSBInvalidViewException();
		}
	}

	/**
	 * Returns null, meaning no filter, for an admin session. Otherwise it returns the filter that
	 * getEligibleNetappNodes builds from the session's eligible nodes, telling it whether the
	 * requested object is the "node" type.
	 */
	public String getSecurityFilterCriteria(String sessionId, String supportedObject) {
		if(isRunningUnderAdminContext(sessionId, authorizationLib, securityHelper))
		{// only session id belonging to users can make use of this feature.
			return null;
		}
		return getEligibleNetappNodes(sessionId, association, authorizationLib, netappDAO, supportedObject.equals(NODE));
	}

}
