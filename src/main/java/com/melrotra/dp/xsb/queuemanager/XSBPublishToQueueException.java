/*
 * An XSBException subtype whose only constructor gives the parent no message or cause.
 */
package com.melrotra.dp.xsb.queuemanager;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBPublishToQueueException extends XSBException {

	private static final long serialVersionUID = 1L;

	public XSBPublishToQueueException() {
		super();
	}

}
