package com.melrotra.dp.xsb.commons.translation.impl.source;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.translation.impl.AbstractTranslator;
import com.melrotra.dp.xsb.commons.translation.locale.Locales;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Translator for XSB that uses translation data found from a
 * {@link TranslationSource} as opposed to resource bundle files.
 *
 */
@Component
public class TranslationSourceTranslator extends AbstractTranslator {
	private static final Logger logger = LoggerFactory.getLogger(TranslationSourceTranslator.class);

	private final SecurityHelper securityHelper;
	private final TranslationSource source;
	private final boolean useDefaultLocaleWhenNotFound;

	/**
	 * Full ctor. Any implementation of {@link TranslationSource} can be
	 * provided.
	 *
	 * @param securityHelper
	 *            the security helper
	 * @param source
	 *            The source to use for locating translations
	 * @param useDefaultLocaleWhenNotFound
	 *            Determines if the translator will default to using the default
	 *            (currently EN_US) locale when the current user's locale cannot
	 *            be resolved.
	 */
	@Autowired
	public TranslationSourceTranslator(SecurityHelper securityHelper, TranslationSource source,
			@Value("${translator.defaults.currentLocale.whenNotFound.useDefaultLocale}") boolean useDefaultLocaleWhenNotFound) {
		this.securityHelper = securityHelper;
		// The source is required. securityHelper may be null, in which case currentLocale always
		// gives EN_US.
		this.source = Objects.requireNonNull(source);
		this.useDefaultLocaleWhenNotFound = useDefaultLocaleWhenNotFound;

		logger.info("Translator created with source: " + source.toString());
	}

	@Override
	protected Optional<String> findByKeyAndLocale(String key, String targetLocale, Object... params) {
		String proposedLocale = targetLocale;
		// A null locale or a null or empty key never reaches the source. The caller's fallback
		// then returns the key.
		if (targetLocale == null || key == null || key.isEmpty()) {
			return Optional.empty();
		}
		String locale = Locales.format(proposedLocale);

		// MessageFormat is applied even without params. Single quotes in the stored text act as
		// quoting, and unmatched placeholders such as "{0}" are left as written.
		return source.findTranslation(locale, key).map(message -> MessageFormat.format(message, params));
	}

	@Override
	protected String currentLocale() {
		try {
			// A null locale from the helper also means EN_US.
			return securityHelper == null || securityHelper.getCurrentUserLocale() == null ? "EN_US"
					: securityHelper.getCurrentUserLocale();
		} catch (XSBException e) {
			// Helper failures, including CurrentUserLocaleNotFoundException, become EN_US only
			// when the whenNotFound property is true. Otherwise they reach the caller.
			if (useDefaultLocaleWhenNotFound) {
				return "EN_US";
			} else {
				throw e;
			}
		}
	}
}
