/*
 * Spring component that inherits generic service-factory behaviour for policy configuration
 * services and adds only the bean identifier it reports.
 */
package com.melrotra.dp.xsb.service.policy.impl;

import com.melrotra.dp.xsb.service.commons.XSBServiceFactoryImpl;
import com.melrotra.dp.xsb.service.policy.PolicyConfigService;
import com.melrotra.dp.xsb.service.policy.PolicyConfigServiceFactory;

import org.springframework.stereotype.Component;

/**
 * Implementation of the PolicyConfigServiceFactory
 * 
 */
@Component
public class PolicyConfigServiceFactoryImpl extends XSBServiceFactoryImpl<PolicyConfigService> implements
		PolicyConfigServiceFactory {
	private static final String POLICY_CONFIG_SERVICE_BEANID = "policyConfigService";

	@Override
	public String getBeanID() {
		// Always returns the same constant, so every call yields the identifier
		// "policyConfigService".
		return POLICY_CONFIG_SERVICE_BEANID;
	}

}
