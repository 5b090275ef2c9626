/*
 * Hands out the injected DecomposeTaskExecutor for the policy type VMWARE_CATALOG, matched
 * regardless of case. For any other type it throws XSBPluginNotFoundException instead of returning
 * null.
 */
package com.melrotra.dp.xsb.executor.vmware;

import com.melrotra.dp.xsb.commons.XSBPluginNotFoundException;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutor;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutorInstanceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Returns the DecomposeExecutor for VMware catalog policies.
 */
@Component
public class VmwareDecomposeExecutorInstanceFactory implements DecomposeExecutorInstanceFactory {

    private final static String POLICY_TYPE = "VMWARE_CATALOG";

    /**
     * The same injected instance is returned on every accepted call.
     */
    @Autowired
    private DecomposeTaskExecutor decomposeTask;

     public DecomposeExecutor getDecomposeExecutor(String type) {
         if(acceptType(type)) {
            return decomposeTask;
         }
         throw new XSBPluginNotFoundException(type);
     }

     public boolean acceptType(String type) {
        return type.equalsIgnoreCase(POLICY_TYPE);
     }
}
