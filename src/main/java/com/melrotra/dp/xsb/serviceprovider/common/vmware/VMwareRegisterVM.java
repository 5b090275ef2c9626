/*
 * Collects a name, host, datastore, resource pool, vmx path and template flag through setters,
 * then register returns a VMwareVM or fails on the session or the registration. Unlike
 * VMwareCreateVM it takes a pool and a template flag but no UUID.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRegisterVMException;

/**
 * Register VMwareVM interface for vSphere VM
 *
 */
public interface VMwareRegisterVM {

    VMwareVM register() throws VMwareCreateSessionException, VMwareRegisterVMException;

    void setName(String name);

    void setHost(VMwareHost host);

    void setDatastore(VMwareDatastore datastore);

    void setResourcePool(VMwareResourcePool resourcePool);

    void setVmxPath(String vmxPath);

    void setAsTemplate(boolean asTemplate);
}
