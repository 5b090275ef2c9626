/*
 * Reads a paged catalog listing from a REST endpoint and turns each child's properties into a row
 * of strings. The first getNextRow fetches a page of pageSize children, may put an extra row in
 * front, and later calls follow the next-page link whenever the buffer runs dry. getCatalogObject
 * stores each parsed page in co, and geResultData copies the named columns out of it into
 * resultsData. When no column list was set, getColumnNames fetches a one-row page and takes the
 * property names from it.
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
 * Implementation of RestApiResult for data retrieval API
 */
public class CatalogResult implements RestAPIResult {
	private String baseUri;
	private String apiName;
	private String extraRowData;
	private String rowFilter;
	private String sortCriteria;
	private List<String> columnNames;
	private boolean started = false;
	private CatalogObject co;
	/**
	 * Rows asked for per page; starts at 200 and is replaced only by a positive value passed to
	 * setMaxRows.
	 */
	private int pageSize = 200;
	/**
	 * Rows of the current page not yet returned, one string per column in columnNames order.
	 */
	private List<List<String>> resultsData = new ArrayList<List<String>>();
	/**
	 * Link read from the last page parsed; null means there is no further page.
	 */
	private String nextPageLink;
	private String sessionId = null;
	private String locale = null;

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
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#setAPIName(java.lang.String)
	 */
	public void setAPIName(String apiName) {
		this.apiName = apiName;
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

		//If columnNames is not yet specified, execute query with pageSize=1 to get the column names
		columnNames = new ArrayList<String>();
		String urlString = createURL(1L);
		getCatalogObject(urlString);
		// Only the first child is read, because of the break below; its property keys, in the
		// map's iteration order, become the column names.
		for(Object o:co.getChildren()) {
			@SuppressWarnings("unchecked")
			Map<String,Object> catlogObject = (Map<String,Object>)((Map<String,Object>)o).get("properties");
			for (Map.Entry<String,Object> entry:catlogObject.entrySet()) {
				columnNames.add(entry.getKey());
			}
			break;
		}
		return columnNames;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#getNextRow()
	 */
	public List<String> getNextRow() throws OdaException{
		if (!started) {
			started = true;
			// The page size is read here, so setMaxRows must be called before the first getNextRow
			// to have any effect.
			String connectionURL = createURL((long)pageSize);
			getCatalogObject(connectionURL);
			geResultData();
			// The extra row is added to the first page only, and insertExtraRow skips a blank
			// value.
			if (extraRowData != null) insertExtraRow();    //An extra row is inserted if required
		} else {
			// At most one page is fetched per call, and only after every buffered row has been
			// returned.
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
	 * @param pageSize
	 * @return url string
	 */
	@SuppressWarnings("deprecation")
	private String createURL(long pageSize) throws OdaException{
		String connectionURL = baseUri;
		if (ODAUtils.isValidApiName(apiName)){
			if (!connectionURL.endsWith("/")) connectionURL += "/";
			connectionURL += apiName;
		}
		try {
			// The embed and pageSize parameters are always added; with pageSize 200 and filter
			// "a=b" the query is
			// "?embed=%28children%28properties%29%29&pageSize=200&filter=a%3Db", and a sort value
			// follows as "&sort=".
			connectionURL += "?embed=" + URLEncoder.encode("(children(properties))","UTF-8");
			connectionURL += "&pageSize=" + pageSize;
			if (rowFilter != null && rowFilter.trim().length()>0){
				String encodedRowFilter = null;
				encodedRowFilter = URLEncoder.encode(rowFilter,"UTF-8");
				connectionURL += "&filter=" + encodedRowFilter;
			}
			if (sortCriteria != null && sortCriteria.trim().length()>0){
				String encodedSortCriteria = null;
				encodedSortCriteria = URLEncoder.encode(sortCriteria,"UTF-8");
				connectionURL += "&sort=" + encodedSortCriteria;
			}
		} catch (UnsupportedEncodingException e) {
			throw new OdaException(e);
		}
		return connectionURL;
	}

	/**
	 * Executes the data retrieval API.
	 * Updates the internal Catalog Object with the results.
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
			// Each call replaces co, so geResultData only ever sees the most recent page.
			co = om.readValue(conn.getInputStream(), CatalogObject.class);
		} catch (IOException ioe) {
			throw new OdaException(ioe);
		}
	}

	/**
	 * Extracts the result data from the Catalog Object
	 * @throws OdaException
	 */
	public void geResultData() throws OdaException{
		// Nothing is added until a page has been fetched and a column list exists.
		if (co == null || columnNames == null) return;
		ObjectMapper objMapper = new ObjectMapper();
		for(Object o:co.getChildren()) {
			@SuppressWarnings("unchecked")
			Map<String,Object> catlogObject = (Map<String,Object>)((Map<String,Object>)o).get("properties");
			List<String> rowData = new ArrayList<String>();
			for (String columnName:columnNames) {
				Object objData = catlogObject.get(columnName);
				try {
					// Missing properties become empty strings, strings are copied, and other
					// values are written as JSON, so 42 becomes "42".
					rowData.add(objData == null ? "" :  (objData instanceof String ? objData.toString() : objMapper.writeValueAsString(objData)));
				} catch (IOException e) {
					throw new OdaException(e);
				}
			}
			resultsData.add(rowData);
		}
		// A page whose getNextPageLink returns null ends the paging in getNextRow.
		nextPageLink = co.getNextPageLink();
	}

	/**
	 * Inserts an extra row if requested
	 */
	private void insertExtraRow() {
		if (extraRowData == null || extraRowData.trim().length() == 0) return;
		List<String> rowData = new ArrayList<String>();
		// The row repeats extraRowData once per column, so three columns and "All" give [All, All,
		// All], placed at index 0 so it is returned first.
		for (@SuppressWarnings("unused") String s:columnNames) {
			rowData.add(extraRowData);
		}
		resultsData.add(0, rowData);
	}

	public void setMaxRows(int maxRows) {
		if (maxRows>0){
			pageSize = maxRows;
		}
	}

	@Override
	public void setPathToArray(List<String> paths) {
		// Does nothing
	}

	@Override
	public void setPathAfterArray(List<String> paths) {
		// Does nothing
	}

	@Override
	public void setQueryParameter(String query) {
		// Does nothing
	}


}
