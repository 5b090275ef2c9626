/*
 * Defines how callers obtain a ProtectionSourceSpecResolver from a list of snapshot policies, a
 * data-source type string and a UserContext.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;

import java.util.List;

public interface ProtectionSourceSpecResolutionFactory  {

	public ProtectionSourceSpecResolver getLifeCyclePolicyHelper(List<Object> snapshotPolicies, String dataSourceTyp, UserContext ctx);
	
}
