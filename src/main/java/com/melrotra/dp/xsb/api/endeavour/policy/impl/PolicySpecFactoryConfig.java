package com.melrotra.dp.xsb.api.endeavour.policy.impl;

import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpec;
import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpecFactory;
import com.melrotra.dp.xsb.commons.context.EnumMessageSource;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;

import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Builds the PolicySpecFactory from the PolicySpec beans. Each spec is registered under its bean
 * name, which is the service id of the policies it validates.
 */
@Configuration
public class PolicySpecFactoryConfig {

    @Bean
    public PolicySpecFactory policySpecFactory(EnumMessageSource messageResource, Map<String, PolicySpec> policySpecs) {
        ServiceInstances<PolicySpec> instances = new ServiceInstances<PolicySpec>();
        instances.setMessageResource(messageResource);
        for (Map.Entry<String, PolicySpec> entry : policySpecs.entrySet()) {
            instances.addServiceInstance(entry.getKey(), entry.getValue());
        }
        return new PolicySpecFactoryImpl(instances);
    }
}
