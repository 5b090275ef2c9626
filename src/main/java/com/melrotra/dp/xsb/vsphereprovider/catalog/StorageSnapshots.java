/*
 * Collects two kinds of snapshot identifiers, cloud snapshot id strings and StorageSnapshot
 * objects, and flattens them into one list of ids without repeats. Ids come in through the add
 * methods or by merging another instance. getAllSnapshotIds lists the cloud ids first, then one id
 * for each storage snapshot that has one.
 */
package com.melrotra.dp.xsb.vsphereprovider.catalog;

import com.melrotra.dp.xsb.vsphereprovider.catalog.VsphereProviderVersionCopy.StorageSnapshot;

import java.util.ArrayList;
import java.util.List;

public class StorageSnapshots
{
    private List<String> cloudSnapshotIds = new ArrayList<String>();
    private List<VsphereProviderVersionCopy.StorageSnapshot> storageSnapshotIds = new ArrayList<VsphereProviderVersionCopy.StorageSnapshot>();

    public List<String> getAllSnapshotIds()
    {
        List<String> allSnapshotIds = new ArrayList<String>();
        mergeIds(allSnapshotIds, cloudSnapshotIds);
        mergeIds(allSnapshotIds, getStorageSnapshotReplicationIds());
        return allSnapshotIds;
    }

    /**
     * Cloud ids are merged without repeats, but storage snapshots are appended as they are, so one
     * held by both instances is stored twice; getAllSnapshotIds still lists its id once.
     */
    public void mergeSnapshotIds(StorageSnapshots source) {
        mergeIds(cloudSnapshotIds, source.getCloudSnapshotIds());
        
        for (StorageSnapshot snapshot : source.getStorageSnapshotIds())
            storageSnapshotIds.add(snapshot);
    }
    
    private void mergeIds(List<String> target, List<String> source)
    {
        for (String sourceId : source)
            if (!target.contains(sourceId))
                target.add(sourceId);
    }
    
    /**
     * Each snapshot gives its replication id when that is set, otherwise its storage snapshot id;
     * a snapshot with both null gives nothing.
     */
    private List<String> getStorageSnapshotReplicationIds()
    {
        List<String> storageSnapshotReplicationIds = new ArrayList<String>();
        for (StorageSnapshot snapshot : storageSnapshotIds)
        {
            if (snapshot.getSnapshotReplicationId() !=null)
                storageSnapshotReplicationIds.add(snapshot.getSnapshotReplicationId());
            else if (snapshot.getStorageSnapshotId() !=null)
                storageSnapshotReplicationIds.add(snapshot.getStorageSnapshotId());
        }
        return storageSnapshotReplicationIds;
    }
    
    public void addCloudSnapshotId(String cloudSnapshotId)
    {
        if (!cloudSnapshotIds.contains(cloudSnapshotId))
            cloudSnapshotIds.add(cloudSnapshotId);
    }
    
    public void addStorageSnapshotId(StorageSnapshot storageSnapshotId) {
        if (!storageSnapshotIds.contains(storageSnapshotId))
            storageSnapshotIds.add(storageSnapshotId);
    }
    
    /**
     * Both getters return the live lists, so a caller that changes them changes this object.
     */
    public List<String> getCloudSnapshotIds() {
        return cloudSnapshotIds;
    }

    public List<StorageSnapshot> getStorageSnapshotIds() {
        return storageSnapshotIds;
    }
}
