/*
 * Resolves the localized title shown with an error. An XSBException's own title key is tried
 * first; when the translator finds nothing, or the exception is not an XSBException, the common
 * default title key is translated instead. Each lookup comes in a key-only form and in a form
 * taking an explicit locale string.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.translation.Translator;

public class ExceptionTranslatorUtil {

  /**
   * Private so the class is used only through its static methods.
   */
  private ExceptionTranslatorUtil() {

  }

  public static String extractTitle(Translator translator, Exception exception) {
    if (exception instanceof XSBException) {
      XSBException xsbException = (XSBException) exception;
      return translator.translateByKeyIfFound(xsbException.getTitleTranslationKey()).orElseGet(() -> defaultTitle(translator));
    } else {
      return defaultTitle(translator);
    }
  }

  private static String defaultTitle(Translator translator) {
    return translator.translateByKey("EXCEPTION_TITLE_COMMON_DEFAULT");
  }

  public static String extractTitleWithLocale(Translator translator, Exception exception, String locale) {
    if (exception instanceof XSBException) {
      XSBException xsbException = (XSBException) exception;
      return translator.translateByKeyAndLocaleIfFound(xsbException.getTitleTranslationKey(), locale).orElseGet(() -> defaultTitle(translator, locale));
    } else {
      return defaultTitle(translator, locale);
    }
  }

  private static String defaultTitle(Translator translator, String locale) {
    return translator.translateByKeyAndLocale("EXCEPTION_TITLE_COMMON_DEFAULT", locale);
  }
}
