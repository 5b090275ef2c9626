/*
 * Resolves task executor beans from a task type string, in the same way as the job factory. Three
 * types are accepted, for vCenter discovery, host discovery and catalog tasks. Matching ignores
 * case and compares against enum constant names. The ApplicationContext injected by Spring
 * supplies the bean named by the matched constant.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.executor.task.TaskExecutor;
import com.melrotra.dp.xsb.executor.task.TaskExecutorInstanceFactory;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class VmwareTaskExecutorInstanceFactory implements TaskExecutorInstanceFactory, ApplicationContextAware {

    /**
     * Constant names are the accepted task types, and the arguments are bean names that must exist
     * in the context.
     */
    public enum AcceptType {

        VM_DISCOVER_VCENTER("discoverVcenterTask"),
        VM_DISCOVER_HOST("discoverHostTask"),
        VM_CATALOG("catalogTask");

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
     * Returns null for an unknown type. A null type throws, because equalsIgnoreCase is called on
     * it.
     */
    @Override
    public TaskExecutor getTaskExecutor(String type) {
        for (AcceptType atype : AcceptType.values()) {
            if (type.equalsIgnoreCase(atype.name())) {
                return myCtx.getBean(atype.getExecutorBean(), TaskExecutor.class);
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
