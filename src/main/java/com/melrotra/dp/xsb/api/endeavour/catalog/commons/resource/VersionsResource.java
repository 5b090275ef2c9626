/*
 * Holds a list of untyped content entries and an optional schema string, on top of whatever
 * BaseResourceSupport adds.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.List;

public class VersionsResource extends BaseResourceSupport{
    
    private List<Object> contents;
    
    /**
     * Jackson writes this string into the output as-is, without quotes or escaping, so it must
     * already hold valid JSON text.
     */
    @JsonRawValue
    @ECJsonIgnoreNullValue
    private String schema;

    public List<Object> getContents() {
        return contents;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * here.
     */
    public void setContents(List<Object> versions) {
        this.contents = versions;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
