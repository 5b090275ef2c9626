/*
 * Adapts an application catalog provider to the maintenance-provider contract for one job session:
 * it stamps and saves discovered provider objects, deletes and queries catalog rows, and forwards
 * condense requests. Object classes are mapped to catalog type strings once at construction. That
 * map drives the type stored on saved objects, the type named in filtered deletes and the sample
 * objects returned by getTypes. Condensing of catalog and search data for a node goes through a
 * CatalogCondenseUtil, which exists only when the factory constructor is used.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.serviceprovider.helper.application.type.ApplicationObjectDTO;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.DisksInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.InstanceInfo;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.StorageClass;
import com.melrotra.dp.xsb.serviceprovider.helper.application.type.VolumeInfo;
import com.melrotra.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.persistence.dao.XSBDiskSpaceConcernException;
import com.melrotra.dp.xsb.persistence.dto.DTOBase;
import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.melrotra.dp.xsb.serviceprovider.commons.MaintenanceProviderContext;
import com.melrotra.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.catcondense.CatalogCondenseUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCatalogProviderContext implements MaintenanceProviderContext {

    /**
     * The logger is named by the simple class name, not the fully qualified one.
     */
    private static final Logger logger = LoggerFactory.getLogger(AppCatalogProviderContext.class.getSimpleName());

    private ApplicationCatalogProvider appCatalogProvider;
    private JobsessionContext sessionContext;
    /**
     * Maps fully qualified DTO class names to catalog type strings; initTypes fills it under both
     * constructors.
     */
    Map<String, String> types = new HashMap<String, String>();
    private EnumMessageSource messageSource;

    /**
     * Stays null under the three-argument constructor, so catalogNSearchCondense then throws
     * NullPointerException.
     */
    private CatalogCondenseUtil condenseUtil;

    public AppCatalogProviderContext(ApplicationCatalogProvider prov, JobsessionContext ctx,
            EnumMessageSource messageSource) {
        this.appCatalogProvider = prov;
        this.sessionContext = ctx;
        this.messageSource = messageSource;
        initTypes();
    }

    public AppCatalogProviderContext(ApplicationCatalogProvider prov, JobsessionContext ctx,
            EnumMessageSource messageSource, CatalogCondenseFactory condenseFactory) {
        this(prov, ctx, messageSource);
        // Delegates to the other constructor first, so the types map and fields are set before the
        // condense utility is built from the factory.
        this.condenseUtil = condenseFactory.getCondenseUtil(ctx, prov);
    }

    public void catalogCondense(String policyName, int numInstances) {
        // Condenses by the session snapshot's policy id as a string, with the given instance
        // count.
        appCatalogProvider.catalogCondense(this.sessionContext.getPolicySnapshot().getId().toString(), numInstances);
    }

    public void catalogNSearchCondense(Map<String, Object> source) {
        condenseUtil.catalogNSearchCondense(source);
    }

    void initTypes() {
        types.put(InstanceInfo.class.getName(), "instance");
        types.put(DatabaseInfo.class.getName(), "database");
        types.put(DisksInfo.class.getName(), "disk");
        types.put(VolumeInfo.class.getName(), "volume");
        types.put(DatabaseGroupInfo.class.getName(), "databasegroup");
        types.put(DatabaseFolderInfo.class.getName(), "databasefolder");
        types.put(DatabaseLabelInfo.class.getName(), "databaselabel");
        types.put(StorageClass.class.getName(), "storageclass");
    }

    public void deletePreviousHostInfo(String host) {
        appCatalogProvider.deleteLatestInstancesForHost(host);
    }

    public void persistProviderObjects(CatalogProviderId catalogProviderId, DTOProviderBase[] providerObjects,
            Long rbacId) {

        if (providerObjects == null || providerObjects.length == 0) {
            return;
        }

        // Each object gets the session's job and session ids, the provider's host, site, node and
        // unique ids, and a catalog type. All objects are then created in one call; null or empty
        // input returns without touching the provider.
        for (DTOProviderBase obj : providerObjects) {

            obj.setJobId(sessionContext.getJobId());
            obj.setSessionId(sessionContext.getSessionId());

            obj.setHost(catalogProviderId.getHostName());
            obj.setSiteId(catalogProviderId.getSiteId());
            obj.setProviderNodeId(catalogProviderId.getNodeId());
            obj.setProviderUniqueId(catalogProviderId.getUniqueId());

            // Unmapped classes fall back to their simple class name, so InstanceInfo becomes
            // "instance" while a class Foo becomes "Foo".
            obj.setType(types.get(obj.getClass().getName()));
            if (obj.getType() == null) {
                obj.setType(obj.getClass().getSimpleName());
            }

            // A null rbacId keeps whatever RBAC path id the object already had.
            if (rbacId != null) {
                obj.setRbacPathId(rbacId);
            }
        }
        try {
            appCatalogProvider.create(providerObjects);
        } catch (XSBDiskSpaceConcernException e) {
            logger.error(e.getMessage());            
            throw (e);
        }
    }

    public void catalogCondense(boolean preCondense) {
        // Nothing to do for application catalogs.
    }

    @Override
    public void delete(DTOProviderBase obj, String jsonFilterData, String copyType) {
        appCatalogProvider.delete(obj, jsonFilterData, copyType);
    }

    /**
     * Builds one sample instance per mapped class through its no-argument constructor. A class
     * that cannot be loaded or instantiated is logged as a warning and left out, so the result can
     * hold fewer entries than types.
     */
    @SuppressWarnings({"unused"})
    @Override
    public Map<String, Object> getTypes() {

        Map<String, Object> m = new HashMap<String, Object>();

        for (String className : this.types.keySet()) {
            try {
                @SuppressWarnings("rawtypes")
                Class clazz = Class.forName(className);
                Object object = clazz.newInstance();
                m.put(className, object);

            } catch (Exception e) {
                logger.warn("Type " + className + " was not set; " + e.getMessage());
            }
        }

        return m;
    }

    public Long[] condenseCatalogByJobSession(String jobId, Set<String> objTypes, Long currentJobSessionId,
            SessionIdentifier userSessionId, int instancesToKeep, int noOfDays) {
        // Returns the provider's array of deleted session ids as-is.
        Long[] deletedSessions = this.appCatalogProvider.condenseCatalogByJobSession(jobId, objTypes,
                currentJobSessionId, userSessionId, instancesToKeep, noOfDays);
        return deletedSessions;
    }

    /**
     * Deletes objects of the given class for one provider node that belong to any session other
     * than the current one. With session 42 and node n1 the filter string is
     * [{"property":"sessionId","op":"<>","value":42},{"property":"providerNodeId","op":"=","value":"n1"}].
     */
    public void catalogObjectCondense(Class<? extends ApplicationObjectDTO> clazz, String providerNodeId) {
        Long sessionId = sessionContext.getSessionId();
        List<ApiFilterUtils.FilterSpec> filters = ApiFilterUtils.getFilterSpec("sessionId", "<>", sessionId);
        ApiFilterUtils.addFilterSpec(filters, "providerNodeId", "=", providerNodeId);
        deleteCatalogObjectByFilter(clazz, filters);
    }

    public void deleteCatalogObjectByFilter(Class<? extends ApplicationObjectDTO> clazz,
            List<ApiFilterUtils.FilterSpec> filters) {

        // generate the JSON Filter data from FilterSpec

        String jsonFilterData = ApiFilterUtils.getFilterString(filters);
        // The class must be a key in types; otherwise null is passed as the catalog type.
        appCatalogProvider.deleteCatalogObject(types.get(clazz.getName()), jsonFilterData);
    }

    public List query(DTOBase dtoBase, String jsonFilterData, String jsonSortData, int skipCount,
            int dataCount, String copyType) {
        return appCatalogProvider.query(dtoBase, jsonFilterData, jsonSortData, skipCount, dataCount, copyType);
    }

    public void condenseLuceneSearchBySession(Long[] sessionsToDelete) {
        appCatalogProvider.condenseLuceneSearchBySession(sessionsToDelete);
    }

    public ApplicationCatalogProvider getCatalogProvider() {
        return appCatalogProvider;
    }
}
