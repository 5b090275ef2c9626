/*
 * Supplies the fresh ID strings that the session manager uses as session keys.
 */
package com.melrotra.dp.xsb.sessionmanager.impl.token;

public interface TokenGenerator {

    public String generate();
}
