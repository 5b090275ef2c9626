/*
 * Registers a Spring component that specializes the generic service factory for PreferenceService
 * by supplying the bean identifier it reports through getBeanID.
 */
package com.melrotra.dp.xsb.service.preference.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.preference.PreferenceService;
import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import org.springframework.stereotype.Component;

@Component
public class PreferenceServiceFactoryImpl extends XSBServiceFactoryImpl<PreferenceService> implements PreferenceServiceFactory {

	
	/**
	 * getBeanID returns this constant unchanged, so every call yields the same identifier.
	 */
	private static final String PREFERENCE_SERVICE_BEANID = "preferenceService"; 
	
	/**
	 * Returns the bean identifier for the preference service bean.
	 */
	
	@Override
	public String getBeanID()
	{
		
		return PREFERENCE_SERVICE_BEANID;
	}

}
