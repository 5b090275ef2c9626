/*
 * Declares the read and write contract for an LDAP user record: naming attributes, a distinguished
 * name, an SID, and the names of the groups it belongs to.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

import java.util.List;

public interface LDAPUser {
    String getName();

    String getCn();

    String getSn();

    String getUid();

    String getDistinguishedName();

    String getSid();

    /**
     * Group entries are plain strings, and this interface fixes no format for them.
     */
    List<String> getGroups();

    void setSid( String sid );

    void setName( String name );

    void setCn( String cn );

    void setSn( String sn );

    void setUid( String uid );

    void setDistinguishedName( String distinghishedName );

    void setGroups( List<String> groups );
}
