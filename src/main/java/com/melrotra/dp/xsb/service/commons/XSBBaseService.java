/*
 * Declares the session-aware contract for services: binding a session by identifier or ID string,
 * and exposing the user locale, session identifier and exception translator.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.commons.SessionIdentifier;

import java.util.Locale;

public interface XSBBaseService {
	// fields
	Locale DEFAULT_USER_LOCALE = Locale.US;
	String USER_SESSION_DATA_KEY="USER_SESSION_DATA";
	// methods
	void setSessionIdentifier(SessionIdentifier userId);
	void setSessionIdentifier (String sessionId);
	Locale getUserLocale();
        SessionIdentifier getSessionIdentifier();
        ExceptionTranslator getExceptionTranslator();
}
