/*
 * Describes the columns of a REST result set by name alone. Every column reports type VARCHAR with
 * unknown length, precision, scale and nullability, because the rows hold only text.
 */
package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import java.sql.Types;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * The columns of a REST query: every value comes back as text, so each column is a string.
 * Column indexes start at 1.
 */
public class ResultSetMetaData implements IResultSetMetaData {

    private final List<String> columnNames;

    public ResultSetMetaData(List<String> columnNames) {
        // The list is stored as given, not copied; Query passes its cached names.
        this.columnNames = columnNames;
    }

    public int getColumnCount() throws OdaException {
        return columnNames.size();
    }

    public String getColumnName(int index) throws OdaException {
        // Valid indexes run from 1 to the size; for two columns, 0 and 3 both throw.
        if (index < 1 || index > columnNames.size()) {
            throw new OdaException("Invalid column index: " + index);
        }
        return columnNames.get(index - 1);
    }

    public String getColumnLabel(int index) throws OdaException {
        return getColumnName(index);
    }

    public int getColumnType(int index) throws OdaException {
        // No index check is made here, so any index, even 0, reports VARCHAR.
        return Types.VARCHAR;
    }

    public String getColumnTypeName(int index) throws OdaException {
        return "String";
    }

    public int getColumnDisplayLength(int index) throws OdaException {
        // -1 tells callers the value is unknown; precision and scale use it too.
        return -1;
    }

    public int getPrecision(int index) throws OdaException {
        return -1;
    }

    public int getScale(int index) throws OdaException {
        return -1;
    }

    public int isNullable(int index) throws OdaException {
        return columnNullableUnknown;
    }
}
