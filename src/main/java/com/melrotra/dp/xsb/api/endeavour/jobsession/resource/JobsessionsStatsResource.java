/*
 * Holds job session statistics as a bean: a summary entry, a list of stats entries and a total
 * count, each read and replaced through plain getters and setters.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

public class JobsessionsStatsResource extends BaseResourceSupport
{
    private JobsessionStatsResource       summary;
    /**
     * Starts empty rather than null; setStats stores the given list itself, so null can still be
     * set.
     */
    private List<JobsessionStatsResource> stats = new ArrayList<JobsessionStatsResource>();
    /**
     * Defaults to 0 and is set separately, not derived from the size of stats.
     */
    private long total;
    
    public JobsessionStatsResource getSummary()
    {
        return summary;
    }

    public void setSummary(final JobsessionStatsResource summary)
    {
        this.summary = summary;
    }

    public List<JobsessionStatsResource> getStats()
    {
        return stats;
    }

    public void setStats(final List<JobsessionStatsResource> stats)
    {
        this.stats = stats;
    }
    
    public long getTotal()
    {
        return total;
    }

    public void setTotal(long total)
    {
        this.total = total;
    }
 
}
