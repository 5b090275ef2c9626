/*
 * Collects settings for a new resource pool or vApp and submits them through the vCenter client.
 * The constructor used decides the parent: either an existing resource pool or a host, and the
 * other field stays null, so its MOR is sent as null. Callers set the name, folder and instance
 * UUID before calling createResourcePool or createVApp. Each of these opens a provisioning
 * context, sends the request, wraps the returned object and closes the context in a finally block.
 * Both methods reuse the same rpSpec and reset its CPU and memory allocations to the defaults on
 * every call.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareCreateResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateResourcePoolException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateVAppException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.vmware.vim25.ResourceAllocationInfo;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.SharesInfo;
import com.vmware.vim25.SharesLevel;
import com.vmware.vim25.VAppConfigSpec;

/**
 * XSB representation of VMware resource pool creation implementation.
 */
public class VMwareCreateResourcePoolImpl implements VMwareCreateResourcePool {

    private VMwareVCenterImpl vcenter;
    private String name;
    private VMwareFolder folder;
    private VMwareResourcePool rp;
    private VMwareHost host;
    /**
     * Both create methods share this spec; createVApp also sends vappSpec, which in this class
     * only receives the instance UUID from setInstanceUuid.
     */
    private ResourceConfigSpec rpSpec = new ResourceConfigSpec();
    private VAppConfigSpec vappSpec = new VAppConfigSpec();
    
    /**
     * Constructs VMwareResourcePool
     * 
     * @param vcenter The VMware vCenter managing the resource pool.
     * @param rp      The VMware resource pool
     */
    public VMwareCreateResourcePoolImpl(VMwareVCenterImpl vcenter,
                                        VMwareResourcePool rp) {
        this.vcenter = vcenter;
        this.rp = rp;
    }
    
    /**
     * Constructs VMwareResourcePool
     * 
     * @param vcenter The VMware vCenter managing the resource pool.
     * @param host    The VMware host
     */
    public VMwareCreateResourcePoolImpl(VMwareVCenterImpl vcenter,
                                        VMwareHost host) {
        this.vcenter = vcenter;
        this.host = host;
    }
    
    @Override
    public VMwareResourcePool createResourcePool()
            throws VMwareCreateSessionException, VMwareCreateResourcePoolException {
        VsphereProvCtx ctx = null;
        
        try {
            ctx = vcenter.createVsphereProvCtx();
            
            // Each constructor sets only one of rp and host, so at least one of these MOR strings
            // is null when the client receives them.
            String rpMor = rp != null ? rp.getMor() : null;
            String hostMor = host != null ? host.getMor() : null;
            
            // Overwrites any earlier allocation, so repeated calls on the same object send the
            // same defaults.
            rpSpec.setCpuAllocation(getDefaultResourceAllocationInfo());
            rpSpec.setMemoryAllocation(getDefaultResourceAllocationInfo());
            
            return new VMwareResourcePoolImpl(vcenter,
                    vcenter.getClient().createResourcePool(ctx,
                                                           rpMor,
                                                           hostMor,
                                                           name,
                                                           rpSpec));
        } catch (XSBException e) {
            // Client failures are rewrapped with the vCenter; the finally block still closes the
            // context.
            throw new VMwareCreateResourcePoolException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public VMwareVApp createVApp()
            throws VMwareCreateSessionException, VMwareCreateVAppException {
        VsphereProvCtx ctx = null;
        
        try {
            ctx = vcenter.createVsphereProvCtx();
            
            String rpMor = rp != null ? rp.getMor() : null;
            String hostMor = host != null ? host.getMor() : null;
            
            // No folder is given when the parent is itself a vApp.
            String folderMor = null;
            // For example, a folder with a host parent sends the folder's MOR, but the same folder
            // under a VMwareVApp parent leaves folderMor null, and a plain resource pool parent
            // still sends it.
            if (folder != null && (rp == null ||
                                   !(rp instanceof VMwareVApp))) {
                folderMor = folder.getMor();
            }

            rpSpec.setCpuAllocation(getDefaultResourceAllocationInfo());
            rpSpec.setMemoryAllocation(getDefaultResourceAllocationInfo());
            
            return new VMwareVAppImpl(vcenter,
                                      vcenter.getClient().createVApp(ctx,
                                                                     rpMor,
                                                                     hostMor,
                                                                     name,
                                                                     rpSpec,
                                                                     vappSpec,
                                                                     folderMor));
        } catch (XSBException e) {
            // Any XSBException raised while creating the vApp is rewrapped with the vCenter as
            // VMwareCreateVAppException.
            throw new VMwareCreateVAppException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }
    
    /**
     * Creates resource allocation info for VMs
     * @return VMware resource allocation info
     */
    private ResourceAllocationInfo getDefaultResourceAllocationInfo() {
        // A new object is built on each call, so the CPU and memory allocations never share one
        // instance.
        ResourceAllocationInfo rai = new ResourceAllocationInfo();
        // Expandable reservation
        rai.setExpandableReservation(Boolean.TRUE);
        // No limit on the reservation
        rai.setLimit(new Long(-1));
        // Minimum reservation
        rai.setReservation(new Long(0));
        // Normal shares
        SharesInfo si = new SharesInfo();
        si.setLevel(SharesLevel.normal);
        rai.setShares(si);
        return  rai;
    }

    @Override
    public void setName(String name) {
        // The name is not checked; if it is never set, null is passed to the client.
        this.name = name;
    }

    @Override
    public void setFolder(VMwareFolder folder) {
        this.folder = folder;
    }

    @Override
    public void setInstanceUuid(String instanceUuid) {
        // The UUID goes straight into vappSpec, so only createVApp uses it and createResourcePool
        // ignores it.
        this.vappSpec.setInstanceUuid(instanceUuid);
    }
    

}
