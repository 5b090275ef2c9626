/*
 * Describes the result schema for one provider and document type. It is built empty or copied from
 * a BaseSchemaResource. populateField then stores a raw JSON schema, and populateSelfLink sets the
 * links, in either order.
 */
package com.melrotra.dp.xsb.api.endeavour.search.resource;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.melrotra.dp.xsb.api.endeavour.search.domain.ResultBaseSchema;
import com.melrotra.dp.xsb.api.endeavour.search.domain.ResultNetappFileSchema;

/**
 * Schema information pass back to user for result of search
 *
 */
public class ResultSchemaResource extends BaseSchemaResource {

    /**
     * Jackson writes this string into the output unquoted and unescaped, so it must already hold
     * valid JSON.
     */
    @JsonRawValue
    private String field;

    ResultSchemaResource() {
        super();
    }

    ResultSchemaResource(BaseSchemaResource base) {
        super(base);
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    /**
     * Joins the prefix, provider and document type with slashes. Where a value equals
     * DEFAULT_VALUE, the matching name getter is used instead. For example, prefix p, provider a
     * and type b give p/a/b.
     */
    public static String buildRelativeLink(BaseSchemaResource res, String prefix) {
        StringBuilder stBuilder = new StringBuilder();
        stBuilder.append(prefix);
        stBuilder.append("/");
        stBuilder.append(DEFAULT_VALUE.equals(res.getCatalogProvider()) ? res.getCatalogProviderName() : res
                        .getCatalogProvider());
        stBuilder.append("/");
        stBuilder.append(DEFAULT_VALUE.equals(res.getDocumentType()) ? res.getDocumentTypeName() : res.getDocumentType());
        return stBuilder.toString();
    }

    /**
     * Populate field
     */
    public void populateField() {
        // isNetappFileObj picks the file-specific result schema; every other object gets the base
        // result schema.
        if (isNetappFileObj()) {
            setField(getJsonSchemaString(new ResultNetappFileSchema()));
        } else {
            setField(getJsonSchemaString(new ResultBaseSchema()));
        }
    }

    public void populateSelfLink(String prefix) {
        setLinks(getSelfLink(buildRelativeLink(this, prefix)));
    }

}
