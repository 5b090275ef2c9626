package com.melrotra.dp.xsb.api.endeavour.policy.impl;

import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpec;
import com.melrotra.dp.xsb.api.endeavour.policy.PolicySpecFactory;
import com.melrotra.dp.xsb.commons.plugin.ServiceInstances;

import java.util.Set;

/**
 * This is the main implementation of the PolicySpecFactory interface. It
 * uses the ServiceInstances abstraction to find and load PolicySpec service
 * providers.
 */
public class PolicySpecFactoryImpl implements PolicySpecFactory {

    private ServiceInstances<PolicySpec> policySpecs;

    /**
     * Creates factory from existing service instances
     */
    PolicySpecFactoryImpl(ServiceInstances<PolicySpec> policySpecs) {
        this.policySpecs = policySpecs;
    }

    /**
     * Looks up the provider registered under this policy type name; what happens for an unknown
     * name is decided by ServiceInstances.
     */
    public PolicySpec getPolicySpec(String policyType) {
        return policySpecs.getSvcInstance(policyType);
    }

    /**
     * These are the names getPolicySpec accepts.
     */
    public Set<String> getAvailablePolicyTypes() {
        return policySpecs.getAvailableSvcInstanceNames();
    }

}
