package com.melrotra.dp.xsb.commons.utility;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * String helpers: URL encoding, wildcard to regular expression, hex, and display names.
 */
public class StringUtils {

    /** URL-encodes the value (UTF-8), e.g. for use as a path segment or query value. */
    public static String encodeURL(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Undoes encodeURL. */
    public static String decodeURL(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    public static String wildcardToRegex(String wildcard) {
        return wildcardToRegex(wildcard, false);
    }

    /**
     * Turns a wildcard ('*' any characters, '?' one character) into a regular expression matching
     * the whole string; with exclusion set, the expression matches every string the wildcard does not.
     */
    public static String wildcardToRegex(String wildcard, boolean exclusion) {
        StringBuilder sb = new StringBuilder();
        for (char c : wildcard.toCharArray()) {
            if (c == '*' || c == '?') {
                sb.append(c == '*' ? ".*" : ".");
            } else {
                // Each symbol is escaped on its own, so the expression stays valid when lower-cased.
                if (!Character.isLetterOrDigit(c)) {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        return exclusion ? "^(?!" + sb + "$).*$" : "^" + sb + "$";
    }

    /** Two lowercase hex digits per UTF-8 byte, e.g. "AB" gives "4142". */
    public static String hexEncode(String value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** "camelCaseName" gives "Camel Case Name". */
    public static String camelToTitleCase(String camel) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < camel.length(); i++) {
            char c = camel.charAt(i);
            if (i == 0) {
                sb.append(Character.toUpperCase(c));
            } else {
                if (Character.isUpperCase(c) && !Character.isUpperCase(camel.charAt(i - 1))) {
                    sb.append(' ');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
