/*
 * Shared constants for local REST calls: the default scheme, host and port, and header names and
 * values used by HttpUtil.
 */
package com.melrotra.dp.xsb.restclient.util;

public class Constants {
	public static final String PROTOCOL = "http";
	public static final String PROTOCOL_HTTP = "http";
	public static final String PROTOCOL_HTTPS = "https";
	public static final String LOCALHOST = "localhost";
	/**
	 * Kept as a string but parsed with Integer.valueOf in HttpUtil, so it must stay a plain
	 * decimal number.
	 */
	public static final String PORT = "8082";
	public static final String LOCALHOST_BASE_URL = PROTOCOL + "://" + LOCALHOST + ":" + PORT + "/";
	public static final String UTF8					  = "UTF-8";
    public static final String SESSIONID_HEADER 	  = "X-Endeavour-SessionId";
    public static final String HEADER_LOCALE          = "X-Endeavour-Locale";
    public static final String SESSIONID_QUERY_KEY	  = "esessionid";
    public static final String HEADER_AUTHORIZATION   = "Authorization";
    public static final String HEADER_ACCEPT          = "Accept";
    public static final String HEADER_CONTENT_TYPE    = "Content-Type";
    public static final String HEADER_VAL_APPLICATION_JSON = "application/json";

    /**
     * Private so the holder is never instantiated.
     */
    private Constants() {
    }

}
