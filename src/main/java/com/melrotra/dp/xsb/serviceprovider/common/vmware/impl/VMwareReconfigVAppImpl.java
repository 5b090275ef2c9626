/*
 * Collects changes to a vApp and sends them in one reconfiguration call. The setters write into a
 * single VAppConfigSpec, or into the name field, and nothing reaches vCenter until reconfig runs.
 * reconfig opens a provisioning context, passes the vApp's reference, the name and the spec to the
 * client, wraps the returned vApp and closes the context in a finally block. Any XSBException is
 * rethrown as VMwareReconfigVAppException.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareReconfigVAppException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.VAppEntityConfigInfo;

public class VMwareReconfigVAppImpl implements VMwareReconfigVApp
{
    private VMwareVCenterImpl vcenter;
    private VMwareVApp vapp;
    private String name;
    /**
     * Created empty, so calling reconfig with no setters sends a spec with nothing set.
     */
    private VAppConfigSpec spec = new VAppConfigSpec();
    
    public VMwareReconfigVAppImpl(VMwareVCenterImpl vcenter, 
                                  VMwareVApp vapp)
    {
        this.vcenter = vcenter;
        this.vapp = vapp;
    }
    
    public VMwareVApp reconfig() 
            throws VMwareCreateSessionException, 
                   VMwareReconfigVAppException 
    {
        VsphereProvCtx ctx = null;
        try
        {
            ctx = vcenter.createVsphereProvCtx();
            // The name is passed as is, so it is null when setName was never called.
            return new VMwareVAppImpl(vcenter, vcenter.getClient().reconfigVApp(ctx, vapp.getMor(), name, spec));
        }
        catch (XSBException e)
        {
            throw new VMwareReconfigVAppException(vcenter, e);
        }
        finally
        {
            vcenter.closeVsphereProvCtx(ctx);
        }
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    @Override
    public void setInstanceUuid(String instanceUuid)
    {
        this.spec.setInstanceUuid(instanceUuid);
    }

    /**
     * Builds one entity entry per StartOrder in the same order and replaces any entity list set
     * before; an empty array gives an empty list, not an unchanged one.
     */
    @Override
    public void setStartOrder(StartOrder[] startOrder)
    {
        VAppEntityConfigInfo[] entityConfig = new VAppEntityConfigInfo[startOrder.length];
        for (int i = 0; i < startOrder.length; i++)
        {
            entityConfig[i] = newVAppEntityConfigInfo(startOrder[i]);
        }
        
        this.spec.setEntityConfig(entityConfig);
    }
    
    /**
     * Copies one StartOrder into a VAppEntityConfigInfo, using its type and mor together as the
     * managed object reference that says which entity the settings apply to.
     */
    private VAppEntityConfigInfo newVAppEntityConfigInfo(StartOrder startOrder)
    {
        VAppEntityConfigInfo entityConfig = new VAppEntityConfigInfo();
        ManagedObjectReference key = new ManagedObjectReference();
        key.setType(startOrder.getType());
        key.setVal(startOrder.getMor());
        
        entityConfig.setKey(key);
        entityConfig.setStartAction(startOrder.getStartAction());
        entityConfig.setStartDelay(startOrder.getStartDelay());
        entityConfig.setStartOrder(startOrder.getStartOrder());
        entityConfig.setStartDelay(startOrder.getStartDelay());
        entityConfig.setStopDelay(startOrder.getStopDelay());
        entityConfig.setTag(startOrder.getTag());
        entityConfig.setWaitingForGuest(startOrder.getWaitingForGuest());
        
        return entityConfig;
    }
}
