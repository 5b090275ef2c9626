/*
 * Serves StorageVolumeHelper objects from the Spring container's storageVolumeHelper bean,
 * supplying the server and volume as construction arguments. Spring stores the container reference
 * through setApplicationContext, which must happen before getVolumeHelper is invoked.
 */
package com.melrotra.dp.xsb.serviceprovider.commons.policy.factory;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageServer;
import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageVolume;
import com.melrotra.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class StorageVolumeHelperFactoryImpl implements StorageVolumeHelperFactory, ApplicationContextAware {
    private ApplicationContext myCtx = null;
   
    public StorageVolumeHelperFactoryImpl() { 
     
    }
 
    

    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        this.myCtx = ctx;
        
    }
    
    @Override
    public StorageVolumeHelper getVolumeHelper(StorageServer providerNode, StorageVolume volume) {
        // Spring applies these arguments only when it creates the bean, not when it returns an
        // existing singleton.
        return ((StorageVolumeHelper) this.myCtx.getBean("storageVolumeHelper", new Object[] {providerNode, volume}));
    }

}
