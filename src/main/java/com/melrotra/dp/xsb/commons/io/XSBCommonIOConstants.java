package com.melrotra.dp.xsb.commons.io;

/*
 * Constant definitions for common io
 */
public final class XSBCommonIOConstants {

	// private constructor
    private XSBCommonIOConstants() {
        // This constructor will prevent instantiation of objects 
    }
	
	// CSV ext filter
	public static final String CSV_FILE_EXT = ".csv";
	// JSON ext filter
	public static final String JSON_FILE_EXT = ".json";
	// CSV zip ext filter
	public static final String CSV_ZIP_FILE_EXT = ".csv.zip";
	// JSON zip ext filter
	public static final String JSON_ZIP_FILE_EXT = ".json.zip";
	// Define CSV FORMAT. It is used as xsb supported client type.
	public static final String CSV_FORMAT = "csv";
	// Define JSON Format. It is used as xsb supported client type.
	public static final String JSON_FORMAT = "json";
	// Define CSV Zip FORMAT. It is used as xsb supported client type.
	public static final String CSV_ZIP_FORMAT = "csv zip";
	// Define JSON Zip Format. It is used as xsb supported client type.
	public static final String JSON_ZIP_FORMAT = "json zip";

	// Define Unknown Format
	public static final String UNKNOWN = "unknown";	
}
