/*
 * Reports the status of a file restore carried out as an asynchronous job from a snapshot on one
 * volume into a path on another volume. isRunning asks the destination volume for the job status
 * of the stored async result and caches it. The error, message and time getters read that cached
 * status, so they are only as current as the last isRunning call. Before the first call, the times
 * read as 0 and the error state comes only from the flag.
 */
package com.melrotra.dp.xsb.serviceprovider.common.netapp.impl;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppRestoreStatus;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetJobStatusException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetRestoreStatusException;

public class NetAppRestoreStatusFileSnapmirror implements NetAppRestoreStatus
{
    private NetAppVolumeImpl sourceVolume;
    private String snapshotName;
    private String sourcePath;
    private NetAppVolumeImpl destinationVolume;
    private String destinationPath;
    private NetAppVolume.NetAppAsyncResult result;
    private NetApp.NetAppJobStatus status;
    private boolean isError = false;
    private String statusMsg;
    
    public NetAppRestoreStatusFileSnapmirror(NetAppVolumeImpl sourceVolume, String snapshotName, String sourcePath, NetAppVolumeImpl destinationVolume, String destinationPath, NetAppVolume.NetAppAsyncResult result)
    {
        this.sourceVolume = sourceVolume;
        this.snapshotName = snapshotName;
        this.sourcePath = sourcePath;
        this.destinationVolume = destinationVolume;
        this.destinationPath = destinationPath;
        this.result = result;
    }

    @Override
    public boolean isRunning() throws NetAppCreateSessionException, NetAppGetRestoreStatusException
    {
        try
        {
            // The job counts as running until its status carries an end time.
            this.status= this.destinationVolume.getrestoreStatus(this.result);
            return this.status.getEndTime() == null;
        }
        catch (NetAppGetJobStatusException e)
        {
            throw new NetAppGetRestoreStatusException(this.destinationVolume.getNetApp(), e);
        }
    }
    
    @Override
    public boolean isError()
    {
        // A status code that is present and nonzero, e.g. 1, marks the job as failed; a flag set
        // through setError makes this true whatever the job reports.
        return this.isError || (this.status != null && this.status.getStatusCode() != null && this.status.getStatusCode().longValue() != 0L);
    }

    @Override
    public void setError(boolean error)
    {
        this.isError = error;
    }

    @Override
    public String getStatusMsg()
    {
        // Once the job's completion text is present it takes priority over any message set with
        // setStatusMsg; with neither, an empty string is returned.
        if (this.status != null && this.status.getCompletion() != null)
            return this.status.getCompletion();
        if (this.statusMsg != null)
            return this.statusMsg;
        return "";
    }

    @Override
    public void setStatusMsg(String statusMsg)
    {
        this.statusMsg = statusMsg;
    }
    

    @Override
    public Long getStartTime()
    {
        if (this.status != null && this.status.getStartTime() != null)
            return this.status.getStartTime().longValue();
        // Returns 0 rather than null when no status or start time is known.
        return new Long(0);
    }

    @Override
    public Long getEndTime()
    {
        if (this.status != null && this.status.getEndTime() != null)
            return this.status.getEndTime().longValue();
        return new Long(0);
    }

    @Override
    public Long getRunTime()
    {
        // getEndTime never returns null, so an end of 0 marks an unfinished job: a start of 1000
        // with end 0 and the clock at 5000 gives 4000, while an end of 3000 gives 2000.
        Long endTime = getEndTime();
        if (endTime == null || endTime == 0)
            return System.currentTimeMillis() - getStartTime();
        return endTime - getStartTime();
    }

    @Override
    public String getSourcePath()
    {
        return this.sourcePath;
    }

    @Override
    public String getSourceSnapshotName()
    {
        return this.snapshotName;
    }

    @Override
    public String getSourceVolume()
    {
        return this.sourceVolume.getName();
    }

    @Override
    public String getSourceVServer()
    {
        return this.sourceVolume.getVServer();
    }

    @Override
    public String getSourceCluster()
    {
        return this.sourceVolume.getNetApp().getName();
    }

    @Override
    public String getDestinationPath()
    {
        return this.destinationPath;
    }

    @Override
    public String getDestinationVolume()
    {
        return this.destinationVolume.getName();
    }

    @Override
    public String getDestinationVServer()
    {
        return this.destinationVolume.getVServer();
    }

    @Override
    public String getDestinationCluster()
    {
        return this.destinationVolume.getNetApp().getName();
    }
}
