package com.melrotra.dp.xsb.api.endeavour.report.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

/**
 * Download file does not exist in the given location exception
 *
 */
public class XSBDownloadFileNotExistException extends XSBException {
	private static final long serialVersionUID = 6122457251524946676L;

	/**
	 * The file name is the only param for the user message.
	 */
	public XSBDownloadFileNotExistException(final String fileName) {
		setParams( new Object[] { fileName } );
	}

}
