/*
 * Read-only view over a Stats object; each getter delegates to the wrapped Stats on every call, so
 * values reflect its state when read, not when built.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.api.endeavour.job.domain.Stats;

/**
 * Job counts by state: active, pending, idle and their total.
 */
public class JobStatsResource extends BaseResourceSupport {

    private final Stats stats;

    /**
     * A null stats is accepted here but makes every getter throw.
     */
    public JobStatsResource(Stats stats) {
        this.stats = stats;
    }

    public long getTotal() {
        return stats.getTotal();
    }

    public long getActive() {
        return stats.getActive();
    }

    public long getIdle() {
        return stats.getIdle();
    }

    public long getPending() {
        return stats.getPending();
    }
}
