/*
 * Holds a storage volume's space, reserve, file-count and savings figures, its node and
 * storage-pool ids, and a type stored as an enum name in the inherited type string. Status
 * booleans are packed into the inherited flags word: exclusive lock and partial completion each
 * own one bit. getStatus and setStatus map XSBStatus values onto the partial and skipped bits.
 * getStatus also falls back on lastIndex, so its result depends on both the flags and the index
 * date.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;

import java.util.Date;

public class VolumeDTO extends DTOBase {
    
    public enum VolumeType {
        UNKNOWN,
        GENERIC,
        flex,
        trad
    };

    private Long nodeId;
    private Long storagePoolId;
    private String state;
    /**
     * Numeric fields start at zero rather than null, though each setter accepts null and can leave
     * a getter returning null.
     */
    private Integer diskCount = 0;
    private Long totalSpace = 0L;
    private Long usedSpace = 0L;
    private Long freeSpace = 0L;
    private Short pctUsed = 0;
    private Long totalReserve = 0L;
    private Long usedReserve = 0L;
    private Long maxFileCount = 0L;
    private Long currFileCount = 0L;
    private Date lastIndex;
    private String seState;
    private Short sePctTotalSaved = 0;
    private Long seTotalSaved = 0L;
    private String properties;

    // Bitmapped flags
    public static final long FLAG_STATUS_PARTIAL = 4L;
    public static final long FLAG_EXCLUSIVE_LOCK = 8L;
    public static final long FLAG_STATUS_SKIPPED = 16L;

    public VolumeDTO() {
        // Sets a valid enum name up front because getVolumeType converts the stored string with
        // valueOf, which cannot take a null.
        this.type = VolumeType.UNKNOWN.name();
    }

    public Long getVolumeId() {
        return super.getId();
    }

    public void setVolumeId(Long id) {
        super.setId(id);
    }

    public String getVolumeName() {
        return super.getName();
    }

    public void setVolumeName(String name) {
        super.setName(name);
    }


    @Override
    public void setType(String type) {
        if (type == null) {
            setVolumeType(VolumeType.UNKNOWN);
        }
        else {
            // Requires an exact, case-sensitive constant name, so "flex" and "trad" are accepted
            // but "FLEX" makes valueOf throw IllegalArgumentException.
            VolumeType volumeType = VolumeType.valueOf(type);
            setVolumeType(volumeType);
        }
    }

    public VolumeType getVolumeType() {
        return VolumeType.valueOf(super.getType());
    }

    public void setVolumeType(VolumeType type) {
        this.type = type.name();
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }

    public Long getStoragePoolId() {
        return storagePoolId;
    }

    public void setStoragePoolId(Long storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getDiskCount() {
        return diskCount;
    }

    public void setDiskCount(Integer diskCount) {
        this.diskCount = diskCount;
    }

    public Long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(Long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public Long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(Long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public Long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(Long freeSpace) {
        this.freeSpace = freeSpace;
    }

    public Short getPctUsed() {
        return pctUsed;
    }

    public void setPctUsed(Short pctUsed) {
        this.pctUsed = pctUsed;
    }

    public Long getTotalReserve() {
        return totalReserve;
    }

    public void setTotalReserve(Long totalReserve) {
        this.totalReserve = totalReserve;
    }

    public Long getUsedReserve() {
        return usedReserve;
    }

    public void setUsedReserve(Long usedReserve) {
        this.usedReserve = usedReserve;
    }

    public Long getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(Long maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public Long getCurrFileCount() {
        return currFileCount;
    }

    public void setCurrFileCount(Long currFileCount) {
        this.currFileCount = currFileCount;
    }

    public Date getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(Date lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getSeState() {
        return seState;
    }

    public void setSeState(String seState) {
        this.seState = seState;
    }

    public Short getSePctTotalSaved() {
        return sePctTotalSaved;
    }

    public void setSePctTotalSaved(Short sePctTotalSaved) {
        this.sePctTotalSaved = sePctTotalSaved;
    }

    public Long getSeTotalSaved() {
        return seTotalSaved;
    }

    public void setSeTotalSaved(Long seTotalSaved) {
        this.seTotalSaved = seTotalSaved;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setExclusiveLock (boolean lock) {
        // Read-modify-write of the shared flags word. Starting from 12 (lock and partial set),
        // clearing gives 12 & ~8 = 4, and setting again gives 4 | 8 = 12; the partial bit is
        // untouched either way.
        if(lock){
            setFlags (getFlags() | FLAG_EXCLUSIVE_LOCK);
        }
        else
        {
            setFlags (getFlags() & (~FLAG_EXCLUSIVE_LOCK));
        }
    }

    public boolean isExclusiveLock() {
        // Compares against the mask itself, so only bit 8 matters; with flags 4 the AND is 0 and
        // the result is false.
        return (getFlags() & FLAG_EXCLUSIVE_LOCK) == FLAG_EXCLUSIVE_LOCK;
    }

    public void setStatusPartialComplete (boolean state) {
        if (state) {
            setFlags (getFlags() | FLAG_STATUS_PARTIAL);
        }
        else {
            setFlags (getFlags() & (~FLAG_STATUS_PARTIAL));
        }
    }

    public boolean isStatusPartialComplete() {
        return (getFlags() & FLAG_STATUS_PARTIAL) == FLAG_STATUS_PARTIAL;
    }

    /**
     * @return volume status
     */
    public XSBStatus getStatus() {
        // If Partial flag is set or Skipped flag, return it
        if (this.getInternalStatus (FLAG_STATUS_PARTIAL))
            return XSBStatus.PARTIAL;
        else if (this.getInternalStatus (FLAG_STATUS_SKIPPED))
            return XSBStatus.SKIPPED;

        // Otherwise check by index time
        else if (getLastIndex () != null)
            return XSBStatus.COMPLETED;

        // Reached only when neither flag check reports set and lastIndex is null; the partial
        // check runs first, so PARTIAL wins when both flags report set.
        return XSBStatus.UNKNOWN;
    }

    public void setStatus (XSBStatus status) {
        // A null status makes the enum switch throw NullPointerException before any flag changes.
        switch (status) {
            case COMPLETED:
            case FAILED:
            case PARTIAL:
            case SKIPPED:
                // Both flags are written for every accepted status, each given true only for its
                // own constant. COMPLETED and FAILED pass false for both, and a move from PARTIAL
                // to SKIPPED passes false for the partial bit. Any other constant, such as
                // UNKNOWN, reaches the default branch and throws with its name.
                setInternalStatus (XSBStatus.PARTIAL.equals(status), FLAG_STATUS_PARTIAL);
                setInternalStatus (XSBStatus.SKIPPED.equals(status), FLAG_STATUS_SKIPPED);
                break;
            default:
                throw new XSBInvalidParameterException (status.name());
        }
    }
    
    
}
