package com.melrotra.dp.xsb.api.commons.web;

/**
 * Helper for building translation keys used in API documentation.
 *
 */
public class ApiDocumentation {

    public final static String KEY_START = "<$key:";
    public final static String KEY_END = "$>";

    private ApiDocumentation() {}

    public static String translationKey(String key) {
        // Key "title" becomes "<$key:title$>".
        return KEY_START + key + KEY_END;
    }
}
