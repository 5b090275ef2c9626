package com.melrotra.dp.xsb.commons.parser.property;

/**
 * This class is for holding commons functions needed in property set functions.
 */
public class Commons {
    private Commons() {

    }

    public static String removeLeadingZero(String input) {
        // Strips leading zeros but keeps the last character, so "007" gives "7" and "000" gives
        // "0".
        return input.replaceFirst("^0+(?!$)", "");
    }

}
