/*
 * Fetches one JSON object from a REST endpoint and exposes it as a single-row result set. Callers
 * set the base URI, API name, column names and an optional session id and locale, then call
 * getNextRow. The first call builds the URL, performs the GET and turns the named fields into one
 * row of strings; later calls hand out the buffered row until none remain.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class LicenseResult implements RestAPIResult {

	private String baseUri;
	private String apiName;
	private String sessionId = null;
	private List<String> columnNames;
	/**
	 * Guards the one-time fetch in getNextRow. It is set before the request, so a failed fetch is
	 * not retried and later calls see no rows.
	 */
	private boolean collected = false;
	private Map<String,Object> liceseInfo;
	/**
	 * Rows waiting to be returned, taken from the front; this class adds at most one.
	 */
	private List<List<String>> resultsData = new ArrayList<List<String>>();
	private String locale;
	
	@Override
	public void setBaseUri(String uri) {
		baseUri = uri;
	}

	@Override
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	
	@Override
	public void setLocale(String locale) {
		this.locale = locale;
	}

	
	@Override
	public void setAPIName(String apiName) {
		this.apiName = apiName;
	}

	/**
	 * Extra row data, filter, sort, aggregation, row-limit, path and query settings are accepted
	 * and ignored by this result.
	 */
	@Override
	public void setExtraRowData(String data) {
	}

	@Override
	public void setRowFilter(String filter) {
	}

	@Override
	public void setSortCriteria(String sortCriteria) {
	}

	@Override
	public void setAggrExpression(String aggr) {
	}

	@Override
	public void setColumnNames(List<String> columnNames) {
		this.columnNames = columnNames;
	}

	@Override
	public List<String> getColumnNames() throws OdaException {
		return columnNames;
	}

	@Override
	public List<String> getNextRow() throws OdaException {
		if ( !collected ){
			collected = true;
			String connectionURL = createURL();
			getLicenseInfo(connectionURL);
			getResultsData();
		}
		// A null return tells the caller that no rows remain.
		if  (resultsData.size() == 0){
			Utils.writeToLogFile("End of data reached:" + baseUri);
			return null;
			
		}
		List<String> topRow = resultsData.remove(0);
		return topRow;
	}

	
	private String createURL() {
		String connectionURL = baseUri;
		
		// The separator is added only when missing, so base "a/b" or "a/b/" with API "c" both give
		// "a/b/c?embed=(data)".
		if ( !connectionURL.endsWith("/")){
			connectionURL += "/";
		}
		connectionURL += apiName;
		
		connectionURL += "?embed=(data)";

		return connectionURL;
	}

	private void getLicenseInfo(String uri) throws OdaException{
		try {
			Utils.writeToLogFile("Executing API:" + uri);
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			if ( sessionId != null && sessionId.length() > 0){
				conn.setRequestProperty("x-endeavour-sessionid", sessionId);
			}
			if ( locale != null && locale.length() > 0){
				conn.setRequestProperty("x-endeavour-locale", locale);
			}
			 
			ObjectMapper om = new ObjectMapper();
			// The whole response body is read as a JSON object into a map; any I/O or parse
			// failure is rethrown as an OdaException.
			liceseInfo = (Map<String,Object>)om.readValue(conn.getInputStream(), Map.class);
			
			
		} catch (IOException ioe){
			throw new OdaException(ioe);
		}

	}

	private void getResultsData() throws OdaException{
		// Without a response or column names no row is added, so the first getNextRow returns
		// null.
		if (liceseInfo != null && columnNames != null ){
			ObjectMapper objMapper = new ObjectMapper();
			
			List<String> rowData = new ArrayList<String>();
			for (String columnName : columnNames) {
				Object objData = liceseInfo.get(columnName);
					
				try {
					// Missing fields become empty strings, strings pass through, and other values
					// are written as JSON text, so 5 becomes "5" and a list becomes "[1,2]".
					rowData.add(objData == null ? "" : (objData instanceof String ? objData.toString() : objMapper.writeValueAsString(objData)));
				} catch (IOException e) {
					throw new OdaException(e);
				}
			} // end for  columnNames
			resultsData.add(rowData);
		}		
	}

	@Override
	public void setMaxRows(int maxRows) {

	}
	
	@Override
	public void setPathToArray(List<String> paths) {
	}

	@Override
	public void setPathAfterArray(List<String> paths) {
	}
	
	@Override
	public void setQueryParameter(String query) {
	}


}
