/*
 * Holds the serialized form of one catalog listing: identity and display fields, an optional list
 * of child object resources with their count, and an optional stats payload.
 * SupportedObjectsAssembler fills it, leaving the child list, total and stats null unless the
 * matching embed was requested. The remaining fields are plain holders set by other callers.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;
import com.melrotra.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.melrotra.dp.xsb.commons.annotations.ECJsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportedObjectsResource extends BaseResourceSupport { 

	@ECJsonProperty(name="id") private String catalogId;
	private String name;
	private String type;
	private Long catalogTime;
	private String catalogProvider;
    private String comment;
    private String tags;
    private String documentType;
	/**
	 * Starts as an empty map but is typed Object, so setProperties can replace it with any value,
	 * including null.
	 */
	private Object properties = new HashMap<String, String>();
	
	/**
	 * Null by default rather than empty, so an unset list stays distinct from an empty one.
	 */
	@ECJsonIgnoreNullValue private List<String> storageProfiles = null;
	@ECJsonProperty(name = SupportedObjectsAssembler.SUPPORTED_OBJECTS_CHILDREN_EMBED)
	@ECJsonIgnoreNullValue private List<SupportedObjectResource> supportedObjects = null;
    /**
     * JsonRawValue makes Jackson write this string verbatim, so catalogStats must already hold
     * valid JSON text rather than an ordinary string.
     */
    @JsonRawValue
	@ECJsonProperty(name = SupportedObjectsAssembler.CATALOG_STATS_EMBED)
    @ECJsonIgnoreNullValue private String catalogStats;
	/**
	 * An Integer rather than an int so it can stay null when children were not embedded; the
	 * assembler sets it to the list size.
	 */
	@ECJsonIgnoreNullValue private Integer total = null;
	
	public String getCatalogId(){
		return this.catalogId;
	}

	public void setCatalogId(String id){
		this.catalogId = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


    /**
     * @param name the name to set
     */
    public void setName(String name) {
    	this.name = name;
    }

	/**
	 * The list reference is stored without copying, so later changes by the caller show up here.
	 */
	public void setSupportedObjects(List<SupportedObjectResource> listOfObjects) {
		this.supportedObjects = listOfObjects;
	}

	/**
	 * Creates the list on first add, so adding works whether or not setSupportedObjects was called
	 * first.
	 */
	public void addSupportedObject(SupportedObjectResource objectResource) {
		if(null == supportedObjects){
			supportedObjects = new ArrayList<SupportedObjectResource>();
		}
		this.supportedObjects.add(objectResource);
	}	

	public List<SupportedObjectResource> getSupportedObjects() {
		return supportedObjects;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
	
	public Integer getTotal() {
		return total;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}

    public Object getProperties() {
		return properties;
	}

	public void setProperties(Object properties) {
		this.properties = properties;
	}

	public void setCatalogTime(Long catalogTime){
		this.catalogTime = catalogTime;
	}
	
	public Long getCatalogTime(){
		return this.catalogTime;
	}
	
	/**
	 * @return the catalogProvider
	 */
	public String getCatalogProvider() {
		return catalogProvider;
	}

	/**
	 * @param catalogProvider the catalogProvider to set
	 */
	public void setCatalogProvider(String catalogProvider) {
		this.catalogProvider = catalogProvider;
	}
	


    public String getComment() {
    	return this.comment;
    }
    
	public void setComment(String comment) {
    	this.comment = comment;
    }

    public String getTags() {
    	return this.tags;
    }
    
    public void setTags(String tags) {
    	this.tags = tags;
    }
    
    public String getDocumentType() {
    	return this.documentType;
    }
    
    public void setDocumentType(String documentType) {
    	this.documentType = documentType;
    }
    
	/**
	 * @return the stats
	 */
	public String getCatalogStats() {
		return catalogStats;
	}

	/**
	 * @param stats the stats to set
	 */
	public void setCatalogStats(String stats) {
		this.catalogStats = stats;
	}

	/**
	 * @return the storageProfiles
	 */
	public List<String> getStorageProfiles() {
		return storageProfiles;
	}

	/**
	 * @param storageProfiles the storageProfiles to set
	 */
	public void setStorageProfiles(List<String> storageProfiles) {
		this.storageProfiles = storageProfiles;
	}

}
