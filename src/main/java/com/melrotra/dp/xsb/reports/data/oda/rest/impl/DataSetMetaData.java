package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.impl.SimpleDataSetMetaData;

/**
 * Capabilities of a REST data set: one result set a query, named parameters are not supported.
 */
public class DataSetMetaData extends SimpleDataSetMetaData {

    public DataSetMetaData(IConnection connection) {
        super(connection);
    }

    @Override
    public String getDataSourceProductName() {
        return "REST API";
    }
}
