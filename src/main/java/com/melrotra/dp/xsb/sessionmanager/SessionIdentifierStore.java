/*
 * Per-session key/value store contract that also exposes the ID of the session it belongs to.
 */
package com.melrotra.dp.xsb.sessionmanager;

import com.melrotra.dp.xsb.commons.SessionIdentifier;

public interface SessionIdentifierStore extends SessionIdentifier {

    public void setProperty(String key, Object o);

    public Object getProperty(String key);

    public String[] getKeys();
}
