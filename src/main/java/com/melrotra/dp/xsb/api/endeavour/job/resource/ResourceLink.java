/*
 * Enumerates the link relations a job resource can expose, pairing each relation name with a
 * translation key; linkName and rel return the same string, so callers can use either.
 */
package com.melrotra.dp.xsb.api.endeavour.job.resource;

import com.melrotra.dp.xsb.commons.translation.Translatable;

public enum ResourceLink implements Translatable {

    SELF("self","API_RESOURCES_ACTION_SELF");

    private final String linkName;
    private final String key;

    private ResourceLink(String linkName, String key) {
        this.linkName = linkName;
        this.key = key;
    }


    public String linkName() {
        return linkName;
    }

    public String rel() {
        return  linkName;
    }

    @Override
    public String getTranslationKey() {
        return key;
    }
}
