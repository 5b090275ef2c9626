/*
 * Static helpers that call the REST service and shape its JSON into columns and rows. getSessionId
 * logs in with Basic credentials and returns a session id. getCatalogObject fetches a catalog,
 * sending that session id and the locale as headers. getColumnNames and geResultData then turn the
 * catalog's children into column names and string rows.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.datatools.connectivity.oda.OdaException;

public class RestAPIHelper {

	public static CatalogObject getCatalogObject(String uri, String sessionId, String locale) throws OdaException{
		try {
			
			
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// A null or empty session id or locale is left out of the request headers.
			if ( sessionId != null && sessionId.length() > 0){
				conn.setRequestProperty("x-endeavour-sessionid", sessionId);
			}
			if ( locale != null && locale.length() > 0){
				conn.setRequestProperty("x-endeavour-locale", locale);
			}
			 
			ObjectMapper om = new ObjectMapper();
			// The response body is bound to CatalogObject; connection, HTTP or JSON errors are
			// rethrown as OdaException.
			return om.readValue(conn.getInputStream(), CatalogObject.class);
		} catch (IOException ioe){
			throw new OdaException(ioe);
		}

	}

	public static String getSessionId(String uri, String user, String password) throws OdaException{
		try {
			
			URL url = new URL(uri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/json");

			// set auth
			password = password == null ? "" : password;
			// A null password is sent as empty, so user "u" with no password encodes "u:". Bytes
			// use the platform default charset.
			byte [] encoded  = Base64.encodeBase64((user + ":" + password).getBytes());
			String encodedStr =  new String(encoded);
			conn.setRequestProperty("Authorization","Basic " + encodedStr);

			ObjectMapper om = new ObjectMapper();
			Map<String,Object> result = (Map<String,Object>)om.readValue(conn.getInputStream(), Map.class);
			// Returns the "sessionid" field of the JSON reply, or null when the reply has no such
			// field.
			return (String) result.get("sessionid");
		} catch (IOException ioe){
			throw new OdaException(ioe);
		}

	}
	
	public static List<String> getColumnNames(CatalogObject co) {
		List<String> columnNames = new ArrayList<String>(); 
		if ( co == null){
			return columnNames;
		}
		
		// Column names are the keys of the first child's "properties" map, in that map's iteration
		// order. A catalog with no children yields an empty list.
		Iterator iterator = co.getChildren().iterator();
		
		while (iterator.hasNext()){
			Object o = iterator.next();
			Map <String,Object> catlogObject = (Map<String,Object>)((Map)o).get("properties");
			
			Set<java.util.Map.Entry<String, Object>> entrySet = catlogObject.entrySet();
			for (Entry<String, Object> entry : entrySet) {
				columnNames.add(entry.getKey());
			}
			

			// Only need one row
			return columnNames;
		}
		return columnNames;
	}

	public static List<List<String>> geResultData(CatalogObject co, List<String> columnNames) throws OdaException{
		List<List<String>> data = new ArrayList<List<String>>();
		// A null catalog or a null column list gives no rows.
		if ( co == null || columnNames == null){
			return data;
		}
		
		Iterator iterator = co.getChildren().iterator();
		
		while (iterator.hasNext()){
			Object o = iterator.next();
			// Each child must be a map holding a "properties" map, and each child becomes one row,
			// in column order.
			Map <String,Object> catlogObject = (Map<String,Object>)((Map)o).get("properties");
			List<String> rowData = new ArrayList<String>();
			
			for (String columnName : columnNames) {
				Object objData = catlogObject.get(columnName);
					
				// Non-null values are rendered with toString rather than as JSON text, and missing
				// ones become empty strings.
				rowData.add(objData == null ? "" : objData.toString());

			} // end for  columnNames
			data.add(rowData);
			
		}
		
		return data;
		
	}
}
