/*
 * Asks the resource catalog provider to condense catalog and search data for the current job
 * session, either for one provider node or for the whole instance. The list overload hands each
 * map to the single-map overload. A non-empty map selects a node by its "id" entry, while an empty
 * map leaves the node id null so the whole instance is condensed. Each call logs which case ran,
 * using the session's policy snapshot name and id.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.catcondense;

import com.melrotra.dp.xsb.catalog.catalogprovider.ResourceCatalogProvider;
import com.melrotra.dp.xsb.commons.LogUtil;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.job.JobsessionContext;
import com.melrotra.dp.xsb.serviceprovider.commons.messages.LogMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogCondenseUtil {
    private  JobsessionContext sessionContext;
    private  ResourceCatalogProvider catProvider;
    private  EnumMessageSource messageSource;
    private static final Logger logger =  LoggerFactory.getLogger(CatalogCondenseUtil.class);
    
    public CatalogCondenseUtil(ResourceCatalogProvider prov, JobsessionContext ctx, EnumMessageSource messageSource) {
        this.catProvider = prov;
        this.sessionContext = ctx;
        this.messageSource = messageSource;
    }
    
    /**
     * A null list is treated as one empty map, so it condenses the whole instance once; an empty
     * list triggers no condense at all.
     */
    public  void catalogNSearchCondense(List<Map<String, Object>> sourceCust) {
        if (sourceCust != null) {
            for (Map<String, Object> source : sourceCust) {
                this.catalogNSearchCondense(source);
            }
        } else {
            this.catalogNSearchCondense(new HashMap <String, Object>());
        }
    }
    
    public  void catalogNSearchCondense(Map<String, Object> source) {
        if (source == null) {
            // A null map logs an error and returns without calling the provider.
            logger.error("Null pointer exception caught for catalogCondense", new NullPointerException().getMessage());
            return;
        }
        String policyName = sessionContext.getPolicySnapshot().getName();
        String providerNodeId = null;
        if (!source.isEmpty()) {
            // A non-empty map must contain an "id" entry; a missing one throws
            // NullPointerException here, before anything is logged or condensed.
            providerNodeId = source.get("id").toString();
            LogUtil.jobLog(logger, LogMessages.CATALOG_CONDENSE_ONE_NODE, source.get("name"), policyName,
                    sessionContext.getPolicySnapshot().getId(),
                    Integer.valueOf(1));
        } else {
            LogUtil.jobLog(logger, LogMessages.CATALOG_CONDENSE_INSTANCE, policyName,
                    sessionContext.getPolicySnapshot().getId(), Integer.valueOf(1));
        }
        // The job id is passed in its string form; providerNodeId stays null for the instance-wide
        // case.
        catProvider.condenseCatalogNSearch(sessionContext.getJobId().toString(), sessionContext.getSessionId(),
                providerNodeId);
    }

    public JobsessionContext getSessionContext() {
        return sessionContext;
    }

    public void setSessionContext(JobsessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public EnumMessageSource getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(EnumMessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public ResourceCatalogProvider getCatProvider() {
        return catProvider;
    }

    public void setCatProvider(ResourceCatalogProvider catProvider) {
        this.catProvider = catProvider;
    }
}
