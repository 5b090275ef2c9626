/*
 * Subclass of XSBException named for a user not being logged in, with a no-argument and a message
 * constructor.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.commons.XSBException;

public class XSBUserNotLoggedInException extends XSBException {
	
	private static final long serialVersionUID = 1L;

	public XSBUserNotLoggedInException(){
                super();
        }
        
	public XSBUserNotLoggedInException(String message){
		super(message);
	}
}
