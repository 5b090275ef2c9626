/*
 * Collects a name, a folder and an instance UUID through setters, then creates either a child
 * resource pool or a vApp. Both create calls declare a session failure plus their own creation
 * failure.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateResourcePoolException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateVAppException;

/**
 * VMwareResourcePool interface for child resource pool
 *
 */
public interface VMwareCreateResourcePool {

    VMwareResourcePool createResourcePool() throws VMwareCreateSessionException, VMwareCreateResourcePoolException;

    /**
     * The result is a VMwareVApp, which extends VMwareResourcePool, so it can itself be used as a
     * pool.
     */
    VMwareVApp createVApp() throws VMwareCreateSessionException, VMwareCreateVAppException;

    void setName(String name);

    void setFolder(VMwareFolder folder);

    void setInstanceUuid(String instanceUuid);

}
