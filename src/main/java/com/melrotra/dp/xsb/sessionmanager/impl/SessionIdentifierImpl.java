/*
 * Holds a session ID string fixed at construction and returns it unchanged from getID.
 */
package com.melrotra.dp.xsb.sessionmanager.impl;

import com.melrotra.dp.xsb.commons.SessionIdentifier;

class SessionIdentifierImpl implements SessionIdentifier{

	private static final long serialVersionUID = 3988944719029940248L;
	private String contextID = null;

	SessionIdentifierImpl(String id) {
		this.contextID = id;
	}

	public String getID() {
		return contextID;
	}

}
