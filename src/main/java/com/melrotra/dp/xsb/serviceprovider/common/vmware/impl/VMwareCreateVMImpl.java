/*
 * Gathers a VM's name, UUID, VMX path, datastore and host through setters. create then copies
 * these, together with the folder's MOR, into a VsphereVMConfig and asks the vCenter client to
 * create the VM, wrapping the result as VMwareVMImpl. The folder comes from the constructor.
 * Datastore and host must be set before create, because their MORs are read without null checks.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareCreateVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateVMException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVMConfig;

/**
 * VMware create VM implementation.
 */
public class VMwareCreateVMImpl implements VMwareCreateVM {

    private VMwareVCenterImpl vcenter;
    private String name;
    private String uuid;
    private String vmxPath;
    private VMwareDatastore datastore;
    private VMwareFolder folder;
    private VMwareHost host;
    
    /**
     * Constructs a create VM object
     * 
     * @param vcenter The VMware vCenter
     * @param folder  The folder of the new VM
     */
    public VMwareCreateVMImpl(VMwareVCenterImpl vcenter, VMwareFolderImpl folder) {
        this.vcenter = vcenter;
        this.folder = folder;
    }

    @Override
    public VMwareVM create() throws VMwareCreateSessionException, VMwareCreateVMException {
        // ctx stays null if opening fails, and the finally block still passes it to
        // closeVsphereProvCtx.
        VsphereProvCtx ctx = null;
        
        try {
            ctx = vcenter.createVsphereProvCtx();
            VsphereVMConfig config = new VsphereVMConfig();
            config.setName(this.name);
            config.setUuid(this.uuid);
            config.setVmxPath(this.vmxPath);
            // A null datastore, folder or host here throws NullPointerException, which the
            // XSBException catch does not turn into VMwareCreateVMException.
            config.setDatastoreMor(this.datastore.getMor());
            config.setFolderMor(this.folder.getMor());
            config.setHostMor(this.host.getMor());
            return new VMwareVMImpl(vcenter,
                                    vcenter.getClient().createVM(ctx,
                                                                 config));
        } catch (XSBException e) {
            // Client failures are rewrapped with the vCenter, so callers handle a single exception
            // type.
            throw new VMwareCreateVMException(vcenter, e);
        } finally {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }
    
    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setHost(VMwareHost host) {
        this.host = host;
    }

    @Override
    public void setDatastore(VMwareDatastore datastore) {
        this.datastore = datastore;
    }

    @Override
    public void setVmxPath(String vmxPath) {
        this.vmxPath = vmxPath;
    }

}
