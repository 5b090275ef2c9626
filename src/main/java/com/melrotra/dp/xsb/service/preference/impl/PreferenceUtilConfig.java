/*
 * Spring calls the autowired setter while setting up this configuration bean, and that call gives
 * PreferenceUtil its service.
 */
package com.melrotra.dp.xsb.service.preference.impl;

import com.melrotra.dp.xsb.service.preference.PreferenceServiceFactory;
import com.melrotra.dp.xsb.service.preference.util.PreferenceUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * Hands PreferenceUtil the preference service its static lookups read through.
 */
@Configuration
public class PreferenceUtilConfig {

	@Autowired
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		// The factory is asked once; later PreferenceUtil lookups go through that same returned
		// instance.
		PreferenceUtil.setService(preferenceServiceFactory.getService());
	}
}
