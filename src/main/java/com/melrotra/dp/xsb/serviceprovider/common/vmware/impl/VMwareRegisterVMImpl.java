/*
 * Builder for registering an existing VM configuration file as a VM. Each constructor fixes the
 * placement target, either a folder or a resource pool, and the setters fill in the rest. register
 * copies the non-null settings into a VsphereVMConfig inside a provisioning context. It passes
 * that config to the client, wraps the result as a VMwareVMImpl and closes the context in a
 * finally block. Any XSBException is rethrown as VMwareRegisterVMException.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareDatastore;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareHost;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareRegisterVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareResourcePool;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareRegisterVMException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereVMConfig;

public class VMwareRegisterVMImpl implements VMwareRegisterVM
{
    private VMwareVCenterImpl vcenter;
    private String name;
    private String vmxPath;
    private VMwareDatastore datastore;
    private VMwareFolder folder; // only one of folder and resourcePool should present
    private VMwareHost host;
    private VMwareResourcePool resourcePool; // only one of folder and resourcePool should present
    /**
     * Defaults to false, so registration yields a normal VM unless setAsTemplate(true) is called.
     */
    private boolean asTemplate;

    public VMwareRegisterVMImpl(VMwareVCenterImpl vcenter, VMwareFolder folder)
    {
        this.vcenter = vcenter;
        this.folder = folder;
    }

    /**
     * A builder made this way has no folder, so the folder reference is left out of the config
     * unless one is supplied elsewhere.
     */
    public VMwareRegisterVMImpl(VMwareVCenterImpl vcenter, VMwareResourcePool resourcePool)
    {
        this.vcenter = vcenter;
        this.resourcePool = resourcePool;
    }

    @Override
    public VMwareVM register() throws VMwareCreateSessionException, VMwareRegisterVMException
    {
        VsphereProvCtx ctx = null;
        try
        {
            ctx = vcenter.createVsphereProvCtx();

            VsphereVMConfig config = new VsphereVMConfig();

            // The name is optional and is left unset in the config when no name was given.
            if (name != null)
            {
                config.setName(name);
            }

            config.setVmxPath(vmxPath);
            // The datastore and the host are read without a null check, so setDatastore and
            // setHost must both be called before register.
            config.setDatastoreMor(this.datastore.getMor());

            // Folder and resource pool are each added only when present; setResourcePool on a
            // folder-built instance makes both present, and both are then passed.
            if (folder != null)
            {
                config.setFolderMor(this.folder.getMor());
            }

            config.setHostMor(this.host.getMor());

            if (resourcePool != null)
            {
                config.setResourcePoolMor(resourcePool.getMor());
            }
            
            config.setAsTemplate(asTemplate);

            return new VMwareVMImpl(vcenter, vcenter.getClient().registerVM(ctx, config));
        }
        catch (XSBException e)
        {
            throw new VMwareRegisterVMException(vcenter, e);
        }
        finally
        {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public void setName(String name)
    {
        this.name = name;

    }

    @Override
    public void setHost(VMwareHost host)
    {
        this.host = host;

    }

    @Override
    public void setDatastore(VMwareDatastore datastore)
    {
        this.datastore = datastore;
    }

    @Override
    public void setResourcePool(VMwareResourcePool resourcePool)
    {
        this.resourcePool = resourcePool;
    }

    @Override
    public void setVmxPath(String vmxPath)
    {
        this.vmxPath = vmxPath;
    }

    @Override
    public void setAsTemplate(boolean asTemplate)
    {
        this.asTemplate = asTemplate;
    }
}
