/*
 * Declares a Spring component that narrows the generic service factory to ProductConfigService,
 * adding only the fixed bean id that getBeanID reports.
 */
package com.melrotra.dp.xsb.service.productconfig.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.productconfig.ProductConfigService;
import com.melrotra.dp.xsb.service.productconfig.ProductConfigServiceFactory;
import org.springframework.stereotype.Component;

@Component
public class ProductConfigServiceFactoryImpl extends XSBServiceFactoryImpl<ProductConfigService> implements ProductConfigServiceFactory {
	/**
	 * Being static and final, this one value is shared by all instances and cannot change at
	 * runtime.
	 */
	private static final String PRODUCT_CONFIG_SERVICE_BEANID = "productConfigService";

	/**
	 * Always returns the same constant bean id, "productConfigService".
	 */
	public String getBeanID() {
		return PRODUCT_CONFIG_SERVICE_BEANID; 
	}

}
