/*
 * Checked exception for report platform startup failures, passing a key and an optional cause
 * straight to XSBException's matching constructors.
 */
package com.melrotra.dp.xsb.reports.common;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBReportPlatformStartupException extends XSBException {

	private static final long serialVersionUID = 6224486595982903679L;

	public XSBReportPlatformStartupException(String key) {
		super(key);
	}

	public XSBReportPlatformStartupException(String key, Throwable throwable) {
		super(key, throwable);
	}

}
