/*
 * Wraps one provider LUN record and carries out operations on it against its storage system:
 * mapping it to host initiators through an initiator group, unmapping it and bringing it online.
 * Each operation opens a provider context through the NetAppImpl, points it at the LUN's volume
 * and name where the call targets the LUN, calls the provider and closes the context in a finally
 * block. Provider XSBExceptions are rethrown as operation-specific NetApp exceptions. The static
 * mapLun helper adds a single retry and can be called without an instance.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.type.NetappIGroup;
import com.melrotra.dp.xsb.netappprovider.type.NetappLun;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppLun;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppMapLunNoHostException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppOnlineLunException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppUnmapLunException;

public class NetAppLunImpl implements NetAppLun
{
    private NetAppImpl      netapp;
    private String            vserver;
    private String            vfiler;
    private NetappLun         lun;

    public NetAppLunImpl(NetAppImpl netapp, String vserver, String vfiler, NetappLun lun)
    {
        this.netapp = netapp;
        this.vserver = vserver;
        this.vfiler = vfiler;
        this.lun = lun;
    }

    @Override
    public String getName()
    {
        return lun.getName();
    }

    @Override
    public String getSerial()
    {
       return lun.getSerialNumber();
    }
    
    @Override
    public NetappLun getLun() 
    {
     return this.lun;
    }
       
    /**
     * Returns the initiator and group that give the host access. The search covers every group on
     * the vserver and does not stop at a match, so when several initiators belong to groups, the
     * last matching one in the array decides. If none matches, a new group named newIGroupName
     * holding only initiators[0] is created, so the array must then be non-empty.
     */
    @Override
    public MapLunResult mapLun(String[] initiators, String newIGroupName, Integer lun) throws NetAppCreateSessionException, NetAppMapLunException
    {
        NetappProvCtx ctx = null;
        String initiator = null;
        String iGroupName = null;
        try
        {
            ctx = this.netapp.createNetappProvCtx(this.vserver);
            // check if the initiator is already present in an iGroup, and if it is, use the same iGroup
            NetappIGroup[] iGroups = this.netapp.getProvider().getIGroups(ctx);
            for (String iInitiator : initiators)
            {
                NetappIGroup iGroup = getGroupForInitiator(iGroups, iInitiator);
                if (iGroup != null)
                {
                    iGroupName = iGroup.getName();
                    initiator = iInitiator;
                }
            }
            // there is no iGroup associated with the initiator so create a new iGroup
            if (iGroupName == null)
            {
                if (newIGroupName == null || newIGroupName.isEmpty())
                {
                    throw new NetAppMapLunNoHostException(this.netapp, "No iGroup found for initiator", this.getName(), initiators[0]);
                }
                createIGroup(ctx, newIGroupName, initiators[0]);
                initiator = initiators[0];
                iGroupName = newIGroupName;
            }
            // just because we found an iGroup that contains the initiator, it doesnt mean the iGroup is mapped to the lun.
            // check and if not, then map it
            ctx.setVolume(this.lun.getVolume()); 
            ctx.setName(this.lun.getName());
            iGroups = this.netapp.getProvider().getLunIGroups(ctx, iGroupName);
            // Names are compared exactly; a match means the mapping already exists and the result
            // is returned without changing anything.
            for (NetappIGroup lunIGroup : iGroups)
            {
                if (lunIGroup.getName().equals(iGroupName))
                {
                    return new MapLunResult(initiator, iGroupName);
                }
            }
            mapLun(this.netapp, ctx, iGroupName);
            return new MapLunResult(initiator, iGroupName);
        }
        catch (XSBException e)
        {
            // initiator is still null here if the failure happened before any group was chosen.
            throw new NetAppMapLunException(this.netapp, e, this.getName(), initiator);
        }
        finally
        {
            this.netapp.closeNetappProvCtx(ctx);
        }
    }

    /**
     * ctx must already carry the LUN's volume and name. Any other error code is rethrown
     * unchanged; after the 2000 ms pause, a failure of the second attempt propagates to the
     * caller.
     */
    public static void mapLun(NetAppImpl netapp, NetappProvCtx ctx, String name)
    {
        try
        {
            netapp.getProvider().mapLun(ctx, name, false);
        }
        catch (XSBException e)
        {
            int error = Error.getErrno(e);
            // only this error code is retried once after a short pause
            if (error != 13114)
                throw e;
            try {Thread.sleep(2000);} catch (InterruptedException e1) {}
            netapp.getProvider().mapLun(ctx, name, false);    
        }
    }
        
    /**
     * Reuses the caller's context by overwriting its name with the group name, creates the group
     * with the arguments "iscsi" and "default" and then adds the one initiator.
     */
    private void createIGroup(NetappProvCtx ctx, String newIGroupName, String initiator) throws NetAppMapLunException
    {
        ctx.setName(newIGroupName);
        try
        {
            this.netapp.getProvider().createIGroup(ctx, "iscsi", "default");
            this.netapp.getProvider().addIGroup(ctx, initiator, false);
        }
        catch (XSBException e)
        {
            throw new NetAppMapLunException(this.netapp, e, this.getName(), initiator);
        }
    }

    /**
     * Only the first group mapped to this LUN that lists the initiator is unmapped. If no mapped
     * group lists it, the method returns without error or change.
     */
    @Override
    public void unmapLun(String initiator) throws NetAppCreateSessionException, NetAppUnmapLunException
    {
        NetappProvCtx ctx = null;
        try
        {
            ctx = this.netapp.createNetappProvCtx(this.vserver);
            ctx.setVolume(this.lun.getVolume());
            ctx.setName(this.lun.getName());
            NetappIGroup[] iGroups = this.netapp.getProvider().getLunIGroups(ctx, null);
            NetappIGroup iGroup = getGroupForInitiator(iGroups, initiator);
            if (iGroup == null)
                return;
            this.netapp.getProvider().unmapLun(ctx, iGroup.getName());
        }
        catch (XSBException e)
        {
            throw new NetAppUnmapLunException(this.netapp, e);
        }
        finally
        {
            this.netapp.closeNetappProvCtx(ctx);
        }

    }

    /**
     * Comparison ignores letter case, so initiator names that differ only in case count as the
     * same.
     */
    private boolean isIninitiatorInGroup(NetappIGroup iGroup, String initiator)
    {
        for (String iGroupInitiator : iGroup.getInitiatorNameList())
        {
            if (iGroupInitiator.equalsIgnoreCase(initiator))
                return true;
        }
        return false;

    }
    
    /**
     * Returns the first group in array order that lists the initiator, or null when none does,
     * including for an empty array.
     */
    private NetappIGroup getGroupForInitiator(NetappIGroup[] iGroups, String initiator)
    {
        for (NetappIGroup iGroup : iGroups)
        {
            if (isIninitiatorInGroup(iGroup, initiator))
                return iGroup;
        }
        return null;
    }

    /**
     * The cached flag on the LUN record decides whether a provider call is made, and null counts
     * as offline. Only this operation passes the vfiler when creating the context. The flag is set
     * to true only after the provider call succeeds, so a failed attempt is tried again on the
     * next call.
     */
    @Override
    public void online() throws NetAppCreateSessionException, NetAppOnlineLunException
    {
        Boolean isOnline = this.lun.isOnline();
        if (isOnline != null && isOnline)
            return;
        NetappProvCtx ctx = null;
        try
        {
            ctx = this.netapp.createNetappProvCtx(this.vserver, this.vfiler);
            ctx.setVolume(this.lun.getVolume());
            ctx.setName(this.lun.getName());
            this.netapp.getProvider().onlineLun(ctx, false);
            this.lun.setOnline(Boolean.TRUE);
        }
        catch (XSBException e)
        {
            throw new NetAppOnlineLunException(this.netapp, e, this.getName());
        }
        finally
        {
            this.netapp.closeNetappProvCtx(ctx);
        }

    }
}
