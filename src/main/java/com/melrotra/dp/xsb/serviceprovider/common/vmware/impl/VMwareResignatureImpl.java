/*
 * Pairs an unresolved VMFS volume with the datastore it resolved to, holding both unchanged for
 * callers to read back.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResignature;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareUnresolvedVmfs;

public class VMwareResignatureImpl implements VMwareResignature
{
    private VMwareUnresolvedVmfs vmfs;
    private VMwareDatastore ds;
    
    /**
     * Accepts only the implementation class for the datastore but exposes it through the
     * VMwareDatastore interface.
     */
    public VMwareResignatureImpl(VMwareUnresolvedVmfs vmfs, VMwareDatastoreImpl ds)
    {
        this.vmfs = vmfs;
        this.ds = ds;
        
    }

    public VMwareUnresolvedVmfs getUnresolvedVmfs()
    {
        return vmfs;
    }

    public VMwareDatastore getDatastore()
    {
        return ds;
    }

}
