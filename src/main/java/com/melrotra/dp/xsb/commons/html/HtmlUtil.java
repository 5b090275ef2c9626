/*
 * Removes all markup from text by cleaning it against an empty jsoup safelist, and returns null
 * unchanged.
 */
package com.melrotra.dp.xsb.commons.html;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

public class HtmlUtil {

    /**
     * Strips all HTML from input.
     * 
     */
    public static String clean(String input) {
        if (input == null) {
            return null;
        }
        return Jsoup.clean(input, Safelist.none());
    }
}
