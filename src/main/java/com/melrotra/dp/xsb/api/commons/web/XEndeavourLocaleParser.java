package com.melrotra.dp.xsb.api.commons.web;

import java.util.Locale;

/**
 * Instantiate Java Locale from XEndeavourLocale String (language_COUNTRY), defaulting to Locale.US
 *
 */
public class XEndeavourLocaleParser {
    public Locale parse(String xEndeavourLocale) {
        if (xEndeavourLocale == null){
            return Locale.US;
        }
        // "en_US" gives Locale("en","US"). "en", "", "en_US_x" or null fall back to Locale.US.
        // "_US" gives an empty language with country US.
        String[] split = xEndeavourLocale.trim().split("_");
        if(split.length==2){
            return new Locale(split[0], split[1]);
        }
        return Locale.US;
    }
}
