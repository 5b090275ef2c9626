package com.melrotra.dp.xsb.serviceprovider.protection.common;

import org.springframework.beans.factory.config.ServiceLocatorFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The ProtectionCommonFactory: each getPreAndPostSnapChunkExecutor() call asks the context for the
 * PreAndPostSnapChunkExecutor bean (a prototype, so a new instance a call).
 */
@Configuration
public class ProtectionCommonFactoryConfig {

	@Bean
	public ServiceLocatorFactoryBean protectionCommonFactory() {
		ServiceLocatorFactoryBean factory = new ServiceLocatorFactoryBean();
		factory.setServiceLocatorInterface(ProtectionCommonFactory.class);
		return factory;
	}
}
