/*
 * Splits a URL into a prefix, an encoded datastore id and a postfix, and rewrites ids matching the
 * old pattern (a dot followed later by an asterisk) through StringUtils.hexEncode. The constructor
 * only stores the URL, and isDatastoreLink runs the parse that fills dsType, urlPrefix,
 * urlPostfix, encodedId and datastoreId. It must therefore be called before the getters,
 * isOldDatastoreId() or getNewDatastoreLink, which otherwise see nulls. Static helpers apply the
 * same test and rewrite to bare ids and to version ids of the form datastore.<id>.<time>.
 */
package com.melrotra.dp.xsb.autoupdate.helper;

import com.melrotra.dp.xsb.commons.utility.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatastoreHelper {
	private static final Logger logger = LoggerFactory.getLogger(DatastoreHelper.class);
	/**
	 * "/datastore/" links are tried first, and "/version/datastore." only when that marker is
	 * absent from the URL.
	 */
	private static String DATASTORE = "/datastore/";
	private static String LATESTVERSION = "/version/latest";
	private static String VERSION = "/version/datastore.";
	private static String TIMEZERO = "?time=0";
	/**
	 * The length of this prefix, 10, is where the id part of a bare version id begins.
	 */
	private static String DATASTOREVERSIONSTART="datastore.";
	private String url;
	private DatastoreType dsType;
	private String urlPrefix;
	private String urlPostfix;
	private String encodedId;
	private String datastoreId;
	private String newDatastoreId;

	public enum DatastoreType {
		INVALID, LIVE, CATALOG, LATESTVERSION, VERSION
	}

	public DatastoreHelper(String url) {
		this.url = url;
	}

	public boolean isDatastoreLink() {
		verifyDatastoreLink();
		return dsType != null && dsType != DatastoreType.INVALID;
	}
	
	/**
	 * True only when there is a dot and an asterisk at or after the first dot: "ds.*X*" passes,
	 * while "ds*.X" and "ds.X" do not.
	 */
	public static boolean isOldDatastoreId(String datastoreId) {
		if(datastoreId == null) {
			return false;
		}
		//Original datastore id is <dsName>.<*ID*>
		
		int index = datastoreId.indexOf('.');
		if(index < 0) {
			return false;
		}
		int index2 = datastoreId.indexOf('*', index);
		if(index2 < 0) {
			return false;
		} 
		return true;
	}
	
	public static String getNewDatastoreId(String datastoreId) {
		return StringUtils.hexEncode(datastoreId);
	}
	
	/**
	 * The id is whatever lies between the 10-character prefix and the last dot, so
	 * "datastore.ds.*X*.123" yields "ds.*X*". A last dot at index 10 or lower means an empty or
	 * missing id, which gives false.
	 */
	public static boolean isOldDatastoreVersionId(String datastoreVersionId) {
		if(datastoreVersionId == null) {
			return false;
		}
		//Original datastore version id is datastore.<*ID*>.<time>  -- note only the id part will have .
		if(!datastoreVersionId.startsWith(DATASTOREVERSIONSTART)) {
			return false;
		}	 
		int index = datastoreVersionId.lastIndexOf('.');
		if(index <= DATASTOREVERSIONSTART.length()) {
			return false;
		} 
		
		String datastoreId = datastoreVersionId.substring(DATASTOREVERSIONSTART.length(), index);
		return isOldDatastoreId(datastoreId);
		
	}
	/**
	 * Does not test for the old pattern; callers check isOldDatastoreVersionId first.
	 * substring(index) keeps the last dot, so the time part is appended as ".123".
	 */
	public static String getNewDatastoreVersionId(String datastoreVersionId) {
		if(datastoreVersionId == null) {
			return null;
		}
		//Original datastore version id is datastore.<*ID*>.<time>   -- note only the id part will have .
		if(!datastoreVersionId.startsWith(DATASTOREVERSIONSTART)) {
			return null;
		}	 
		int index = datastoreVersionId.lastIndexOf('.');
		if(index <= DATASTOREVERSIONSTART.length()) {
			return null;
		} 
		
		String datastoreId = datastoreVersionId.substring(DATASTOREVERSIONSTART.length(), index);
		return DATASTOREVERSIONSTART + getNewDatastoreId(datastoreId) + datastoreVersionId.substring(index);
		
	}
	
	public boolean isOldDatastoreId() {
		
		return isOldDatastoreId(datastoreId);
	}

	public DatastoreType getDsType() {
		return dsType;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public String getUrlPostfix() {
		return urlPostfix;
	}

	public String getDatastoreId() {
		return datastoreId;
	}

	/**
	 * Encodes once and caches the result in newDatastoreId.
	 */
	public String getNewDatastoreId() {
		if(datastoreId != null && newDatastoreId == null ) {
			newDatastoreId = StringUtils.hexEncode(datastoreId);
		}
		return newDatastoreId;
	}

	public String getNewDatastoreLink() {
		return urlPrefix + getNewDatastoreId() + urlPostfix;

	}

	private void verifyDatastoreLink() {
		// Reset on every call, so a URL that matches no pattern reports INVALID.
		dsType = DatastoreType.INVALID;
		if (url == null) {
			return;
		}
		logger.debug("Datastore link: " + url);
		int index = url.indexOf(DATASTORE);
		if (index >= 0) {
			logger.debug("Index of " + DATASTORE + ": " + index);

			// check latest version
			int index2 = url.indexOf(LATESTVERSION, index + DATASTORE.length());
			if (index2 >= 0) {
				dsType = DatastoreType.LATESTVERSION;
				logger.debug("Index of " + LATESTVERSION + ": " + index2);
				urlPrefix = url.substring(0, index + DATASTORE.length());
				urlPostfix = url.substring(index2);
				encodedId = url.substring(index + DATASTORE.length(), index2);
				datastoreId = StringUtils.decodeURL(encodedId);
				logger.debug("Datastore latest version, urlPrefix: " + urlPrefix + ", encodedId: " + encodedId + ", datastoreId: " + datastoreId + ", urlPostfix: " + urlPostfix);
			}
			// check if catalog link
			else {
				int index3 = url.indexOf(TIMEZERO, index + DATASTORE.length());
				if (index3 >= 0) {
					dsType = DatastoreType.CATALOG;
					logger.debug("Index of " + TIMEZERO + ": " + index3);
					urlPrefix = url.substring(0, index + DATASTORE.length());
					urlPostfix = url.substring(index3);
					encodedId = url.substring(index + DATASTORE.length(), index3);
					datastoreId = StringUtils.decodeURL(encodedId);
					logger.debug("Datastore catalog link, urlPrefix: " + urlPrefix + ", encodedId: " + encodedId + ", datastoreId: " + datastoreId + ", urlPostfix: " + urlPostfix);
				}
				// check live link
				else {
					// With neither marker present, the whole tail after "/datastore/" becomes the
					// id and the postfix is empty.
					dsType = DatastoreType.LIVE;
					urlPrefix = url.substring(0, index + DATASTORE.length());
					urlPostfix = "";
					encodedId = url.substring(index + DATASTORE.length());
					datastoreId = StringUtils.decodeURL(encodedId);
					logger.debug("Datastore live link, urlPrefix: " + urlPrefix + ", encodedId: " + encodedId + ", datastoreId: " + datastoreId + ", urlPostfix: " + urlPostfix);

				}
			}
		} else {
			index = url.indexOf(VERSION);
			if (index >= 0) {
				logger.debug("Index of " + VERSION + ": " + index);
				int index2 = url.indexOf(TIMEZERO, index + VERSION.length());
				if (index2 >= 0) {
					logger.debug("Index of " + TIMEZERO + ": " + index2);
					// Assigned before the dot check, so urlPrefix can hold a value while dsType
					// stays INVALID.
					urlPrefix = url.substring(0, index + VERSION.length());
					String dsIdSessionId = url.substring(index + VERSION.length(), index2);
					logger.debug("dsIdSessionId: " + dsIdSessionId);
					// find the last "."
					int index3 = dsIdSessionId.lastIndexOf(".");
					if (index3 > 0) {
						dsType = DatastoreType.VERSION;
						encodedId = dsIdSessionId.substring(0, index3);
						datastoreId = StringUtils.decodeURL(encodedId);
						urlPostfix = url.substring(urlPrefix.length() + index3);
						logger.debug("Datastore version link, urlPrefix: " + urlPrefix + ", encodedId: " + encodedId + ", datastoreId: " + datastoreId + ", urlPostfix: " + urlPostfix);
					} else {
						logger.debug("Couldn't find . from " + dsIdSessionId);
					}
				} else {
					logger.debug("Couldn't find " + TIMEZERO + " from " + url);
				}
			} else {
				logger.debug("Couldn't find " + DATASTORE + " or " + VERSION + " from " + url);
			}
		}
	}
}
