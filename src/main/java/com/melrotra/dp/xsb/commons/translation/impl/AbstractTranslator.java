package com.melrotra.dp.xsb.commons.translation.impl;

import com.melrotra.dp.xsb.commons.translation.Translatable;
import com.melrotra.dp.xsb.commons.translation.Translator;

import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract base class for any Translator that can provide stubs for the various API methods
 * and maintain a {@link TranslationContext} for optimizing calls to implementation methods.
 *
 * Implementations need only override the two protected abstract methods {@link #findByKeyAndLocale(String, String, Object...)}
 * and {@link #currentLocale()} which provide the actual lookup and the only metadata this class needs.
 */
public abstract class AbstractTranslator implements Translator {
	/**
	 * Shared by every call on this translator. It records which locales have already logged a
	 * missing-key warning, so the warning appears once per locale rather than once per lookup.
	 */
	private final TranslationContext context = new TranslationContext();

	@Override
	public String translateByKeyAndLocale(String key, String targetLocale) {
		return translateByKeyAndLocale(key, targetLocale, new Object[0]);
	}

	@Override
	public String translateByKeyAndLocale(String key, String targetLocale, Object... params) {
		// tryDefaultsFor always builds the supplier. Its EN_US lookup only runs when the lookup in
		// the target locale comes back empty.
		return findByKeyAndLocale(key, targetLocale, params)
				.orElseGet(tryDefaultsFor(key, targetLocale, params));
	}

	private TryDefaultLocaleSupplier tryDefaultsFor(String key, String targetLocale, Object... params) {
		return new TryDefaultLocaleSupplier(this, context, key, targetLocale, params);
	}

	@Override
	public String translateByKey(String key) {
		return translateByKey(key, new Object[0]);
	}

	@Override
	public String translateByKey(String key, Object... params) {
		// The fallback is always given EN_US as its desired locale. So the warning names EN_US,
		// not the current locale, and a null current locale still gets the EN_US attempt.
		return findByKeyAndLocale(key, currentLocale(), params)
				.orElseGet(tryDefaultsFor(key, "EN_US", params));
	}

	@Override
	public String translate(Translatable translatable) {
		return translateByKey(translatable.getTranslationKey());
	}

	@Override
	public String translate(Translatable translatable, Object... params) {
		return translateByKey(translatable.getTranslationKey(), params);
	}

	@Override
	public Optional<String> translateByKeyIfFound(String key) {
		// The IfFound variants never fall back to EN_US or to the key. A miss is an empty
		// Optional.
		return findByKeyAndLocale(key, currentLocale());
	}

	@Override
	public Optional<String> translateByKeyIfFound(String key, Object... params) {
		return findByKeyAndLocale(key, currentLocale(), params);
	}

	@Override
	public Optional<String> translateByKeyAndLocaleIfFound(String key, String targetLocale) {
		return findByKeyAndLocale(key, targetLocale);
	}

	@Override
	public Optional<String> translateByKeyAndLocaleIfFound(String key, String targetLocale, Object... params) {
		return findByKeyAndLocale(key, targetLocale, params);
	}

	@Override
	public Optional<String> translateIfFound(Translatable translatable) {
		return findByKeyAndLocale(translatable.getTranslationKey(), currentLocale());
	}

	@Override
	public Optional<String> translateIfFound(Translatable translatable, Object... params) {
		return findByKeyAndLocale(translatable.getTranslationKey(), currentLocale(), params);
	}

	@Override
	public String translateByLocale(Translatable translatable, String targetLocale) {
		return translateByKeyAndLocale(translatable.getTranslationKey(), targetLocale);
	}

	@Override
	public String translateByLocale(Translatable translatable, String targetLocale, Object... params) {
		return translateByKeyAndLocale(translatable.getTranslationKey(), targetLocale, params);
	}

	@Override
	public Optional<String> translateByLocaleIfFound(Translatable translatable, String targetLocale) {
		return translateByKeyAndLocaleIfFound(translatable.getTranslationKey(), targetLocale);
	}

	@Override
	public Optional<String> translateByLocaleIfFound(Translatable translatable, String targetLocale, Object... params) {
		return translateByKeyAndLocaleIfFound(translatable.getTranslationKey(), targetLocale, params);
	}

	/**
	 * Retrieves an instance of the translation context for this translator.
	 *
	 * @return the translation context
	 */
	public TranslationContext getContext() {
		return context;
	}

	/**
	 * Responsible for performing the actual lookup for a key using the specified locale
	 *
	 * @param key the translation key to lookup
	 * @param targetLocale the locale to use for lookup
	 * @param params optional parameters to be used for message formatting
	 * @return an Optional containing the found translation if successful
	 */
	protected abstract Optional<String> findByKeyAndLocale(String key, String targetLocale, Object... params);

	/**
	 * Responsible for providing the <strong>current</strong> locale based on the user
	 * for which the Translator instance is configured.
	 *
	 * @return the current locale, may be <code>null</code> if locale cannot be determined
	 */
	protected abstract String currentLocale();

	/**
	 * Fallback for a failed lookup. It never returns null for a non-null key: either the EN_US
	 * translation or the key itself.
	 */
	private static final class TryDefaultLocaleSupplier implements Supplier<String> {
		private static final Logger logger = LoggerFactory.getLogger(TryDefaultLocaleSupplier.class);
		private final AbstractTranslator translator;
		private final TranslationContext context;
		private final String key;
		private final String desiredLocale;
		private final Object[] params;

		public TryDefaultLocaleSupplier(AbstractTranslator translator, TranslationContext context, String key,
				String desiredLocale, Object... params) {
			this.translator = translator;
			this.context = context;
			this.key = key;
			this.desiredLocale = desiredLocale;
			this.params = params;
		}

		@Override
		public String get() {
			// A null locale skips both logging and the EN_US attempt. addLocaleWithMissingKey
			// upper-cases its argument and cannot take null.
			if (desiredLocale == null) {
				return key;
			} else {
				logAttemptingToTranslateWithDefaultLocale(key, desiredLocale);
				return translator.findByKeyAndLocale(key, "EN_US", params).orElse(key);
			}
		}

		private void logAttemptingToTranslateWithDefaultLocale(String key, String targetLocale) {
			// Only the first miss in a locale is logged. Later misses in the same locale fall back
			// silently.
			if (!context.missingKeyAlreadyFoundForLocale(targetLocale)) {
				logger.warn("No translation value can be found for " + key + " in locale " + targetLocale + ". "
						+ "EN_US" + " locale will be used to translate all missing keys. Be sure that "
						+ targetLocale + " is supported in SPP.");
			}
			context.addLocaleWithMissingKey(desiredLocale);
		}
	}
}
