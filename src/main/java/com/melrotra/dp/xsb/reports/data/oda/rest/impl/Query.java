/*
 * Turns a JSON query text into REST readers and wraps them as ODA result sets. prepare parses the
 * text into a map, and each later getMetaData or executeQuery builds a new RestAPIResult from that
 * map plus the connection's base URI, session id and locale. Column names are learned once and
 * cached, so every later reader is given the same names the metadata reported. prepare must run
 * before getMetaData or executeQuery, and close undoes it. All parameter setters fail, because the
 * query has no parameters.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.datatools.connectivity.oda.IParameterMetaData;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.SortSpec;
import org.eclipse.datatools.connectivity.oda.spec.QuerySpecification;

/**
 * A query of the REST data source. Its text is a JSON object that says which API of the base URI
 * to call and how to read rows from the answer:
 * <pre>
 * {"result": "catalog", "api": "netapp/file", "filter": "[...]", "sort": "[...]",
 *  "columns": ["name", "fExt"]}
 * </pre>
 * "result" picks the reader (generic, catalog, stats, aggr or license; generic when absent).
 * The base URI is the generic catalog API, whose bare address the connection reads first.
 * For a generic result "path" leads from the answer to the array of rows, "after" from each
 * element to the row object; "columns" names the row properties read, and without it the
 * properties of the first answer are the columns.
 */
public class Query implements IQuery {

    /**
     * These three connection values are copied into every reader that newResult builds.
     */
    private final String baseURI;
    private final String sessionId;
    private final String locale;
    /**
     * Stays 0 unless setMaxRows is called; ResultSet treats 0 or less as no limit.
     */
    private int maxRows;
    /**
     * Parsed query text; it is null before prepare and after close, and newResult rejects that
     * state.
     */
    private Map<String, Object> spec;
    /**
     * Cached column names, filled by the first getMetaData call and cleared by prepare and close.
     */
    private List<String> columnNames;

    public Query(String baseURI, String sessionId, String locale) {
        this.baseURI = baseURI;
        this.sessionId = sessionId;
        this.locale = locale;
    }

    @SuppressWarnings("unchecked")
    public void prepare(String queryText) throws OdaException {
        try {
            // Jackson keeps JSON types in the map: strings, numbers, lists and nested maps. Text
            // that is not a JSON object fails the mapping and lands in the catch.
            spec = new ObjectMapper().readValue(queryText, Map.class);
        } catch (IOException e) {
            // Only the query text goes into the message; the parser's own error is not kept as the
            // cause.
            throw new OdaException("Invalid REST query: " + queryText);
        }
        // The new text may name other columns, so names cached for the old text must not carry
        // over.
        columnNames = null;
    }

    /** A new reader, set up from the query text. */
    @SuppressWarnings("unchecked")
    private RestAPIResult newResult() throws OdaException {
        if (spec == null) {
            throw new OdaException("Query not prepared");
        }
        // Matching is case-insensitive, so "Catalog" and "CATALOG" both pick the catalog reader.
        String type = text("result");
        RestAPIResult result;
        if (type == null || type.equalsIgnoreCase("generic")) {
            result = new GenericResult();
        } else if (type.equalsIgnoreCase("catalog")) {
            result = new CatalogResult();
        } else if (type.equalsIgnoreCase("stats")) {
            result = new StatsResult();
        } else if (type.equalsIgnoreCase("aggr")) {
            result = new AggrResult();
        } else if (type.equalsIgnoreCase("license")) {
            result = new LicenseResult();
        } else {
            throw new OdaException("Unknown REST result type: " + type);
        }
        result.setBaseUri(baseURI);
        result.setSessionId(sessionId);
        result.setLocale(locale);
        // text() uses toString, so a key given as a JSON array instead of a string reaches the
        // reader in Java list form, such as "[a, b]", not as JSON.
        result.setAPIName(text("api"));
        result.setQueryParameter(text("query"));
        result.setRowFilter(text("filter"));
        result.setSortCriteria(text("sort"));
        result.setAggrExpression(text("aggr"));
        result.setExtraRowData(text("extraRow"));
        // The cast checks only for a List; a "path" given as a string throws ClassCastException
        // here, and the element types are never checked.
        result.setPathToArray((List<String>) spec.get("path"));
        result.setPathAfterArray((List<String>) spec.get("after"));
        // Once metadata has been read, the cached names win over "columns", so row positions match
        // the metadata's column indexes.
        result.setColumnNames(columnNames != null ? columnNames : (List<String>) spec.get("columns"));
        // The limit is passed at creation, so a later setMaxRows does not reach a reader that
        // already exists.
        result.setMaxRows(maxRows);
        return result;
    }

    /**
     * Returns null both for an absent key and for a JSON null.
     */
    private String text(String key) {
        Object value = spec.get(key);
        return value == null ? null : value.toString();
    }

    public IResultSetMetaData getMetaData() throws OdaException {
        // The first call builds a reader whose only job is to report column names; rows are always
        // read from a separate reader made by executeQuery.
        if (columnNames == null) {
            columnNames = newResult().getColumnNames();
        }
        return new ResultSetMetaData(columnNames);
    }

    public IResultSet executeQuery() throws OdaException {
        // Metadata is fetched first so that columnNames is cached before newResult runs and hands
        // those names to the row reader.
        IResultSetMetaData metaData = getMetaData();
        IResultSet resultSet = new ResultSet(newResult(), metaData);
        // The limit is applied twice: once in the reader and again by ResultSet.next, which counts
        // the rows it returns.
        resultSet.setMaxRows(maxRows);
        return resultSet;
    }

    public void setAppContext(Object context) throws OdaException {
    }

    public void setProperty(String name, String value) throws OdaException {
    }

    public void close() throws OdaException {
        // After close, getMetaData and executeQuery throw until prepare is called again.
        spec = null;
        columnNames = null;
    }

    public void setMaxRows(int max) throws OdaException {
        maxRows = max;
    }

    public int getMaxRows() throws OdaException {
        return maxRows;
    }

    public void clearInParameters() throws OdaException {
    }

    /**
     * Every setter and findInParameter throws this error, while clearInParameters does nothing and
     * therefore always succeeds.
     */
    private static OdaException noParameters() {
        return new OdaException("REST queries take no parameters");
    }

    public void setInt(String name, int value) throws OdaException { throw noParameters(); }
    public void setInt(int index, int value) throws OdaException { throw noParameters(); }
    public void setDouble(String name, double value) throws OdaException { throw noParameters(); }
    public void setDouble(int index, double value) throws OdaException { throw noParameters(); }
    public void setBigDecimal(String name, BigDecimal value) throws OdaException { throw noParameters(); }
    public void setBigDecimal(int index, BigDecimal value) throws OdaException { throw noParameters(); }
    public void setString(String name, String value) throws OdaException { throw noParameters(); }
    public void setString(int index, String value) throws OdaException { throw noParameters(); }
    public void setDate(String name, Date value) throws OdaException { throw noParameters(); }
    public void setDate(int index, Date value) throws OdaException { throw noParameters(); }
    public void setTime(String name, Time value) throws OdaException { throw noParameters(); }
    public void setTime(int index, Time value) throws OdaException { throw noParameters(); }
    public void setTimestamp(String name, Timestamp value) throws OdaException { throw noParameters(); }
    public void setTimestamp(int index, Timestamp value) throws OdaException { throw noParameters(); }
    public void setBoolean(String name, boolean value) throws OdaException { throw noParameters(); }
    public void setBoolean(int index, boolean value) throws OdaException { throw noParameters(); }
    public void setObject(String name, Object value) throws OdaException { throw noParameters(); }
    public void setObject(int index, Object value) throws OdaException { throw noParameters(); }
    public void setNull(String name) throws OdaException { throw noParameters(); }
    public void setNull(int index) throws OdaException { throw noParameters(); }

    public int findInParameter(String name) throws OdaException {
        throw noParameters();
    }

    /**
     * Null tells the caller that no parameter metadata exists.
     */
    public IParameterMetaData getParameterMetaData() throws OdaException {
        return null;
    }

    public void setSortSpec(SortSpec sortBy) throws OdaException {
        throw new UnsupportedOperationException();
    }

    public SortSpec getSortSpec() throws OdaException {
        return null;
    }

    public void setSpecification(QuerySpecification querySpec) throws OdaException {
        throw new UnsupportedOperationException();
    }

    public QuerySpecification getSpecification() {
        return null;
    }

    public String getEffectiveQueryText() {
        return null;
    }

    public void cancel() throws OdaException {
        throw new UnsupportedOperationException();
    }
}
