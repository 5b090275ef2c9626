/*
 * String constants for reaching a storage service over HTTP: a filter query parameter, a JSON
 * filter on siteId, URL templates, and the storageType key with its known values.
 */
package com.melrotra.dp.xsb.api.site.domain;

public class Constants {

    public static final String FILTER_PARAMETER = "filter=";
    /**
     * The %s is filled by String.format; for example, "5" yields a one-element array whose entry
     * matches siteId equal to "5".
     */
    public static final String STORAGE_GET_URL_FILTER = "[{\"property\":\"siteId\",\"value\":\"%s\",\"op\":\"=\"}]";
    public static final String STORAGE_BASE_URL = "http://localhost:8082/api/storage";
    
    public static final String STORAGE_UPDATE_THROTTLE_URL = "http://localhost:8082/api/storage/%s?action=updatethrottle";

    public static final String STORAGE_TYPE = "storageType";
    public static final String STORAGE_TYPE_VSNAP = "VSNAP";
    public static final String STORAGE_TYPE_OSSM = "OSSM";
    public static final String STORAGE_TYPE_UNDEFINED = "UNDEFINED";
}
