package com.melrotra.dp.xsb.serviceprovider.commons.policy;

import com.melrotra.dp.xsb.serviceprovider.common.storage.StorageSnapshot;

import java.util.HashMap;
import java.util.Map;

public class CommonStorageReplicationInfo {
    private String storageId;
    /**
     * Common Storage Snapshot Info Instances
     */
    private Map<String,StorageSnapshot> snapshots = new HashMap<>();

    
    
    
    public CommonStorageReplicationInfo(
    		Map<String,StorageSnapshot> commonStorageSnapshotMap) {
    	// The given map is stored by reference, replacing the field's initial map. Later adds show
    	// up in the caller's map, and a null map makes add and get throw NullPointerException.
    	this.snapshots = commonStorageSnapshotMap;
    }
    

    /**
     * Add a snapshot info for a volume pk
     * 
     * @param volumePk
     * @param info
     */
    public void addConsistencyGroupSnapshot(String volumePk,StorageSnapshot info)
    {
        // Keyed by volume PK. A second snapshot for the same PK replaces the first.
        snapshots.put(volumePk, info);
    }
    
    /**
     * Get the snapshots map
     * 
     * @return
     */
    public Map<String,StorageSnapshot> getSnapshots()
    {
        return snapshots;
    }

    /**
     * Return the snapshot mapped to a volume PK
     * @param name
     * @return
     */
    public StorageSnapshot getSnapshot(String name)
    {
        return snapshots.get(name);
    }



    public void setSnapshots(Map<String, StorageSnapshot> snapshots) {
        this.snapshots = snapshots;
    }



	public String getStorageId() {
		return storageId;
	}



	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

 
    
}
