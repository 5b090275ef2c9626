/*
 * Tells the parsers whether a string holds any real text.
 */
package com.melrotra.dp.xsb.commons.parser.util;

/**
 * Helpers for the parsers.
 */
public class Utility {

    public static boolean isValidString(String value) {
        // Null or whitespace-only input such as "  " gives false.
        return value != null && value.trim().length() > 0;
    }
}
