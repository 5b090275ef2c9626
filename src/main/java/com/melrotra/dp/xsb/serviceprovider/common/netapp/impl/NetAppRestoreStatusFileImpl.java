/*
 * Tracks a single-file restore from a snapshot within one volume, with the start time taken at
 * construction and the end time recorded while polling. Each isRunning call opens a provider
 * context on the volume's vserver, asks the provider whether the file restore is still running and
 * closes the context. The error flag and status message are only stored for callers. Source and
 * destination report the same volume, vserver and cluster and differ only in path.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.commons.XSBException;
import com.melrotra.dp.xsb.netappprovider.type.NetappProvCtx;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppRestoreStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetRestoreStatusException;

public class NetAppRestoreStatusFileImpl implements NetAppRestoreStatus
{
    private NetAppVolumeImpl volume;
    private String snapshotName;
    private String path;
    private String destination;
    private Long startTime;
    private Long endTime;
    private boolean isError = false;
    private String statusMsg = "";
    
    // Maximum time in milliseconds a restore is reported as running
    private static final int MAX_RUNTIME = 10000;
    
    public NetAppRestoreStatusFileImpl(NetAppVolumeImpl volume, String snapshotName, String path, String destination)
    {
        this.volume = volume;
        this.snapshotName = snapshotName;
        this.path = path;
        this.destination = destination;
        this.startTime = System.currentTimeMillis();
    }
    
    @Override
    public boolean isRunning() throws NetAppCreateSessionException, NetAppGetRestoreStatusException
    {
        NetAppImpl netapp = this.volume.getNetApp();
        NetappProvCtx ctx = null;
        try
        {
            // The path is placed under /vol/, e.g. "vol1/a.txt" becomes "/vol/vol1/a.txt"; a null
            // path stays null.
            String srcPath = path != null? "/vol/" + path : null;
            ctx = netapp.createNetappProvCtx(this.volume.getVServer());
            ctx.setName(srcPath);
            ctx.setSnapShotName(this.snapshotName);
            boolean isRunning = netapp.getProvider().restoreSnapshotFileStatus(ctx);
            // The end time is set only the first time the provider reports the restore finished,
            // so later polls keep the same run time.
            if (!isRunning && this.endTime == null)
                this.endTime = System.currentTimeMillis();
            
            // Stop reporting the restore as running once the maximum runtime is reached
            if (isRunning && getRunTime() >= MAX_RUNTIME) {
                isRunning = false;
                this.endTime = System.currentTimeMillis();
            }
            
            return isRunning;            
        }
        catch (XSBException e)
        {
            throw new NetAppGetRestoreStatusException(netapp, e);
        }
        finally
        {
            netapp.closeNetappProvCtx(ctx);
        }
    }

    @Override
    public boolean isError()
    {
        return isError;
    }
    
    @Override
    public void setError(boolean isError)
    {
        this.isError = isError;
    }

    @Override
    public String getStatusMsg()
    {
        return statusMsg;
    }

    @Override
    public void setStatusMsg(String statusMsg)
    {
        this.statusMsg = statusMsg;
    }

    @Override
    public Long getStartTime()
    {
        return this.startTime;
    }

    @Override
    public Long getEndTime()
    {
        return this.endTime;
    }

    @Override
    public Long getRunTime()
    {
        // Measured against the current clock until an end time exists, e.g. start 1000 and end
        // 4500 give 3500.
        if (this.endTime == null)
            return System.currentTimeMillis() - this.startTime;
        else
            return this.endTime - this.startTime;
    }
    @Override
    public String getSourcePath()
    {
        return this.path;
    }

    @Override
    public String getSourceSnapshotName()
    {
        return this.snapshotName;
    }

    @Override
    public String getSourceVolume()
    {
        return this.volume.getName();
    }

    @Override
    public String getSourceVServer()
    {
        return this.volume.getVServer();
    }

    @Override
    public String getSourceCluster()
    {
        return this.volume.getNetApp().getName();
    }

    @Override
    public String getDestinationPath()
    {
        return this.destination;
    }

    @Override
    public String getDestinationVolume()
    {
        return this.volume.getName();
    }

    @Override
    public String getDestinationVServer()
    {
        return this.volume.getVServer();
    }

    @Override
    public String getDestinationCluster()
    {
        return this.volume.getNetApp().getName();
    }
}
