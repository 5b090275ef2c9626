/*
 * Builds ProtectionSourceSpecResolver instances by asking the Spring ApplicationContext for the
 * protectionSourceSpecResolver bean, with the policy list, data-source type and user context as
 * creation arguments. The @Component annotation lets component scanning register this factory.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import org.springframework.stereotype.Component;
import com.melrotra.dp.xsb.commons.UserContext;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@Component
public class ProtectionSourceSpecResolutionFactoryImpl implements ProtectionSourceSpecResolutionFactory, ApplicationContextAware {

	 /**
	  * Set by Spring through setApplicationContext; getLifeCyclePolicyHelper fails with a
	  * NullPointerException if it is called earlier.
	  */
	 private ApplicationContext myCtx = null;
	public ProtectionSourceSpecResolutionFactoryImpl() {
	
	}

	@Override
	public ProtectionSourceSpecResolver getLifeCyclePolicyHelper(List<Object> snapshotPolicies, String dataSourceTyp,
			UserContext ctx) {
		  return ((ProtectionSourceSpecResolver) this.myCtx.getBean("protectionSourceSpecResolver", new Object[] { snapshotPolicies, dataSourceTyp, ctx }));
	}

	@Override
	public void setApplicationContext(ApplicationContext ctx) throws BeansException {
		  this.myCtx = ctx;
	}


}
