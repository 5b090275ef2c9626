/*
 * Runs one aggregation request against a REST endpoint and returns its result rows one at a time.
 * The setters store the base URI, API name, filter, aggregation expression, column list, session
 * id and locale. The first getNextRow builds the URL with createURL, posts the expression through
 * getAggrResult and buffers every row; later calls only drain that buffer, so each instance makes
 * at most one successful request. The sort, extra row, row limit, path and query parameter setters
 * are accepted and ignored.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.io.IOException;
import java.io.OutputStreamWriter;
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
 * Implementation of RestApiResult for aggregation API
 *
 */
public class AggrResult implements RestAPIResult {
	private String baseUri;
	private String apiName;
	private String rowFilter;
	private String aggrExpr;
	private List<String> columnNames ;
	/**
	 * Buffered rows, each with one string per entry of columnNames in that order; getNextRow
	 * removes from the front, so rows come out in response order.
	 */
	private List<List<String>> aggrResults = new ArrayList<List<String>>();
	/**
	 * Set only after getAggrResult returns without throwing, so a failed request is tried again on
	 * the next getNextRow.
	 */
	private boolean processed = false;
	private String sessionId=null;
	private String  locale;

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

	public void setExtraRowData(String data) {
		//Do nothing
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#setSortCriteria(java.lang.String)
	 */
	public void setSortCriteria(String sortCriteria) {
		// Does nothing, for aggregation API
	}

	public void setRowFilter(String filter) {
		rowFilter = filter;
	}

	public void setAggrExpression(String aggr) {
		aggrExpr= aggr;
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
	public List<String> getColumnNames() {
		return columnNames;
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#getNextRow()
	 */
	public List<String> getNextRow() throws OdaException {
		// setColumnNames must have been called before this first call, because getAggrResult
		// builds every row from that list.
		if (!processed) {
			String url = createURL();
			getAggrResult(url);
			processed = true;
		}
		// Null signals end of data, and it keeps doing so because no further request is made once
		// processed is set.
		if (aggrResults.size()== 0) {
			Utils.writeToLogFile("End of data reached:" + baseUri);
			return null;
		}
		return aggrResults.remove(0);
	}

	/* (non-Javadoc)
	 * @see com.melrotra.dp.xsb.reports.data.oda.rest.impl.RestAPIResult#setAPIName(java.lang.String)
	 */
	public void setAPIName(String apiName) {
		this.apiName = apiName;
	}

	/**
	 * Creates the url to be executed
	 * @return url string
	 */
	@SuppressWarnings("deprecation")
	private String createURL() throws OdaException{
		String connectionURL = baseUri;
		// apiName is appended only when it is valid, after a "/" that is added if baseUri does not
		// already end in one.
		if (ODAUtils.isValidApiName(apiName)){
			if (!connectionURL.endsWith("/")){
				connectionURL += "/";
			}
			connectionURL += apiName;
		}
		// For baseUri "base", apiName "jobs" and filter "a=b", the result is
		// "base/jobs?action=aggregate&filter=a%3Db".
		connectionURL += "?action=aggregate";
		// A null or blank filter adds no parameter; otherwise it is URL-encoded as UTF-8, so a
		// space becomes + and = becomes %3D.
		if (rowFilter != null && rowFilter.trim().length()>0){
			String encodedRowFilter = null;
			try {
				encodedRowFilter = URLEncoder.encode(rowFilter,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new OdaException(e);
			}
			connectionURL += "&filter=" + encodedRowFilter;
		}
		return connectionURL;
	}

	/**
	 * Executes the aggregation API.
	 * @param uri
	 * @throws OdaException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getAggrResult(String uri) throws OdaException{
		try {
			Utils.writeToLogFile("Executing API:" + uri);
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			// Output is enabled because the aggregation expression is sent as the JSON body of the
			// POST, not in the URL.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");
			if (sessionId != null && sessionId.length() > 0) {
				conn.setRequestProperty("x-endeavour-sessionid", sessionId);
			}
			if (locale != null && locale.length() > 0) {
				conn.setRequestProperty("x-endeavour-locale", locale);
			}

			Utils.writeToLogFile("Aggr expression:" + aggrExpr);

			// The body is written and closed before getInputStream, which is the call that reads
			// the response.
			OutputStreamWriter ow = new OutputStreamWriter(conn.getOutputStream());
			ow.write(aggrExpr);
			ow.flush();
			ow.close();

			ObjectMapper om = new ObjectMapper();
			Map<String,Object> apiResult = (Map<String,Object>)om.readValue(conn.getInputStream(), Map.class);
			ObjectMapper objMapper = new ObjectMapper();
			// The response must be a JSON object whose results member is an array of objects; each
			// object becomes one row.
			List results = (List)apiResult.get("results");
			for (Object result:results){
				List<String> dataRow = new ArrayList<String>();
				Map<String,Object> mapResult = (Map<String,Object>) result;
				Map<String,Object> idColumns = (Map<String,Object>)mapResult.get("_id");
				for (String columnName:columnNames){
					// A column is looked up at the top level first and then inside _id, so for
					// {"_id":{"host":"a"},"count":3} the column host gives "a" and count gives
					// "3".
					Object objData = mapResult.get(columnName);
					if (objData == null && idColumns != null){
							objData = idColumns.get(columnName);
					}
					// Missing values become empty strings, strings are kept as they are, and
					// anything else is written back as JSON text.
					String colData = (objData == null)? "" :  (objData instanceof String ? objData.toString() : objMapper.writeValueAsString(objData));
					dataRow.add(colData);
				}
				aggrResults.add(dataRow);
			}
		} catch (IOException ioe) {
			throw new OdaException(ioe);
		}
	}

	public void setMaxRows(int maxRows) {
		//Does nothing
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
