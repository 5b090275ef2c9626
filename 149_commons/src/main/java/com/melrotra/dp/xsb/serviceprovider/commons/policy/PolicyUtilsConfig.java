package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactory;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.factory.StorageWorkFlowHelperFactoryImpl;

import java.util.Map;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The policy helpers the service providers are handed: PolicyUtils, the workflow helper factory
 * and the "storageWorkflowPolicyHelper" prototype that factory asks for with its two arguments.
 */
@Configuration
public class PolicyUtilsConfig {

	@Bean
	public PolicyUtils policyUtils() {
		return new PolicyUtilsImpl();
	}

	@Bean
	public StorageWorkFlowHelperFactory storageWorkflowPolicyHelperFactory() {
		return new StorageWorkFlowHelperFactoryImpl();
	}

	@Bean
	@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public StorageWorkFlowHelper storageWorkflowPolicyHelper(Map<String, Object> spec, PolicyJobInfo jobInfo) {
		return new StorageWorkFlowHelper(spec, jobInfo);
	}
}
