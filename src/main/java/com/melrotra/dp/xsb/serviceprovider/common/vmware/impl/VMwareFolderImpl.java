/*
 * Wraps one vCenter VM folder, identified by its name and managed object reference value, both
 * copied from a VsphereFolder when it is constructed. delete opens a provisioning context on the
 * owning vCenter, calls one of two client operations on this folder's reference, and closes the
 * context in a finally block. Any errors are rethrown as this layer's exceptions. newCreateVM and
 * newRegisterVM hand out builders bound to the same vCenter and to this folder as the target.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareCreateVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareFolder;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareRegisterVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereVMNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;

public class VMwareFolderImpl implements VMwareFolder
{
    private VMwareVCenterImpl vcenter;
    private String name;
    private String mor;
    
    /**
     * Name and reference are read once here, so later renames on the server are not reflected.
     */
    public VMwareFolderImpl(VMwareVCenterImpl vcenter, VsphereFolder folder)
    {
        this.vcenter = vcenter;
        this.name = folder.getName();
        this.mor = folder.getMor();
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
     * With destroy true the folder is destroyed through destroyVMFolder; with false the client's
     * unregisterAndDestroyVMFolder is used instead.
     */
    public void delete(boolean destroy) 
            throws VMwareCreateSessionException, 
                   VMwareObjectNotFoundException,
                   VMwareDeleteObjectException
    {
        VsphereProvCtx ctx = null;
        try
        {
            ctx = vcenter.createVsphereProvCtx();
            if (destroy)
            {
                vcenter.getClient().destroyVMFolder(ctx, this.getMor());
            }
            else
            {
                vcenter.getClient().unregisterAndDestroyVMFolder(ctx, this.getMor());
            }
        }
        catch (VsphereVMNotFoundException e)
        {
            // Not-found is caught before the general XSBException, so callers can tell a missing
            // folder apart from other delete failures.
            throw new VMwareObjectNotFoundException(vcenter, e);
        }
        catch (XSBException e)
        {
            throw new VMwareDeleteObjectException(vcenter, e);
        }
        finally
        {
            // Runs even when creating the context threw, in which case ctx is still null when it
            // is passed here.
            vcenter.closeVsphereProvCtx(ctx);
        }
    }

    @Override
    public VMwareCreateVM newCreateVM()
    {
        return new VMwareCreateVMImpl(this.vcenter, this);
    }

    @Override
    public VMwareRegisterVM newRegisterVM()
    {
        return new VMwareRegisterVMImpl(this.vcenter, this);
    }
}
