package com.melrotra.dp.xsb.commons.translation;

/**
 * Represents an object that will be translated based on a resource bundle key.
 */
public interface Translatable {

  /**
   * Gets the translation key for this object (which is a key in a resource bundle).
   *
   * @return the key
   */
  String getTranslationKey();

  /**
   * Create a {@link Translatable} from the given String.
   *
   * @param key the translation key
   * @return a {@link Translatable} using the given String
   */
  static Translatable fromKey(final String key) {
    // The lambda works because Translatable has a single abstract method; the key is kept as
    // given, so a null key yields null.
    return () -> key;
  }

}
