/*
 * Holds string keys, name patterns and limits used across protection types.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

/**
 * Constants that can be used across different protection types
 *
 */
public class ProtectionConstants {

    public static final String CATALOG_PROVIDER = "catalogProvider";
    
    /**
     * Group 1 captures exactly 14 digits between underscores, e.g. "a_12345678901234_b" gives
     * "12345678901234".
     */
    public static final String DEST_VOL_NAME_PATTERN_WITH_TIME_STAMP = "\\w*?_(\\d{14})_\\w*";
    /**
     * The lazy prefix makes group 1 the first underscore-bounded digit run, e.g. "a_1_2_b" gives
     * "1".
     */
    public static final String DEST_VOL_NAME_PATTERN_WITH_UNIQUE_ID = "\\w*?_(\\d+)_\\w*";
   
    
	public static final int SNAPSHOT_QUERY_MAX_COUNT  = 32768;
	public static final String VOLUME_STATE_OFFLINE = "offline";
	
	public static final String STORAGE_PARTNER_CLOUD = "cloud";
	public static final String STORAGE_PARTNER_ARCHIVE = "archive";
}
