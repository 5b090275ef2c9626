/*
 * Wraps an aggregation result of any type with its total count, on the shared resource base.
 */
package com.melrotra.dp.xsb.api.endeavour.jobsession.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

/**
 * The result of an aggregation over jobsessions with its total.
 */
public class JobsessionsAggregateResource extends BaseResourceSupport {

    private Object result;
    /**
     * A primitive, so the total reads 0 until it is set.
     */
    private long total;

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }
}
