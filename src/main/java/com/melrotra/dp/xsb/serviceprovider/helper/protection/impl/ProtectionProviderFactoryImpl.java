/*
 * Resolves a protection provider for a requested type by looking up a named bean in the Spring
 * application context. Spring hands the context to setApplicationContext, and the lookup depends
 * on that call having happened first.
 */
package com.melrotra.dp.xsb.serviceprovider.helper.protection.impl;

import com.melrotra.dp.xsb.serviceprovider.helper.protection.ProtectionProvider;
import com.melrotra.dp.xsb.serviceprovider.helper.protection.ProtectionProviderFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionProviderFactoryImpl implements ProtectionProviderFactory, ApplicationContextAware{

	private ApplicationContext appContext;
	
	/****************************************************************************
	 * @see com.melrotra.dp.xsb.serviceprovider.helper.protection.ProtectionProviderFactory#getProtectionProvider(com.melrotra.dp.xsb.serviceprovider.helper.protection.ProtectionProviderFactory.ProviderType)
	 */
	public ProtectionProvider getProtectionProvider(ProviderType pProviderType){
		ProtectionProvider protectionProvider = null;
		// Only SNAP_CREATE maps to a bean, so any other type, or a null argument, returns null and
		// callers must check for it.
		if(ProviderType.SNAP_CREATE == pProviderType){
			// The typed getBean throws a BeansException if no bean has this name or the bean is
			// not a ProtectionProvider.
			protectionProvider = appContext.getBean(ProtectionProviderConstants.PROTECTION_PROVIDER_SNAP_CREATOR, ProtectionProvider.class);
		}
		return protectionProvider;
	}

	@Override
	public void setApplicationContext(ApplicationContext pApplicationContext)throws BeansException {
		this.appContext = pApplicationContext;
		
	}
}
