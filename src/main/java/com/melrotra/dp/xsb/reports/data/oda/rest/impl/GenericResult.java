/*
 * Reads any JSON REST response and turns objects inside it into rows of strings, following the
 * optional paths set by setPathToArray and setPathAfterArray. The first getNextRow fetches the
 * response, walks it with geResultData and may put an extra row in front; later calls follow the
 * links.nextPage.href link whenever the buffer runs dry. getCatalogObject keeps the parsed
 * response in apiResponse, and getRowData records the last object it read in dataMap, which
 * getColumnNames uses when no columns were set.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * A generic implementation of RestAPIResult.
 * 
 *
 */
public class GenericResult implements RestAPIResult {
	private String baseUri;
	private String sessionId;
	private String apiName;
	private String extraRowData;
	private String rowFilter;
	private String sortCriteria;
	private List<String> columnNames;
	private boolean started = false;
	private List<List<String>> resultsData = new ArrayList<List<String>>();
	private String nextPageLink;
	private Map<String,Object> apiResponse;
	private List<String> pathToArray;
	private List<String> pathAfterArray;
	/**
	 * The last object turned into a row; its keys become the column names in getColumnNames.
	 */
	private Map<?, ?> dataMap;
	private String arbitraryQuery;
	private String locale;	

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#setBaseUri(java.lang.String)
	 */
	public void setBaseUri(String uri) {
		baseUri = uri;
	}

	public void setSessionId(String sessionId){
		this.sessionId = sessionId;
	}

	public void setLocale(String locale)  {
		this.locale = locale;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#setAPIName(java.lang.String)
	 */
	public void setAPIName(String apiName) {
		this.apiName = apiName;		
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#setExtraRowData(java.lang.String)
	 */
	public void setExtraRowData(String data) {
		Utils.writeToLogFile("Setting extra row 0:" + data);
		extraRowData = data;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#setRowFilter(java.lang.String)
	 */
	public void setRowFilter(String filter) {
		rowFilter = filter;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#setSortCriteria(java.lang.String)
	 */
	public void setSortCriteria(String sortCriteria) {
		this.sortCriteria = sortCriteria;
	}

	public void setAggrExpression(String aggr) {
		// Nothing to be done for this API
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#setColumnNames(java.util.List)
	 */
	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#getColumnNames()
	 */
	public List<String> getColumnNames() throws OdaException{
		if (columnNames != null) return columnNames;

		// An empty list is set first so that geResultData passes its null check; the rows it
		// builds then have no columns and only serve to fill dataMap.
		columnNames = new ArrayList<String>();
		String urlString = createURL();
		getCatalogObject(urlString);
		geResultData();
		// Keys come from the last object read, so for an array response they are taken from its
		// final item; an empty array leaves the list empty.
		if (dataMap != null) for (Object key:dataMap.keySet()) {
			columnNames.add(key.toString());
		}
		// The placeholder rows are dropped and started stays false, so the first getNextRow
		// fetches the response again and fills rows with the final columns.
		emptyResultData();
		return columnNames;
	}	

	private void emptyResultData() {
		resultsData.clear();
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#getNextRow()
	 */
	public List<String> getNextRow() throws OdaException{
		if (!started) {
			started = true;
			String connectionURL = createURL();
			getCatalogObject(connectionURL);
			geResultData();
			if (extraRowData != null) insertExtraRow();    //An extra row is inserted if required
		} else {
			if (resultsData.size() == 0 && nextPageLink != null) {  //If results data is exhausted, get next page result if exists
				getCatalogObject(nextPageLink);
				geResultData();
			}
		}

		if (resultsData.size() == 0) {
			Utils.writeToLogFile("End of data reached:" + baseUri);
			return null;
		}

		return resultsData.remove(0);

	}	

	/**
	 * Creates the url to be executed
	 * @return url string
	 */
	@SuppressWarnings("deprecation")
	private String createURL() throws OdaException{
		String connectionURL = baseUri;
		if (ODAUtils.isValidApiName(apiName)){
			if (!connectionURL.endsWith("/")) connectionURL += "/";
			connectionURL += apiName;
		}
		String query = "";
		// The query parameter is added as given, without encoding, ahead of the encoded filter and
		// sort; for query "pageSize=50" and filter "a=b" the URL ends in
		// "?pageSize=50&filter=a%3Db".
		if (arbitraryQuery != null && arbitraryQuery.trim().length() > 0) {
			query += arbitraryQuery;
		}
		try {
			if (rowFilter != null && rowFilter.trim().length()>0){
				String encodedRowFilter = null;
				encodedRowFilter = URLEncoder.encode(rowFilter,"UTF-8");
				if (query.length() > 0) query += "&";
				query += "filter=" + encodedRowFilter;
			}
			if (sortCriteria != null && sortCriteria.trim().length()>0){
				String encodedSortCriteria = null;
				encodedSortCriteria = URLEncoder.encode(sortCriteria,"UTF-8");
				if (query.length() > 0) query += "&";
				query += "sort=" + encodedSortCriteria;
			}
		} catch (UnsupportedEncodingException e) {
			throw new OdaException(e);
		}
		// When all three parts are empty, no question mark is added.
		if (query.length() > 0){
			connectionURL+="?"+query;
		}
		return connectionURL;
	}	

	/**
	 * Executes the data retrieval API.
	 * Stores the parsed response as the internal API response.
	 * @param uri
	 * @throws OdaException
	 */
	@SuppressWarnings("unchecked")
	private void getCatalogObject(String uri) throws OdaException{
		try {
			Utils.writeToLogFile("Executing API:" + uri);
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			if (sessionId != null && sessionId.length() > 0) {
				conn.setRequestProperty("x-endeavour-sessionid", sessionId);
			}
			if (locale != null && locale.length() > 0) {
				conn.setRequestProperty("x-endeavour-locale", locale);
			}

			ObjectMapper om = new ObjectMapper();
			apiResponse = (Map<String,Object>)om.readValue(conn.getInputStream(), Map.class);
		} catch (IOException ioe) {
			throw new OdaException(ioe);
		}
	}

	@SuppressWarnings("unchecked")
	private Object navigatePath(Object current, List<String> pathComps) throws OdaException {
		if (pathComps == null || pathComps.size() == 0) {
			return current;
		}
		for(String path : pathComps) {
			if (current instanceof Map<?,?>){
				current = ((Map<String,Object>)current).get(path);
			} else {
				throw new OdaException("Response is in invalid format");
			}
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	private List<String> getRowData(Object current) throws OdaException {
		List<String> rowData = new ArrayList<String>();
		if (current instanceof Map<?,?>){
			dataMap = (Map<?,?>)current;
		} else {
			throw new OdaException("Response is in invalid format");			
		}
		ObjectMapper objMapper = new ObjectMapper();
		for (String columnName:columnNames) {
			Object objData = ((Map<String,Object>) current).get(columnName);
			try {
				// Missing values become empty strings, strings are copied, and other values are
				// written as JSON text, so true becomes "true".
				rowData.add(objData == null ? "" :  (objData instanceof String ? objData.toString() : objMapper.writeValueAsString(objData)));
			} catch (IOException e) {
				throw new OdaException(e);
			}
		}
		return rowData;
	}	

	/**
	 * Extracts the result data from the API response
	 * @throws OdaException
	 */
	@SuppressWarnings("unchecked")
	public void geResultData() throws OdaException{
		if (apiResponse == null || columnNames == null) return;
		Object current = apiResponse;
		current = navigatePath(current, pathToArray);
		// When the path leads to an array, each item is walked through pathAfterArray and becomes
		// one row; any other value is treated as a single row.
		if (current instanceof List<?>){
			List<?> objList = (List<?>)current;
			for (Object item:objList){
				current = navigatePath(item, pathAfterArray);
				List<String> rowData = getRowData(current);
				resultsData.add(rowData);
			}
		} else {
			List<String> rowData = getRowData(current);
			resultsData.add(rowData);
		}
		getNextPageLink();
	}

	/**
	 * Extract the next page link if it exists
	 */
	@SuppressWarnings("unchecked")
	private void getNextPageLink() {
		// Cleared first so that a link from an earlier page is never reused; a missing or wrongly
		// typed level leaves it null, which ends paging.
		nextPageLink = null;
		if (apiResponse == null) return;

		Object objResult = apiResponse.get("links");
		if (objResult == null || !(objResult instanceof Map)) {
			return;
		}
		Map<String,Object> links = (Map<String,Object>)objResult;
		objResult = links.get("nextPage");
		if (objResult == null || !(objResult instanceof Map)) {
			return;
		}
		Map<String,Object> nextPage = (Map<String,Object>)objResult;
		objResult = nextPage.get("href");
		if (objResult == null || !(objResult instanceof String)) {
			return;
		}
		nextPageLink = (String)objResult;
	}

	/**
	 * Inserts an extra row if requested
	 */
	private void insertExtraRow() {
		// Blank values are skipped; otherwise every column of the front row holds extraRowData, so
		// two columns and "Total" give [Total, Total].
		if (extraRowData == null || extraRowData.trim().length() == 0) return;
		List<String> rowData = new ArrayList<String>();
		for (@SuppressWarnings("unused") String s:columnNames) {
			rowData.add(extraRowData);
		}
		resultsData.add(0, rowData);
	}

	public void setMaxRows(int maxRows) {

	}

	public void setPathToArray(List<String> paths) {
		pathToArray	= paths;
	}

	public void setPathAfterArray(List<String> paths) {
		pathAfterArray = paths;
	}

	public void setQueryParameter(String query) {
		arbitraryQuery = query;
	}
}
