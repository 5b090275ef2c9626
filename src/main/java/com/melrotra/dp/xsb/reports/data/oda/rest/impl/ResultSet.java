/*
 * Serves the rows of one REST reader to ODA callers. next asks the reader for its next row of
 * strings and makes it the current row. Every typed getter goes through getString, which reads a
 * 1-based index from that row, and then converts the text. Name-based getters find the index
 * through the metadata. wasNull reports the result of the most recent getString.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IBlob;
import org.eclipse.datatools.connectivity.oda.IClob;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * The rows of a REST query, read one at a time from a RestAPIResult. Values are text; an empty
 * value counts as null.
 */
public class ResultSet implements IResultSet {

    private final RestAPIResult result;
    private final IResultSetMetaData metaData;
    private int maxRows;
    /**
     * Number of rows returned so far: 0 before the first next, and also the value of getRow.
     */
    private int row;
    /**
     * The current row's values. It is null before the first next, after the end of data and after
     * close, and getters throw in each of these states.
     */
    private List<String> current;
    /**
     * Set by each getString, and so by every typed getter that calls it.
     */
    private boolean wasNull;

    public ResultSet(RestAPIResult result, IResultSetMetaData metaData) {
        this.result = result;
        this.metaData = metaData;
    }

    public IResultSetMetaData getMetaData() throws OdaException {
        return metaData;
    }

    public void close() throws OdaException {
        // Only the current row is dropped; the reader itself is left as it is.
        current = null;
    }

    public void setMaxRows(int max) throws OdaException {
        maxRows = max;
    }

    public boolean next() throws OdaException {
        // With maxRows 2, the third call finds row == 2 and returns false without asking the
        // reader.
        if (maxRows > 0 && row >= maxRows) {
            return false;
        }
        current = result.getNextRow();
        // The reader returns null at the end of data; current then stays null, so getters fail
        // after the last row.
        if (current == null) {
            return false;
        }
        row++;
        return true;
    }

    public int getRow() throws OdaException {
        return row;
    }

    public String getString(int index) throws OdaException {
        if (current == null) {
            throw new OdaException("No current row");
        }
        // The bound is the length of this row, not the metadata's column count.
        if (index < 1 || index > current.size()) {
            throw new OdaException("Invalid column index: " + index);
        }
        String value = current.get(index - 1);
        // Empty text counts as null, so a missing value written as "" reads back as null.
        wasNull = value == null || value.isEmpty();
        return wasNull ? null : value;
    }

    public String getString(String columnName) throws OdaException {
        return getString(findColumn(columnName));
    }

    public int getInt(int index) throws OdaException {
        String value = getString(index);
        // Parsing goes through BigDecimal, so "3.7" gives 3 and "1e3" gives 1000. A null value
        // gives 0, and text that is not a number throws NumberFormatException.
        return value == null ? 0 : new BigDecimal(value).intValue();
    }

    public int getInt(String columnName) throws OdaException {
        return getInt(findColumn(columnName));
    }

    public double getDouble(int index) throws OdaException {
        String value = getString(index);
        // A null value gives 0.0, and wasNull is true in that case.
        return value == null ? 0 : Double.parseDouble(value);
    }

    public double getDouble(String columnName) throws OdaException {
        return getDouble(findColumn(columnName));
    }

    public BigDecimal getBigDecimal(int index) throws OdaException {
        String value = getString(index);
        return value == null ? null : new BigDecimal(value);
    }

    public BigDecimal getBigDecimal(String columnName) throws OdaException {
        return getBigDecimal(findColumn(columnName));
    }

    public Date getDate(int index) throws OdaException {
        Timestamp timestamp = getTimestamp(index);
        // Keeps the full millisecond value rather than cutting it to midnight, so "0" gives the
        // epoch instant.
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    public Date getDate(String columnName) throws OdaException {
        return getDate(findColumn(columnName));
    }

    public Time getTime(int index) throws OdaException {
        Timestamp timestamp = getTimestamp(index);
        return timestamp == null ? null : new Time(timestamp.getTime());
    }

    public Time getTime(String columnName) throws OdaException {
        return getTime(findColumn(columnName));
    }

    /** A timestamp is given in milliseconds since the epoch, as the REST API writes it. */
    public Timestamp getTimestamp(int index) throws OdaException {
        String value = getString(index);
        // longValue drops any fraction, so "1500.9" becomes 1500 ms after the epoch.
        return value == null ? null : new Timestamp(new BigDecimal(value).longValue());
    }

    public Timestamp getTimestamp(String columnName) throws OdaException {
        return getTimestamp(findColumn(columnName));
    }

    public IBlob getBlob(int index) throws OdaException {
        throw new UnsupportedOperationException();
    }

    public IBlob getBlob(String columnName) throws OdaException {
        throw new UnsupportedOperationException();
    }

    public IClob getClob(int index) throws OdaException {
        throw new UnsupportedOperationException();
    }

    public IClob getClob(String columnName) throws OdaException {
        throw new UnsupportedOperationException();
    }

    public boolean getBoolean(int index) throws OdaException {
        // Only "true", in any case, gives true; null and any other text give false.
        return Boolean.parseBoolean(getString(index));
    }

    public boolean getBoolean(String columnName) throws OdaException {
        return getBoolean(findColumn(columnName));
    }

    public Object getObject(int index) throws OdaException {
        // The result is always a String or null, matching the VARCHAR type reported for every
        // column.
        return getString(index);
    }

    public Object getObject(String columnName) throws OdaException {
        return getObject(findColumn(columnName));
    }

    public boolean wasNull() throws OdaException {
        return wasNull;
    }

    public int findColumn(String columnName) throws OdaException {
        // Linear and case-insensitive; when names differ only in case, the lowest index wins. The
        // index is valid for the row only because the reader and the metadata share one list of
        // names.
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            if (metaData.getColumnName(i).equalsIgnoreCase(columnName)) {
                return i;
            }
        }
        throw new OdaException("Unknown column: " + columnName);
    }
}
