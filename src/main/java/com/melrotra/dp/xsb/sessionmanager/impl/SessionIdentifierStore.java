/*
 * Extends a session identifier with a key-value property store, read by key and listing its keys.
 */
package com.melrotra.dp.xsb.sessionmanager.impl;

import com.melrotra.dp.xsb.commons.SessionIdentifier;

public interface SessionIdentifierStore extends SessionIdentifier {
	
	void setProperty (String key, Object value );
	
	Object getProperty(String key);
	
	String [] getKeys( );

}
