package com.melrotra.dp.xsb.commons.type;

/**
 * A reference to a key resource by its href, with the user name the key logs in as.
 */
public class KeyWithHref extends ObjWithHref {
    private String username;

    public KeyWithHref() {
    }

    public KeyWithHref(String username, String href) {
        super(href);
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
