/*
 * Pairs each export file type with its format name and file extension, and converts between types,
 * format strings and small integer codes. Unrecognized input resolves to UNKNOWN_TYPE rather than
 * null. Because toString returns the format, listFormats yields the format strings in declaration
 * order, with "unknown" last.
 */
package com.melrotra.dp.xsb.commons.io;

import static com.melrotra.dp.xsb.commons.io.XSBCommonIOConstants.CSV_FILE_EXT;
import static com.melrotra.dp.xsb.commons.io.XSBCommonIOConstants.CSV_FORMAT;
import static com.melrotra.dp.xsb.commons.io.XSBCommonIOConstants.CSV_ZIP_FILE_EXT;
import static com.melrotra.dp.xsb.commons.io.XSBCommonIOConstants.CSV_ZIP_FORMAT;
import static com.melrotra.dp.xsb.commons.io.XSBCommonIOConstants.JSON_FILE_EXT;
import static com.melrotra.dp.xsb.commons.io.XSBCommonIOConstants.JSON_FORMAT;
import static com.melrotra.dp.xsb.commons.io.XSBCommonIOConstants.JSON_ZIP_FILE_EXT;
import static com.melrotra.dp.xsb.commons.io.XSBCommonIOConstants.JSON_ZIP_FORMAT;
import static com.melrotra.dp.xsb.commons.io.XSBCommonIOConstants.UNKNOWN;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum XSBExportFileType {
	CSV_TYPE(CSV_FORMAT, CSV_FILE_EXT),
    JSON_TYPE(JSON_FORMAT, JSON_FILE_EXT),
    CSV_ZIP_TYPE(CSV_ZIP_FORMAT, CSV_ZIP_FILE_EXT),
    JSON_ZIP_TYPE(JSON_ZIP_FORMAT, JSON_ZIP_FILE_EXT),
    /**
     * UNKNOWN_TYPE uses "unknown" as both its format and its extension, so
     * getXSBFileType("unknown") returns it by a real match.
     */
    UNKNOWN_TYPE(UNKNOWN, UNKNOWN);

	private final String format;
	private final String fileExt;
	
	// This is a Set contains all the supported file type for xsb export, it could be exposed to UI.
	public static final Set<XSBExportFileType> SUPPORTED_XSB_EXPORT_FILE_TYPE = new HashSet<XSBExportFileType>() {{ 
		// Only the four concrete types are added; UNKNOWN_TYPE is left out, matching the cases
		// isXSBExportFileType accepts.
		add(CSV_TYPE);
		add(JSON_TYPE);
		add(CSV_ZIP_TYPE);
		add(JSON_ZIP_TYPE);
	}};
    
	XSBExportFileType(String format, String fileExt) {
		this.format = format;
		this.fileExt = fileExt;
	}

	/**
	 * @param otherformat the value to test equality for
	 * @return {@code true} if the {@code format}s are equal
	 */
	public boolean equalsformat(final String otherformat) {
		// Matching is exact and case-sensitive, so "CSV" or " csv" does not equal the format
		// "csv".
		return otherformat == null ? false : format.equals(otherformat);
	}

	@Override
	public String toString() {
		return format;
	}

	
	public static final String getContentTypeString(XSBExportFileType type) {
		switch(type) {
			// Only CSV_TYPE gets a CSV content type; every other type, the JSON and zip types
			// included, falls through to "text/html".
			case CSV_TYPE:
				return "text/x-comma-separated-values";
			default:
				return "text/html";
		}
	}
	
	public static final XSBExportFileType getXSBFileType(String type) {
		
		if(type == null) {
			return UNKNOWN_TYPE;
		}
		
		// Scans values() in declaration order. The format strings are all distinct, so at most one
		// constant matches; for example, "json zip" returns JSON_ZIP_TYPE.
		for(XSBExportFileType xsbFileType : XSBExportFileType.values()) {
			if(xsbFileType.equalsformat(type)) {
				return xsbFileType;
			}
		}
		
		return UNKNOWN_TYPE;
	}
	
	
	public static final boolean isXSBExportFileType(XSBExportFileType type) {
		switch(type) {
		case CSV_TYPE:
		case JSON_TYPE:
		case CSV_ZIP_TYPE:
		case JSON_ZIP_TYPE:
			return true;
		default:
			return false;
		}
	}
	
	public static XSBExportFileType getXSBExportFileType(int number) {
		// Codes 1 to 4 follow declaration order with UNKNOWN_TYPE at 0, unlike ordinal(), where
		// UNKNOWN_TYPE is 4. Any other number, negatives included, gives UNKNOWN_TYPE.
		switch(number) {
		case 0:
			return UNKNOWN_TYPE;
		case 1:
			return CSV_TYPE;
		case 2:
			return JSON_TYPE;
		case 3:
			return CSV_ZIP_TYPE;
		case 4:
			return JSON_ZIP_TYPE;
		default:
			return UNKNOWN_TYPE;
		}
	}
	
	/**
	 * Get the file extension
	 * @return extension
	 */
	public String getFileExt() {
		return this.fileExt;
	}
	
	/**
	 * List all File Formats
	 * 
	 * @return the list of formats as string
	 */
	public static List <String> listFormats(){
		List<String> retVal = new ArrayList<String>();
		for (XSBExportFileType type : XSBExportFileType.values()){
			retVal.add(type.toString());			
		}
		return retVal;
	}

}
