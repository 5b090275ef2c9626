/*
 * Contract for a REST-backed result set. Setters supply the endpoint, session, locale, columns and
 * query options, and getNextRow then yields one row of strings per call.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.util.List;

import org.eclipse.datatools.connectivity.oda.OdaException;

public interface RestAPIResult {

	public abstract void setBaseUri(String uri);

	public abstract void setSessionId(String sessionId);
	
	public abstract void setAPIName(String apiName);

	public abstract void setExtraRowData(String data);

	public abstract void setRowFilter(String filter);

	public abstract void setSortCriteria(String sortCriteria);

	public abstract void setAggrExpression(String aggr);

	/**
	 * Column names fix both which fields are read and the order of values in every row.
	 */
	public abstract void setColumnNames(List<String> columnNames);

	public abstract void setPathToArray(List<String> paths);

	public abstract void setPathAfterArray(List<String> paths);

	public abstract List<String> getColumnNames() throws OdaException;

	/**
	 * In the implementations shown, the first call performs the request, and null marks the end of
	 * data.
	 */
	public abstract List<String> getNextRow() throws OdaException;

	public abstract void setMaxRows(int maxRows);

	public abstract void setQueryParameter(String query);
	
	public abstract void setLocale(String locale);

}
