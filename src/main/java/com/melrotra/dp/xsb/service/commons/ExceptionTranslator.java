package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.translation.Translator;
import com.melrotra.dp.xsb.persistence.dao.LogMessageDAO;
import com.melrotra.dp.xsb.persistence.dto.LogMessageDTO;
import com.melrotra.dp.xsb.service.commons.security.SecurityHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Turns exceptions into XSBExceptions that carry a log-locale message and a user-locale localized
 * message. Results are marked as translated, so passing them in again returns them unchanged.
 */
@Component("excTranslator")
@Scope("prototype")
public class ExceptionTranslator {
	
	private static final Logger logger = LoggerFactory.getLogger(ExceptionTranslator.class);

	private static final String DEFAULT_EXCEPTION_MESSAGE_TRANSLATION_KEY = "EXCEPTION_MESSAGE_COMMON_DEFAULT";

	private MessageSource messageSource;

	private Locale userLocale = Locale.US;
	private Locale logLocale = Locale.US;

	public LogMessageDAO logMessageDAO;
	public SecurityHelper securityHelper;

	public ExceptionTranslator(MessageSource msgSource) {
		messageSource = msgSource;
	}

	public void setUserLocale(Locale userLocale) {
		this.userLocale = userLocale;
	}

	public void setLogLocale(Locale logLocale) {
		this.logLocale = logLocale;
	}

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	/**
	 * Convert Spring security exceptions to XSBExceptions.
	 */
	Exception translateSecurityExceptions(Exception exc)
	{
		// Spring's access-denied and missing-credentials exceptions become their XSB counterparts.
		// Any other exception is returned as is.
		if (exc instanceof AccessDeniedException)
		{
			return new XSBAuthorizationException();
		}
		else if (exc instanceof AuthenticationCredentialsNotFoundException)
		{
			return new XSBUserNotLoggedInException();
		}
		return exc;
	}

	/**
	 * Translates the exception e using the user's locale (for the error message) and use the log locale (for the log
	 * file) and wraps it into an XSB Exception of the same type as e.
	 * @param e the exception to translate
	 * @param params parameters for the message
	 * @return an XSBException (possibly instantiated based on the type of the original exception)
	 */
	public XSBException createUsermodeException(Exception e, Object... params) {
		
		// prevent re-translation of already translated exceptions
		if (e instanceof XSBException && ((XSBException)e).isExcTranslationDone()) {
			return (XSBException)e;
		}
		
		// Logged before any translation, so the original type and stack trace are kept in the log.
		logger.error("", e);

		// translate security exceptions first
		e = translateSecurityExceptions(e);

		// get the localized message
		String message = getExceptionMessage(e, logLocale, params);
		// The log-locale text becomes the exception message; this user-locale text becomes the
		// localized message.
		String localizedMessage = getExceptionMessage(e, userLocale, params);
		
		// create new exception with the new message
		XSBException newExc = createNewException(e,message,localizedMessage);
		logger.error("{}: {}", newExc.getClass().getName(), newExc.getMessage());
		
		return newExc;
	}

	/**
	 * Translate e (as in {@link #createUsermodeException}) and throw the new exception.
	 * @throws XSBException
	 */
	public void createAndThrowUsermodeException(Exception e, Object... params) {
		throw createUsermodeException(e, params);
	}

	private String getExceptionMessage(Exception e, Locale locale, Object... params) {
		// With a LogMessageDAO set, the locale argument is ignored. Lookup then uses the session's
		// user locale, and any failure yields the class name.
		if (logMessageDAO != null) {
			return getMessageForDisplay(e.getClass().getName(), params);
		}
		// Spring's getMessage without a default throws when the key is absent, so an entry for
		// XSBException's class name must exist.
		String defaultMessage = messageSource.getMessage(XSBException.class.getName(), params, locale);
		return messageSource.getMessage(e.getClass().getName(), params, defaultMessage, locale);
	}

	/**
	 * Keeps the concrete type through its String constructor. If that fails, a plain XSBException
	 * is built instead; it is not marked as translated, so it can be translated again later.
	 */
	protected static XSBException createNewException(Exception exc, String message, String localizedMessage) {
		XSBException newExc = null;
		if (exc instanceof XSBException) {
			try {
				newExc = createExceptionWithType((XSBException)exc, message);
				newExc.setLocalizedMessage(localizedMessage);
				newExc.setExcTranslationDone(true);
			} catch (Exception e) {
				logger.error("", e);
			}
		}
	
		if (newExc == null) 
		{
			newExc = new XSBException(message);
			newExc.setLocalizedMessage(localizedMessage);
		}
		return newExc;
	}

	@SuppressWarnings("unchecked")
	protected static XSBException createExceptionWithType(XSBException e, String message)
			throws NoSuchMethodException, InvocationTargetException,
			IllegalAccessException, InstantiationException
	{
		// Only a constructor declared on the exact class with a single String parameter is found.
		// Inherited or non-accessible constructors throw here and lead to the fallback.
		Constructor<? extends XSBException> ctor = e.getClass().getDeclaredConstructor(String.class);
		return (XSBException) ctor.newInstance(message);
	}

	/**
	 * Allows to create a new user mode exception using a specified Translator for translation (as opposed to being just fixed by
	 * the type of the exception as in {@link #createUsermodeException(Exception, Object...)}).
	 * @param translator the translator to use. If it is null, the exception class name is used as the message.
	 * @param e the exception to translate
	 * @param params parameters for the message
	 */
	public XSBException createTranslatedUsermodeException(Translator translator, Exception e, Object... params)
	{
		// prevent re-translation of already translated exceptions
		if (e instanceof XSBException && ((XSBException)e).isExcTranslationDone()) {
			return (XSBException)e;
		}

		logger.error("", e);

		String message = findExceptionMessage(translator, e, params);
		
		// create new exception with the new message
		XSBException newExc = createNewException(e,message);
		logger.error("{}: {}", newExc.getClass().getName(), newExc.getMessage());

		return newExc;
	}

	/**
	 * Finds a message for the given exception. If the translator can translate the exception class name, it is used. Otherwise a default
	 * message is used. If the translator is null the exception class name is returned.
	 * @param translator the translator to use
	 * @param e the exception, only its class name is used as the translation key
	 * @param params parameters passed to the formatter
	 * @return a message, possibly the default message
	 */
	private String findExceptionMessage(Translator translator, Exception e, Object... params)
	{
		String key = e.getClass().getName();

		if(translator != null) {
			// An unknown key falls back to the default message key. The params are not passed to
			// the default.
			return translator.translateByKeyIfFound(key, params).orElseGet(() -> translator.translateByKey(DEFAULT_EXCEPTION_MESSAGE_TRANSLATION_KEY));
		}

		return key;
	}

	/**
	 * Same as the three-argument overload, but one message serves both the log and the user.
	 */
	protected static XSBException createNewException(Exception exc, String message) {
		XSBException newExc = null;
		if (exc instanceof XSBException) {
			try {
				newExc = createExceptionWithType((XSBException)exc, message);
				newExc.setLocalizedMessage(message);
				newExc.setExcTranslationDone(true);
			} catch (Exception e) {
				logger.error("", e);
			}
		}

		if (newExc == null)
		{
			newExc = new XSBException(message);
			newExc.setLocalizedMessage(message);
		}
		return newExc;
	}

	public LogMessageDAO getLogMessageDAO() {
		return logMessageDAO;
	}
	public void setLogMessageDAO(LogMessageDAO logMessageDAO) {
		this.logMessageDAO = logMessageDAO;
	}

	private String getMessageForDisplay(String token, Object... params) {
		LogMessageDTO dto = null;
		try{
			// Any failure here (no session, no stored message, bad pattern) returns the token
			// itself. In the stored text, single quotes act as MessageFormat escapes.
			dto = logMessageDAO.readByName(securityHelper.getSessionData().getUserLocale(), token);
			return MessageFormat.format(dto.getMessage(), params);
		}
		catch(Exception e){
			return token;
		}
	}

	public SecurityHelper getSecurityHelper() {
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}

}
