/*
 * Supplies the email notify executor: acceptType matches "EMAIL" ignoring case, and
 * getNotifyExecutor fetches the bean named "emailNotifyExecutor" from the context Spring injects
 * through setApplicationContext.
 */
package com.melrotra.dp.xsb.executor.notify.email;

import com.melrotra.dp.xsb.executor.notify.NotifyExecutor;
import com.melrotra.dp.xsb.executor.notify.NotifyExecutorInstanceFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class EmailNotifyExecutorInstanceFactory implements NotifyExecutorInstanceFactory, ApplicationContextAware {
	private static final String NOTIFICATION_TYPE = "EMAIL";
	private static final String EXECUTOR_BEAN_NAME = "emailNotifyExecutor";

	/**
	 * Stays null until Spring calls setApplicationContext, so getNotifyExecutor fails before then.
	 */
	private ApplicationContext myCtx = null;

	public EmailNotifyExecutorInstanceFactory() {
		super();
	}

	public NotifyExecutor getNotifyExecutor() {
		// Looked up by name on each call rather than cached.
		return (NotifyExecutor)myCtx.getBean(EXECUTOR_BEAN_NAME);
	}

	public boolean acceptType(String type) {
		// Calling equalsIgnoreCase on the argument means a null type throws NullPointerException.
		return type.equalsIgnoreCase(NOTIFICATION_TYPE);
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.myCtx = applicationContext;
	}
}
