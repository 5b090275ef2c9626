/*
 * Produces EMCVNXVolumeHelper instances by looking up the emcVnxVolumeHelper bean in the Spring
 * ApplicationContext that setApplicationContext stores, so Spring must inject the context before
 * getVolumeHelper is called.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;
import com.melrotra.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.EMCVNXVolumeHelper;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class EMCVNXVolumeHelperFactoryImpl implements EMCVNXVolumeHelperFactory, ApplicationContextAware {
   
   private ApplicationContext myCtx = null;
   
   
    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        this.myCtx = ctx;
        
    }

    
    @Override
    public EMCVNXVolumeHelper getVolumeHelper(EMCVNXProviderNode providerNode, DTOProviderBase volume) {
        // Spring uses the node and volume as constructor arguments only when it creates an
        // instance, so each call gets its own helper only if that bean is prototype-scoped.
        return ((EMCVNXVolumeHelper) this.myCtx.getBean("emcVnxVolumeHelper", new Object[] {providerNode, volume}));
    }

}
