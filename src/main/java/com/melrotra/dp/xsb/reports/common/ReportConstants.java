/*
 * Holds the shared string constants for reporting: design and document file extensions, render
 * format names, output file extensions, parameter and property keys, and the property names for
 * each data source extension. The final class with a private constructor cannot be instantiated or
 * subclassed. These are compile-time constants, so Java copies their text into the code that uses
 * them, and that code must be recompiled after any value changes.
 */
package com.melrotra.dp.xsb.reports.common;

public final class ReportConstants {
	private ReportConstants() {

	}

	/**
	 * Coarse output kinds. ReportTypes.PDF.name() equals REPORT_RENDER_PDF and WORD matches
	 * REPORT_RENDER_WORD, but IMG has no matching render constant.
	 */
	public enum ReportTypes {
		PDF, IMG, WORD
	};

	/**
	 * Extensions include the leading dot, so a base name is joined directly: "sales" +
	 * REPORTDESIGNEXT gives "sales.rptdesign", and "sales" + REPORT_DOC_EXTENTION gives
	 * "sales.rptdoc".
	 */
	public static final String REPORTDESIGNEXT = ".rptdesign";
	public static final String REPORT_RENDER_HTML = "HTML";
	public static final String REPORT_RENDER_PDF = "PDF";
	public static final String REPORT_RENDER_WORD = "WORD";
	public static final String REPORT_RENDER_EXCEL = "EXCEL";
	public static final String REPORT_DOC_EXTENTION = ".rptdoc";
	/**
	 * This is the key of the standard JVM system property for the temporary directory, not a path.
	 * The path comes from looking the key up.
	 */
	public static final String JAVA_TMP_DIR = "java.io.tmpdir";
	public static final String CHART_RENDER_IMAGE_FORMAT = "PNG";
	public static final String CHART_RENDER_IMAGE_EXTENSION = ".png";
	public static final String REPORTCATEGORY = "report_category";
	public static final String REPORTDISPLAYNAME = "report_displayname";
	/**
	 * Prefixes are plain strings: REPORT_DISPLAY_PARAMETERS_PREFIX + "region" gives
	 * "display_region", while "run_by" has no trailing underscore.
	 */
	public static final String REPORT_DISPLAY_PARAMETERS_PREFIX = "display_";
	public static final String REPORT_RBACUSER_PARAMETERS_PREFIX = "run_by";
	public static final String REPORT_SESSION_ID = "esessionid";
	public static final String EXCEL_EXT = ".xls";
	public static final String PDF_EXT = ".pdf";
	public static final String WORD_EXT = ".doc";

	// postgres extension
	public static final String REPORT_POSTGRES_DATASOURCE_EXTENSION_ID = "org.eclipse.birt.report.data.oda.jdbc";
	/**
	 * These are case-sensitive property names, under the JDBC extension id above, for the driver
	 * class, connection URL, user and password.
	 */
	public static final String REPORT_POSTGRES_DATASOURCE_DRIVERCLASS = "odaDriverClass";
	public static final String REPORT_POSTGRES_DATASOURCE_DATABASEURL = "odaURL";
	public static final String REPORT_POSTGRES_DATASOURCE_USERNAME = "odaUser";
	public static final String REPORT_POSTGRES_DATASOURCE_PASSWORD = "odaPassword";
	// mongo extension
	public static final String REPORT_MONGO_DATASOURCE_EXTENSION_ID = "org.eclipse.birt.report.data.oda.mongodb";
	/**
	 * These are Mongo extension property names. The port is a property name here, not a number.
	 */
	public static final String REPORT_MONGO_DATASOURCE_HOSTNAME = "hostName";
	public static final String REPORT_MONGO_DATASOURCE_DATABASENAME = "dbName";
	public static final String REPORT_MONGO_DATASOURCE_PORT = "port";
	public static final String REPORT_MONGO_DATASOURCE_USERNAME = "userName";
	public static final String REPORT_MONGO_DATASOURCE_PASSWORD = "password";
	// RESTAPI extension
	public static final String REPORT_RESTAPI_DATASOURCE_EXTENSION_ID = "com.melrotra.dp.xsb.reports.data.oda.rest";
	/**
	 * The capitals and the space in "Base URI" are part of each key's exact text.
	 */
	public static final String REPORT_RESTAPI_DATASOURCE_SESSION_ID = "Sessionid";
	public static final String REPORT_RESTAPI_DATASOURCE_LOCALE = "Locale";
	public static final String BASE_URL = "Base URI";

	public static final String LOCALHOST = "localhost";
	public static final String REPORT_RENDER_OUTPUT_SUBDIR = "output";
	// ACM related
	public static final String REPORT_ACM_TIME = "acmTime";
	public static final String REPORT_FILE_AGE = "exportData";
	public static final String REPORT_FILE_SIZE = "FileSize";
	public static final String REPORT_FILE_EXTENSIONS = "FileExtensions";
	public static final String REPORT_LIMIT_COUNT = "limit";
	public static final String REPORT_BIRT_TYPE = "BIRT";

}
