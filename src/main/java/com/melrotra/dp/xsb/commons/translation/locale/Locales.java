/*
 * Turns a Locale or locale string into the upper-case form Translator uses, falling back to
 * Translator.Defaults.LOCALE on null.
 */
package com.melrotra.dp.xsb.commons.translation.locale;

import com.melrotra.dp.xsb.commons.translation.Translator;

import java.util.Locale;

/**
 * Helper methods for {@link Locale} in {@link java.util}.
 */
public class Locales {

  private Locales() { }

  public static String format(final Locale locale) {
    if (locale == null) {
      return Translator.Defaults.LOCALE;
    }
    // Locale.toString gives forms like "en_US", which the String overload upper-cases to "EN_US".
    return format(locale.toString());
  }

  public static String format(final String locale) {
    if (locale == null) {
      return Translator.Defaults.LOCALE;
    }
    return locale.toUpperCase();
  }

}
