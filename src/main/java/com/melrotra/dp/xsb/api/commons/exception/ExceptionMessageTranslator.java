package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.commons.translation.locale.Locales;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Provides utility methods for creating exceptions with internationalized
 * exception messages, translated using a {@link Translator}.
 * </p>
 *
 */
public class ExceptionMessageTranslator {

  private static final Logger logger = LoggerFactory.getLogger(ExceptionMessageTranslator.class);

  private static final String DEFAULT_EXCEPTION_MESSAGE_TRANSLATION_KEY = "EXCEPTION_MESSAGE_COMMON_DEFAULT";

  private final Translator translator;

  /**
   * Create a new {@link ExceptionMessageTranslator} for a specific
   * {@link Translator}.
   */
  public static ExceptionMessageTranslator from(Translator translator) {
    return new ExceptionMessageTranslator(translator);
  }

  private ExceptionMessageTranslator(Translator translator) {
    // A null translator fails here, when the instance is created, rather than at the first lookup.
    this.translator = Objects.requireNonNull(translator);
  }

  /**
   * <p>
   * For a given {@link Exception}, build an {@link XSBException} based on that
   * exception for use in user-facing (usermode) code and with a localized
   * exception message.
   * </p>
   * <p>
   * If the passed-in exception is already translated, the input will simply
   * be returned unchanged.
   * </p>
   *
   * @param e
   *            the {@link Exception} to convert
   * @param userLocale
   *            the user's locale for whom we are localizing
   * @param params
   *            exception message params
   * @return an {@link XSBException}
   */
  public XSBException createUsermodeException(Exception e, Locale userLocale, Object... params) {
    // An already translated XSBException is returned as is, without logging, and the params are
    // ignored.
    if (e instanceof XSBException && ((XSBException) e).isExcTranslationDone()) {
      return (XSBException) e;
    } else {
      // The original exception is logged with its stack trace before any translation.
      logger.error("", e);
      String message = findExceptionMessage(e, userLocale, params);
      XSBException newExc = createNewException(e, message);
      logger.error("{}: {}", newExc.getClass().getName(), newExc.getMessage());
      return newExc;
    }
  }

  public String findExceptionMessage(Exception e, Locale locale, Object... params) {
    // Locales.format turns the Locale into the string form the Translator lookups take.
    return findExceptionMessage(e, Locales.format(locale), params);
  }

  public String findExceptionMessage(Exception e, Object... params) {
    return findExceptionMessage(e, Locale.getDefault(), params);
  }

  /**
   * Find an exception message for an exception using
   * {@link XSBException#getMessageTranslationKey()} (or the class name in the
   * case of a non-XSB exception) and the given params, falling back to the
   * default exception message when no translation is found.
   *
   * @return the localized message when a {@link Translator} is set, otherwise
   *         the message translation key
   */
  public String findExceptionMessage(Exception e, String locale, Object... params) {
    String messageKey = getMessageTranslationKey(e);
    if (translator != null) {
      // If the key has no translation, the common default message is used, without the params.
      return translator.translateByKeyAndLocaleIfFound(messageKey, locale, params).orElseGet(() -> translator.translateByKeyAndLocale(DEFAULT_EXCEPTION_MESSAGE_TRANSLATION_KEY, locale));
    } else {
      return messageKey;
    }
  }

  private String getMessageTranslationKey(Exception e) {
    // XSB exceptions use their own key, while any other exception uses its fully qualified class
    // name, for example "java.lang.IllegalStateException".
    if (e instanceof XSBException) {
      return ((XSBException) e).getMessageTranslationKey();
    }
    return e.getClass()
        .getName();
  }

  /**
   * Keeps the concrete XSB subtype when reflection succeeds and marks it translated, so a later
   * createUsermodeException call returns it unchanged.
   */
  protected static XSBException createNewException(Exception exc, String message) {
    XSBException newExc = null;
    // if it's still an XSB exception even if not translated for usermode; the String constructors of
    // InvalidSessionException and InvalidTokenException take an id, not a message, so these get the plain one below
    if (exc instanceof XSBException && !(exc instanceof InvalidSessionException || exc instanceof InvalidTokenException)) {
      try {
        // create new exception
        newExc = createExceptionWithType((XSBException) exc, message);
        newExc.setLocalizedMessage(message);
        // set status to translation done for this exception
        newExc.setExcTranslationDone(true);
      } catch (Exception e) {
        // A reflection failure is only logged. Flow continues to the generic fallback below.
        logger.error("", e);
      }
    }
    // The fallback is a plain XSBException that is not marked as translated, so passing it back in
    // translates it again.
    if (newExc == null) {
      newExc = new XSBException(message);
      newExc.setLocalizedMessage(message);
    }
    return newExc;
  }

  // creates an exception of the same type through its String constructor
  protected static XSBException createExceptionWithType(XSBException e, String message) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
    // Needs a declared (String) constructor. Subtypes without one throw NoSuchMethodException,
    // which createNewException catches.
    return e.getClass()
        .getDeclaredConstructor(String.class)
        .newInstance(message);
  }
}
