/*
 * Creates NetappVolumeHelper objects through the Spring container's netappVolumeHelper bean,
 * passing the provider node and volume as the arguments Spring uses to construct it.
 * setApplicationContext saves the container reference, so it must run before getVolumeHelper.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.netappprovider.type.NetappVolume;
import com.melrotra.dp.xsb.serviceprovider.commons.NetAppProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.NetappVolumeHelper;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class NetappVolumeHelperFactoryImpl implements NetappVolumeHelperFactory, ApplicationContextAware {

    private ApplicationContext myCtx = null;
    
    public NetappVolumeHelperFactoryImpl() { 
     
    }
 
    

    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        this.myCtx = ctx;
        
    }

    public NetappVolumeHelper getVolumeHelper(NetAppProviderNode providerNode, NetappVolume volume) {
        // The argument array must fit one of that bean's constructors.
        return ((NetappVolumeHelper) this.myCtx.getBean("netappVolumeHelper", new Object[] {providerNode, volume}));
    }

}
