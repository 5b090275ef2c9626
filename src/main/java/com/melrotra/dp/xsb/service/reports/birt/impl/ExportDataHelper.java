/*
 * Turns a report's selected and cascading parameters into arrays of XSBFilterWithOp, and streams
 * exported records to writers. Every returned list holds filter arrays, and the category report
 * yields one array per extracted value. Node and volume selections are shared by all report types.
 * The first node value becomes a hostId equality, and the volume values become one volId equality
 * or a single IN over all of them. The category and bundle paths read a stored report instance, so
 * they first copy its content stream to a temp file, hand on that file's path, then delete the
 * file and close the stream. The only shared state is a fixed map from design file names to result
 * set names.
 */
package com.melrotra.dp.xsb.service.reports.birt.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.XSBFilterOp;
import com.melrotra.dp.xsb.commons.XSBFilterWithOp;
import com.melrotra.dp.xsb.persistence.dto.QueryIterator;
import com.melrotra.dp.xsb.persistence.dto.ReportInstanceDTO;
import com.melrotra.dp.xsb.reports.dto.BirtReport;
import com.melrotra.dp.xsb.reports.dto.ReportDataExportRequest;
import com.melrotra.dp.xsb.reports.dto.ReportDetail;
import com.melrotra.dp.xsb.reports.dto.ReportParameter;
import com.melrotra.dp.xsb.service.reports.ObjectReader;
import com.melrotra.dp.xsb.service.reports.Reader;
import com.melrotra.dp.xsb.service.reports.ReportsService;
import com.melrotra.dp.xsb.catalog.catalogprovider.export.Writer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sf.json.JSONObject;

import org.slf4j.Logger;

public class ExportDataHelper {

	private static final String SIZE = "size";
	private static final String HOST_ID = "hostId";
	private static final String NODE_PARAMETER = "NodeParameter";
	private static final String F_EXT = "fExt";
	private static final String VOL_ID = "volId";
	private static final String VOLUME_PARAMETER = "VolumeParameter";

	public static final String JSON_END = "}";
	public static final String JSON_ARRAY_END = "]";
	public static final String JSON_ARRAY_BEGIN = "[";
	public static final String JSON_BEGIN = "{";
	public static final String SCHEMA_CONTENTS_JSON_TEXT = "\"contents\":";

	public static final int DEFAULT_PAGE_SIZE = 50;

	public static final String END_OF_LINE = System.getProperty("line.separator");

	public static final String DESC_VIEW_DATA = "View Data";
	public static final String DESC_EXPORT_DATA = "Export Data";
	public static final String DESC_GET_SCHEMA = "Get report data schema from store";

	/**
	 * Length of the text "[]", so writeData treats any chunk no longer than this as an empty batch
	 * and stops reading that iterator.
	 */
	public static final int EMPTY_JSONARRAY_LENGTH = 2;

	public static final String EMPTY_SCHEMA = "{}";
	public static final String SCHEMA_PROPERTY_JSON_TEXT = "\"schema\":";
	public static final String SCHEMA_COMMA = ",";

	public static final String CSV_DELIM = ",";

	/**
	 * Batch size passed to nextAsJson on each read in writeData.
	 */
	private static int RECORDS_PER_IO = 100;

	/**
	 * Wraps a single JSON object in brackets, so exportData writes each record as a one-element
	 * array.
	 */
	private static final String JSONARRAY_PATTERN = "[%s]";

	/**
	 * The %s is filled with a random long, seeded from the current time, to form the temp file
	 * prefix.
	 */
	private static final String TEMPFILE = "ReportServiceTemp_%s";
	private static final String TEMPFILE_EXT = ".rptdoc";

	/**
	 * Only static members are used; the private constructor blocks instantiation.
	 */
	private ExportDataHelper(){}

	/**
	 * Reads the values of the result set matched to the design file from the rendered document and
	 * makes one fExt filter per value: an empty string becomes a NOT_EXISTS test, and any other
	 * string becomes an equality. Each returned array holds the common node and volume filters
	 * followed by one of these. For example, the values "pdf" and "" with two common filters give
	 * two arrays of length 3.
	 */
	public static List<XSBFilterWithOp[]> createFilesByCategoryFilters(ReportDetail reportDetail,
			String rptDesignDoc, String rptDoc, ReportsService reportService){
		List<XSBFilterWithOp> filters = new ArrayList<XSBFilterWithOp>();
		List<XSBFilterWithOp> commonFilters = new ArrayList<XSBFilterWithOp>();

		List<Object> extractData = reportService.extractData(getResultSetName(rptDesignDoc), rptDoc);
		for (Object data : extractData){
			// Each extracted value is cast to String, so the extracted data must be strings.
			if (((String)data).isEmpty()){
				filters.add(new XSBFilterWithOp(F_EXT, XSBFilterOp.NOT_EXISTS.getName(), data));
			}
			else{
				filters.add(new XSBFilterWithOp(F_EXT, XSBFilterOp.EQUAL.getName(), data));
			}
		}

		processNodeFilters(commonFilters, reportDetail);
		processVolumeFilters(commonFilters, reportDetail);

		List<XSBFilterWithOp[]> retVal = new ArrayList<XSBFilterWithOp[]>();
		for(XSBFilterWithOp filter : filters){
			// The array is one slot larger than the common filters. toArray fills the leading
			// slots and nulls the one after them, which the next line then overwrites with this
			// value's filter.
			XSBFilterWithOp[] filterArray = new XSBFilterWithOp[commonFilters.size() + 1];
			commonFilters.toArray(filterArray);
			filterArray[commonFilters.size()] = filter;
			retVal.add(filterArray);
		}

		return retVal;
	}

	private static String getResultSetName(String rptDesignDoc){
		// Keeps the text after the last platform separator, e.g. /designs/FilesByAge.rptdesign
		// gives FilesByAge.rptdesign. A name not in the map gives null.
		String resultSetName = rptDesignDoc.substring(rptDesignDoc.lastIndexOf(File.separatorChar) + 1);
		return resultSetNameMap.get(resultSetName);
	}

	/**
	 * Maps each design file name to the result set to extract from it. The map is filled once at
	 * class load and only read afterwards.
	 */
	private static Map<String, String> resultSetNameMap = new HashMap<String, String>()
			{
				private static final long serialVersionUID = 5196302642334261493L;

				{
					put("FilesByCategory.rptdesign","Report Section2");
					put("FilesByAge.rptdesign","FileEpoch");
				}
			};

	/**
	 * Starts from a report instance name. It fetches the stored instance, copies its content into
	 * a temp .rptdoc file, and passes that file's real path as the document to the overload above.
	 */
	public static List<XSBFilterWithOp[]> createFilesByCategoryFilters(String reportInstanceName,
			ReportDetail reportDetail, String rptDesign,
			ReportsService service, Logger logger){
		Path tempFile = null;

		ReportInstanceDTO dto = service.readReportInstanceByName(reportInstanceName);

		InputStream reportInstanceInputStream = service.getReportInstanceContentsInputStream(dto);

		try {
			tempFile = Files.createTempFile(String.format(TEMPFILE, new Random(System.currentTimeMillis()).nextLong()), TEMPFILE_EXT);

			// REPLACE_EXISTING is needed because createTempFile has already created the empty file
			// at this path.
			Files.copy(reportInstanceInputStream, tempFile, StandardCopyOption.REPLACE_EXISTING);

			return createFilesByCategoryFilters(reportDetail, rptDesign, tempFile.toRealPath().toString(), service);
		} catch (IOException e) {
			throw new XSBException(String.format("Failed to process reportInstance (name = %s)",
					reportInstanceName));
		}
		finally{
			if ( null != tempFile ){
				try {
					Files.delete(tempFile);
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
			if (null != reportInstanceInputStream){
				try {
					reportInstanceInputStream.close();
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
		}
	}

	/**
	 * Uses the same temp-file copy and cleanup as the category overload, but the document path
	 * goes to the BirtReport, which builds the export requests itself.
	 */
	public static List<ReportDataExportRequest> getBundleExportDataFilters(BirtReport birtReport,
			String reportInstanceName,
			ReportDetail reportDetail, ReportsService service, Logger logger){
		Path tempFile = null;

		ReportInstanceDTO dto = service.readReportInstanceByName(reportInstanceName);

		InputStream reportInstanceInputStream = service.getReportInstanceContentsInputStream(dto);

		try {
			tempFile = Files.createTempFile(String.format(TEMPFILE, new Random(System.currentTimeMillis()).nextLong()), TEMPFILE_EXT);

			Files.copy(reportInstanceInputStream, tempFile, StandardCopyOption.REPLACE_EXISTING);

			return birtReport.getExportFilters(reportDetail, tempFile.toRealPath().toString());
		} catch (IOException e) {
			throw new XSBException(String.format("Failed to process reportInstance (name = %s)",
					reportInstanceName));
		}
		finally{
			if ( null != tempFile ){
				try {
					Files.delete(tempFile);
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
			if (null != reportInstanceInputStream){
				try {
					reportInstanceInputStream.close();
				} catch (IOException e) {
					logger.warn(e.getMessage());
				}
			}
		}
	}

	/**
	 * Builds a single array from the first node filter, renamed to host, followed by the volume
	 * filter if any.
	 */
	public static List<XSBFilterWithOp[]> createFilesBySizeFilters(ReportDetail reportDetail){
		List<XSBFilterWithOp> filters = new ArrayList<XSBFilterWithOp>();

		List<XSBFilterWithOp> nodeFilters = createNodeParameterFilters(reportDetail);

		if ( !nodeFilters.isEmpty() ) {
			XSBFilterWithOp nodeFilter = nodeFilters.get(0);
			// Filters for this report use the property name host rather than hostId. The object is
			// fresh from createNodeParameterFilters, so the rename touches no other list.
			nodeFilter.setProperty("host");
			filters.add(nodeFilter);
		}

		processVolumeFilters(filters, reportDetail);

		XSBFilterWithOp[] filterArray = new XSBFilterWithOp[filters.size()];
		filters.toArray(filterArray);
		List<XSBFilterWithOp[]> retVal = new ArrayList<XSBFilterWithOp[]>();
		retVal.add(filterArray);

		return retVal;
	}


	/**
	 * Takes the first parameter whose name matches, ignoring case. It returns the first key of
	 * that parameter's selected values, or its default value when the map is null or empty. It
	 * returns null when no name matches. With several selections, the key returned depends on the
	 * map's iteration order.
	 */
	public static Object getParameterSelectedValue(List<ReportParameter> reportParameters, String paramName) {
		for (ReportParameter reportParameter : reportParameters) {
			if (reportParameter.getName().equalsIgnoreCase(paramName)) {
				Map<Object, String> map = reportParameter.getSelectedValues();
				if (map == null || map.size() == 0)
					return reportParameter.getDefaultValue();
				return map.keySet().iterator().next();
			}

		}
		return null;
	}

	public static Integer getParameterSelectedIntegerValue(List<ReportParameter> reportParameters, String paramName) {
		Object value = ExportDataHelper.getParameterSelectedValue(reportParameters, paramName);
		if (value == null) {
			return null;
		}
		// Parses the value's string form, so a non-numeric value throws NumberFormatException.
		return new Integer(value.toString());
	}

	/**
	 * Builds one array. It holds an upper bound on the chosen time property when acmTime and
	 * exportData are both set and the age is known, then the node and volume filters.
	 */
	public static List<XSBFilterWithOp[]> createFileUsageByOwnerFilters(ReportDetail reportDetail){

		List<XSBFilterWithOp> filters = new ArrayList<>();

		String acmTime = (String) ExportDataHelper.getParameterSelectedValue(reportDetail.getReportParameters(),
				"acmTime");

		Integer exportDataAge = getParameterSelectedIntegerValue(reportDetail.getReportParameters(), "exportData");

		if (acmTime != null && exportDataAge != null) {
			// The exportData number selects an age bucket, and UNKNOWN adds no time filter.
			FileByAgeACMTime age = FileByAgeACMTime.get(exportDataAge);
			if (!age.equals(FileByAgeACMTime.UNKNOWN)) {
				// The acmTime value names the property being filtered. The bound is the bucket's
				// adjusted time, integer-divided by 1000 and passed as a string.
				filters.add(new XSBFilterWithOp(acmTime, XSBFilterOp.LESS_THAN_OR_EQUAL.getName(),
						String.valueOf((age.getAdjustedTime() / 1000L))));
			}
		}

		processNodeFilters(filters, reportDetail);

		processVolumeFilters(filters, reportDetail);

		XSBFilterWithOp[] filterArray = new XSBFilterWithOp[filters.size()];
		filters.toArray(filterArray);
		List<XSBFilterWithOp[]> retVal = new ArrayList<XSBFilterWithOp[]>();
		retVal.add(filterArray);

		return retVal;
	}

	/**
	 * Builds the same time bound as the owner report, plus an IN on fExt for listed extensions and
	 * a lower bound on size, then the node and volume filters, all in one array.
	 */
	public static List<XSBFilterWithOp[]> createFilesByAgeFilters(ReportDetail reportDetail){

		List<XSBFilterWithOp> filters = new ArrayList<>();

		String acmTime = (String) ExportDataHelper.getParameterSelectedValue(reportDetail.getReportParameters(),
				"acmTime");

		Integer exportDataAge = getParameterSelectedIntegerValue(reportDetail.getReportParameters(), "exportData");

		Integer fileSize = getParameterSelectedIntegerValue(reportDetail.getReportParameters(), "FileSize");

		String ext = (String) ExportDataHelper.getParameterSelectedValue(reportDetail.getReportParameters(),
				"FileExtensions");

		if (acmTime != null && exportDataAge != null) {
			FileByAgeACMTime age = FileByAgeACMTime.get(exportDataAge);
			if (!age.equals(FileByAgeACMTime.UNKNOWN)) {
				filters.add(new XSBFilterWithOp(acmTime, XSBFilterOp.LESS_THAN_OR_EQUAL.getName(),
						String.valueOf((age.getAdjustedTime() / 1000L))));
			}
		}

		if ( ext != null && !ext.isEmpty() ){
			// Splits on commas with any surrounding whitespace, so "pdf , doc" gives [pdf, doc].
			List<String> extList = Arrays.asList(ext.split("\\s*,\\s*"));

			filters.add(new XSBFilterWithOp(F_EXT, XSBFilterOp.IN.getName(), extList));
		}

		// FileSize 2, for example, gives size >= 2147483648. The long literal keeps the product
		// from overflowing int.
		if ( fileSize != null && fileSize > 0 ){
			// FileSize parameter is given in gigabytes
			filters.add(new XSBFilterWithOp(SIZE, XSBFilterOp.GREATER_THAN_OR_EQUAL.getName(),
					String.valueOf(1073741824L * fileSize)));
		}

		processNodeFilters(filters, reportDetail);

		processVolumeFilters(filters, reportDetail);

		XSBFilterWithOp[] filterArray = new XSBFilterWithOp[filters.size()];
		filters.toArray(filterArray);
		List<XSBFilterWithOp[]> retVal = new ArrayList<XSBFilterWithOp[]>();
		retVal.add(filterArray);

		return retVal;
	}

	/**
	 * Only the first node value found is used as a filter.
	 */
	public static void processNodeFilters(List<XSBFilterWithOp> filters, ReportDetail reportDetail){
		List<XSBFilterWithOp> nodeFilters = createNodeParameterFilters(reportDetail);

		if(!nodeFilters.isEmpty())
			filters.add(nodeFilters.get(0));
	}

	/**
	 * Finds the first selected cascading parameter named NodeParameter, in any case, that has
	 * values. It returns a hostId equality for each String key that is not empty or "(All)". An
	 * "(All)" selection alone yields an empty list, so callers add no node filter.
	 */
	public static List<XSBFilterWithOp> createNodeParameterFilters(ReportDetail reportDetail){
		List<XSBFilterWithOp> retVal = new ArrayList<XSBFilterWithOp>();

		for(ReportParameter reportParameter : reportDetail.getReportSelectedCascadingParameters()){
			if(reportParameter.getName().equalsIgnoreCase(NODE_PARAMETER) && reportParameter.getValues() != null &&
					!reportParameter.getValues().isEmpty()){
				for(Object value : reportParameter.getValues().keySet()){
					if(value instanceof String && !((String)value).equalsIgnoreCase("(All)") &&
							!((String)value).isEmpty()){
						retVal.add(new XSBFilterWithOp(HOST_ID, XSBFilterOp.EQUAL.getName(), value));
					}
				}
				// Stops after the first matching parameter, even when all of its values were
				// skipped.
				break;
			}
		}

		return retVal;
	}

	/**
	 * A single selected volume keeps its equality filter. Two or more, e.g. v1 and v2, collapse
	 * into volId IN [v1, v2].
	 */
	public static void processVolumeFilters(List<XSBFilterWithOp> filters, ReportDetail reportDetail){
		List<XSBFilterWithOp> volumeFilters = createVolumeParameterFilters(reportDetail);
		if(!volumeFilters.isEmpty()){
			if (volumeFilters.size() == 1)
				filters.add(volumeFilters.get(0));
			else
				filters.add(convertToINOperation(VOL_ID, volumeFilters));
		}
	}

	/**
	 * Does the same scan as the node version, for VolumeParameter, producing volId equalities.
	 */
	public static List<XSBFilterWithOp> createVolumeParameterFilters(ReportDetail reportDetail){
		List<XSBFilterWithOp> retVal = new ArrayList<XSBFilterWithOp>();

		for(ReportParameter reportParameter : reportDetail.getReportSelectedCascadingParameters()){
			if(reportParameter.getName().equalsIgnoreCase(VOLUME_PARAMETER) && reportParameter.getValues() != null &&
					!reportParameter.getValues().isEmpty()){
				for(Object value : reportParameter.getValues().keySet()){
					if(value instanceof String && !((String)value).equalsIgnoreCase("(All)") &&
							!((String)value).isEmpty()){
						retVal.add(new XSBFilterWithOp(VOL_ID, XSBFilterOp.EQUAL.getName(), value));
					}
				}
				break;
			}
		}
		return retVal;
	}

	/**
	 * Collects each filter's value as a String into one IN filter on the given property. The
	 * operators of the input filters are not used.
	 */
	public static XSBFilterWithOp convertToINOperation(String propertyName, List<XSBFilterWithOp> filterList) {
		List<String> valueList = new ArrayList<>();
		for (XSBFilterWithOp filter : filterList) {
			valueList.add((String) filter.getValue());
		}
		return new XSBFilterWithOp(propertyName, XSBFilterOp.IN.getName(), valueList);
	}

	/**
	 * Drains each iterator in turn, RECORDS_PER_IO records at a time, and writes each non-empty
	 * JSON chunk to every writer. A null or "[]" chunk ends that iterator and moves on to the
	 * next.
	 */
	public static void writeData(QueryIterator[] iterators, List<Writer> writers) throws IOException {
		for(QueryIterator iterator : iterators){
			while(true){
				String records = iterator.nextAsJson(RECORDS_PER_IO);
				if(records != null && records.length() > EMPTY_JSONARRAY_LENGTH){
					for(Writer writer : writers){
						writer.write(records.getBytes());
					}
				}
				else{
					break;
				}
			}
		}
	}

	/**
	 * Reads one page of objects and writes each record to every writer as a one-element JSON
	 * array. It returns the bytes written, summed over all writers.
	 */
	public static long exportData(ObjectReader reader, List<Writer> writers, int start, int size) throws IOException{
		long retVal = 0;
		List<Object> records = reader.readObjects(start, size);
		for(Object record : records){
			for(Writer writer : writers){
				// getBytes uses the platform default charset, so the byte count depends on it.
				byte[] bytes = String.format(JSONARRAY_PATTERN, JSONObject.fromObject(record).toString()).getBytes();
				retVal += bytes.length;
				writer.write(bytes);
			}
		}
		return retVal;
	}

	/**
	 * Copies each chunk the reader returns to every writer, in reader order.
	 */
	public static long exportData(Reader reader, List<Writer> writers) throws IOException{
		long retVal = 0;

		// A null from read ends the loop, including on the first read, so an empty reader writes
		// nothing. The count also adds each chunk once per writer.
		byte[] bytes = reader.read();
		while(bytes != null){
			for(Writer writer : writers){
				retVal += bytes.length;
				writer.write(bytes);
			}
			bytes = reader.read();
			if(bytes == null)
				break;
		}

		return retVal;
	}
}
