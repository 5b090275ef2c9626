/*
 * Declares the operations that turn request filters, sorters and a parameter map into a
 * LogQueryCriteria, plus operations that return an XSBFilters from a user context, object id or
 * domain id.
 */
package com.melrotra.dp.xsb.api.endeavour.log.controller;

import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.commons.XSBFilters;
import com.melrotra.dp.xsb.persistence.dto.LogQueryCriteria;

import java.util.Map;

public interface LogRetriever {

    /**
     * Construct Log Query Criteria by input parameters
     */
    LogQueryCriteria getLogQueryCriteria(XSBFilters filters, Sorters sorters, Map<String, Object> queryLogMsgParamMap, Boolean includeDetails, Boolean includeCount, String domainId);

    /**
     * Takes the same inputs as getLogQueryCriteria, plus a job name.
     */
    LogQueryCriteria getLogQueryCriteriaByJobName(XSBFilters filters, Sorters sorters, Map<String, Object> queryLogMsgParamMap, Boolean includeDetails,
            Boolean includeCount, String domainId, String jobName);

    XSBFilters restrictFiltersToAccessibleUsers(UserContext userContext, String objectId, XSBFilters filters);

    XSBFilters restrictFiltersUsernamesToAccessibleUsers(String objectId, String moduleAction, XSBFilters filters);

    XSBFilters restrictFiltersUserIdsToAccessibleUsers(String objectId, XSBFilters filters);

    /**
     * This method and the next build their filters without any incoming XSBFilters; only this one
     * takes a domain id and user context.
     */
    XSBFilters processAuditWithNoFilters(String domainId, UserContext userContext);

    XSBFilters processAuditWithNoFiltersForAdmin();
}
