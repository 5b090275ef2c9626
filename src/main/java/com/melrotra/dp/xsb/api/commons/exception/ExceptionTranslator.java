/*
 * Turns any exception into an XSBException whose text comes from a Spring MessageSource keyed by
 * the exception's class name, falling back to the text keyed by XSBException's class name.
 * createUsermodeException logs the input and resolves the text twice, once per locale.
 * createNewException then rebuilds an XSBException subtype as its own class through its String
 * constructor by reflection, or builds a plain XSBException when that fails. Subtype results are
 * marked translated, so later calls return them unchanged.
 */
package com.melrotra.dp.xsb.api.commons.exception;

import com.melrotra.dp.xsb.commons.XSBException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.MessageSource;

public class ExceptionTranslator {
    private static final Logger logger = LoggerFactory.getLogger(ExceptionTranslator.class);
    private MessageSource messageSource;
    /**
     * Logged messages use this locale whatever the user's locale is.
     */
    private Locale logLocale = Locale.US;
    
    public ExceptionTranslator(MessageSource msgSource) {
        messageSource = msgSource;
    }
    
    public void setLogLocale(Locale logLocale) {
        this.logLocale = logLocale;
    }
    
    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }
    
    public XSBException createUsermodeException(Exception e, Locale userLocale, Object... params) {
        return createUsermodeException(e, userLocale, messageSource, params);
    }

    /**
     * The messageSource parameter shadows the field, so only the passed source is used here.
     */
    public XSBException createUsermodeException(Exception e, Locale userLocale, MessageSource messageSource, Object... params) {

        // Exceptions already translated are returned as they are, without logging them again.
        if (e instanceof XSBException && ((XSBException)e).isExcTranslationDone()) {
            return (XSBException)e;
        }

        logger.error("", e);

        // message feeds logs and getMessage, while localizedMessage is the same lookup in the
        // caller's locale.
        String message = getExceptionMessage(e, logLocale, messageSource, params);
        String localizedMessage = getExceptionMessage(e, userLocale, messageSource, params);

        XSBException newExc = createNewException(e, message, localizedMessage);
        logger.error("{}: {}", newExc.getClass().getName(), newExc.getMessage());
        return newExc;
    }
    
    private String getExceptionMessage(Exception e, Locale locale,  MessageSource messageSource, Object... params) {
        // The XSBException key must resolve, because Spring's getMessage without a default throws
        // NoSuchMessageException.
        String defaultMessage = messageSource.getMessage(XSBException.class.getName(), params, locale);
        return messageSource.getMessage(e.getClass().getName(), params, defaultMessage, locale);
    }
    
    public String getMessage(String messageKey, Locale locale) {
        if (messageKey == null || messageKey.equals("")) {
            return "";
        }
        String defaultMessage = messageSource.getMessage(XSBException.class.getName(), null, locale);
        return messageSource.getMessage(messageKey, null, defaultMessage, locale);
    }
    
    /**
     * With no default text, a missing key may give null instead of the XSBException fallback.
     */
    public String getMessageWithoutDefault(String messageKey, Locale locale) {
        if (messageKey == null || messageKey.equals("")) {
            return "";
        }
        return messageSource.getMessage(messageKey, null, null, locale);
    }

    protected static XSBException createNewException(Exception exc, String message, String localizedMessage) {

        XSBException newExc = null;
        // The String constructors of InvalidSessionException and InvalidTokenException take an id,
        // not a message, so these too get the plain XSBException below.
        if (exc instanceof XSBException && !(exc instanceof InvalidSessionException || exc instanceof InvalidTokenException)) {
            try {
                // The XSBException sub-type might not have a String only
                // constructor; a plain XSBException is used below in that case.
                newExc = createExceptionWithType((XSBException) exc, message);
                newExc.setLocalizedMessage(localizedMessage);
                newExc.setExcTranslationDone(true);
            } catch (Exception e) {
                logger.error("", e);
            }
        }
        // Reached for non-XSBException input, for the two excluded types and on any reflection
        // failure; this result is not marked translated.
        if (newExc == null) {
            newExc = new XSBException(message);
            newExc.setLocalizedMessage(localizedMessage);
        }

        return newExc;
    }

    protected static XSBException createExceptionWithType(XSBException e, String message) throws NoSuchMethodException, InvocationTargetException,
            IllegalAccessException, InstantiationException {
        Constructor<? extends XSBException> ctor;

        // Only constructors declared by the exact runtime class count. For example,
        // LoginContextAlreadyExistsException declares none taking String, so it falls back.
        ctor = e.getClass().getDeclaredConstructor(String.class);
        return ctor.newInstance(message);
    }

}
