/*
 * Holds a list of schema resources behind a getter and setter, with no other state or logic.
 */
package com.melrotra.dp.xsb.api.endeavour.search.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter resources for all providers and activity
 *
 */
public class FilterResource extends BaseResourceSupport {

    /**
     * Starts as an empty list rather than null, so callers can add to it before any setter call.
     */
    private List<SchemaResource> schemas = new ArrayList<SchemaResource>();

    public List<SchemaResource> getSchemas() {
        return schemas;
    }

    public void setSchemas(List<SchemaResource> schemas) {
        this.schemas = schemas;
    }

}
