/*
 * Resolves ProtectionCleanup by bean name from the Spring context that Spring hands this component
 * through setApplicationContext.
 */
package com.melrotra.dp.xsb.serviceprovider.protection.common;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Class to construct {@link ProtectionCleanup}
 * 
 * 
 */
@Component
public class ProtectionCleanupFactoryImpl implements ProtectionCleanupFactory, ApplicationContextAware {

    /** The application context. */
    private ApplicationContext appContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        appContext = context;
    }

    @Override
    public ProtectionCleanup getProtectionCleanup() {
        // Looks up the bean on every call, so the bean's scope decides whether callers share one
        // instance; the context must already be set, and a bean of another type fails the cast.
        return (ProtectionCleanup) appContext.getBean("protectionCleanupImpl");
    }
}
