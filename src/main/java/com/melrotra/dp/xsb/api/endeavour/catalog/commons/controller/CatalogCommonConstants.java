/*
 * Shared constants for catalog controllers: log message formats, link and request parameter names,
 * query-session limits and defaults, empty JSON literals and export request parameter names. The
 * private constructor stops the class from being instantiated.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller;

/**
 * <p>Contains the shared catalog controller constants</p>
 *
 * 
 * 
 */
public final class CatalogCommonConstants {

	/**
	 * Each of these formats takes two arguments through String.format, first the supported object
	 * and then its key.
	 */
	public static final String READ_VERSION_BY_PK_FORMAT = "GET read Versons: Supported object: %s objectPK: %s";

	public static final String READ_OBJECT_BY_ID_FORMAT = "GET read Object: Supported object: %s objectID: %s";

	public static final String READ_OBJECT_BY_PK_FORMAT = "GET read Object: Supported object: %s objectPK: %s";

	public static final String LINK_VERSIONS = "versions";
    public static final String INCLUDE_ASSOCIATIONS_PARAM = "associations";
    public static final String LINK_PROPERTIES_NO_LINKS = "propertiesNoLinks";    
	public static final String LINK_CHILDREN = "children";
	public static final String LINK_SCHEMA="schema";
	public static final String LINK_NO_SCHEMA = "noSchema";
	public static final String LINK_PROPERTIES = "properties";
	public static final String LINK_STATS = "stats";

    public static final String QID = "qid";
    public static final String QID_SUPPORTED_OBJECT = "supportedObject";
    /**
     * These are the query-session limits: at most 10 seeds, at most 10000 items per page, and a
     * default page size of 100.
     */
    public static final int QID_MAX_SEEDS = 10;
    public static final int QID_MAX_PAGESIZE = 10000;
    public static final int QID_DEFAULT_PAGE_SIZE = 100; 
    /**
     * The value is in milliseconds: 30 * 60000 = 1,800,000, which is 30 minutes. The int product
     * fits without overflow before it is widened to long.
     */
    public static final long QID_DEFAULT_EXPIRE = 30 * 60000; //30 mins
    public static final String QID_EXPIRE ="expire";
    
    /** Empty JSON object */
    public static final String EMPTY_JSON = "{}";
    /** Empty JSON array */
    public static final String EMPTY_JSON_ARRAY = "[]";
    
	/** 'path' for export request */
	public static final String EXPORT_REQUEST_PATH_PARAM = "path";
	/** 'type' for export request */
	public static final String EXPORT_REQUEST_TYPE_PARAM = "type";
	/** 'name' for export request */
	public static final String EXPORT_REQUEST_NAME_PARAM = "name";
	
	private CatalogCommonConstants() {
		// hidden constructor
	}

}
