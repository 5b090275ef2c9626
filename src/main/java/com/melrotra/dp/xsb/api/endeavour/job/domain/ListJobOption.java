/*
 * Carries the options for listing jobs: paging counts, requested embeds, filters, sorters and a
 * flag for jobs marked for deletion. It also holds a static table that turns API field names into
 * DTO field names. Callers fill it through the setters and then query it through hasEmbed,
 * getFilterValue, isSortAsc and isSortDesc. Each of those tolerates unset parts by answering false
 * or null.
 */
package com.melrotra.dp.xsb.api.endeavour.job.domain;

import com.melrotra.dp.xsb.api.commons.base.Embed;
import com.melrotra.dp.xsb.api.commons.base.Sorter;
import com.melrotra.dp.xsb.api.commons.base.Sorters;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.commons.XSBFilters;

import java.util.HashMap;

public class ListJobOption {
    /**
     * Built once when the class loads and never changed afterwards; five names map to themselves,
     * while nextFireTime becomes nextRun and lastRunTime becomes lastRun.
     */
    private static final HashMap<String, String> fieldNameMap;

    static {
        fieldNameMap = new HashMap<String, String>();

        fieldNameMap.put("name", "name");
        fieldNameMap.put("policyName", "policyName");
        fieldNameMap.put("type", "type");
        fieldNameMap.put("subType", "subType");
        fieldNameMap.put("serviceId", "serviceId");
        fieldNameMap.put("nextFireTime", "nextRun");
        fieldNameMap.put("lastRunTime", "lastRun");
    }

    /**
     * Returns null for any name not in the table: getDTOFieldName("status") yields null, while
     * getDTOFieldName("lastRunTime") yields "lastRun".
     */
    public static String getDTOFieldName(String apiFieldName) {
        return fieldNameMap.get(apiFieldName);
    }

    /**
     * Candidate values for hasEmbed; they match the names of the triggers, policy and lastrun
     * fields of JobResource.
     */
    public static final String EMBED_TRIGGERS = "triggers";
    public static final String EMBED_POLICY = "policy";
    public static final String EMBED_LASTRUN = "lastrun";

    private int skipCount;
    private int dataCount;
    private Embed embed;
    private XSBFilters filters;
    private Sorters sorters;
    /**
     * Defaults to false, so marked jobs are included unless the setter turns exclusion on.
     */
    private boolean excludeMarkedForDeletion;

    public Embed getEmbed() {
        return embed;
    }

    public void setEmbed(Embed embed) {
        this.embed = embed;
    }

    public boolean hasEmbed(String type) {
        return embed == null ? false : embed.contains(type);
    }

    public XSBFilters getFilters() {
        return filters;
    }

    public Object getFilterValue(String name) {
        if (null == filters) {
            return null;
        }
        XSBFilterWithOp filter = filters.getFilter(name);
        return filter == null ? null : filter.getValue();
    }

    public void setFilters(XSBFilters filters) {
        this.filters = filters;
    }

    public Sorters getSorters() {
        return sorters;
    }

    public void setSorters(Sorters sorters) {
        this.sorters = sorters;
    }

    /**
     * Both sort checks answer false when no sorters are set or none exists for the property, so a
     * property can be neither ascending nor descending.
     */
    public boolean isSortAsc(String property) {
        if (sorters == null) {
            return false;
        } else {
            Sorter sorter = sorters.getSorter(property);
            return sorter == null ? false : sorter.checkIfAsc();
        }
    }

    public boolean isSortDesc(String property) {
        if (sorters == null) {
            return false;
        } else {
            Sorter sorter = sorters.getSorter(property);
            return sorter == null ? false : sorter.checkIfDesc();
        }
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public int getDataCount() {
        return dataCount;
    }

    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    /**
     * @param value
     *            indicate whether to exclude job marked for deletion
     */
    public void setExcludeMarkedForDeletion(boolean value) {   
        this.excludeMarkedForDeletion = value;
    }
    /**
     * @return return true if not return job marked for deletion, otherwise return all jobs
     */
    public boolean getExcludeMarkedForDeletion() {
        return excludeMarkedForDeletion;
    }
}
