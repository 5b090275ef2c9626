package com.melrotra.dp.xsb.commons.translation.impl.source.impl;

import com.melrotra.dp.xsb.commons.translation.impl.source.TranslationSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Simple cache mechanism to speed up translation look ups.
 *
 */
public class CachedTranslationSource extends TranslationSourceDecorator {

	/**
	 * Map containing all previously found locale/key'd translations
	 */
	private final Map<TranslationKey, Optional<String>> cache = new HashMap<>();

	/**
	 * Full ctor
	 *
	 * @param source
	 *            any TranslationSource
	 */
	public CachedTranslationSource(TranslationSource source) {
		super(source);
	}

	/**
	 * Using cached values if present, will look for a translation in the given
	 * TranslationSource
	 */
	@Override
	public synchronized Optional<String> findTranslation(String locale, String key) {
		// Misses are cached as empty Optionals too, so an absent key is queried only once. Entries
		// are never evicted. A translation added to the wrapped source later is not seen for a
		// pair already looked up, and the map grows by one entry per distinct locale/key pair.
		final TranslationKey cacheKey = new TranslationKey(locale, key);
		if (cache.containsKey(cacheKey)) {
			return cache.get(cacheKey);
		} else {
			// The method is synchronized, so lookups in the wrapped source run one at a time.
			Optional<String> translation = findSourceTranslation(locale, key);
			cache.put(cacheKey, translation);
			return translation;
		}
	}

	/**
	 * Provides a key object for the cache map that uses both the locale and the
	 * translation key for uniqueness
	 */
	private static final class TranslationKey {
		private final String locale;
		private final String key;

		public TranslationKey(String locale, String key) {
			this.locale = locale;
			this.key = key;
		}

		@Override
		public int hashCode() {
			// Both fields take part, and either may be null.
			return Objects.hash(locale, key);
		}

		@Override
		public boolean equals(Object obj) {
			// The class can be private since we will never run into this
			// situation.
			// If this requirement ever changes, add an instanceof check here.
			TranslationKey other = (TranslationKey) obj;
			return Objects.equals(other.locale, this.locale) && Objects.equals(other.key, this.key);
		}
	}
}
