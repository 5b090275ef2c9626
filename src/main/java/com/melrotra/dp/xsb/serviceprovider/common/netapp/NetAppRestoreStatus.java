package com.melrotra.dp.xsb.serviceprovider.common.netapp;

import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.melrotra.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetRestoreStatusException;

/**
 * Status of a restoreFile operation, which restores files/directories from snapshots.
 * Properties:
 * - startTime: when the restore file operation started
 * - endTime:   when the restore file operation was completed
 * - runtime: time between the earlier two properties  
 * - sourcePath: path of source that was restored from snapshot
 * - sourceSnapshotName: snapshot from which the source path is restored
 * - sourceVolume: Volume on which sourcePath is located
 * - destinationPath: path in the destination volume to where source is restored 
 */
public interface NetAppRestoreStatus
{
    /**
     * Interface fields are implicitly public static final, so implementers and callers share this
     * one prefix.
     */
    static final String VOLPREFIX = "/vol/";
    /**
     * Unlike the other accessors, this one declares session and status exceptions, so polling it
     * can fail.
     */
    boolean isRunning() throws NetAppCreateSessionException, NetAppGetRestoreStatusException;
    boolean isError();
    void setError(boolean value);
    String getStatusMsg();
    void setStatusMsg(String value);
    /**
     * Times are boxed Long, so any of them may be null and must be checked before unboxing.
     */
    Long getStartTime();
    Long getEndTime();
    Long getRunTime();
    String getSourcePath();
    String getSourceSnapshotName();
    String getSourceVolume();
    String getSourceVServer();
    String getSourceCluster();
    String getDestinationPath();
    String getDestinationVolume();
    String getDestinationVServer();
    String getDestinationCluster();
}
