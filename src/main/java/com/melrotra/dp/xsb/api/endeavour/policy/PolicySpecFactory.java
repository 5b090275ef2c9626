package com.melrotra.dp.xsb.api.endeavour.policy;

import java.util.Set;

public interface PolicySpecFactory {
	/**
	 * Return the policy plugin for a given a policy type
	 * @param policyType the policy type.
	 * @return the PolicySpec instance
	 */
	PolicySpec getPolicySpec(String policyType);
	
	/**
	 * Type names this factory can hand to getPolicySpec.
	 */
	Set<String> getAvailablePolicyTypes();
	
}
