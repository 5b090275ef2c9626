/*
 * Resolves job executor beans from a job type string. acceptType and getJobExecutor both compare
 * the type, ignoring case, with the enum constant names. getJobExecutor then fetches the bean
 * named by the matching constant from the ApplicationContext that Spring injects through
 * setApplicationContext. That context must already be set before a lookup.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.executor.job.JobExecutor;
import com.melrotra.dp.xsb.executor.job.JobExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class VmwareJobExecutorInstanceFactory
        implements JobExecutorInstanceFactory, ApplicationContextAware {

    /**
     * The constant name is the accepted type, and the argument is the bean name of the executor.
     */
    public enum AcceptType {

        VMWARE_CATALOG("catalogJob");
        
        private String executorBeanName;

        AcceptType(String bean) {
            this.executorBeanName = bean;
        }

        public String getExecutorBean() {
            return executorBeanName;
        }
    }

    private ApplicationContext myCtx = null;

    @Override
    public boolean acceptType(String type) {
        for (AcceptType atype : AcceptType.values()) {
            if (type.equalsIgnoreCase(atype.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no constant matches. A null type throws, because equalsIgnoreCase is
     * called on it.
     */
    @Override
    public JobExecutor getJobExecutor(String type) {
        for (AcceptType atype : AcceptType.values()) {
            if (type.equalsIgnoreCase(atype.name())) {
                return myCtx.getBean(atype.getExecutorBean(), JobExecutor.class);
            }
        }
        return null;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.myCtx = applicationContext;
    }
}
