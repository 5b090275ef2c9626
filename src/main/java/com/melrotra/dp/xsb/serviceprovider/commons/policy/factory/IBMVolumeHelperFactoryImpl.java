/*
 * Returns IBMVolumeHelper objects that the Spring container builds from the ibmVolumeHelper bean,
 * with the provider node and volume as creation arguments; Spring sets the context via
 * setApplicationContext, which has to precede any getVolumeHelper call.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.ibmsvcprovider.type.IBMSVCVolume;
import com.melrotra.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class IBMVolumeHelperFactoryImpl implements IBMVolumeHelperFactory, ApplicationContextAware {

    private ApplicationContext myCtx = null;
    
    public IBMVolumeHelperFactoryImpl() { 
     
    }
 
    

    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        this.myCtx = ctx;
        
    }

    public IBMVolumeHelper getVolumeHelper(IBMProviderNode providerNode, IBMSVCVolume volume) {
        // The cast relies on the ibmVolumeHelper bean being an IBMVolumeHelper; otherwise a
        // ClassCastException is thrown here.
        return ((IBMVolumeHelper) this.myCtx.getBean("ibmVolumeHelper", new Object[] {providerNode, volume}));
    }

}
