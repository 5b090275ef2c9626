package com.melrotra.dp.xsb.vsphereprovider.backup;

/**
 * The VsphereBackupDisk class contains the information for a disk to be backup.
 */
public class VsphereBackupDisk implements Cloneable {
    /**
     * Every property is plain mutable state with no validation or locking; setters store null or
     * negative values exactly as given.
     */
    private String status;
    /**
     * Close state is kept separately for the source side and, in dstCloseState, for the
     * destination side.
     */
    private String closeState;
    private String dstCloseState;
    private String label;
    /**
     * Primitive int, so an unset device key reads as 0 rather than null.
     */
    private int sourceDeviceKey;
    private String changeId;
    /**
     * Source and destination identifiers are independent; setting one never changes the other.
     */
    private String sourceUuid;
    private String destinationUuid;
    /**
     * The four paths are stored separately and none is derived from another here, so each must be
     * set on its own.
     */
    private String sourcePath;
    private String snapshotPath;
    private String destinationPath;
    private String storagePath;
    private String storageVolumeKey;
    /**
     * The byte counters are independent; nothing here keeps changedBytes or processedBytes within
     * totalBytes.
     */
    private long totalBytes;
    private long changedBytes;
    private long processedBytes;
    /**
     * Transport mode is held per side of the copy, as free-form strings.
     */
    private String srcTransportMode;
    private String dstTransportMode;
    /**
     * Timing counters start at 0 and hold whatever unit the caller supplies.
     */
    private long srcReadTime = 0;
    private long dstWriteTime = 0;
    private long transferDuration = 0;
    

    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy; since every field is a String or a primitive, the
            // copy shares no mutable state with this disk.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while this class implements Cloneable, so callers do not see a null here
            // from this class.
            return null;
        }
    }

    /**
     * initialize the instance
     */
    public VsphereBackupDisk() {
    }

    /**
     * Initialize the instance with source disk identifier
     * @param sourceUuid
     */
    public VsphereBackupDisk(String sourceUuid) {
        // Only the source identifier is set; all other fields stay null or zero.
        this.sourceUuid = sourceUuid;
    }

    /**
     * Get the storage volume key of this disk.
     * @return its storage volume key
     */
    public String getStorageVolumeKey() {
        return storageVolumeKey;
    }

    /**
     * Set the storage volume key.
     * @param storageVolumeKey
     *         the storage volume key
     */
    public void setStorageVolumeKey(String storageVolumeKey) {
        this.storageVolumeKey = storageVolumeKey;
    }
    

    /**
     * Get the status of this disk
     * 
     * @return its status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Set the status of this disk
     * 
     * @param status
     *            the status
     */
    public void setStatus(String status) {
        this.status = status;
    }

	/**
     * Get the close state of this disk
     * 
     * @return its close state
     */
    public String getCloseState() {
        return closeState;
    }

    /**
     * Set the close state of this disk
     * 
     * @param closeState
     *            the close state
     */
    public void setCloseState(String closeState) {
        this.closeState = closeState;
    }
    
    /**
     * Get the dstClose state of this disk
     * 
     * @return its dstClose state
     */
    public String getDstCloseState() {
        return dstCloseState;
    }

    /**
     * Set the dstClose state of this disk
     * 
     * @param dstCloseState
     *            the dstClose state
     */
    public void setDstCloseState(String dstCloseState) {
        this.dstCloseState = dstCloseState;
    }

    /**
     * Get the label of this disk
     * 
     * @return its label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set the label of this disk
     * 
     * @param label
     *            the label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get the change Id
     * 
     * @return the change Id
     */
    public String getChangeId() {
        return changeId;
    }

    /**
     * Set the change Id
     * 
     * @param changeId
     *            the change Id
     */
    public void setChangeId(String changeId) {
        this.changeId = changeId;
    }

    /**
     * Get the source disk unique identifier
     * 
     * @return the source disk unique identifier
     */
    public String getSourceUuid() {
        return sourceUuid;
    }

    /**
     * Set the source disk identifier
     * 
     * @param sourceUuid
     *            the source disk identifier
     */
    public void setSourceUuid(String sourceUuid) {
        // Replaces any identifier passed to the one-argument constructor.
        this.sourceUuid = sourceUuid;
    }

    /**
     * Get the destination disk unique identifier
     * 
     * @return the destination disk unique identifier
     */
    public String getDestinationUuid() {
        return destinationUuid;
    }

    /**
     * Set the destination disk identifier
     * 
     * @param destinationUuid
     *            the destination disk identifier
     */
    public void setDestinationUuid(String destinationUuid) {
        this.destinationUuid = destinationUuid;
    }

    /**
     * Get the disk path
     * 
     * @return the disk Path
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Set the disk path
     * 
     * @param sourcePath
     *            the disk Path
     */
    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * Get the snapshot disk path
     * 
     * @return the snapshot disk Path
     */
    public String getSnapshotPath() {
        return snapshotPath;
    }

    /**
     * Set the snapshot disk path
     * 
     * @param snapshotPath
     *            the snapshot disk Path
     */
    public void setSnapshotPath(String snapshotPath) {
        this.snapshotPath = snapshotPath;
    }

    /**
     * Get the disk path
     * 
     * @return the disk Path
     */
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * Set the disk path
     * 
     * @param destinationPath
     *            the disk Path
     */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    /**
     * Get the total bytes of this disk
     * 
     * @return the total bytes
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Set the total bytes of this disk
     * 
     * @param totalBytes
     *            disk total bytes
     */
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    /**
     * Get the changed bytes of this disk
     * 
     * @return the changed bytes
     */
    public long getChangedBytes() {
        return changedBytes;
    }

    /**
     * Set the changed bytes of this disk
     * 
     * @param changedBytes
     *            the changed bytes
     */
    public void setChangedBytes(long changedBytes) {
        this.changedBytes = changedBytes;
    }

    /**
     * Get the processed bytes of this disk.
     * 
     * @return this disk processed bytes
     */
    public long getProcessedBytes() {
        return processedBytes;
    }

    /**
     * Set the processed bytes for this disk.
     * 
     * @param processedBytes
     *            the processed bytes
     */
    public void setProcessedBytes(long processedBytes) {
        this.processedBytes = processedBytes;
    }

    /**
     * Get the source device key
     * 
     * @return the source device key
     */
    public int getSourceDeviceKey() {
        return sourceDeviceKey;
    }

    /**
     * Set the source device key
     * 
     * @param sourceDeviceKey
     */
    public void setSourceDeviceKey(int sourceDeviceKey) {
        this.sourceDeviceKey = sourceDeviceKey;
    }

    
    /**
     * Get the transport mode for source
     * 
     * @return transport mode
     */
    public String getSrcTransportMode() {
        return srcTransportMode;
    }

    /**
     * Set the transport mode for source
     * 
     * @param transportMode
     */
    public void setSrcTransportMode(String transportMode) {
        this.srcTransportMode = transportMode;
    }
    
    /**
     * Get the transport mode for destination
     * 
     * @return transport mode
     */
    public String getDstTransportMode() {
        return dstTransportMode;
    }

    /**
     * Set the transport mode for destination
     * 
     * @param transportMode
     */
    public void setDstTransportMode(String transportMode) {
        this.dstTransportMode = transportMode;
    }
    
    /**
     * Get the source read time
     * 
     * @return time
     */
    public long getSrcReadTime() {
        return srcReadTime;
    }

    /**
     * Set the source read time
     * 
     * @param srcReadTime
     */
    public void setSrcReadTime(long srcReadTime) {
        this.srcReadTime = srcReadTime;
    }
    
    /**
     * Get the destination write time
     * 
     * @return time
     */
    public long getDstWriteTime() {
        return dstWriteTime;
    }

    /**
     * Set the destination write time
     * 
     * @param dstWriteTime
     */
    public void setDstWriteTime(long dstWriteTime) {
        this.dstWriteTime = dstWriteTime;
    }
    
    /**
     * Get the total transfer time
     * 
     * @return time
     */
    public long getTransferDuration() {
        return transferDuration;
    }

    /**
     * Set the total transfer time
     * 
     * @param transferDuration
     */
    public void setTransferDuration(long transferDuration) {
        this.transferDuration = transferDuration;
    }
    

    /**
     * Get the storage path
     * 
     * @return the storage path
     */
    public String getStoragePath() {
        return storagePath;
    }

    /**
     * Set the storage path
     * 
     * @param storagePath
     *            the storage path
     */
    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

}
