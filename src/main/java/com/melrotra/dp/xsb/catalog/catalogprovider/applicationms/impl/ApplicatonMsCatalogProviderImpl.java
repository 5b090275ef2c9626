/*
 * Catalog provider for application discovery results: instances, databases, disks and database
 * groups. It registers these four types, and the fields indexed for each, with the base provider,
 * which init then initializes as a versioned catalog. The condense methods build FilterCriteria on
 * jobId, providerNodeId and sessionId and delete matching records from every supported type. Where
 * they have session ids, they also clean those sessions out of the search catalog.
 * getSecurityFilterCriteria limits sessions outside the admin context to eligible application
 * instances.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.applicationms.impl;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DiscoverResult;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DisksInfo;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.applicationms.ApplicationMsCatalogProvider;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ApplicatonMsCatalogProviderImpl extends BaseCatalogProvider implements ApplicationMsCatalogProvider, ApplicationContextAware{
	private static final Logger logger = LoggerFactory
			.getLogger(ApplicatonMsCatalogProviderImpl.class);
	private static final String CATALOG_NAME="APPLICATIONMS";
	private static final String JOBID_FIELD="jobId";
	private static final  String INSTANCE="instance";
	private static final  String DATABASE="database";
	private static final  String DISK="disk";
	private static final  String DATABASEGROUP="databasegroup";
	private static final  String NAME="name";
	private static final String SESSION_ID = "sessionId";
	private static final String PK="pk";
	private static final String PROVIDER_NODE_ID = "providerNodeId";
	/**
	 * Path appended to the local search service base URL when search catalog entries are cleaned
	 * up.
	 */
	@Getter @Setter private String searchEndpoint;
	@Getter @Setter private AuthService authService;

	@Autowired
	@Getter @Setter private AuthorizationLib authorizationLib;
	
	@Autowired private Association association;
	@Autowired private SecurityHelper securityHelper;
	@Autowired private SiteDAO siteDAO;
	
	public CatalogDTO createCatalog(String name,
			CatalogDTO.CatalogType catalogType) {
		CatalogDTO dto = new CatalogDTO();
		dto.setName(name);
		dto.setCatalogType(catalogType);
		return dto;
	}

	/**
	 * All four types share one index array, keyed by class simple name, which is the same key used
	 * when reading distinct session ids.
	 */
	@Override
	protected Map<String, Object> initIndexes() {
		Map<String, Object> hIndexMap = new HashMap<String, Object>();
		String[] index = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID};
		hIndexMap.put(DiscoverResult.InstanceInfo.class.getSimpleName(), index);
		hIndexMap.put(DiscoverResult.InstanceInfo.DatabaseInfo.class.getSimpleName(), index);
		hIndexMap.put(DisksInfo.class.getSimpleName(), index);
		hIndexMap.put(DatabaseGroupInfo.class.getSimpleName(), index);
		return hIndexMap;
	}

	/**
	 * The key set of this name-to-class map is the set of types the condense methods delete from.
	 */
	@Override
	protected void initSupportedTypes() {
		addSupportedObject(INSTANCE, DiscoverResult.InstanceInfo.class);
		addSupportedObject(DATABASE, DiscoverResult.InstanceInfo.DatabaseInfo.class);
		addSupportedObject(DISK, DisksInfo.class);
		addSupportedObject(DATABASEGROUP, DatabaseGroupInfo.class);
	}

	/**
	 * ApplicationMsCatalog.connect calls this with null params.
	 */
	public void init(Map<String, Object> params){
		super.initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.VERSIONS);
	}

	/*
	 * Removes the catalog records of the given node in the job that belong to
	 * sessions other than the given one.
	 */
	public void catalogCondenseOneNode(String sourceId,
			String jobId, Long sessionId) {
		logger.info("catalogCondense node " + sourceId+". jobId="+jobId+" sessionId="+sessionId);
		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), new Object[]{jobId});
		filterCriteria.add(PROVIDER_NODE_ID, FilterCriteria.FilterOp.getFilterOp("="), new Object[]{sourceId});
		// "<>" keeps the given session, so only older or other runs of this node are removed.
		filterCriteria.add(SESSION_ID, FilterCriteria.FilterOp.getFilterOp("<>"), new Object[]{sessionId});
		// Session ids are collected before the delete, which removes the records they come from.
		// Only InstanceInfo records are read for them.
		List<?> sessionIds=getCatalogOp().getDistinctRecords(DiscoverResult.InstanceInfo.class.getSimpleName(), SESSION_ID , FilterCriteria.CollectionCriteria.VERSIONONLY, filterCriteria, Long.class);
		deleteAllObjMatchingCriteria(getCatalogOp(), getSupportedObjectsNameMap().keySet(), filterCriteria);
		// Sorted ascending, so for example ids 7, 3, 5 become 3, 5, 7. An empty list gives an
		// empty array.
		Long[] sessionIdArr= sessionIds.toArray(new Long[0]);
		Arrays.sort(sessionIdArr);
		if (sessionIdArr != null) {
			cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, sessionIdArr, authService);
		}
	}

	/*
	 * Removes the catalog records of the job that belong to nodes not in the
	 * given set.
	 */
	public void catalogCondenseNodesNoLongerInJob(Set<String> sourceIds, String jobId) {
		logger.info("catalogCondense nodes no longer in job. jobId="+jobId+" sourceIds="+StringUtils.join(sourceIds.iterator(), " "));
		FilterCriteria filterCriteria = new FilterCriteria();
		filterCriteria.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), new Object[]{jobId});
		// The whole set is passed as a single NOTIN value, so every node of the job outside
		// sourceIds is deleted.
		filterCriteria.add(PROVIDER_NODE_ID, FilterCriteria.FilterOp.getFilterOp("NOTIN"), new Object[]{sourceIds});
		deleteAllObjMatchingCriteria(getCatalogOp(), getSupportedObjectsNameMap().keySet(), filterCriteria);
	}

	/*
	 * Keeps only the given number of session instances of the policy.
	 */
	@Override
	public void catalogCondense(String policyId, int instancesToKeep) {
		logger.info("catalogCondense for :" + policyId + ".  Number of instance to keep ." + instancesToKeep);		
		FilterCriteria filterForDistinct = new FilterCriteria();
		filterForDistinct.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), new Object[]{policyId});
		
		// Distinct session ids of the job, read from InstanceInfo records only.
		List<?> sessionIds=getCatalogOp().getDistinctRecords(DiscoverResult.InstanceInfo.class.getSimpleName(), SESSION_ID, FilterCriteria.CollectionCriteria.VERSIONONLY, filterForDistinct, Long.class);
		// The returned ids, when not null, are the sessions passed on to search catalog cleanup.
		Long[] deletedIds = deleteSessionInstances(getCatalogOp(), getSupportedObjectsNameMap().keySet(), sessionIds, instancesToKeep,
				SESSION_ID);
		if (deletedIds != null) {
			cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, deletedIds, authService);
		}
	}

	/**
	 * The context is not stored here; collaborators come through autowiring and setters.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
	}

	@Override
	public String getSecurityFilterCriteria(String sessionId, String supportedObject) {
		// Returns null for sessions running under the admin context, before any association
		// lookup.
		if (isRunningUnderAdminContext(sessionId, authorizationLib, securityHelper))
			return null;

		// The last argument is true only when supportedObject is exactly "instance".
		return getEligibleApplicationInstance(sessionId, association, authorizationLib, siteDAO, "instance".equals(supportedObject));
	}

}
