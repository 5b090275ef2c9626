/*
 * Stores a snapshot on top of DTOBase: its volume id, state, creation and last-index dates, size
 * and block-percentage figures, and a properties string. The inherited type field holds a
 * SnapshotType name, parsed back by getSnapshotType. The status is not a field. getStatus derives
 * it from two inherited flag masks, 4 for partial and 16 for skipped, and from lastIndex, while
 * setStatus writes only the two masks.
 */
package com.melrotra.dp.xsb.persistence.dto;

import com.melrotra.dp.xsb.commons.XSBInvalidParameterException;
import com.melrotra.dp.xsb.commons.policy.XSBStatus;

import java.util.Date;

/*
 * The SnapshotDTO
 *
 * used for database representation of a snapshot
 *
 */
public class SnapshotDTO extends DTOBase {

    public enum SnapshotType {UNKNOWN, GENERIC};
    /**
     * This nested SnapshotState is a separate type from the top-level SnapshotState enum in this
     * package; the state field is a plain string tied to neither.
     */
    public enum SnapshotState {BUSY, NOTBUSY};

    private Long           volumeId;
    private String         state;
    private Date           createDate;
    /**
     * The size and percentage fields start at zero, not null, so a new object reports zero for
     * each.
     */
    private Long           deltaSize          = 0L;
    private Short          pctTotalBlks       = 0;
    private Short          pctUsedBlks        = 0;
    private Short          cumlPctTotalBlks   = 0;
    private Short          cumlPctUsedBlks    = 0;
    private Long           cumlTotal          = 0L;

    private Date           lastIndex;
    private String         properties;

    public SnapshotDTO() {
        super();
        this.type = SnapshotType.UNKNOWN.name();
    }

    public Long getSnapshotId() {
        return super.getId();
    }

    public void setSnapshotId(Long id) {
        super.setId(id);
    }

    public String getSnapshotName() {
        return super.getName();
    }

    public void setSnapshotName(String name) {
        super.setName(name);
    }


    @Override
    public void setType(String type) {
        // Null maps to UNKNOWN; any other string must exactly match a SnapshotType name, or
        // valueOf throws IllegalArgumentException.
        if ( type == null ) {
            setSnapshotType(SnapshotType.UNKNOWN);
        } else {
             SnapshotType x = SnapshotType.valueOf(type);
             setSnapshotType(x);
        }
    }

    public SnapshotType getSnapshotType() {
        return SnapshotType.valueOf(super.getType());
    }

    public void setSnapshotType(SnapshotType type) {
        this.type = type.name();
    }

    public Long getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(Long volumeId) {
        this.volumeId = volumeId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date date) {
        this.createDate = date;
    }

    public Long getDeltaSize() {
        return deltaSize;
    }

    public void setDeltaSize(Long deltaSize) {
        this.deltaSize = deltaSize;
    }

    public Short getPctTotalBlks() {
        return pctTotalBlks;
    }

    public void setPctTotalBlks(Short pctTotalBlks) {
        this.pctTotalBlks = pctTotalBlks;
    }

    public Short getPctUsedBlks() {
        return pctUsedBlks;
    }

    public void setPctUsedBlks(Short pctUsedBlks) {
        this.pctUsedBlks = pctUsedBlks;
    }

    public Short getCumlPctTotalBlks() {
        return cumlPctTotalBlks;
    }

    public void setCumlPctTotalBlks(Short pct) {
        this.cumlPctTotalBlks = pct;
    }

    public Short getCumlPctUsedBlks() {
        return cumlPctUsedBlks;
    }

    public void setCumlPctUsedBlks(Short pct) {
        this.cumlPctUsedBlks = pct;
    }

    public Long getCumlTotal() {
        return cumlTotal;
    }

    public void setCumlTotal(Long cumlTotal) {
        this.cumlTotal = cumlTotal;
    }

    public Date getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(Date index) {
        this.lastIndex = index;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    // flag bit 4 = partially complete, bit 16 = skipped
    public void setStatusPartialComplete(boolean partial) {
        if (partial) {
            // OR sets the 4 bit and leaves the others: flags 16 becomes 20.
            this.setFlags (this.getFlags() | 4L);
        } else {
            // AND with the complement clears only the 4 bit: flags 20 becomes 16.
            this.setFlags (this.getFlags() & (~4L));
        }

    }

    public boolean isStatusPartialComplete () {
        return ( (this.getFlags() & 4L) == 4L);
    }
    
    public XSBStatus getStatus() {
        // The checks run in order (mask 4, then mask 16, then lastIndex) and the first that holds
        // decides, so an object for which both masks hold reports PARTIAL.
        if ( getInternalStatus(4L) ) {
            return XSBStatus.PARTIAL;
        } else if ( getInternalStatus(16L) ) {
            return XSBStatus.SKIPPED;
        } else if ( this.getLastIndex() != null) {
            // COMPLETED has no bit of its own; it depends only on lastIndex being set.
            return XSBStatus.COMPLETED;
        } else {
            return XSBStatus.UNKNOWN;
        }

    }

    public void setStatus(XSBStatus status) {
        // A null status throws NullPointerException in the switch itself.
        switch (status) {
        case COMPLETED:
        case PARTIAL:
        case SKIPPED:
            // Each accepted status writes both masks, passing false for the mask it does not use:
            // PARTIAL passes true for 4 and false for 16, and COMPLETED passes false for both.
            // Setting COMPLETED does not touch lastIndex, so getStatus returns COMPLETED
            // afterwards only if lastIndex is set, and UNKNOWN otherwise.
            setInternalStatus(XSBStatus.PARTIAL.equals(status), 4L);
            setInternalStatus(XSBStatus.SKIPPED.equals(status), 16L);
            break;
        default:
            // Any other value, UNKNOWN included, is rejected with the status name as the message.
            throw new XSBInvalidParameterException(status.name());
        }
        return;
    }

}
