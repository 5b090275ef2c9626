package com.melrotra.dp.xsb.service.log.impl.audit;

/**
 * Class used for holding total number of matching entities and exposing these information
 * to the rest of application.
 */
public class Paged<T> {

    private final long page;

    private final int total;

    private final T entity;

    public Paged(long page, long total, T entity) {
        this.page = page;
        this.total = (int) total;
        this.entity = entity;
    }

    public long getPage() {
        return page;
    }

    public int getTotal() {
        return total;
    }

    public T getEntity() {
        return entity;
    }
}
