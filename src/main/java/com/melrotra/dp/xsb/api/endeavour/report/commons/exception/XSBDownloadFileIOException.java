/*
 * Exception that names a file as its single message parameter and can optionally wrap the
 * underlying exception.
 */
package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Exception when download report file, some io issue happens.
 *
 */
public class XSBDownloadFileIOException extends XSBException {
	private static final long serialVersionUID = 6122457251524946676L;

	/**
	 * Uses the cause's localized message as this message. A null e throws NullPointerException
	 * before the super call completes.
	 */
	public XSBDownloadFileIOException(final String fileName, final Exception e) {
		super( e.getLocalizedMessage(), e );
		setParams( new Object[] { fileName } );
	}

	public XSBDownloadFileIOException(final String fileName) {
		setParams( new Object[] { fileName } );
	}
}
