/*
 * Extends VMwareResourcePool with vApp operations: an instance UUID, delete, a reconfiguration
 * builder, the power state, and power on and off. Each lifecycle call declares a session failure
 * plus its own failure type, and getPowerState reuses the VMwareVM.PowerState type.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOffVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOnVAppException;

/**
 * VMwareVApp interface wraps the vSphere vApp
 *
 */
public interface VMwareVApp extends VMwareResourcePool {

    String getInstanceUuid();

    void delete(boolean ignoreError) throws VMwareCreateSessionException, VMwareObjectNotFoundException, VMwareDeleteObjectException;

    /**
     * Returns a VMwareReconfigVApp builder whose reconfig call yields a VMwareVApp again.
     */
    VMwareReconfigVApp newReconfig();

    VMwareVM.PowerState getPowerState();

    void powerOn() throws VMwareCreateSessionException, VMwarePowerOnVAppException;

    void powerOff(boolean force) throws VMwareCreateSessionException, VMwarePowerOffVAppException;

}
