package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.executor.chunk.ChunkExecutor;
import com.melrotra.dp.xsb.executor.chunk.ChunkExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Returns the chunk executor bean for a VMware executor type.
 * Input is always the human-viewable executorType of the next task, such as VMHOST_DISCOVER.
 */
@Component
public class VmwareChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {

    /**
     * Use this as list of executor types that this factory supports.
     */
    public enum AcceptType {
    	VMHOST_DISCOVER("vmHostDiscover"),
    	VMLUN_DISCOVER("lunDiscover"),
    	VMDATASTORE_DISCOVER("datastoreDiscover"),
    	VMGUEST_DISCOVER("vmGuestDiscover"),
    	VMGUEST_PREINDEX("vmGuestPreIndex");
    	
    	/**
    	 * this is not human visible; rather, 
    	 * it is the actual bean name of the executor.
    	 */
        private String executorBeanName;
        AcceptType(String bean) {
        	executorBeanName = bean;
        }
        
        public String getExecutorBean() {
        	return executorBeanName;
        }
    }
    
    /**
     * Set by Spring through setApplicationContext() before getChunkExecutor() can be used.
     */
    private ApplicationContext myCtx = null;

     
    /**
     * Matches the constant name, not the bean name, ignoring case. A null type throws
     * NullPointerException.
     */
    public boolean acceptType(String type) {
        for(AcceptType atype : AcceptType.values() ) {
           if(type.equalsIgnoreCase(atype.name())) return true;
        }
        return false;
     }

    public ChunkExecutor getChunkExecutor(String type) {
        for(AcceptType atype : AcceptType.values() ) {
           if(type.equalsIgnoreCase(atype.name())) {
               // The two shown executors are prototype-scoped, so each call returns a fresh
               // instance with its own per-job state.
               return myCtx.getBean(atype.getExecutorBean(), ChunkExecutor.class);
           }
        }
        // Unknown types give null rather than an exception.
        return null;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        myCtx = applicationContext;
    }

}
