package com.melrotra.dp.xsb.commons.translation.impl.source;

import java.util.Optional;

/**
 * Interface used by translator implementations to find translations in the appropriate service.
 *
 */
public interface TranslationSource {
	/**
	 * Given a locale and a key, find a translation for that key in the locale. If not found, return an empty Optional instance.
	 *
	 * @param locale
	 *            the locale in which to find the translation for the key
	 * @param key
	 *            the key for the translation to find
	 * @return an Optional containing the found translation for the key in the given locale, if found; an empty Optional instance otherwise
	 */
	public Optional<String> findTranslation(String locale, String key);
}
