/*
 * Filled by setters and read through getters. The admin flag can be set but has no reader here.
 */
package com.melrotra.dp.xsb.commons;

import java.util.List;

/**
 * The user a request or job runs as: name, id, group names and kind.
 */
public class UserContext {
    private String name;
    private Long userId;
    /**
     * Null until set. The list reference is kept, not copied.
     */
    private List<String> groups;
    /**
     * Both flags default to false, so an unset context reads as neither an LDAP user nor an admin.
     */
    private boolean ldapUser;
    private boolean isSysAdmin;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }

    public boolean getLdapUser() {
        return ldapUser;
    }

    public void setLdapUser(boolean ldapUser) {
        this.ldapUser = ldapUser;
    }

    public void setIsSysAdmin(boolean isSysAdmin) {
        this.isSysAdmin = isSysAdmin;
    }
}
