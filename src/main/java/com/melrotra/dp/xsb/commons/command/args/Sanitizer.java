package com.melrotra.dp.xsb.commons.command.args;

import org.apache.commons.lang.StringUtils;

/**
 * Replaces an argument's value with a fully sanitized version.
 *
 */
public class Sanitizer {

    /**
     * Sanitizes a string.
     *
     * @param value
     *            Unsanitized string
     * @return Sanitized string consisting of one star per character
     */
    public String sanitize(String value) {
        // Null and empty values are returned unchanged.
        if ((value == null) || value.isEmpty()) {
            return value;
        }

        final int length = value.length();
        // One star per character, e.g. "secret" becomes "******".
        return StringUtils.repeat("*", length);
    }

}
