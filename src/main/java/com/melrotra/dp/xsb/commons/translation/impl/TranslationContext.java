package com.melrotra.dp.xsb.commons.translation.impl;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides context for the Translator implementations in XSB to avoid
 * performance degradation during translations with very large translation keys files.
 *
 */
public class TranslationContext {
	/**
	 * Entries are stored upper-cased, so "en_us" and "EN_US" count as the same locale.
	 */
	private final Set<String> localesWithMissingKeys = new HashSet<>();

	/**
	 * Adds the given locale with missing key to the context
	 *
	 * @param locale
	 *            the locale with missing key
	 */
	public synchronized void addLocaleWithMissingKey(String locale) {
		localesWithMissingKeys.add(locale.toUpperCase());
	}

	/**
	 * Checks the context for a missing key found in the given locale
	 *
	 * @param locale
	 *            the name of the locale to check
	 * @return <code>true</code> if the context has at least one missing key
	 *         found in the given locale; <code>false</code> otherwise
	 */
	public synchronized boolean missingKeyAlreadyFoundForLocale(String locale) {
		// A null or blank locale is never reported as already seen.
		if (locale == null || locale.trim().length() == 0) {
			return false;
		} else {
			return localesWithMissingKeys.contains(locale.toUpperCase());
		}
	}
}
