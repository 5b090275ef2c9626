/*
 * Reports a failure to get storages; each constructor forwards to the matching XSBException
 * constructor.
 */
package com.melrotra.dp.xsb.api.site.exception;

import com.melrotra.dp.xsb.commons.XSBException;

public class StoragesGetException extends XSBException {

	private static final long serialVersionUID = 1L;

	public StoragesGetException(){
		super();
	}

	public StoragesGetException(String reason){
		super(reason);
	}

	public StoragesGetException(Throwable cause){
		// The message is copied from the cause, so callers see it without unwrapping.
		super(cause.getMessage(), cause);
	}

	public StoragesGetException(String msg, Throwable cause){
		super(msg, cause);
	}

}
