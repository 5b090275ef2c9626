/*
 * Plain mutable holder that implements LDAPUser: each setter stores its argument in a field, and
 * the matching getter returns that field unchanged. Nothing is validated or defaulted, so any
 * attribute that was never set reads as null.
 */
package com.melrotra.dp.xsb.api.ldap.domain;

import java.util.List;

/**
 * The fields are unsynchronized, so threads that share one instance need outside locking around
 * writes.
 */
public class LDAPUserImpl implements LDAPUser {
    private String name;
    private String cn;
    private String sn;
    private String uid;
    private String sid;
    private String distinguishedName;
    /**
     * setGroups stores the caller's list by reference rather than copying it, so later changes to
     * that list show through getGroups.
     */
    private List<String> groups;

    @Override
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
}
