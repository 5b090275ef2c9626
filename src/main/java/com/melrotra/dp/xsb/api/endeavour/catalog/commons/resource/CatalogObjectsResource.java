/*
 * Response model for the catalog listing of one supported object type: identity and display
 * fields, optionally embedded children, schema, license counts and a total, plus paging values.
 * CatalogObjectsAssembler fills it. Jackson annotations on the accessors map supportedObjectId and
 * supportedObjectName to id and name, and catalogObjects to children. Fields carrying ECJsonIgnore
 * hold the request's params and paging values, while catalogObjects, total, schema, licenseInfo
 * and queryElapsedTime carry ECJsonIgnoreNullValue and stay null until set.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnore;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECJsonProperty;
import com.melrotra.dp.xsb.commons.license.LICENSE_ENTITIES;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogObjectsResource extends BaseResourceSupport
{
    /**
     * The query parameters used for the listing, including a single rbacIdType when the assembler
     * applied one.
     */
    @ECJsonIgnore
    private Map<String, Object> params;
    /**
     * pageSize is the requested page size, and pageStartIndex is the zero-based offset from the
     * request; the assembler sets the offset even in seeded paging.
     */
    @ECJsonIgnore
    private int pageSize;
    @ECJsonIgnore
    private int pageStartIndex;
    @ECJsonIgnoreNullValue
    private Long queryElapsedTime;

    @ECJsonProperty(name = "id")
    private String supportedObjectId;
    @ECJsonProperty(name = "name")
    private String supportedObjectName;

    private String type;
    private Long catalogTime;
    private String catalogProvider;

    private String comment;
    private String tags;
    private String documentType;
    /**
     * A one-based page number for offset paging, or the window offset plus seed count for seeded
     * paging; it is 0 until set.
     */
    private int page;

    /**
     * Raw schema JSON from the provider; JsonRawValue writes it unquoted, so it must already be
     * valid JSON.
     */
    @JsonRawValue
    @ECJsonIgnoreNullValue
    private String schema;

    //when there is no properties must serialize to empty object instead of null
    private Object properties = new HashMap<String, Object>();
    /**
     * Null until children are embedded; when embedding, the assembler sets an empty list so that
     * an empty page still has a list.
     */
    @ECJsonProperty(name = "children")
    @ECJsonIgnoreNullValue
    private List<CatalogObjectResource> catalogObjects = null;

    /**
     * Null means no count was set; the assembler sets 0 when the count is empty or unauthorized.
     */
    @ECJsonIgnoreNullValue
    private Long total = null;
    
    /**
     * Filled from the provider's LinkedHashMap, so its entries keep the provider's order.
     */
    @ECJsonIgnoreNullValue
    private HashMap<LICENSE_ENTITIES,Integer> licenseInfo;

    public HashMap<LICENSE_ENTITIES,Integer> getLicenseInfo() {
        return licenseInfo;
    }

    public void setLicenseInfo(HashMap<LICENSE_ENTITIES,Integer> licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    @JsonSetter("id")
    public void setSupportedObjectId(String supportedObjectId)
    {
        this.supportedObjectId = supportedObjectId;
    }

    @JsonGetter("id")
    public String getSupportedObjectId() { return this.supportedObjectId; }

    @JsonSetter("name")
    public void setSupportedObjectName(String supportedObjectName)
    {
        this.supportedObjectName = supportedObjectName;
    }

    @JsonGetter("name")
    public String getSupportedObjectName() { return this.supportedObjectName; }

    @JsonSetter("children")
    public void setCatalogObjects(List<CatalogObjectResource> catalogObjects)
    {
        this.catalogObjects = catalogObjects;
    }

    /**
     * Creates the list on first use, so adding works even if setCatalogObjects was never called.
     */
    public void addCatalogObject(CatalogObjectResource resource)
    {
        if(null == catalogObjects)
            catalogObjects = new ArrayList<>();
        this.catalogObjects.add(resource);
    }

    @JsonGetter("children")
    public List<CatalogObjectResource> getCatalogObjects() { return this.catalogObjects; }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public void setTotal(Long total)
    {
        this.total = total;
    }

    public Long getTotal() {
        return this.total;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageStartIndex(int pageStartIndex) {
        this.pageStartIndex = pageStartIndex;
    }

    public int getPageStartIndex() {
        return pageStartIndex;
    }

    public void setQueryElapsedTime(Long queryElapsedTime) {
        this.queryElapsedTime = queryElapsedTime;
    }

    public Long getQueryElapsedTime() {
        return queryElapsedTime;
    }

    public void setType(String type){ this.type = type; }

    public String getType(){ return this.type; }

    public void setProperties(Object properties){ this.properties=properties; }

    public Object getProperties() { return this.properties; }

    public void setCatalogTime(Long catalogTime){this.catalogTime=catalogTime; }

    public Long getCatalogTime() { return this.catalogTime; }

    public String getCatalogProvider() {
        return catalogProvider;
    }

    public void setCatalogProvider(String catalogProvider) {
        this.catalogProvider = catalogProvider;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    /**
     * Returns Object although the field is a String, so callers get the raw JSON text.
     */
    public Object getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * Returns 0 until the assembler has set a page.
     */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
