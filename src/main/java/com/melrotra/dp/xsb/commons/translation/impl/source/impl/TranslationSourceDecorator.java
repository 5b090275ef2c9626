package com.melrotra.dp.xsb.commons.translation.impl.source.impl;

import com.melrotra.dp.xsb.commons.translation.impl.source.TranslationSource;

import java.util.Objects;
import java.util.Optional;

/**
 * Decorator that allows for any TranslationSource decorated by this class to access the TranslationSource that it wraps.
 *
 */
public abstract class TranslationSourceDecorator implements TranslationSource {
	protected final TranslationSource source;

	protected TranslationSourceDecorator(TranslationSource source) {
		// The wrapped source is required at construction.
		this.source = Objects.requireNonNull(source);
	}

	/**
	 * Make a call to the decorated source's findTranslation() method.
	 *
	 * @param locale
	 *            the locale to use for the look up
	 * @param key
	 *            the key to use for the look up
	 * @return the found translation if any
	 */
	public Optional<String> findSourceTranslation(String locale, String key) {
		// Goes through getSource, so a subclass overriding it changes which source is queried.
		return getSource().findTranslation(locale, key);
	}

	protected TranslationSource getSource() {
		return source;
	}

	@Override
	public String toString() {
		// Includes the wrapped source's own toString, so nested decorators print as a chain. This
		// is the text TranslationSourceTranslator logs when it is created.
		return getClass().getSimpleName() + " [decorating: " + source + "]";
	}
}
