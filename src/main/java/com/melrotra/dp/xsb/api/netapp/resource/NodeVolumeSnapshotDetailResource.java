/*
 * Response body for a single snapshot of a NetApp volume, carrying its metadata, space statistics,
 * the ids of its netapp, volume and vserver, and links through BaseResourceSupport. It is a plain
 * bean that NodeVolumeSnapshotDetailResourceAssembler fills through its setters.
 */
package com.melrotra.dp.xsb.api.netapp.resource;

import com.melrotra.dp.xsb.api.commons.base.BaseResourceSupport;

public class NodeVolumeSnapshotDetailResource extends BaseResourceSupport {
    private static final String SNAPSHOT = "snapshot";
    private String id;
    private String name;
    private String volume;
    /**
     * Filled by the assembler with the source value multiplied by 1000.
     */
    private long createUTC;
    /**
     * Exposed through isBusy and setBusy, so bean tooling sees the property as busy, not isBusy.
     */
    private boolean isBusy;
    private String dependency;
    private String comment;
    /**
     * The numeric statistics start at 0, but the assembler writes null into the Short percentages
     * when the source has no value. It copies deltaSize and cumlTotal as returned, so readers must
     * allow null.
     */
    private Long deltaSize = 0L;
    private Short pctTotalBlks = 0;
    private Short pctUsedBlks = 0;
    private Short cumlPctTotalBlks = 0;
    private Short cumlPctUsedBlks = 0;
    private Long cumlTotal = 0L;
    private String netappId;
    private String volumeId;
    /**
     * vserverId comes from the snapshot itself, while the assembler takes netappId and volumeId
     * from its caller.
     */
    private String vserverId;
    /**
     * Fixed to snapshot with no setter, so every instance reports the same type.
     */
    private String resourceType = SNAPSHOT;
    
    public NodeVolumeSnapshotDetailResource() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public long getCreateUTC() {
        return createUTC;
    }

    public void setCreateUTC(long createUTC) {
        this.createUTC = createUTC;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }

    public String getDependency() {
        return dependency;
    }

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public void setCumlPctTotalBlks(Short cumlPctTotalBlks) {
        this.cumlPctTotalBlks = cumlPctTotalBlks;
    }

    public Short getCumlPctUsedBlks() {
        return cumlPctUsedBlks;
    }

    public void setCumlPctUsedBlks(Short cumlPctUsedBlks) {
        this.cumlPctUsedBlks = cumlPctUsedBlks;
    }

    public Long getCumlTotal() {
        return cumlTotal;
    }

    public void setCumlTotal(Long cumlTotal) {
        this.cumlTotal = cumlTotal;
    }

    public String getNetappId() {
        return netappId;
    }

    public void setNetappId(String netappId) {
        this.netappId = netappId;
    }

    public String getResourceType() {
        return resourceType;
    }

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVserverId() {
		return vserverId;
	}

	public void setVserverId(String vserverId) {
		this.vserverId = vserverId;
	} 
}
