/*
 * Hands out IBM2VolumeHelper objects that the Spring container creates from the ibm2VolumeHelper
 * bean definition, feeding it the node and volume given to getVolumeHelper; the context arrives
 * through setApplicationContext and must be set first.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.ibmsvc2provider.type.IBMSVC2Volume;
import com.melrotra.dp.xsb.serviceprovider.commons.IBM2ProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.IBM2VolumeHelper;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IBM2VolumeHelperFactoryImpl implements IBM2VolumeHelperFactory, ApplicationContextAware {

    /**
     * Null until Spring calls setApplicationContext; getVolumeHelper uses it without a check.
     */
    private ApplicationContext myCtx = null;
    
    public IBM2VolumeHelperFactoryImpl() { 
     
    }
 
    

    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        this.myCtx = ctx;
        
    }

    public IBM2VolumeHelper getVolumeHelper(IBM2ProviderNode providerNode, IBMSVC2Volume volume) {
        return ((IBM2VolumeHelper) this.myCtx.getBean("ibm2VolumeHelper", new Object[] {providerNode, volume}));
    }

}
