package com.melrotra.dp.xsb.service.commons;

import com.melrotra.dp.xsb.sessionmanager.SessionManager;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.MessageSource;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This class implements a simple XSB service factory. It looks up the <code>ExceptionTranslator</code> bean
 *   and the actual service implementation bean from the Spring application context.
 *   
 * @param <T> the type of XSB service that this factory gets.
 */
public abstract class XSBServiceFactoryImpl <T> implements XSBServiceFactory<T>, ApplicationContextAware {

	/**
	 * A bean with this id must exist in the application context.
	 */
	private final static String EXC_TRANSLATOR_BEANID = "excTranslator";
	private ApplicationContext myCtx;
	private MessageSource messageResource;
	private SessionManager sessionManager;
	
    @Autowired
    public void setMessageResource(MessageSource messageResource) {
        this.messageResource = messageResource;
    }

    @Autowired
    public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}
    
    /**
     * Returns the ID of the Spring bean implementation (to be injected via bean lookup)
     */
    protected abstract String getBeanID();

    @Override
    @SuppressWarnings("unchecked")
	public T getService() {
		ExceptionTranslator excTranslator = (ExceptionTranslator)myCtx.getBean(EXC_TRANSLATOR_BEANID, messageResource);
        return (T)myCtx.getBean(getBeanID(), sessionManager, excTranslator);
	}
	
	/**
	 * Spring calls this at startup, and getService cannot work before it has run.
	 */
	public void setApplicationContext(ApplicationContext context) {
    	this.myCtx = context;
    }
}
