package com.melrotra.dp.xsb.serviceprovider.commons;

import org.springframework.beans.factory.config.ServiceLocatorFactoryBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The CommonsFactory: each getUtils() call asks the context for the Utils bean (a prototype, so a
 * new instance a call).
 */
@Configuration
public class CommonsFactoryConfig {

	@Bean
	public ServiceLocatorFactoryBean commonsFactory() {
		ServiceLocatorFactoryBean factory = new ServiceLocatorFactoryBean();
		factory.setServiceLocatorInterface(CommonsFactory.class);
		return factory;
	}
}
