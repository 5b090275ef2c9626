/*
 * Base service that keeps the bound session identifier and a SessionManager, and reads the user
 * locale from the session's SESSION_LOCALE property. Call initialize first so the session manager
 * is set. Binding a session then pushes the user and log locales into the exception translator if
 * one is present. validateSession throws if no session has been bound.
 */
package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.commons.SessionIdentifier;
import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.commons.env.XSBEnv;
import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XSBBaseServiceImpl  implements XSBBaseService{
	private static final Logger logger = LoggerFactory.getLogger(XSBBaseServiceImpl.class);
	
	private SessionIdentifier userIdentifier = null;
	private SessionManager sessionMgr;
	protected ExceptionTranslator excTranslator;
	
        public void setSessionMgr(SessionManager sessionMgr) {
                this.sessionMgr = sessionMgr;
        }

	public void initialize (SessionManager sessionMgr, ExceptionTranslator excTranslator) {
                
                setSessionMgr(sessionMgr);
                this.excTranslator = excTranslator;
	}
	
	public void initialize (SessionManager sessionMgr) {
		setSessionMgr(sessionMgr);
	}
	
	/**
	 * The identifier is stored before getUserLocale runs, so the translator receives this
	 * session's locale rather than the previous one.
	 */
	public void setSessionIdentifier(SessionIdentifier userIdentifier) {
		this.userIdentifier = userIdentifier;
		if(excTranslator != null) {
			excTranslator.setUserLocale(getUserLocale());
			excTranslator.setLogLocale(getLocaleForLog());

		}
	}
	
	public void setSessionIdentifier(String sessionId) {
		// Needs sessionMgr set through initialize or setSessionMgr; otherwise getSessionManager
		// returns null and this call throws a NullPointerException.
		setSessionIdentifier(getSessionManager().getSessionIdentifier(sessionId));
	}
	
	public void validateSession(){
		if (this.userIdentifier == null){
			String msg = "The session context cannot be null";
			logger.info(msg);
			throw new XSBException(msg);
		}
	}
	
	public Locale getUserLocale() {
		Locale lc = null;
		if (userIdentifier != null) {
			lc = (Locale)sessionMgr.getSessionIdentifierProperty(userIdentifier, SessionManager.SessionKeys.SESSION_LOCALE.name());
		}
		// Falls back to Locale.US when no session is bound or the session has no locale stored.
		return lc == null ? DEFAULT_USER_LOCALE : lc; 
	}

	public Locale getLocaleForLog() {
		return XSBEnv.getLogLocale();
	}
	
	public String getSessionID() {
		if (userIdentifier != null) {
			return  userIdentifier.getID();
		}
		
		return null;
	}

	public SessionManager getSessionManager() {
		return sessionMgr;
	}

        @Override
        public SessionIdentifier getSessionIdentifier() {
                return userIdentifier;
        }
        
        @Override
        public ExceptionTranslator getExceptionTranslator() {
                return excTranslator;
        }
}
