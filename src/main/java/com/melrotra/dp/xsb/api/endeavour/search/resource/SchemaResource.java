/*
 * Describes the search filter schema for one provider and document type. populateFilter stores raw
 * JSON for the filter, taking a prebuilt schema string when isNetappFileObj holds and serializing
 * a BaseSchema otherwise. populateSelfLink sets the links from a relative path built by
 * buildRelativeLink.
 */
package com.melrotra.dp.xsb.api.endeavour.search.resource;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.melrotra.dp.xsb.api.endeavour.search.domain.BaseSchema;
import com.melrotra.dp.xsb.api.endeavour.search.domain.NetappFileSchema;

/**
 * Schema definition
 *
 */
public class SchemaResource extends BaseSchemaResource {
    /**
     * Jackson emits this string raw, so it must hold valid JSON text.
     */
    @JsonRawValue
    private String filter;

    /**
     * @return the filter
     */
    public String getFilter() {
        return filter;
    }

    /**
     * @param field the filter to set
     */
    public void setFilter(String field) {
        this.filter = field;
    }

    /**
     * A provider equal to DEFAULT_VALUE becomes its name. A document type equal to DEFAULT_VALUE
     * becomes an empty segment, so prefix p with provider a gives p/a/, keeping the trailing
     * slash.
     */
    public static String buildRelativeLink(SchemaResource res, String prefix) {
        StringBuilder stBuilder = new StringBuilder();
        stBuilder.append(prefix);
        stBuilder.append("/");
        stBuilder.append(DEFAULT_VALUE.equals(res.getCatalogProvider()) ? res.getCatalogProviderName() : res
                        .getCatalogProvider());
        stBuilder.append("/");
        stBuilder.append(DEFAULT_VALUE.equals(res.getDocumentType()) ? "" : res.getDocumentType());
        return stBuilder.toString();
    }

    public void populateSelfLink(String prefix) {
        setLinks(getSelfLink(buildRelativeLink(this, prefix)));
    }

    /**
     * Populate filter
     */
    public void populateFilter() {
        if (isNetappFileObj()) {
            setFilter(NetappFileSchema.toSchemaString());
        } else {
            setFilter(getJsonSchemaString(new BaseSchema()));
        }
    }


}
