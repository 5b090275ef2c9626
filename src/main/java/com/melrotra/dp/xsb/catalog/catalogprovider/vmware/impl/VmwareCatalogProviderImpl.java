/*
 * Serves as the vSphere catalog provider: it registers each vSphere object type with its DTO class
 * and the fields to index, and answers browse, licence-count, condense and security-filter
 * requests against the inherited catalog operations. init hands the catalog name and version
 * catalog type to the inherited initialize. Browsing goes through getChildren. In the namespace
 * view it lists vSphere node records at the top level, and below that it merges and sorts the
 * associations stored on every version of the parent record. The viewNames, containersTypes and
 * SupportedObjectOrder sets are fixed at construction and shared by these paths.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.vmware.impl;

import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.SortCatalogAssociation;
import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedCatalogObject;
import com.melrotra.dp.xsb.catalog.catalogprovider.vmware.VmwareCatalogProvider;
import com.melrotra.dp.xsb.commons.XSBInvalidViewException;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;
import com.melrotra.dp.xsb.persistence.dao.VsphereDAO;
import com.melrotra.dp.xsb.persistence.dto.CatalogAssociation;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereLUN;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * VMWare specified implementation for Catalog
 * 
 * 
 */
public class VmwareCatalogProviderImpl extends BaseCatalogProvider implements VmwareCatalogProvider,
		ApplicationContextAware {
	/**
	 * Type names used as keys for addSupportedObject, as entries of the container and ordering
	 * collections, and as the type segment of association locations.
	 */
	private static final String DATACENTER = "datacenter";
	private static final String VAPP = "vapp";
	private static final String FOLDER = "folder";
	private static final String NAMESPACE = "vspherevmns";
	private static final String VSNAPSHOT = "vsnapshot";
	private static final String VDISK = "vdisk";
	private static final String DATASTORE = "datastore";
	private static final String ESXLUN = "esxlun";
	private static final String VM = "vm";
	private static final String ESXHOST = "esxhost";
	private static final String VSPHERE = "vsphere";
	private static final String RECOVERYPOINT = "recoverypoint";

	/**
	 * Record field names that initIndexes lists as indexed fields per DTO class.
	 */
	private static final String TRANSPORT_TYPE = "transportType";
	private static final String INFO_VENDOR = "info.vendor";
	private static final String SIZE = "size";
	private static final String SUMMARY_UNCOMMITTED = "summary.uncommitted";
	private static final String SUMMARY_FREE_SPACE = "summary.freeSpace";
	private static final String SUMMARY_CAPACITY = "summary.capacity";
	private static final String SUMMARY_TYPE = "summary.type";
	private static final String ESX_SERVER = "esxServer";
	private static final String SESSION_ID = "sessionId";
	private static final String NAME = "name";
	private static final String HOST = "host";
	private static final String PK = "pk";
	private static final String PROVIDER_NODE_ID = "providerNodeId";
	private static final String RBAC_ID = "rbacPathId";
	private static final Logger logger = LoggerFactory.getLogger(VmwareCatalogProviderImpl.class);
	private static final String CATALOG_NAME = "VMWARE";
	private static final String JOBID_FIELD = "jobId";
	private static final String LOCATION_URL = "{0}/api/endeavour/catalog/{1}/{2}/pk.{3}";
	private String searchEndpoint;
	private AuthService authService;
	/**
	 * Filled lazily by getCatalogNameLowerCase on first call, or preset through its setter.
	 */
	private String catalogNameLowerCase;

	@Autowired
	private AuthorizationLib authorizationLib;
	@Autowired
	private SecurityHelper securityHelper;
	@Autowired
	private VsphereDAO vsphereDAO;
	@Autowired
	private Association association;

	public AuthorizationLib getAuthorizationLib()
	{
		return authorizationLib;
	}

	public void setAuthorizationLib(AuthorizationLib authorizationLib)
	{
		this.authorizationLib = authorizationLib;
	}

	public Association getAssociation()
	{
		return association;
	}

	public void setAssociation(Association association)
	{
		this.association = association;
	}

	/**
	 * Only these view names pass the checks in getSupportedCatalogObjects and getChildren; any
	 * other name raises XSBInvalidViewException. Being a HashSet, it gives listViews no fixed
	 * order.
	 */
	private final Set<String> viewNames = new HashSet<String>() {
		private static final long serialVersionUID = 382086565307605311L;

		{
			add(NAMESPACE);
			add("_versions");

		}
	};
	/**
	 * Types that hasChildren reports as containers; the answer depends on the type alone, never on
	 * a stored record.
	 */
	private final Set<String> containersTypes = new HashSet<String>() {
		private static final long serialVersionUID = -6280389901808852837L;
		{
			add(VSPHERE);
			add(ESXHOST);
			add(FOLDER);
			add(VAPP);
			add(DATACENTER);
		}
	};

	/**
	 * Type order handed to SortCatalogAssociation when child associations are merged in
	 * getAssociationList.
	 */
	protected List<String> SupportedObjectOrder = new ArrayList<String>() {
		private static final long serialVersionUID = -2784866185678787024L;
		{
			add(VSPHERE);
			add(FOLDER);
			add(DATACENTER);
			add(DATASTORE);
			add(VDISK);
			add(ESXHOST);
			add(VAPP);
			add(ESXLUN);
			add(VM);
			add(VSNAPSHOT);
		}
	};

	/**
	 * @return the AuthService
	 */
	public AuthService getAuthService() {
		return authService;
	}

	/**
	 * @param authService
	 *            the AuthService to set
	 */
	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	public String getSearchEndpoint() {
		return searchEndpoint;
	}

	public void setSearchEndpoint(String searchEndpoint) {
		this.searchEndpoint = searchEndpoint;
	}

	@Override
	public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
		CatalogDTO dto = new CatalogDTO();
		dto.setName(name);
		dto.setCatalogType(catalogType);
		return dto;
	}

	@Override
	protected Map<String, Object> initIndexes() {
		Map<String, Object> hIndexMap = new HashMap<String, Object>();
		String[] ds = { PK, HOST, NAME, SESSION_ID, ESX_SERVER, SUMMARY_TYPE, SUMMARY_CAPACITY, SUMMARY_FREE_SPACE,
				SUMMARY_UNCOMMITTED, PROVIDER_NODE_ID, RBAC_ID };
		hIndexMap.put(VsphereDatastore.class.getSimpleName(), ds);
		String[] lun = { PK, HOST, NAME, SESSION_ID, ESX_SERVER, SIZE, INFO_VENDOR, TRANSPORT_TYPE, PROVIDER_NODE_ID,
				RBAC_ID };
		hIndexMap.put(VsphereLUN.class.getSimpleName(), lun);
		String[] vm = { PK, HOST, NAME, SESSION_ID, ESX_SERVER, SIZE, INFO_VENDOR, TRANSPORT_TYPE, PROVIDER_NODE_ID,
				RBAC_ID };
		hIndexMap.put(VsphereVM.class.getSimpleName(), vm);
		String[] index = { PK, HOST, NAME, SESSION_ID, PROVIDER_NODE_ID, RBAC_ID };
		hIndexMap.put(VsphereNodeInfo.class.getSimpleName(), index);
		hIndexMap.put(VsphereHost.class.getSimpleName(), index);
		hIndexMap.put(VsphereVDisk.class.getSimpleName(), index);
		hIndexMap.put(VsphereVsnapShot.class.getSimpleName(), index);
		hIndexMap.put(VsphereFolder.class.getSimpleName(), index);
		hIndexMap.put(VsphereVapp.class.getSimpleName(), index);
		hIndexMap.put(VsphereDatacenter.class.getSimpleName(), index);
		return hIndexMap;
	}

	@Override
	public void init(Map<String, Object> params) {
		initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.VERSIONS);
	}

	@Override
	protected void initSupportedTypes() {
		// Binds each type name to its DTO class; later lookups such as getSupportedObjectsNameMap
		// map a class simple name back to its type name.
		addSupportedObject(VSPHERE, VsphereNodeInfo.class);
		addSupportedObject(ESXHOST, VsphereHost.class);
		addSupportedObject(ESXLUN, VsphereLUN.class);
		addSupportedObject(DATASTORE, VsphereDatastore.class);
		addSupportedObject(VDISK, VsphereVDisk.class);
		addSupportedObject(VSNAPSHOT, VsphereVsnapShot.class);
		addSupportedObject(FOLDER, VsphereFolder.class);
		addSupportedObject(VAPP, VsphereVapp.class);
		addSupportedObject(DATACENTER, VsphereDatacenter.class);
		addSupportedObject(VM, VsphereVM.class);
		addSupportedObject(RECOVERYPOINT, RecoveryPoint.class);
	}

	@Override
	public LinkedHashMap<LICENSE_ENTITIES, Integer> listLicenseObjects() {
		// Counts ESX host records for licensing. The query asks for offset 0 and 100 rows, so the
		// count covers only that page.
		DTOBase dtoBase = ((SupportedCatalogObject) getSupportedObjectsMap().get(ESXHOST)).getObjectClass();
		List<?> objects = getCatalogOp()
				.query(dtoBase, processFilter(dtoBase, null, null, null), 0, 100);
		LinkedHashMap<LICENSE_ENTITIES, Integer> licenseObjects = new LinkedHashMap<LICENSE_ENTITIES, Integer>();
		licenseObjects.put(LICENSE_ENTITIES.TOTAL_VMWARE_ESX, objects.size());
		return licenseObjects;
	}

	/**
	 * Condense the catalog
	 */
	@Override
	public void catalogCondense(String policyId, int instancesToKeep) {
		logger.info("catalogCondense for :" + policyId + ".  Number of instance to keep ." + instancesToKeep);
		// Session ids are taken only from VsphereHost version records whose jobId equals policyId.
		// They decide which sessions are removed from every supported type.
		FilterCriteria filterForDistinct = new FilterCriteria();
		filterForDistinct.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), new Object[] { policyId });
		List<Long> sessionIds = this
				.getCatalogOp()
				.getDistinctRecords(VsphereHost.class.getSimpleName(), SESSION_ID,
						FilterCriteria.CollectionCriteria.VERSIONONLY, filterForDistinct, Long.class);
		// deleteSessionInstances keeps instancesToKeep of the sessions and returns the removed
		// ids. The search catalog is cleaned only when that result is non-null.
		Long[] deletedIds = deleteSessionInstances(this.getCatalogOp(), getSupportedObjectsNameMap().keySet(),
				sessionIds, instancesToKeep, SESSION_ID);
		if (deletedIds != null) {
			cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, deletedIds, authService);
		}

	}

	@Override
	public List<SupportedCatalogObject> getSupportedCatalogObjects(final String viewName) {
		// A known view gets an empty list; an unknown one gets an exception instead of an empty
		// result.
		if (!viewNames.contains(viewName)) {
			throw new XSBInvalidViewException();
		}
		return Collections.emptyList();
	}

	@Override
	public CatalogAssociation generateCatalogAssociation(String serverURL, DTOProviderBase dtoObject, String viewName) {
		// Type and location both come from the DTO's class simple name, so a class not registered
		// in initSupportedTypes yields a null type and a "null" path segment.
		CatalogAssociation assoc = new CatalogAssociation();
		assoc.setName(dtoObject.getName());
		assoc.setType(getSupportedObjectsNameMap().get(dtoObject.getClass().getSimpleName()));
		assoc.setPrimaryKey(dtoObject.getPrimaryKey());
		assoc.setLocation(MessageFormat.format(LOCATION_URL, serverURL, getCatalogNameLowerCase(),
				getSupportedObjectsNameMap().get(dtoObject.getClass().getSimpleName()), dtoObject.getPrimaryKey()));
		// Casting through Object lets the instanceof check compile however DTOProviderBase and
		// RecoveryPoint are related. Only recovery points carry protectionTime in the extended
		// info.
		if ((Object) dtoObject instanceof RecoveryPoint) {
			Map<String, Object> objPropMap = new HashMap<String, Object>();
			objPropMap.put("protectionTime", ((RecoveryPoint) (Object) dtoObject).getProtectionTime());
			assoc.setExtInfo(objPropMap);
		}
		return assoc;
	}

	@Override
	public boolean hasChildren(String type, String pk, String viewName) {
		// Ignores pk and viewName, so a container type reports children even when it has none
		// stored.
		return containersTypes.contains(type);
	}

	@Override
	public List<String> listViews() {
		return new ArrayList<String>(viewNames);
	}

	/**
	 * Returns every version of the record with this pk whose session id is below the current epoch
	 * milliseconds, with no row limit. The comparison treats session ids as creation timestamps.
	 */
	private List<? extends DTOBase> getObjectsHavingPk(DTOBase dtoBase, String pk) {
		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add(PK, FilterCriteria.FilterOp.getFilterOp("="), new Object[] { pk });
		filterCriteria.add(SESSION_ID, FilterCriteria.FilterOp.getFilterOp("<"), new Object[] { System.currentTimeMillis() });
		return this.getCatalogOp().query(dtoBase, filterCriteria, 0, Integer.MAX_VALUE);
	}

	private List<CatalogAssociation> getAssociationList(List<? extends DTOBase> instances, String jsonSortData,
			int skipCount, int dataCount) {
		// Merges the associations stored on every version into one sorter, so a child that appears
		// in several versions is passed in once per version. The result is then sliced: skipCount
		// 10 and dataCount 5 ask for sorted entries 10 to 14.
		SortCatalogAssociation sorter = new SortCatalogAssociation(SupportedObjectOrder);
		for (DTOBase parent : instances) {
			sorter.addCatalogObjects(((DTOProviderBase) (Object) parent).getAssociation());
		}
		return sorter.getSortedObjectsInRange((long) skipCount, (long) dataCount);

	}

	@Override
	public List<CatalogAssociation> getChildren(DTOBase parentDTOBase, String parentId, String jsonSortData,
			int skipCount, int dataCount, String viewName) {
		// The view check comes first, so even the base-class path rejects unknown views.
		if (!viewNames.contains(viewName)) {
			throw new XSBInvalidViewException();
		}
		// Only the namespace view is answered here; "_versions" falls through to the base
		// implementation.
		if (NAMESPACE.equalsIgnoreCase(viewName)) {
			return processVmwareNamespaceRequest(parentDTOBase, parentId, jsonSortData, skipCount, dataCount, viewName);
		}

		return super.getChildren(parentDTOBase, parentId, jsonSortData, skipCount, dataCount, viewName);

	}

	private List<CatalogAssociation> processVmwareNamespaceRequest(DTOBase parentDTOBase, String parentId,
			String jsonSortData, int skipCount, int dataCount, String viewName) {
		// A null parent means the root. Only then do jsonSortData and paging reach a store query,
		// over VsphereNodeInfo records. Each record is wrapped with the local server URL as the
		// location prefix.
		if (parentDTOBase == null) {
			List<? extends DTOBase> result = this.query(new VsphereNodeInfo(), null, jsonSortData, skipCount, dataCount,
					null);
			List<CatalogAssociation> catAssociation = new ArrayList<CatalogAssociation>();
			for (DTOBase dto : result) {

				catAssociation.add(generateCatalogAssociation("http://localhost:8082/", (DTOProviderBase) (Object) dto, viewName));
			}
			return catAssociation;
		} 
			return getAssociationList(getObjectsHavingPk(parentDTOBase, parentId), jsonSortData, skipCount, dataCount);
		
	}

	public String getCatalogNameLowerCase() {
		// Falls back to "VMWARE" when no catalog name is set, giving "vmware". Once cached, the
		// value stays even if the catalog name changes later.
		if (catalogNameLowerCase == null) {
			String catalog = this.getCatalogName() != null ? this.getCatalogName() : CATALOG_NAME;
			catalogNameLowerCase = catalog.toLowerCase();
		}
		return catalogNameLowerCase;
	}

	public void setCatalogNameLowerCase(String catalogNameLowerCase) {
		this.catalogNameLowerCase = catalogNameLowerCase;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	}
	@Override
	public void condenseLuceneSearchBySession(Long[] sessionsToDelete){
		
	}
	@Override
	public String getSecurityFilterCriteria(final String sessionId, String supportedObject) {
		// A session in the admin context gets null, meaning no security restriction is returned.
		// Every other session gets the eligible vSphere nodes with limited entries included.
		if (isRunningUnderAdminContext(sessionId, authorizationLib, securityHelper))
		{
			return null;
		}
		boolean bIncludeLimited = true;
		return getEligibleVmwareNodes(sessionId, association, authorizationLib,vsphereDAO, bIncludeLimited).getResult();
		
	}
	
}
