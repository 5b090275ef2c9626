/*
 * Read-only view of a cluster, giving its name, its Mor string and its host names.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareGetHostException;

/**
 * VMwareCluster interface
 *
 */
public interface VMwareCluster {

    String getName();

    String getMor();

    /**
     * Unlike the two getters, this declares session and host-lookup failures as checked
     * exceptions, so callers must handle both.
     */
    String[] getHostNames() throws VMwareCreateSessionException, VMwareGetHostException;

}
