package com.melrotra.dp.xsb.reports.data.oda.rest.impl;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.impl.SimpleDriver;

/**
 * The driver of the REST data source extension (plugin.xml): it hands out REST connections.
 */
public class Driver extends SimpleDriver {

    @Override
    protected IConnection newConnection(String connectionClassName) throws OdaException {
        return new Connection();
    }
}
