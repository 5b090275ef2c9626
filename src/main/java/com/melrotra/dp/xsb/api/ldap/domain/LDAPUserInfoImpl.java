/*
 * Mutable holder for the same user attributes as LDAPUserImpl plus an object type string, exposed
 * through the LDAPObjectInfo interface from the product-config service. Every setter assigns its
 * argument directly and every getter returns the stored field, with no validation or copying.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

import com.melrotra.dp.xsb.service.productconfig.LDAPObjectInfo;

import java.util.List;

public class LDAPUserInfoImpl implements LDAPObjectInfo {
    private String name;
    private String cn;
    private String sn;
    private String uid;
    private String distinguishedName;
    private String sid;
    /**
     * The list given to setGroups is kept by reference, so changes the caller makes afterwards are
     * visible here.
     */
    private List<String> groups;
    /**
     * Backs getObjectType and setObjectType and stays null until setObjectType is called.
     */
    private String type;

    public String getName() {
        return name;
    }

    @Override
    public String getCn() {
        return cn;
    }

    @Override
    public String getSn() {
        return sn;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getDistinguishedName() {
        return distinguishedName;
    }

    @Override
    public void setName( String name ) {
        this.name = name;
    }

    @Override
    public void setCn( String cn ) {
        this.cn = cn;
    }

    @Override
    public void setSn( String sn ) {
        this.sn = sn;
    }

    @Override
    public void setUid( String uid ) {
        this.uid = uid;
    }

    @Override
    public void setDistinguishedName( String distinghishedName ) {
        this.distinguishedName = distinghishedName;
    }

    @Override
    public String getSid() {
        return sid;
    }

    @Override
    public List<String> getGroups() {
        return groups;
    }

    @Override
    public void setSid( String sid ) {
        this.sid = sid;
    }

    @Override
    public void setGroups( List<String> groups ) {
        this.groups = groups;
    }

    /**
     * Returns the type field; the accessor name and the field name differ, but they refer to the
     * same value.
     */
    @Override
    public String getObjectType() {
        return type;
    }

    public void setObjectType( String type ) {
        this.type = type;
    }
}
