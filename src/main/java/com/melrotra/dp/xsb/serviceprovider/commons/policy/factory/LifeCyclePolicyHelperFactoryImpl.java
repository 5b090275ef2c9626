/*
 * Obtains LifeCyclePolicyHelper instances from the Spring ApplicationContext under the bean name
 * lifeCyclePolicyHelper, handing over the spec map and job info as creation arguments.
 * setApplicationContext stores the context, so Spring has to call it after construction and before
 * the factory is used.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class LifeCyclePolicyHelperFactoryImpl implements LifeCyclePolicyHelperFactory, ApplicationContextAware {

    /**
     * Null until setApplicationContext runs.
     */
    private ApplicationContext myCtx = null;
    
    public LifeCyclePolicyHelperFactoryImpl() {
		
	}

    public LifeCyclePolicyHelper getLifeCyclePolicyHelper(Map<String, Object> spec, PolicyJobInfo jInfo) {
        return ((LifeCyclePolicyHelper) this.myCtx.getBean("lifeCyclePolicyHelper", new Object[] { spec, jInfo }));
    }

    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        this.myCtx = ctx;

    }


}
