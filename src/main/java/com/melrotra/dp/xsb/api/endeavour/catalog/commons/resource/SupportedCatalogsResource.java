/*
 * A data resource for one catalog entry, holding its id, name, type, time, provider, comment,
 * tags, document type, a free-form properties object, and an optional list of child entries with a
 * separate total. Callers fill it through setters. Children can be replaced all at once with
 * setSupportedCatalogs or appended one by one with addSupportedCatalog, and both paths share the
 * same list field.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECJsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportedCatalogsResource extends BaseResourceSupport{
    
    /**
     * The JSON annotation gives this field the name id, while the accessors use the name
     * catalogId.
     */
    @ECJsonProperty(name = "id")
	private String catalogId;
	private String name;
	private String type;
	private Long catalogTime;
	private String catalogProvider;
	private String comment;
	private String tags;
	private String documentType;
    /**
     * This starts as an empty raw HashMap, but setProperties accepts any Object, including null,
     * so readers cannot assume a map.
     */
    private Object properties = new HashMap();
    
    @ECJsonProperty(name = "children")
    @ECJsonIgnoreNullValue
    private List<SupportedCatalogResource> supportedObjects = null; 
    
    @ECJsonIgnoreNullValue
    private Integer total = null;
	    
    
    public String getCatalogId(){
        return catalogId;
    }
    
    public void setCatalogId(String id){
    	this.catalogId = id;
    }
    
    public String getName() {
    	return name;
    }
    
    public void setName(String name){
    	this.name = name;    	
    }

    /**
     * Sets SupportedObjects
     * @param listOfObjects
     */
    public void setSupportedCatalogs(List<SupportedCatalogResource> listOfObjects)
    {
        // The caller's list is stored as given, so later addSupportedCatalog calls append to that
        // same list and fail if it is unmodifiable.
        this.supportedObjects = listOfObjects;
    }
    
    /**
     * Adds a supported Object
     * 
     * @param objectResource
     */
    public void addSupportedCatalog(SupportedCatalogResource objectResource){
        // The list is created on the first add, so a first call leaves exactly one element.
        if(null == supportedObjects)
        {
            supportedObjects = new ArrayList<SupportedCatalogResource>();
        }
        supportedObjects.add(objectResource);
    }
    
    /**
     * Returns the list of supported Objects associated with this server.
     * @return
     */
    public List<SupportedCatalogResource> getSupportedObjects()
    {
        // This returns the internal list itself, so changes made by the caller alter this
        // resource.
        return this.supportedObjects;
    }
    
    /**
     * set the Total number of supported Objects
     * @param total
     */
    public void setTotal(Integer total)
    {
    	this.total=total;
    }
    
    /**
     * retrieve the total number of Supported Objects
     * @return
     */
    public Integer getTotal(){
        return this.total;
    }    
    
    public void setCatalogTime(Long time)
    {
    	this.catalogTime = time;
    }
    
    public Long getCatalogTime()
    {
       return this.catalogTime;
    }
    
    public void setType(String type)
    {
    	this.type = type;
    }
    
    public String getType()
    {
    	return this.type;
    }
    
    public Object getProperties()
    {
        return this.properties;
    }

    public void setProperties(Object properties)
    {
        this.properties = properties;
    }    
    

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
	
}
