/*
 * Adds an index-name array to the inherited schema fields.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.generic.domain;

import com.melrotra.dp.xsb.catalog.catalogprovider.SupportedObjectSchema;

public class CreateSupportedObjectTypeRequest extends SupportedObjectSchema {

    /**
     * Null until set; the getter and setter share the caller's array without copying it.
     */
    private String[] indexes;

    public String[] getIndexes() {
        return indexes;
    }

    public void setIndexes(String[] indexes) {
        this.indexes = indexes;
    }

}
