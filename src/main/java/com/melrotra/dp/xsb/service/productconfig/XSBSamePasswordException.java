/*
 * XSBException subtype with no extra state for a repeated password; the optional message goes to
 * the parent.
 */
package com.melrotra.dp.xsb.service.productconfig;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBSamePasswordException extends XSBException {
    
	private static final long serialVersionUID = 1L;

	public XSBSamePasswordException() {
        super();
    }
	public XSBSamePasswordException(String message) {
        super(message);
    }

}
