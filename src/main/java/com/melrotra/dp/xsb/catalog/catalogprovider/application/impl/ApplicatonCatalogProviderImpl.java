/*
 * Manages the catalog of application backup data: server, instance, database, disk, volume,
 * database group, folder, label and storage class records, built on BaseCatalogProvider. init
 * hands the catalog name and a VERSIONS catalog type to the base class. initSupportedTypes maps
 * object names to record classes, and initIndexes supplies the index fields. The condense methods
 * remove old job sessions from the catalog through base helpers. When session ids come back, they
 * also ask a search service at localhost:8082 plus searchEndpoint to drop the matching entries.
 * deleteLatestInstancesForHost and getSecurityFilterCriteria handle purging one host's data and
 * restricting what a non-admin session can see.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.application.impl;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.AppServerInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DisksInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.StorageClass;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VolumeInfo;
import com.melrotra.dp.xsb.association.Association;
import com.melrotra.dp.xsb.catalog.catalogmanager.CatalogOperations;
import com.melrotra.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.melrotra.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.melrotra.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.persistence.dao.SiteDAO;
import com.melrotra.dp.xsb.persistence.dto.CatalogDTO;
import com.melrotra.dp.xsb.service.authentication.AuthService;
import com.melrotra.dp.xsb.service.commons.security.AuthorizationLib;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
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
 *         This is the Application Catalog Provider Implementation.
 * 
 *         1.Server Info 2.DB Info 3.DB Instance Info
 * 
 *         Assumptions:
 *         1.All the information of App instances with in one backup version.
 *         2.Session ID is the key to condense the data in catalog
 * 
 */
public class ApplicatonCatalogProviderImpl extends BaseCatalogProvider implements ApplicationCatalogProvider,
        ApplicationContextAware {

    private static final Logger logger = LoggerFactory.getLogger(ApplicatonCatalogProviderImpl.class);

    /**
     * Catalog name passed to the base initialize call in init.
     */
    private static final String CATALOG_NAME = "APPLICATION";

    /**
     * Field matched against the policy id when catalogCondense collects session ids.
     */
    private static final String JOBID_FIELD = "jobId";

    private static final String NAME = "name";

    private static final String SESSION_ID = "sessionId";

    /**
     * Field names below are reused both as index columns in initIndexes and as filter fields in
     * the delete and condense methods.
     */
    private static final String PK = "pk";

    private static final String PROVIDER_NODE_ID = "providerNodeId";

    private String searchEndpoint;
    
    /**
     * Passed to cleanupSearchCatalog on each call; set through its setter rather than autowired
     * like the fields below.
     */
    private AuthService authService;

    @Autowired
    private AuthorizationLib authorizationLib;
    
    public AuthorizationLib getAuthorizationLib() {
        return authorizationLib;
    }

    public void setAuthorizationLib(AuthorizationLib authorizationLib) {
        this.authorizationLib = authorizationLib;
    }

    @Autowired
    private Association association;

    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private SiteDAO siteDAO;

    public String getSearchEndpoint() {
        return searchEndpoint;
    }

    public void setSearchEndpoint(String searchEndpoint) {
        this.searchEndpoint = searchEndpoint;
    }

    public AuthService getAuthService() {
		return authService;
	}

	public void setAuthService(AuthService authService) {
		this.authService = authService;
	}

	@Override
    public CatalogDTO createCatalog(String name, CatalogDTO.CatalogType catalogType) {
        // Builds a new DTO holding only the name and type; nothing is stored here.
        CatalogDTO dto = new CatalogDTO();
        dto.setName(name);
        dto.setCatalogType(catalogType);
        return dto;
    }

    @Override
    protected Map<String, Object> initIndexes() {
        Map<String, Object> hIndexMap = new HashMap<String, Object>();
        // One array instance is shared by all five entries, so changing it changes the indexes of
        // every listed type. Server, folder, label and storage class records get no index entry.
        String[] index = { PK, SESSION_ID, NAME, PROVIDER_NODE_ID };
        hIndexMap.put(InstanceInfo.class.getSimpleName(), index);
        hIndexMap.put(DatabaseInfo.class.getSimpleName(), index);
        hIndexMap.put(DisksInfo.class.getSimpleName(), index);
        hIndexMap.put(VolumeInfo.class.getSimpleName(), index);
        hIndexMap.put(DatabaseGroupInfo.class.getSimpleName(), index);
        return hIndexMap;
    }

    /**
     * Initializing the supported object names.
     */
    @Override
    protected void initSupportedTypes() {

        // Adding instance object support.
        addSupportedObject("instance", InstanceInfo.class);

        // Adding databases object support.
        addSupportedObject("database", DatabaseInfo.class);

        // Adding disks object support.
        addSupportedObject("disk", DisksInfo.class);

        // Adding volume object support.
        addSupportedObject("volume", VolumeInfo.class);

        // Adding server info object support.
        addSupportedObject("server", AppServerInfo.class);

        // Adding database group object support.
        addSupportedObject("databasegroup", DatabaseGroupInfo.class);

        // Adding database folder support
        addSupportedObject("databasefolder", DatabaseFolderInfo.class);

        // Adding database label support
        addSupportedObject("databaselabel", DatabaseLabelInfo.class);

        // Adding storage class support
        addSupportedObject("storageclass", StorageClass.class);
    }

    @Override
    public void init(Map<String, Object> params) {
        initialize(params, CATALOG_NAME, CatalogDTO.CatalogType.VERSIONS);
    }

    /**
     * Collects the distinct session ids of InstanceInfo records for this policy. It then deletes
     * those sessions from every supported type, keeping instancesToKeep of them, and clears the
     * removed ones from search.
     */
    @Override
    public void catalogCondense(String policyId, int instancesToKeep) {
        logger.info("catalogCondense for :" + policyId + ".  Number of instance to keep ." + instancesToKeep);
        FilterCriteria filterForDistinct = new FilterCriteria();
        // Looks up the equality operator from its text form, while the other methods use the EQUAL
        // constant.
        filterForDistinct.add(JOBID_FIELD, FilterCriteria.FilterOp.getFilterOp("="), new Object[] { policyId });
        // Only InstanceInfo records are scanned for session ids, so a session present only in
        // other types is not picked up here.
        List<Long> sessionIds = getCatalogOp().getDistinctRecords(InstanceInfo.class.getSimpleName(), SESSION_ID,
                FilterCriteria.CollectionCriteria.VERSIONONLY, filterForDistinct, Long.class);
        Long[] deletedIds = deleteSessionInstances(getCatalogOp(), getSupportedObjectsNameMap().keySet(), sessionIds,
                instancesToKeep, SESSION_ID);
        // Search cleanup runs only when a non-null array of removed session ids comes back.
        if (deletedIds != null) {        	
        	cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, deletedIds, authService);
        }
    }

    @Override
    public boolean condenseCatalogNSearch(String jobId, Long currentSessionId, String providerNodeId) {
        logger.info("Current session id that will be retained in catalog: " + currentSessionId);
        // The condense work itself is done by condenseCatalogCommon in the base class; this method
        // only logs the outcome and passes it on.
        boolean status = condenseCatalogCommon(jobId, currentSessionId, providerNodeId);
        logger.info("Condense completed with status " + (status ? "SUCCESS" : "FAILED"));
        return status;
    }

    @Override
    public Long[] condenseCatalogByJobSession(String jobId, Set<String> objTypes, Long currentJobSessionId,
            SessionIdentifier userSessionId, int instancesToKeep, int noOfDays) {
        // The parent performs the catalog condense. This override adds search cleanup for the
        // returned session ids and returns them unchanged.
        Long[] sessionIds = super.condenseCatalogByJobSession(jobId, objTypes, currentJobSessionId, userSessionId,
                instancesToKeep, noOfDays);
        if (sessionIds != null) {
        	cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, sessionIds, authService);
        }
        return sessionIds;
    }

    /**
     * Purging the data for the given host ID and pks.
     * 
     */
    @Override
    public void deleteLatestInstancesForHost(String providerNodeId, List<String> pks) {
        // Deleting the appserver data 
        logger.info("Request to delete appServer info for id:" + providerNodeId);

        // Deletion runs in three steps: server info for the node, then records whose parentPk is
        // one of pks, then the records with those pks themselves. Children are removed before
        // their parents.
        FilterCriteria filterCriteria = new FilterCriteria();
        // This first filter is applied only to AppServerInfo records.
        filterCriteria.add(PROVIDER_NODE_ID, FilterCriteria.FilterOp.EQUAL, new Object[] { providerNodeId });

        deleteObjects(getCatalogOp(), new HashSet<String>(Arrays.asList(AppServerInfo.class.getSimpleName())),
                filterCriteria);

        // Deleting all the databases for the given instance/dbgroup
        logger.info("Request to delete databses for instances/dbgroups :" + pks);

        filterCriteria = new FilterCriteria();
        // pks must not be null, since toArray is called on it. The IN filter is applied to every
        // supported type, not just databases.
        filterCriteria.add("parentPk", FilterCriteria.FilterOp.IN, pks.toArray(new String[0]));
        // Collection criteria is set to null for this filter and the next, unlike the
        // providerNodeId filter, which keeps its default.
        filterCriteria.setCollectionCriteria(null);

        deleteObjects(getCatalogOp(), getSupportedObjectsNameMap().keySet(), filterCriteria);

        // Deleting the given instances/dbgroup
        logger.info("Request to delete instances/dbgroups for keys:" + pks);

        filterCriteria = new FilterCriteria();
        // Matches records whose own pk is listed, again across every supported type.
        filterCriteria.add(PK, FilterCriteria.FilterOp.IN, pks.toArray(new String[0]));
        filterCriteria.setCollectionCriteria(null);

        deleteObjects(getCatalogOp(), getSupportedObjectsNameMap().keySet(), filterCriteria);

        logger.info("Deleted application data for keys:" + pks);

    }

    /**
     * The supplied context is ignored; nothing is stored.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    }

    @Override
    public String getSecurityFilterCriteria(String sessionId, String supportedObject) {

        // An admin context yields null, so no security filter text is produced.
        if (isRunningUnderAdminContext(sessionId, this.authorizationLib, this.securityHelper)) {
            return null;
        } else {
            // The final flag is true only for the instance and databasegroup object names. The
            // association, authorization and site lookups are left to the base helper.
            return getEligibleApplicationInstance(sessionId, association, this.authorizationLib, this.siteDAO, "instance".equals(supportedObject) || "databasegroup".equals(supportedObject));
        }

    }

    @Override
    public void condenseLuceneSearchBySession(Long[] sessionsToDelete) {
    	// Removes search entries for the given sessions only; no catalog records are deleted here.
    	cleanupSearchCatalog("http://localhost:8082/" + searchEndpoint, sessionsToDelete, authService);
    }

    /**
     * Returns at once when keys is null. Each type is deleted on its own; a failure is logged at
     * info level and the loop goes on, so one failing type neither stops the rest nor reaches the
     * caller.
     */
    protected void deleteObjects(CatalogOperations catalogOp, Set<String> keys, FilterCriteria filterCriteria) {
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            try {
                catalogOp.delete(key, filterCriteria);
            } catch (Exception e) {
                logger.info("Failed to delete instances for " + key + " Reason :" + e.toString());
            }
        }
    }
}
