/*
 * Fetches collection statistics from a REST endpoint and exposes each statistics entry as one row
 * of strings. Callers set the base URI, API name, columns and an optional session id and locale.
 * The first getNextRow call builds the URL, runs the GET, binds the body to CollectionStatistics
 * and converts every entry into a row. Later calls return the buffered rows in order until null.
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

public class StatsResult implements RestAPIResult {

	private String baseUri;
	private String apiName;
	private String sessionId = null;
	private List<String> columnNames;
	/**
	 * Set before the fetch, so the request runs at most once even when it fails.
	 */
	private boolean collected = false;
	private CollectionStatistics collStats;
	/**
	 * Buffered rows, kept in the same order as the statistics list.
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
	 * Extra row data, filtering, sorting, aggregation, row limits, paths and query text are
	 * accepted and ignored here.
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
			getStatistics(connectionURL);
			getResultsData();
		}
		if  (resultsData.size() == 0){
			Utils.writeToLogFile("End of data reached:" + baseUri);
			return null;
			
		}
		// Removing index 0 shifts the remaining rows forward, which keeps the source order.
		return resultsData.remove(0);
	}

	private void getResultsData() throws OdaException{
		if (collStats != null && columnNames != null ){
			ObjectMapper objMapper = new ObjectMapper();
			
			for (Object o : collStats.getCollectionStats()) {
				// Each statistics entry must be a JSON object read as a map. One row is built per
				// entry, with one value per column.
				Map <String,Object> collStat = (Map<String,Object>)o;
				List<String> rowData = new ArrayList<String>();
				for (String columnName : columnNames) {
					Object objData = collStat.get(columnName);
					try {
						// Null or absent values become "", strings pass through, and other values
						// are serialized to JSON, so true becomes "true" and a nested object
						// becomes its JSON text.
						rowData.add(objData == null ? "" : (objData instanceof String ? objData.toString() : objMapper.writeValueAsString(objData)));
					} catch (IOException e) {
						throw new OdaException(e);
					}
				} // end for  columnNames
				resultsData.add(rowData);
			}
		}		
	}
	
	private String createURL() {
		String connectionURL = baseUri;
		
		if ( !connectionURL.endsWith("/")){
			connectionURL += "/";
		}
		connectionURL += apiName;
		
		// Requests the stats embedding, so base "a" with API "b" gives "a/b?embed=(stats)".
		connectionURL += "?embed=(stats)";

		return connectionURL;
	}

	private void getStatistics(String uri) throws OdaException{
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
			collStats = om.readValue(conn.getInputStream(),
					CollectionStatistics.class);
			
			
		} catch (IOException ioe){
			throw new OdaException(ioe);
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
