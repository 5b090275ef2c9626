/*
 * Represents a vSphere vApp and its operations. The constructor records the managed-object
 * reference value, the instance UUID and a power state derived from the vApp summary. Delete,
 * powerOn and powerOff each open a provisioning context from the owning vCenter, call its client
 * with this vApp's reference, and close the context in a finally block. The cached power state
 * changes only when a power call returns without throwing; nothing here re-reads it from the
 * server.
 */
package com.melrotra.dp.xsb.serviceprovider.common.vmware.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareReconfigVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVApp;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.VMwareVM;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareDeleteObjectException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwareObjectNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOffVAppException;
import com.melrotra.dp.xsb.serviceprovider.common.vmware.exception.VMwarePowerOnVAppException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.exception.VsphereVAppNotFoundException;
import com.melrotra.dp.xsb.serviceprovider.helper.vmware.type.VsphereProvCtx;
import com.vmware.vim25.mo.VirtualApp;

public class VMwareVAppImpl extends VMwareResourcePoolImpl implements VMwareVApp
{
   private String instanceUuid;
   /**
    * Power state is cached locally; it is set in the constructor and updated by powerOn and
    * powerOff.
    */
   private VMwareVM.PowerState ps;

   public VMwareVAppImpl(VMwareVCenterImpl vcenter, VirtualApp vapp)
   {
      super(vcenter, vapp);
      // Stores the plain reference value in the inherited field, which getMor later passes to the
      // client calls.
      this.mor = vapp.getMOR().getVal();
      this.instanceUuid = (String) vapp.getPropertyByPath("vAppConfig.instanceUuid");

      // Only "started" counts as powered on; "stopped" and every other state map to powered off.
      switch (vapp.getSummary().getVAppState())
      {
         case started:
            this.ps = VMwareVM.PowerState.POWERED_ON;
            break;

         case stopped:
            this.ps = VMwareVM.PowerState.POWERED_OFF;
            break;

         default:
            this.ps = VMwareVM.PowerState.POWERED_OFF;
            break;
      }
   }

   @Override
   public String getInstanceUuid()
   {
      return instanceUuid;
   }

   @Override
   public void delete(boolean destroy)
      throws VMwareCreateSessionException, VMwareObjectNotFoundException, VMwareDeleteObjectException
   {
      VsphereProvCtx ctx = null;
      try
      {
         ctx = vcenter.createVsphereProvCtx();
         if (destroy)
         {
            vcenter.getClient().destroyVApp(ctx, getMor());
         }
         else
         {
            vcenter.getClient().removeVApp(ctx, getMor());
         }
      }
      catch (VsphereVAppNotFoundException vhnf)
      {
         throw new VMwareObjectNotFoundException(vcenter, vhnf);
      }
      catch (XSBException e)
      {
         throw new VMwareDeleteObjectException(vcenter, e);
      }
      finally
      {
         vcenter.closeVsphereProvCtx(ctx);
      }
   }

   @Override
   public VMwareReconfigVApp newReconfig()
   {
      return new VMwareReconfigVAppImpl(vcenter, this);
   }

   @Override
   public VMwareVM.PowerState getPowerState()
   {
      return ps;
   }

   @Override
   public void powerOn()
      throws VMwareCreateSessionException, VMwarePowerOnVAppException
   {
      VsphereProvCtx ctx = null;
      try
      {
         ctx = vcenter.createVsphereProvCtx();
         vcenter.getClient().powerOnVApp(ctx, getMor());
         // Set only after the client call returns, so a failed power-on leaves the cached state
         // unchanged.
         ps = VMwareVM.PowerState.POWERED_ON;
      }
      catch (XSBException e)
      {
         throw new VMwarePowerOnVAppException(vcenter, e);
      }
      finally
      {
         vcenter.closeVsphereProvCtx(ctx);
      }
   }

   @Override
   public void powerOff(boolean force)
      throws VMwareCreateSessionException, VMwarePowerOffVAppException
   {
      VsphereProvCtx ctx = null;
      try
      {
         ctx = vcenter.createVsphereProvCtx();
         // force is passed straight through to the client's power-off call.
         vcenter.getClient().powerOffVApp(ctx, getMor(), force);
         ps = VMwareVM.PowerState.POWERED_OFF;
      }
      catch (XSBException e)
      {
         throw new VMwarePowerOffVAppException(vcenter, e);
      }
      finally
      {
         vcenter.closeVsphereProvCtx(ctx);
      }
   }
}
