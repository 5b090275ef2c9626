package com.melrotra.dp.xsb.api.netapp.util;

import com.melrotra.dp.xsb.api.commons.base.BaseQueryOptions;

import org.springframework.stereotype.Component;

/**
 * Reads the catalog time and the site filter of a request's query options.
 */
@Component
public class NetappProviderHelper {

    private static final String TIME = "time";
    private static final String SITE_ID = "siteId";

    /**
     * The request parameters that a link to a catalog resource carries ("?time=..."), or an empty
     * string when the request names no time.
     */
    public String getCatalogRelatedRequestParams(BaseQueryOptions queryOptions) {
        Object time = queryOptions == null || queryOptions.getNonPaginationParams() == null ? null
                : queryOptions.getNonPaginationParams().get(TIME);
        return time == null ? "" : "?" + TIME + "=" + time;
    }

    /** The site of the request's "siteId" filter, or null without one. */
    public String getSiteIdFromQueryOptions(BaseQueryOptions queryOptions) {
        if (queryOptions == null || queryOptions.getFilters() == null) {
            return null;
        }
        return queryOptions.getFilterValue(SITE_ID);
    }
}
