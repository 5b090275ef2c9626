package com.melrotra.dp.xsb.api.endeavour.preference.rbac;

/**
 * Possible permissions over a screen.
 */
public enum Permission {
    /**
     * Permission to see a certain screen.
     */
    VIEW("screen.view");

    /**
     * String representation of the permission.
     */
    private final String id;

    /**
     * The id is the string handed to the authorization library, such as "screen.view".
     */
    Permission(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
