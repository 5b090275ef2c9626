/*
 * Serializable identity of a session, exposing only its string ID.
 */
package com.melrotra.dp.xsb.commons;

import java.io.Serializable;

public interface SessionIdentifier extends Serializable {
    String getID();
}
