package com.melrotra.dp.xsb.commons.translation;

import java.util.Optional;

/**
 * Provides key-based and {@link Translatable}-based translation capabilities for strings that are parameterized by a specific locale
 * (e.g. "EN_US"). An implementation of this class should be thread-safe since there is no guarantee that operations will be performed
 * from
 * any specific thread.
 * <p>
 * Examples:
 * <p>
 * (1) Use the default locale to translate a key (un-parameterized):
 * <code>translator.translate( Translatable.fromKey("SOME.KEY") );</code>
 * <p>
 * (2) Use the default locale to translate a key with parameters:
 * <code>translator.translate( Translatable.fromKey("SOME.KEY"), "param1", "param2" );</code>
 * <p>
 * (3) Use a specified locale to translate a key with parameters:
 * <code>translator.translateByLocale( Translatable.fromKey("SOME.KEY"), "EN_US", "param1", "param2" );</code>
 */
public interface Translator {

  /**
   * Translates the key using the default locale.
   *
   * @param key the resource key
   * @return the translated value
   */
  String translateByKey(String key);

  /**
   * Translates the key using the default locale and the given parameters.
   *
   * @param key the resource key
   * @param parameters the parameters to format the key with
   * @return the translated value
   */
  String translateByKey(String key, Object ... parameters);

  /**
   * Translates the key using the default locale.
   *
   * @param key the resource key
   * @return the translated value (if present)
   */
  Optional<String> translateByKeyIfFound(String key);

  /**
   * Translates the key using the default locale and the given parameters.
   *
   * @param key the resource key
   * @param parameters the parameters to format the key with
   * @return the translated value (if present)
   */
  Optional<String> translateByKeyIfFound(String key, Object ... parameters);

  /**
   * Translates the key using the given locale.
   *
   * @param key the resource key
   * @param locale the locale to use when translating the key
   * @return the translated value
   */
  String translateByKeyAndLocale(String key, String locale);

  /**
   * Translates the key using the given locale and parameters.
   *
   * @param key the resource key
   * @param locale the locale to use when translating the key
   * @param parameters the parameters to format the key with
   * @return the translated value
   */
  String translateByKeyAndLocale(String key, String locale, Object ... parameters);

  /**
   * Translates the key using the given locale.
   *
   * @param key the resource key
   * @param locale the locale to use when translating the key
   * @return the translated value (if present)
   */
  Optional<String> translateByKeyAndLocaleIfFound(String key, String locale);

  /**
   * Translates the key using the given locale and parameters.
   *
   * @param key the resource key
   * @param locale the locale to use when translating the key
   * @param parameters the parameters to format the key with
   * @return the translated value (if present)
   */
  Optional<String> translateByKeyAndLocaleIfFound(String key, String locale, Object ... parameters);

  /**
   * Translates the key in the {@link Translatable} using the default locale.
   *
   * @param translatable provides a key to be translated
   * @return the translated value
   */
  String translate(Translatable translatable);

  /**
   * Translates the key in the {@link Translatable} using the default locale and the given parameters.
   *
   * @param translatable provides a key to be translated
   * @param parameters the parameters to format the key with
   * @return the translated value
   */
  String translate(Translatable translatable, Object ... parameters);

  /**
   * Translates the key in the {@link Translatable} using the default locale.
   *
   * @param translatable provides a key to be translated
   * @return the translated value (if present)
   */
  Optional<String> translateIfFound(Translatable translatable);

  /**
   * Translates the key in the {@link Translatable} using the default locale and the given parameters.
   *
   * @param translatable provides a key to be translated
   * @param parameters the parameters to format the key with
   * @return the translated value (if present)
   */
  Optional<String> translateIfFound(Translatable translatable, Object ... parameters);

  /**
   * Translates the key in the given {@link Translatable} using the given locale.
   *
   * @param translatable provides a key to be translated
   * @param locale the locale to use when translating the key
   * @return the translated value
   */
  String translateByLocale(Translatable translatable, String locale);

  /**
   * Translates the key using the given locale and the given parameters.
   *
   * @param translatable provides a key to be translated
   * @param locale the locale string to use when translating the key (example: "EN_US")
   * @param parameters the parameters to format the key with
   * @return the translated value
   */
  String translateByLocale(Translatable translatable, String locale, Object ... parameters);

  /**
   * Translates the key using the given locale.
   *
   * @param translatable provides a key to be translated
   * @param locale the locale string to use when translating the key (example: "EN_US")
   * @return the translated value (if present)
   */
  Optional<String> translateByLocaleIfFound(Translatable translatable, String locale);

  /**
   * Translates the key using the given locale and parameters.
   *
   * @param translatable provides a key to be translated
   * @param locale the locale string to use when translating the key (example: "EN_US")
   *
   * @param parameters the parameters to format the key with
   * @return the translated value (if present)
   */
  Optional<String> translateByLocaleIfFound(Translatable translatable, String locale, Object ... parameters);

  /**
   * Global defaults for {@link Translator}.
   */
  public static class Defaults {

    /**
     * The default locale for {@link Translator}.
     */
    public static final String LOCALE = "EN_US";

    /**
     * The private constructor keeps this constants-only holder from being instantiated. LOCALE
     * uses the upper-case, underscore-joined form that Locales.format produces, and Locales.format
     * returns this value when given a null locale. Code that compares locale strings against it
     * should pass them through Locales.format first, so that "en_US" and "EN_US" match.
     */
    private Defaults() { }

  }

}
