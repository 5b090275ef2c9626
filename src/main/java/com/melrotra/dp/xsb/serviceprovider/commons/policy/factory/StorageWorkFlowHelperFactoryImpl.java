/*
 * Creates StorageWorkFlowHelper instances from the Spring bean named storageWorkflowPolicyHelper,
 * passing the map and job info as creation arguments. The ApplicationContext arrives through
 * setApplicationContext and must be present before getStorageWorkflowHelper is called.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.serviceprovider.commons.policy.PolicyJobInfo;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class StorageWorkFlowHelperFactoryImpl implements StorageWorkFlowHelperFactory, ApplicationContextAware {

    private ApplicationContext myCtx = null;

    public StorageWorkFlowHelperFactoryImpl() {

    }



    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        this.myCtx = ctx;

    }

    @Override
    public StorageWorkFlowHelper getStorageWorkflowHelper(Map<String, Object> billableArray, PolicyJobInfo jobInfo) {
        // The bean name is not the helper type's name, so renaming the bean definition without
        // updating this string makes the lookup fail with NoSuchBeanDefinitionException.
        return ((StorageWorkFlowHelper) this.myCtx.getBean("storageWorkflowPolicyHelper",
                new Object[] {billableArray, jobInfo}));
    }


}
