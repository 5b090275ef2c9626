/*
 * Wraps one vCenter resource pool, taking its name and reference value from a live ResourcePool
 * object when constructed. The constructor also walks the pool's ancestors once to find out
 * whether it sits inside a vApp, and stores the answer. The two factory methods hand out builders
 * bound to this pool and the same vCenter. One creates a child pool, and the other registers a VM
 * with this pool as its placement.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareCreateResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareRegisterVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResourcePool;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;

public class VMwareResourcePoolImpl implements VMwareResourcePool
{
    VMwareVCenterImpl vcenter;
    String name;
    String mor;
    boolean isInVApp;
    

    public VMwareResourcePoolImpl(VMwareVCenterImpl vcenter,
                                  ResourcePool rp)
    {
        this.vcenter = vcenter;
        this.name = rp.getName();
        // Only the value of the reference is kept; its type is not stored.
        this.mor = rp.getMOR().getVal();
        
        isInVApp = false;
        // Starts from the parent, so the pool's own type is not tested, and stops at the root
        // where getParent returns null. For a pool under a vApp under a folder, the first step
        // already sees "VirtualApp", sets the flag and stops.
        for (ManagedEntity me = rp.getParent();
             me != null;
             me = me.getParent())
        {
            // The type name is compared without regard to case.
            if (me.getMOR().getType().equalsIgnoreCase("VirtualApp"))
            {
                isInVApp = true;
                break;
            }
        }
    }

    public String getName()
    {
        return name;
    }
    
    public String getMor()
    {
        return mor;
    }

    /**
     * @return whether this resource pool lies inside a vApp
     */
    public boolean isInVApp()
    {
        return isInVApp;
    }

    @Override
    public VMwareCreateResourcePool createResourcePool()
    {
        return new VMwareCreateResourcePoolImpl(vcenter, this);
    }

    @Override
    public VMwareRegisterVM newRegisterVM()
    {
        return new VMwareRegisterVMImpl(this.vcenter, this);
    }
}
