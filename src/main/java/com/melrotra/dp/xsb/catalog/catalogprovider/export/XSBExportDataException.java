/*
 * Signals a failure while exporting data, passing an optional message and cause on to
 * XSBException.
 */
package com.melrotra.dp.xsb.catalog.catalogprovider.export;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBExportDataException extends XSBException {

    private static final long serialVersionUID = -5763278830279658595L;

    public XSBExportDataException() {
        super();
    }

    public XSBExportDataException(String message) {
        super(message);
    }

    public XSBExportDataException(String message, Throwable e) {
        super(message, e);
    }

}
