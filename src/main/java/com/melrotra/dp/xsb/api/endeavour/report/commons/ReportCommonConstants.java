/*
 * Holds the shared string and number constants of the report API: path segments, action query
 * strings, titles, file suffixes, schema type names and format patterns. It also has static
 * helpers for cascading-parameter strings. getDependencyStr joins dependency names as
 * brace-wrapped tokens separated by colons, and queryValueIdStr places that text into the
 * values-id pattern. Three helpers pass straight to Utility, and getGroupNameFromInput splits its
 * input at the first hyphen. The private constructor stops instances, so every member is used
 * statically.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons;

import com.melrotra.dp.xsb.commons.io.XSBExportFileType;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.service.reports.Utility;

import org.springframework.web.util.UriComponentsBuilder;

public abstract class ReportCommonConstants {
	/**
	 * Paging defaults are kept as strings, so a caller that needs numbers must parse them (25 and
	 * 0).
	 */
	public static final String DEFAULT_PAGE_SIZE = "25";
	public static final String DEFAULT_PAGE_START = "0";
	public static final String REPORT = "report";
	public static final String REPORTINSTANCE= "reportInstance";
	public static final String REPORTDATA = "reportdata";
	public static final String ENGINE = "engine";
	public static final String PARENT = "parent";
	public static final String PARENTID = "parentId";
	public static final String REPORT_NAME = "reportName";
	public static final String CANNED_REPORTS = "cannedReports";
	public static final String EDIT = "edit";
	public static final String DELETE = "delete";
	public static final String RUN = "run";
	public static final String REPORTS = "reports";
	public static final String CATEGORY = "category";
	public static final String CATEGORIES = "categories";
	public static final String CUSTOM = "custom";
	public static final String CUSTOM_REPORTS = "customReports";
	public static final String PARAMETERS = "parameters";
	public static final String PARAMETER = "parameter";
	public static final String PROMPT_TEXT = "promptText";
	public static final String VALUES = "values";
	public static final String PERCENTAGE_FREE_PARAMETER = "PercentageFree";
	public static final String LAST_POWER_ON_PARAMETER = "LastPowerOn";
	public static final String LAST_POWER_OFF_PARAMETER = "LastPowerOff";
	public static final String LAST_SUSPENDED_PARAMETER = "LastSuspended";
	public static final String DAY_SINCE_LAST_POWER_OFF_PARAMETER = "DaysSinceLastPowerOff";
	public static final String DAYS_PARAMETER = "Days";

	public static final String PERCENTAGE_UNIT = "%";
	public static final String DAY_UNIT = "day";
	public static final String BLANK = " ";

	/**
	 * The %s takes the output of getDependencyStr, so dependencies {"a","b"} give
	 * "values?id={a}:{b}".
	 */
	public static final String QUERY_VALUE_ID_STRING = "values?id=%s";

	public static final String ACTION = "action";
	public static final String TEMPLATE = "template";

	public static final String SLASH = "/";

	/**
	 * The first %s is a base path and the second a parameter name: format with "r1" and "p" gives
	 * "r1/parameter/p/values". The ID variant adds a third slot for the id value.
	 */
	public static final String QUERY_REPORT_CASCADING_PARAMETER_VALUES_URI = "%s/parameter/%s/values";
	public static final String QUERY_REPORT_CASCADING_PARAMETER_VALUES_ID_URI = "%s/parameter/%s/values?id=%s";

	public static final int PARAMETER_DEFAULT_VALUE = -1;

	public static final String DOWNLOAD = "download";
	public static final String VIEW_DATA_TITLE = "View data";
	public static final String DOWNLOAD_HTML = "downloadHtml";
	public static final String DOWNLOAD_COMMON = "downloadCommon";
	public static final String READFILE = "readFile";
	public static final String UNKNOWN = "unknown";
	public static final String IMG = "img";
	public static final String SAMPLE = "sample";
	public static final String IMAGE = "image";
	public static final String DOWNLOAD_SAMPLE = "download/sample";
	public static final String DOWNLOAD_IMAGE = "download/image";
	public static final String DOT = ".";
	public static final String HYPTHEN = "-";
	public static final String COLON = ":";
	public static final String OPEN_CURLY_BRACKET = "{";
	public static final String CLOSE_CURLY_BRACKET = "}";
	public static final String PNG = "png";
	public static final String DOTPNG = ".png";

	public static final String DOTHTML = ".html";
	public static final String RPTDOC = "rptdoc";
	public static final String DOTRPTDOC = ".rptdoc";

	public static final String UTF8 = "UTF-8";
	/**
	 * 100 is given as both an int and a double. Dividing by the double form gives a floating-point
	 * result, so 37 / 100.0 is 0.37, whereas integer division 37 / 100 would be 0.
	 */
	public static final int ONE_HUNDRED = 100;
	public static final double ONE_HUNDRED_IN_DOUBLE = 100;
	public static final String GROUP = "group";

	/**
	 * ACTION_QUERY is only the prefix, and a caller appends the action name. The constants below
	 * it are complete queries for fixed actions.
	 */
	public static final String ACTION_QUERY = "?action=";
	public static final String RUN_ACTION_QUERY = "?action=run";
	public static final String RUN_STORE_ACTION_QUERY = "?action=run_store";
	public static final String RUN_EXPORT_ACTION_QUERY = "?action=run_export";
	public static final String RUN_STORE_EXPORT_ACTION_QUERY = "?action=run_store_export";
	public static final String DOWNLOAD_ACTION_QUERY = "?action=download";
	public static final String EXPORT_ACTION_QUERY = "?action=export";

	public static final String RUN_TITLE = "Run report";
	/**
	 * Several titles start with a space or a comma, so they read correctly only when concatenated
	 * after other text.
	 */
	public static final String RUN_AND_TITLE = " Run report and ";
	public static final String STORE_DATA_TITLE = "Store report data";
	public static final String EXPORT_DATA_TITLE = "Export report data";
	public static final String STORE_EXPORT_DATA_TITLE = ", Store and export data";
	public static final String RUN_STORE_TITLE = " Run report and Store report data";
	public static final String RUN_EXPORT_TITLE = " Run report and Export report data";
	public static final String RUN_STORE_EXPORT_TITLE = "Run report, Store and export data";
	public static final String DOWNLOAD_DATA_TITLE = "Download report data";
	public static final String EMPTY_STRING = "";

	public static final String REPORT_INSTANCE_RESOURCE_JSON_ID = "name";

	/**
	 * The braces make these Spring URI template variables, which are filled from the request path.
	 */
	public static final String REPORT_ID_STR = "/{reportIdStr}";
	public static final String REPORTINSTANCE_ID_STR = "/{reportInstanceIdStr}";

	public static final String HTML = "html";
	public static final String PDF = "pdf";
	public static final String WORD = "word";
	public static final String EXCEL = "excel";
	public static final String CSV = "csv";
	public static final String JSON = "json";
	public static final String VIEW = "view";
	public static final String VIEW_TITLE = "View";
	public static final String DATAVIEW = "dataview";
	public static final String TASK = "task";
	public static final String EXPORTDATA = "exportdata";
	public static final String VIEWFILE = "viewfile";
	public static final String FILE = "file";
	public static final String DOT_CSV = ".csv";
	public static final String ECLIPSE_BIRT = "Eclipse Birt";
	public static final String ECLIPSE_BIRT_VERSION = "4.3.1";
	public static final String PARAMVALUES = "paramValues";
	public static final String TRUE = "true";
	public static final String ECX_VERSION = "1.2";
	public static final String CLEAN = "clean";

	public static final String REPORTDATA_ID_STR = "/{reportDataIdStr}";
	public static final String DOWNLOADDATA = "downloaddata";
	public static final String DATA_ = "data_";

	/**
	 * Declared as CharSequence rather than String, so it can be passed to methods that take a
	 * CharSequence, such as String.contains.
	 */
	public static final CharSequence REPORT_CONTROLLER = "ReportController";

	public static final String SCHEMA = "schema";
	public static final String SCHEMA_TITLE = "Schema";
	public static final String FORMAT = "format";
	public static final String EXPORT_FORMAT_TITLE = "Export data format";
	public static final String EXPORT_PATH = "exportPath";

	public static final String REPORT_PARAMETER_TITLE = "Report parameters";

	/* Report Schema */
	public static final String INTEGER_MAX ="2147483647";
	public static final String SCHEMA_TYPE = "type";
	public static final String SCHEMA_TYPE_STRING = "string";
	public static final String SCHEMA_TYPE_BOOLEAN = "boolean";
	public static final String SCHEMA_TYPE_DATE = "date";
	public static final String SCHEMA_TYPE_NUMBER = "number";
	public static final String SCHEMA_TYPE_OBJECT = "object";
	public static final String SCHEMA_VALUES_NAME = "name";
	public static final String SCHEMA_VALUES_VALUE = "value";
	public static final String SCHEMA_OBJECT_SCHEMA = "objectSchema";

    public static final String CATALOG_URL = "http://localhost:8082/api/endeavour/catalog";
	/**
	 * Three %s slots come before the fixed query: format with base, "x" and "y" gives
	 * "base/x/y?action=exportdata".
	 */
	public static final String CATALOG_EXPORT_ACTION_PATTERN = "%s/%s/%s?action=exportdata";
  /**
   * Export uses the CSV file type when no other is chosen.
   */
  public static final XSBExportFileType DEFAULT_EXPORT_FILE_TYPE = XSBExportFileType.CSV_TYPE;
	private ReportCommonConstants() {
	}

	/**
	 * getDependencyStr builds the id text and String.format places it into QUERY_VALUE_ID_STRING.
	 * UriComponentsBuilder then builds the result without expanding it, so the brace placeholders
	 * stay in the output. An empty dependency array gives "values?id=", and a null array fails
	 * inside getDependencyStr.
	 */
	public static final String queryValueIdStr(String groupName, String[] dependency) {
		return UriComponentsBuilder.fromPath(String.format(QUERY_VALUE_ID_STRING,
				getDependencyStr(groupName, dependency))).build().toString();
	}

	/**
	 * The method wraps each dependency in braces and puts a colon between neighbours. For
	 * ["a","b","c"], count is 0 on the first item, so no colon goes before it, and the result is
	 * "{a}:{b}:{c}". An empty array returns "", and a null array throws NullPointerException in
	 * the for-each loop. groupName plays no part in the result.
	 */
	public static final String getDependencyStr(String groupName, String[] dependency) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (String item : dependency) {
			if (count > 0) {
				sb.append(":");
			}
			sb.append("{").append(item).append("}");
			count += 1;
		}
		return sb.toString();
	}

	/**
	 * Passes both names unchanged to Utility, and any result or exception comes back to the caller
	 * as is.
	 */
	public static final String getCascadingParameterForOutput(String groupName, String parameterName) {
		return Utility.getCascadingParameterForOutput(groupName, parameterName);
	}

	/**
	 * Passes the ReportParameter unchanged to Utility.
	 */
	public static String createGroupParamFromReportCascadingParameter(ReportParameter reportParameter) {
		return Utility.createGroupParamFromReportCascadingParameter(reportParameter);
	}

	/**
	 * Passes the combined group and parameter text unchanged to Utility.
	 */
	public static String getCascadingParameterNameFromInput(String groupCascadingparameter) {
		return Utility.getCascadingParameterNameFromInput(groupCascadingparameter);
	}

	/**
	 * Returns the text before the first hyphen, despite the variable name dotIndex. "g1-p1-x"
	 * gives "g1", input with no hyphen gives null, and a leading hyphen gives "". A null input
	 * throws NullPointerException from indexOf.
	 */
	public static String getGroupNameFromInput(String groupCascadingparameter) {
		int dotIndex = groupCascadingparameter.indexOf(HYPTHEN);
		String reportGroupName =null;
		if (dotIndex == -1) {
			return reportGroupName;
		} else {
			reportGroupName = groupCascadingparameter.substring(0, dotIndex);
		}
		return reportGroupName;
	}
}
