/*
 * Collects a VM name, UUID, host, datastore and vmx path through setters, then create builds a
 * VMwareVM. The create call can fail while opening a session or during VM creation itself.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateVMException;

/**
 * Create VMwareVM interface for vSphere VM
 *
 */
public interface VMwareCreateVM {

    VMwareVM create() throws VMwareCreateSessionException, VMwareCreateVMException;

    void setName(String name);

    void setUuid(String uuid);

    void setHost(VMwareHost host);

    void setDatastore(VMwareDatastore datastore);

    void setVmxPath(String vmxPath);

}
